/*
 * Holds a session DES key, the length-prefixed app id bytes and an expiry time, and persists them
 * with Java serialization. KeyExchanger builds one through the chained setters and saves it.
 * DesCodec reads the key and app id bytes, and calls expire when the server rejects a frame.
 */
package com.selravan.secure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Key;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class CachedKey implements Serializable {
    private byte[] appIdBytes;

    private Key key;

    private long expiresAt; // 密钥过期时间

    private String filePath;

    /**
     * Returns null when the file is missing or cannot be read or deserialized, which callers treat
     * as having no key.
     */
    static CachedKey load(File file) {
        CachedKey result = null;
        if (file != null && file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                result = (CachedKey) new ObjectInputStream(in).readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    void save(File file) {
        if (file != null) {
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
                oos.writeObject(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    CachedKey setAppId(String appId) {
        byte[] bytes = appId.getBytes();
        byte[] len = Util.toBytes(bytes.length);
        // Layout is a 4-byte length from Util.toBytes followed by the app id in the platform
        // charset; a 3-byte app id gives a 7-byte array.
        appIdBytes = new byte[bytes.length + 4];
        System.arraycopy(len, 0, appIdBytes, 0, 4);
        System.arraycopy(bytes, 0, appIdBytes, 4, bytes.length);
        return this;
    }

    CachedKey setKey(byte[] bytes) throws Exception {
        key = toDesKey(bytes);
        return this;
    }

    CachedKey setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
        return this;
    }

    byte[] getAppIdBytes() {
        return appIdBytes;
    }

    Key getKey() {
        return key;
    }

    void expire() {
        setExpiresAt(System.currentTimeMillis());
        // Requires setFilePath to have been called first; deleting the file makes the next load
        // fetch a new key.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    CachedKey setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    boolean isExpiringSoon() {
        long now = System.currentTimeMillis();
        // expiresAt is compared with currentTimeMillis, so it is in milliseconds; this returns
        // true when under five minutes remain or the time has passed.
        return expiresAt - now < 5 * 60 * 1000;
    }

    private Key toDesKey(byte[] bytes) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(bytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(keySpec);
    }
}
