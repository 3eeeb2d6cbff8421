package com.belnelor.shopkeeper.network;

import com.belnelor.gather.GatherManager;
import com.belnelor.shopkeeper.MainApplication;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.http.api.FileApi;
import com.belnelor.shopkeeper.http.api.LoanApi;
import com.belnelor.shopkeeper.http.api.VersionApi;
import com.belnelor.shopkeeper.network.base.BaseClient;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's API services (pub, zuul-pub and loan), each on the base URL its setting names. Every
 * request carries the user's and device's headers from GatherManager.
 */
public class ApiClient extends BaseClient {

    private static ApiClient instance;

    private VersionApi pubService;
    private FileApi zuulPubService;
    private LoanApi loanService;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public synchronized VersionApi getPubService() {
        if (pubService == null) {
            pubService = create(R.string.setting_api_pub_url).create(VersionApi.class);
        }
        return pubService;
    }

    public synchronized FileApi getZuulPubService() {
        if (zuulPubService == null) {
            zuulPubService = create(R.string.setting_api_zuul_pub_url).create(FileApi.class);
        }
        return zuulPubService;
    }

    public synchronized LoanApi getLoanService() {
        if (loanService == null) {
            loanService = create(R.string.setting_api_loan_url).create(LoanApi.class);
        }
        return loanService;
    }

    private Retrofit create(int baseUrlSetting) {
        return new Retrofit.Builder()
                .baseUrl(MainApplication.getInstance().getString(baseUrlSetting))
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Override
    protected Interceptor createInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                JSONObject headers = GatherManager.getInstance(MainApplication.getInstance()).getHeaderJson();
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.header(key, headers.optString(key));
                }
                return chain.proceed(builder.build());
            }
        };
    }
}
