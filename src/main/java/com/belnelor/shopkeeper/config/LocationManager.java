/*
 * A singleton, created on the first call, that wraps the Baidu location client. Each fix with a
 * non-empty address is copied into one reused GaLocationBean, pushed to GatherManager, and handed
 * to the pending callback. requestLocation stores the callback and starts the client.
 * onReceiveLocation reports success or failure once and then clears the callback, so later fixes
 * update the stored location without notifying anyone. The client is built in the constructor from
 * the application instance, so that instance must exist before first use.
 */
package com.belnelor.shopkeeper.config;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belnelor.gather.GatherManager;
import com.belnelor.gather.bean.GaLocationBean;
import com.belnelor.shopkeeper.MainApplication;

public class LocationManager extends BDAbstractLocationListener {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static LocationManager instance;

    private LocationClient client;
    /**
     * Null until the first fix that has an address; after that the same bean is overwritten in
     * place.
     */
    private GaLocationBean location;

    /**
     * Pending one-shot listener; null when no request is waiting.
     */
    private LocationCallback callback;

    public static LocationManager getInstance(){
        if(instance == null){
            instance = new LocationManager();
        }
        return instance;
    }

    public LocationManager(){
        initClient(MainApplication.getInstance());
    }

    public GaLocationBean getLocation() {
        return location;
    }

    public void stopLocation(){
        // A pending callback is kept, so it fires on the first fix after a later start.
        client.stop();
    }


    @Override
    public void onReceiveLocation(final BDLocation bdLocation) {
        // A fix counts only if it carries a non-empty address string; a null fix, or one without
        // an address, takes the failure branch and leaves the stored location unchanged.
        if(bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())){
            // The bean is reused, so anyone holding the result of getLocation sees later fixes as
            // they arrive.
            if(location == null){
                location = new GaLocationBean();
            }

            location.setLatitude(bdLocation.getLatitude());
            location.setLongitude(bdLocation.getLongitude());
            location.setCoorType(bdLocation.getCoorType());
            location.setProvince(bdLocation.getProvince());
            location.setCity(bdLocation.getCity());
            location.setDistrict(bdLocation.getDistrict());
            location.setStreet(bdLocation.getStreet());
            location.setAddress(bdLocation.getAddrStr());

            // The store in GatherManager is updated on every good fix, even when no callback is
            // waiting.
            GatherManager.getInstance(MainApplication.getInstance()).setLocation(location);

            if(callback != null){
                callback.onLocationReceived(location);
                // Clearing the callback makes each request report at most once.
                callback = null;
            }
        }else {
            if(callback != null){
                callback.onLocationFailed();
                callback = null;
            }
        }
    }

    /**
     * 发起定位
     * @param callback
     */
    public void requestLocation(LocationCallback callback){
        // A second request made before a fix arrives replaces the earlier callback, which is then
        // never called.
        this.callback = callback;
        client.start();
    }

    private void initClient(Context context){
        client = new LocationClient(context);
        // Fixes are delivered to onReceiveLocation on this object.
        client.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
        // The reported coordinate type is copied into the bean in onReceiveLocation, so readers
        // can see which system the latitude and longitude use.
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系，百度坐标系：bd09ll

        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setIsNeedLocationDescribe(true);//设置是否需要地址描述
        option.setNeedDeviceDirect(false);//设置是否需要设备方向结果
        option.setLocationNotify(true);//设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        option.setIsNeedLocationPoiList(false);//设置是否需要POI结果
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setOpenGps(true);//设置是否开启Gps定位
        option.setIsNeedAltitude(false);//设置定位时是否需要海拔信息

        client.setLocOption(option);
    }


}
