package com.selravan.sports.network.api;

import b.ac;

import retrofit2.Call;
import retrofit2.http.GET;

public interface EpoDownloadApi {
    /**
     * A full URL here overrides the Retrofit base URL for this call.
     */
    @GET("http://epodownload.mediatek.com/EPO_07.DAT")
    Call<ac> downloadEpo();
}
