/*
 * Hands out one byte array in pieces of at most 20 bytes for BleConnection's writes: 45 bytes give
 * 20, 20 and 5, then null, and an empty array gives null at once.
 */
package com.selravan.sports.network.bluetooth;

public class ChunkReader {

    private byte[] data;
    private int length;
    private int offset;

    public ChunkReader(byte[] data) {
        this.data = data;
        this.length = data.length;
    }

    public byte[] nextChunk() {
        int rest = length - offset;
        if (rest == 0) return null;
        int limit = rest > 20? 20: rest;
        byte[] chunk = new byte[limit];
        System.arraycopy(data, offset, chunk, 0, limit);
        offset += limit;
        return chunk;
    }
}
