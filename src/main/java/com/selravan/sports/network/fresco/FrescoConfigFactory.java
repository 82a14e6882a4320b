/*
 * Creates a Fresco image pipeline config builder whose network fetcher is a NetworkFetcherAdapter
 * holding the given OkHttp client; callers can still adjust the builder before building it.
 */
package com.selravan.sports.network.fresco;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class FrescoConfigFactory {

    public static ImagePipelineConfig.Builder createConfigBuilder(Context context, OkHttpClient client) {
        return ImagePipelineConfig.newBuilder(context).setNetworkFetcher(new NetworkFetcherAdapter(client));
    }

}
