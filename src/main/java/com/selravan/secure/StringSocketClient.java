/*
 * Sends one UTF-8 string request to a TCP server and returns the string reply, opening a new
 * socket for each attempt. connect fetches the shared codec from SecureCodecHolder, which may run
 * a key exchange over the just-opened streams. sendFrame encodes and encrypts the request to
 * Base64 text and writes a length-prefixed frame. receiveFrame reads a frame, then Base64-decodes
 * and decrypts it. transceive makes up to three attempts while the result stays null.
 */
package com.selravan.secure;

import java.io.IOException;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

class StringSocketClient implements Transport<String> {
    private final String host;

    private final int port;

    private final String cacheDir;

    private Socket socket;

    private BufferedSource source;

    private BufferedSink sink;

    private KeyExchanger keyExchanger;

    private CipherCodec codec;

    StringSocketClient(String host, int port, String cacheDir) {
        this.host = host;
        this.port = port;
        this.cacheDir = cacheDir;
    }

    @Override
    public String transceive(String data) {
        String result = null;
        // Counts attempts; after the third failure transceive returns null.
        int i = 0;
        do {
            i++;
            try {
                connect();

                result = sendAndReceive(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after a success too, so no socket is reused between attempts.
                disconnect();
            }
        } while (result == null && i != 3);
        return result;
    }

    public void connect() throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(15 * 1000);
        sink = Okio.buffer(Okio.sink(socket.getOutputStream()));
        source = Okio.buffer(Okio.source(socket.getInputStream()));
        // A key exchange needed now goes over this connection's streams.
        keyExchanger = null;
        // Must follow the stream setup, because a key exchange triggered here reads and writes
        // those streams.
        codec = SecureCodecHolder.codecFor(this);
    }

    public String sendAndReceive(String data) throws IOException {
        sendFrame(data);
        return receiveFrame();
    }

    public void sendFrame(String data) throws IOException {
        byte[] bytes = data.getBytes(UTF8);

        // With the flag set, the ciphertext is sent as Base64 text, so this client and the byte
        // client differ on the wire.
        bytes = codec.encrypt(bytes, true);
        sink.writeInt(bytes.length); // 先写字节数组的长度
        sink.write(bytes);
        sink.flush();
    }

    public String receiveFrame() throws IOException {
        int length = source.readInt(); // 先读字节数组的长度
        int max = 10 * 1024 * 1024;
        // Caps frames at 10 MiB before allocating; the exception is caught in transceive and
        // counts as a failed attempt.
        if (length > max) {
            throw new RuntimeException("超出最大可接收字节数" + length);
        }
        byte[] data = source.readByteArray(length);
        data = codec.decrypt(data, true);
        return new String(data, UTF8);
    }

    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    @Override
    public KeyExchanger getKeyExchanger() {
        if (keyExchanger == null) {
            keyExchanger = new KeyExchanger(source, sink, cacheDir);
        }
        return keyExchanger;
    }
}
