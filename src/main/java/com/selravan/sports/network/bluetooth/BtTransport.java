/*
 * Operations BleConnection and RfcommConnection both provide to connect, send, drop queued data
 * and disconnect a device.
 */
package com.selravan.sports.network.bluetooth;

public interface BtTransport {

    void connect(BtConnectionListener listener);

    void disconnect();

    void clear();

    void send(byte[] bytes);

}
