package com.selravan.sports.network.bluetooth;

/**
 * A transport's connection state change for one device.
 */
public class ConnectionEvent {
    public final String address;
    /**
     * Device name; may be null.
     */
    public final String name;
    public final boolean connected;

    public ConnectionEvent(String address, String name, boolean connected) {
        this.address = address;
        this.name = name;
        this.connected = connected;
    }
}
