/*
 * Wraps frames with DES, using the key and app id from a CachedKey. encrypt emits the prefix, then
 * the app id bytes, then the ciphertext. decrypt expects the prefix followed directly by
 * ciphertext, and returns a frame unchanged if it lacks the prefix. A reply shorter than the
 * prefix expires the cached key and deletes its file, so a later refresh fetches a new key.
 */
package com.selravan.secure;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

class DesCodec implements CipherCodec {
    private CachedKey cachedKey;

    DesCodec(CachedKey cachedKey) {
        this.cachedKey = cachedKey;
    }

    @Override
    public byte[] encrypt(byte[] source, boolean base64) {
        byte[] encrypted = desEncrypt(source, base64);
        if (encrypted != null) {
            byte[] appIdBytes = cachedKey.getAppIdBytes();
            // For example, 6 prefix bytes, a 3-byte app id with its 4-byte length, and 16
            // ciphertext bytes give a 29-byte frame.
            byte[] bytes = new byte[FRAME_PREFIX.length + appIdBytes.length + encrypted.length];
            System.arraycopy(FRAME_PREFIX, 0, bytes, 0, FRAME_PREFIX.length);
            System.arraycopy(appIdBytes, 0, bytes, FRAME_PREFIX.length, appIdBytes.length);
            System.arraycopy(encrypted, 0, bytes, FRAME_PREFIX.length + appIdBytes.length, encrypted.length);
            source = bytes;
        }
        return source;
    }

    private byte[] desEncrypt(byte[] source, boolean base64) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The IV is taken from the key's own encoded bytes, so it is fixed for the life of the
            // key.
            IvParameterSpec iv = new IvParameterSpec(cachedKey.getKey().getEncoded());
            cipher.init(Cipher.ENCRYPT_MODE, cachedKey.getKey(), iv);
            if (base64) {
                byte[] encrypted = cipher.doFinal(source);
                result = Base64.encode(encrypted, Base64.DEFAULT);
            } else {
                result = cipher.doFinal(source);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    @Override
    public byte[] decrypt(byte[] source, boolean base64) {
        // A frame shorter than the prefix is treated, as the message says, as the server not
        // knowing this app id, and it forces a new key.
        if (source.length < FRAME_PREFIX.length) {
            cachedKey.expire();
            throw new RuntimeException("服务器找不到appid");
        }
        byte[] prefix = new byte[FRAME_PREFIX.length];
        System.arraycopy(source, 0, prefix, 0, FRAME_PREFIX.length);

        // Replies carry no app id, so the ciphertext starts right after the prefix.
        if (hasFramePrefix(prefix)) { // 认证通过
            try {
                byte[] buffer = new byte[source.length - FRAME_PREFIX.length];
                System.arraycopy(source, FRAME_PREFIX.length, buffer, 0, buffer.length);
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, cachedKey.getKey());
                if (base64) {
                    source = cipher.doFinal(Base64.decode(buffer, Base64.DEFAULT));
                } else {
                    source = cipher.doFinal(buffer);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return source;
    }

    private boolean hasFramePrefix(byte[] buffer) {
        // Compares exactly six bytes; decrypt has already checked the length, so these indexes
        // stay in range.
        return FRAME_PREFIX[0] == buffer[0]
                && FRAME_PREFIX[1] == buffer[1]
                && FRAME_PREFIX[2] == buffer[2]
                && FRAME_PREFIX[3] == buffer[3]
                && FRAME_PREFIX[4] == buffer[4]
                && FRAME_PREFIX[5] == buffer[5];
    }
}
