package com.selravan.secure;

class SecureCodecHolder {
    private static CipherCodec codec;

    private static CachedKey cachedKey;

    static CipherCodec codecFor(Transport transport) {
        refreshKey(transport);
        return codec;
    }

    private static void refreshKey(Transport transport) {
        if (cachedKey == null || cachedKey.isExpiringSoon()) {
            synchronized (SecureCodecHolder.class) {
                if (cachedKey == null || cachedKey.isExpiringSoon()) {
                    try {
                        CachedKey ck = transport.getKeyExchanger().loadKey();
                        codec = new DesCodec(ck);
                        cachedKey = ck;
                    } catch (Exception e) {
                        e.printStackTrace();
                        codec = new PlainCodec();
                    }

                }
            }
        }
    }
}
