/*
 * Creates the RSA key pair used for one key exchange and decrypts the server's reply with its
 * private key, both through the Bouncy Castle provider registered as "BC".
 */
package com.selravan.secure;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

class RsaUtil {
    static KeyPair generateKeyPair() throws Exception {
        //如果生成密钥对，需使用BouncyCastleProvider进行生成
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC");
        keyPairGenerator.initialize(1024);
        return keyPairGenerator.generateKeyPair();
    }

    static byte[] decryptWithPrivateKey(byte[] cipher, byte[] key) throws Exception {
        // Takes the PKCS#8 bytes that getPrivate().getEncoded() produces and rebuilds the private
        // key; the cipher then uses the provider's default RSA mode and padding.
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
        PrivateKey privateKey = keyFactory.generatePrivate(spec);
        Cipher rsaCipher = Cipher.getInstance(keyFactory.getAlgorithm(), "BC");
        rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
        return rsaCipher.doFinal(cipher);
    }
}
