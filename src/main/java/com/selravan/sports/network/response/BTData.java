package com.selravan.sports.network.response;

/**
 * One complete message from a watch, with the address it came from.
 */
public class BTData {
    public String address;
    public byte[] bytes;

    public BTData(String address, byte[] bytes) {
        this.address = address;
        this.bytes = bytes;
    }
}
