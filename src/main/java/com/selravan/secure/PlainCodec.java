package com.selravan.secure;

/**
 * Passes frames through unchanged in both directions and ignores the base64 flag.
 */
class PlainCodec implements CipherCodec {
    @Override
    public byte[] encrypt(byte[] source, boolean base64) {
        return source;
    }

    @Override
    public byte[] decrypt(byte[] source, boolean base64) {
        return source;
    }
}
