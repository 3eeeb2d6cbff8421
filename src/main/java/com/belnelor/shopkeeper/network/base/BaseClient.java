package com.belnelor.shopkeeper.network.base;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * One OkHttp client per subclass, with the subclass's interceptor in front of every request.
 */
public abstract class BaseClient {

    private OkHttpClient client;

    protected abstract Interceptor createInterceptor();

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(createInterceptor())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
