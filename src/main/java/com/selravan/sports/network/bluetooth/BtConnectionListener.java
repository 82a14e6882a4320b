/*
 * Callbacks a BtTransport uses to report connection changes and received payloads for one device
 * address.
 */
package com.selravan.sports.network.bluetooth;

public interface BtConnectionListener {
    void onConnectionEvent(ConnectionEvent event);

    void onDataReceived(String address, byte[] bytes);
}
