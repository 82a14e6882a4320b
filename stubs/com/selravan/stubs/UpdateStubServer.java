package com.selravan.stubs;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Replacement for the update server on loopback, speaking the framed protocol of
 * com.selravan.secure: each frame is a 4-byte big-endian length and its bytes. A plain "getkey"
 * frame with an RSA public key is answered with a new app id, the DES key encrypted with that public
 * key and its expiry. A frame "SECRET" + length-prefixed app id + Base64(DES/CBC) is decrypted with
 * that app id's key; "getnewapp" is answered with the latest version and the APK URL, encrypted as
 * "SECRET" + Base64(DES). A binary server (the byte client's port) takes and gives the raw DES bytes
 * instead of Base64. An unknown app id gets a 2-byte answer, which tells the client that its key is
 * gone.
 */
public class UpdateStubServer {
    private static final byte[] PREFIX = "SECRET".getBytes(StandardCharsets.UTF_8);

    private final ServerSocket serverSocket;
    private final Map<String, SecretKey> keys = new ConcurrentHashMap<>();
    private final String latestVersion;
    private final String apkUrl;
    private final long keyLifetimeMs;
    private final boolean binary;
    private volatile String lastRequest;

    public UpdateStubServer(String latestVersion, String apkUrl, long keyLifetimeMs, boolean binary) throws IOException {
        this.binary = binary;
        this.latestVersion = latestVersion;
        this.apkUrl = apkUrl;
        this.keyLifetimeMs = keyLifetimeMs;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "update-stub");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Points the app's update client at this server. */
    public void useForApp() {
        System.setProperty("sports.update.host", "127.0.0.1");
        System.setProperty("sports.update.port", String.valueOf(getPort()));
    }

    /** The last request this server decrypted, as JSON text. */
    public String getLastRequest() {
        return lastRequest;
    }

    /** Forgets every app id, as a server restart would. */
    public void forgetKeys() {
        keys.clear();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (Exception e) {
                // The client closed the connection or sent a broken frame; wait for the next one.
            }
        }
    }

    private void serve(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        while (true) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            byte[] answer = startsWithPrefix(frame) ? answerRequest(frame) : answerKeyRequest(frame);
            out.writeInt(answer.length);
            out.write(answer);
            out.flush();
        }
    }

    private byte[] answerKeyRequest(byte[] frame) throws Exception {
        JSONObject request = new JSONObject(new String(frame, StandardCharsets.UTF_8));
        byte[] publicKeyBytes = Base64.getMimeDecoder().decode(request.getString("pubkey"));
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        SecretKey key = KeyGenerator.getInstance("DES").generateKey();
        String appId = "app" + System.nanoTime();
        keys.put(appId, key);
        Cipher rsa = Cipher.getInstance("RSA", "BC");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        JSONObject result = new JSONObject()
                .put("appid", appId)
                .put("secretkey", Base64.getEncoder().encodeToString(rsa.doFinal(key.getEncoded())))
                .put("expires", System.currentTimeMillis() + keyLifetimeMs);
        return new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] answerRequest(byte[] frame) throws Exception {
        int offset = PREFIX.length;
        int appIdLength = ((frame[offset] & 0xff) << 24) | ((frame[offset + 1] & 0xff) << 16)
                | ((frame[offset + 2] & 0xff) << 8) | (frame[offset + 3] & 0xff);
        offset += 4;
        String appId = new String(frame, offset, appIdLength, StandardCharsets.UTF_8);
        offset += appIdLength;
        SecretKey key = keys.get(appId);
        if (key == null) {
            return "no".getBytes(StandardCharsets.UTF_8);
        }
        byte[] body = binary
                ? Arrays.copyOfRange(frame, offset, frame.length)
                : Base64.getMimeDecoder().decode(new String(frame, offset, frame.length - offset, StandardCharsets.US_ASCII));
        Cipher cbc = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cbc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(key.getEncoded()));
        lastRequest = new String(cbc.doFinal(body), StandardCharsets.UTF_8);
        JSONObject request = new JSONObject(lastRequest);
        JSONObject reply = new JSONObject().put("cmd", request.optString("cmd"));
        if ("getnewapp".equals(request.optString("cmd"))) {
            reply.put("version", latestVersion).put("url", apkUrl);
        }
        Cipher ecb = Cipher.getInstance("DES");
        ecb.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = ecb.doFinal(reply.toString().getBytes(StandardCharsets.UTF_8));
        if (!binary) {
            encrypted = Base64.getEncoder().encode(encrypted);
        }
        byte[] answer = new byte[PREFIX.length + encrypted.length];
        System.arraycopy(PREFIX, 0, answer, 0, PREFIX.length);
        System.arraycopy(encrypted, 0, answer, PREFIX.length, encrypted.length);
        return answer;
    }

    private static boolean startsWithPrefix(byte[] frame) {
        if (frame.length < PREFIX.length) {
            return false;
        }
        for (int i = 0; i < PREFIX.length; i++) {
            if (frame[i] != PREFIX[i]) {
                return false;
            }
        }
        return true;
    }
}
