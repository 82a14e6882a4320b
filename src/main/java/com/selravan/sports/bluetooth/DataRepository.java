/*
 * Wraps three network calls in cold Observables that do their work only when subscribed. One
 * checks for an app update through NetworkManager.sendObject, one queries the weather through a
 * Retrofit WeatherApi service, and one downloads through EpoDownloadApi into a given file. No
 * scheduler is set here, so each call runs on the thread that subscribes.
 */
package com.selravan.sports.bluetooth;

import com.selravan.sports.component.MyApplication;
import com.selravan.sports.network.NetworkManager;
import com.selravan.sports.network.api.EpoDownloadApi;
import com.selravan.sports.network.api.WeatherApi;
import com.selravan.sports.network.request.UpdateApp;
import com.selravan.sports.network.response.UpdateAppResult;
import com.selravan.sports.network.response.WeatherResult;
import com.selravan.sports.util.TagLogger;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;

public class DataRepository {
    private static final MediaType jpegMediaType = MediaType.parse("image/jpeg" );
    NetworkManager api = NetworkManager.getInstance();

    /**
     * The update request runs only when subscribed; a null reply ends in onError with an
     * IOException.
     */
    public Observable<UpdateAppResult> checkUpdate(final UpdateApp updateApp) {
        return Observable.create(new Observable.OnSubscribe<UpdateAppResult>() {
            @Override
            public void call(Subscriber<? super UpdateAppResult> subscriber) {
                fetchUpdate(subscriber);
            }

            public void fetchUpdate(Subscriber<? super UpdateAppResult> subscriber) {
                // The reply is a JSON string; it is logged raw and then parsed with fromJson into
                // an UpdateAppResult.
                String reply = api.sendObject(updateApp, MyApplication.getInstance());
                if (reply != null) {
                    TagLogger.getInstance().debug(reply);
                    subscriber.onNext(api.fromJson(reply, UpdateAppResult.class));
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new IOException("no reply from the update server"));
                }
            }
        });
    }

    public Observable<WeatherResult> getWeather(final String city, final String area) {
        return Observable.create(new Observable.OnSubscribe<WeatherResult>() {
            @Override
            public void call(Subscriber<? super WeatherResult> subscriber) {
                // The service call is made only on subscription. unsafeSubscribe hands the
                // subscriber straight to the Retrofit observable, so its items, errors and
                // completion reach the caller unchanged.
                api.getService(WeatherApi.class).queryWeather(city, area, "YOUR_WEATHER_APP_KEY")
                        .unsafeSubscribe(subscriber);
            }
        });
    }


    public Observable<Boolean> downloadFile(final File file) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                fetchFile(subscriber);
            }

            public void fetchFile(Subscriber<? super Boolean> subscriber) {
                // execute runs the request synchronously on the subscribing thread.
                Call<ResponseBody> call = api.getService(EpoDownloadApi.class).downloadEpo();
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        // The body is streamed into the file through an Okio sink rather than
                        // loaded into memory, and an existing file is overwritten. The finally
                        // block closes both body and sink even when writing throws.
                        BufferedSink sink = Okio.buffer(Okio.sink(new FileOutputStream(file)));
                        try {
                            sink.writeAll(response.body().source());
                        } finally {
                            response.body().close();
                            sink.close();
                        }

                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    } else {
                        // A non-successful HTTP status emits false and completes instead of
                        // signalling an error.
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onNext(false);
                    subscriber.onCompleted();
                }
            }
        });
    }
}
