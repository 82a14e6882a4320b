/*
 * Fresco network fetcher that creates a plain FetchState for each request but fails every fetch at
 * once, so images that need the network do not load through this pipeline.
 */
package com.selravan.sports.network.fresco;

import okhttp3.OkHttpClient;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;

public class NetworkFetcherAdapter extends BaseNetworkFetcher<FetchState> {

    private final OkHttpClient client;

    public NetworkFetcherAdapter(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        // FetchState only carries the consumer and producer context; no extra per-request state is
        // needed because no fetch ever starts.
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(FetchState fetchState, NetworkFetcher.Callback callback) {
        // The failure goes through the callback instead of being thrown, so Fresco's usual failure
        // path handles it like any failed download.
        callback.onFailure(new UnsupportedOperationException("Network fetching is not supported"));
    }
}
