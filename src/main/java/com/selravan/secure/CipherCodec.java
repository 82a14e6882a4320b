package com.selravan.secure;

/**
 * Encrypts and decrypts whole frames; FRAME_PREFIX marks frames that carry ciphertext.
 */
interface CipherCodec {
    byte[] FRAME_PREFIX = "SECRET".getBytes();

    byte[] encrypt(byte[] source, boolean base64);

    byte[] decrypt(byte[] source, boolean base64);
}
