/*
 * Retrofit interface that downloads one fixed EPO data file as an unparsed response body, so the
 * caller handles the raw bytes.
 */
package com.selravan.sports.network.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface EpoDownloadApi {
    @GET("http://epodownload.mediatek.com/EPO_07.DAT")
    Call<ResponseBody> downloadEpo();
}
