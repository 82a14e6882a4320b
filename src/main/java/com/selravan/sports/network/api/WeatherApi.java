/*
 * Retrofit interface for a weather lookup by city and province plus a key, returned as an RxJava
 * Observable typed as WeatherResult.
 */
package com.selravan.sports.network.api;

import com.selravan.sports.network.response.WeatherResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface WeatherApi {
    @GET("http://apicloud.mob.com/v1/weather/query")
    Observable<WeatherResult> queryWeather(
            @Query("city") String city,
            @Query("province") String province,
            @Query("key") String key);
}
