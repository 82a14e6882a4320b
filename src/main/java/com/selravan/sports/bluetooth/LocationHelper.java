/*
 * Gets a single high-accuracy fix with address details from the AMap location client and publishes
 * it as a LocationResult on getLocations. Subscribe before calling startLocation, because the
 * PublishSubject drops items sent before a subscriber exists. stopLocation completes the stream,
 * removes the listener and destroys the client.
 */
package com.selravan.sports.bluetooth;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selravan.sports.network.response.LocationResult;

import rx.Observable;
import rx.subjects.PublishSubject;

public class LocationHelper {

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Null results and fixes with a non-zero error code are dropped without any signal, so
            // a subscriber may get no item at all.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    LocationResult data = new LocationResult();
                    data.lat = aMapLocation.getLatitude();
                    data.lng = aMapLocation.getLongitude();
                    data.address = aMapLocation.getAddress();
                    data.province = aMapLocation.getProvince();
                    data.city = aMapLocation.getCity();
                    data.district = aMapLocation.getDistrict();
                    subject.onNext(data);
                }
            }
        }
    };
    AMapLocationClient client;
    PublishSubject<LocationResult> subject;

    public LocationHelper(Context context) {
        client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // Asks for one fix per start rather than continuous updates.
        option.setOnceLocation(true);

        client.setLocationOption(option);
        client.setLocationListener(locationListener);
        subject = PublishSubject.create();
    }

    public Observable<LocationResult> getLocations() {
        return subject;
    }

    public void startLocation() {
        client.startLocation();
    }

    public void stopLocation() {
        // Completing first ends the subscribers' streams before the listener is removed and the
        // client destroyed.
        subject.onCompleted();
        client.unRegisterLocationListener(locationListener);
        client.onDestroy();
    }
}
