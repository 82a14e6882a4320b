package com.selravan.secure;

import java.nio.charset.Charset;

/**
 * Sends one request, returns its reply, and exposes a per-connection KeyExchanger.
 */
interface Transport<T> {
    Charset UTF8 = Charset.forName("UTF-8");

    T transceive(T data);

    KeyExchanger getKeyExchanger();
}
