/*
 * Sends one encrypted byte frame to a TCP server and returns the decrypted reply, opening a new
 * socket for each attempt. connect fetches the shared codec from SecureCodecHolder, which may run
 * a key exchange over the just-opened streams through getKeyExchanger. sendFrame then encrypts and
 * writes a length-prefixed frame, and receiveFrame reads and decrypts one. transceive makes up to
 * three attempts while the result stays null.
 */
package com.selravan.secure;

import java.io.IOException;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

class ByteSocketClient implements Transport<byte[]> {
    private final String host;

    private final int port;

    private final String cacheDir;

    private Socket socket;

    private BufferedSource source;

    private BufferedSink sink;

    private KeyExchanger keyExchanger;

    private CipherCodec codec;

    ByteSocketClient(String host, int port, String cacheDir) {
        this.host = host;
        this.port = port;
        this.cacheDir = cacheDir;
    }

    @Override
    public byte[] transceive(byte[] data) {
        byte[] result = null;
        // Counts attempts; once the third one fails, the loop ends and null is returned.
        int i = 0;
        do {
            i++;
            try {
                connect();

                result = sendAndReceive(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after a success as well, so every attempt uses its own connection.
                disconnect();
            }
        } while (result == null && i != 3);
        return result;
    }

    public void connect() throws IOException {
        socket = new Socket(host, port);
        // A read that blocks longer than 15 seconds throws SocketTimeoutException, which ends that
        // attempt.
        socket.setSoTimeout(15 * 1000);
        sink = Okio.buffer(Okio.sink(socket.getOutputStream()));
        source = Okio.buffer(Okio.source(socket.getInputStream()));
        // A key exchange needed now goes over this connection's streams.
        keyExchanger = null;
        // Must follow the stream setup, because a key exchange triggered here reads and writes
        // those streams.
        codec = SecureCodecHolder.codecFor(this);
    }

    public byte[] sendAndReceive(byte[] data) throws IOException {
        sendFrame(data);
        return receiveFrame();
    }

    public void sendFrame(byte[] data) throws IOException {
        data = codec.encrypt(data, false);
        sink.writeInt(data.length); // 先写字节数组的长度
        sink.write(data);
        sink.flush();
    }

    public byte[] receiveFrame() throws IOException {
        int length = source.readInt(); // 先读字节数组的长度
        int max = 10 * 1024 * 1024;
        // Rejects frames over 10 MiB before allocating; the RuntimeException is caught in
        // transceive and counts as a failed attempt.
        if (length > max) {
            throw new RuntimeException("超出最大可接收字节数" + length);
        }
        byte[] data = source.readByteArray(length);
        return codec.decrypt(data, false);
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
