/*
 * Obtains the session key, reusing the file cache in the given directory and otherwise asking the
 * server over the connection's streams. fetchKey sends a JSON getkey request that carries a new
 * RSA public key as an unencrypted length-prefixed frame. It then reads one length-prefixed JSON
 * reply and decrypts the returned secret key with the matching private key. The streams must
 * belong to an open socket when loadKey runs.
 */
package com.selravan.secure;

import android.util.Base64;

import java.io.File;
import java.security.KeyPair;

import okio.BufferedSink;
import okio.BufferedSource;

import org.json.JSONObject;

class KeyExchanger {
    private String keyFilePath; // 存放密钥与AppID的文件路径

    private BufferedSource source;

    private BufferedSink sink;

    KeyExchanger(BufferedSource source, BufferedSink sink, String cacheDir) {
        this.source = source;
        this.sink = sink;

        keyFilePath = cacheDir + "/YQ_KEY";
    }

    CachedKey loadKey() throws Exception {
        CachedKey cachedKey = CachedKey.load(new File(keyFilePath));

        // A key within five minutes of expiry is replaced even if it still works, so the file is
        // rewritten before the key lapses.
        if (cachedKey == null || cachedKey.isExpiringSoon()) { // 如果密钥不存在或者快过期
            cachedKey = fetchKey(); // 则重新从服务器获取密钥
            cachedKey.save(new File(keyFilePath));
        }

        return cachedKey;
    }

    private CachedKey fetchKey() throws Exception {
        KeyPair keyPair = RsaUtil.generateKeyPair();

        String publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.DEFAULT); // 公钥的设置
        publicKey = Util.escape(publicKey);
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"cmd\":\"getkey\",");
        builder.append("\"pubkey\":\"").append(publicKey).append("\",");
        builder.append("\"os\":\"android\"");
        builder.append("}");
        byte[] bytes = builder.toString().getBytes(Transport.UTF8);

        sink.writeInt(bytes.length); // 先写字节数组的长度
        sink.write(bytes);
        sink.flush();

        int length = source.readInt(); // 先读字节数组的长度
        byte[] response = source.readByteArray(length);

        String result = new String(response, Transport.UTF8);
        JSONObject json = new JSONObject(result);
        // Reads appid, secretkey and expires from the result object; a missing field throws
        // JSONException, which aborts loadKey.
        JSONObject resultJson = json.getJSONObject("result");

        String appId = resultJson.getString("appid");
        String secretKey = resultJson.getString("secretkey");
        long expiredAt = resultJson.getLong("expires");

        // secretkey is Base64 text of the DES key bytes encrypted with the public key just sent.
        byte[] cipher = Base64.decode(secretKey, Base64.DEFAULT);
        // 私钥解密数据
        byte[] decrypted = RsaUtil.decryptWithPrivateKey(cipher, keyPair.getPrivate().getEncoded());

        return new CachedKey().setAppId(appId)
                .setExpiresAt(expiredAt)
                .setKey(decrypted)
                .setFilePath(keyFilePath);
    }
}
