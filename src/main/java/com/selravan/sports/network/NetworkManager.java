/*
 * Holds the app's shared networking objects in one lazily created instance. A single OkHttpClient
 * backs the Retrofit instance, which adds RxJava call adapters and a Gson converter. That client's
 * dispatcher thread pool also runs tasks handed to execute. Retrofit service proxies are built
 * once per interface and cached. sendObject serializes with the same Gson and passes the text to a
 * RequestClient aimed at the update host, returning its reply.
 */
package com.selravan.sports.network;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;

import okhttp3.OkHttpClient;

import com.selravan.secure.RequestClient;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {
    private static NetworkManager instance;

    /**
     * The instance is created on the first call and returned unchanged afterwards.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {}

    private SimpleArrayMap<Class, Object> serviceCache = new SimpleArrayMap<>();

    private Gson gson = new Gson();

    private final OkHttpClient httpClient = new OkHttpClient.Builder().build();

    /**
     * Tasks passed to execute share this pool with OkHttp's asynchronous calls.
     */
    private final ExecutorService executor = httpClient.dispatcher().executorService();

    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://203.0.113.1:80/")
            .client(httpClient)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    /**
     * The update server's address; the system properties sports.update.host and
     * sports.update.port point it elsewhere.
     */
    private final String updateHost = System.getProperty("sports.update.host", "203.0.113.2");

    private final RequestClient<String> textClient = new RequestClient.Builder()
            .setHost(updateHost)
            .setPort(Integer.getInteger("sports.update.port", 11645))
            .build(RequestClient.STRING_TYPE);

    /**
     * Uses the same host as textClient but a fixed port, so only the host follows the system
     * property here.
     */
    private final RequestClient<byte[]> binaryClient = new RequestClient.Builder()
            .setHost(updateHost)
            .setPort(11647)
            .build(RequestClient.BYTES_TYPE);

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The first request for an interface creates its proxy and stores it under that class; later
     * requests return the stored object, so the unchecked cast matches the requested type.
     */
    public <T> T getService(Class<T> service) {
        Object obj = serviceCache.get(service);
        if (obj == null) {
            obj = retrofit.create(service);
            serviceCache.put(service, obj);
        }
        return (T) obj;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Serializes with the Gson instance used by fromJson and Retrofit, then sends the JSON text
     * through sendString.
     */
    public String sendObject(Object object, Context context) {
        String json = gson.toJson(object);
        return sendString(json, context);
    }

    public String sendString(String request, Context context) {
        return textClient.send(request, context);
    }

}
