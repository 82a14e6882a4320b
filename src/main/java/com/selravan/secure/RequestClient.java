/*
 * Serves as the public entry point: a Builder sets host, port and payload type, and each send call
 * creates a new transport that encrypts, transmits with retries and decrypts one request. Only the
 * String and byte[] payload types are supported.
 */
package com.selravan.secure;

import android.content.Context;

public class RequestClient<T> {
    public final static Class<String> STRING_TYPE = String.class;

    public final static Class<byte[]> BYTES_TYPE = byte[].class;
    private final String host;
    private final int port;
    private final Class type;

    private RequestClient(Builder builder) {
        host = builder.host;
        port = builder.port;
        type = builder.type;
    }

    private Transport createTransport(Context context) {
        Transport transport;
        // With no network the transport stays null, so send returns null without trying to
        // connect.
        if (!Util.isNetworkAvailable(context)) {
            transport = null;
        } else if (type == STRING_TYPE) {
            // The app's files directory holds the key cache file that KeyExchanger reads and
            // writes.
            String cacheDir = context.getFilesDir().getAbsolutePath();
            transport = new StringSocketClient(host, port, cacheDir);
        } else if (type == BYTES_TYPE) {
            String cacheDir = context.getFilesDir().getAbsolutePath();
            transport = new ByteSocketClient(host, port, cacheDir);
        } else {
            // Any other type passed to build fails here at send time, not when the client is
            // built.
            throw new RuntimeException("不支持的类型 " + type.getName());
        }
        return transport;
    }

    public T send(T data, Context context) {
        Transport transport = createTransport(context);
        T result = null;

        if (transport != null) {
            // A null result means every attempt failed.
            result = (T) transport.transceive(data);
        }
        return result;
    }

    public static final class Builder {
        private String host;
        private int port;
        private Class type;

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public <T> RequestClient<T> build(Class<T> type) {
            this.type = type;
            return new RequestClient<>(this);
        }
    }
}
