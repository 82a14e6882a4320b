/*
 * Shares one DesCodec and its CachedKey across the whole process, replacing both when the key is
 * missing or within five minutes of expiry.
 */
package com.selravan.secure;

class SecureCodecHolder {
    private static volatile CipherCodec codec;

    private static volatile CachedKey cachedKey;

    static CipherCodec codecFor(Transport transport) {
        refreshKey(transport);
        return codec;
    }

    private static void refreshKey(Transport transport) {
        if (cachedKey == null || cachedKey.isExpiringSoon()) {
            synchronized (SecureCodecHolder.class) {
                // Checked again under the lock so that concurrent connects trigger only one
                // exchange; codec is set before cachedKey, so a thread that sees the new key also
                // sees its codec.
                if (cachedKey == null || cachedKey.isExpiringSoon()) {
                    try {
                        CachedKey ck = transport.getKeyExchanger().loadKey();
                        codec = new DesCodec(ck);
                        cachedKey = ck;
                    } catch (Exception e) {
                        // Without a key the request fails; it is never sent in plain text.
                        throw new RuntimeException(e);
                    }

                }
            }
        }
    }
}
