/*
 * Talks to a device over a classic Bluetooth RFCOMM socket. A single-thread executor runs connect
 * and every send in call order, so apart from disconnect the socket and streams are touched only
 * from that thread. Each send writes one length-prefixed frame and blocks for one length-prefixed
 * reply, which goes to the listener. Failures close the socket and retry with a fresh socket, up
 * to three attempts, before the connection is reported lost.
 */
package com.selravan.sports.network.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.selravan.sports.util.TagLogger;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class RfcommConnection implements BtTransport {

    /**
     * The Serial Port Profile service UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final String address;

    private BluetoothSocket socket;
    private BufferedSink sink;
    private BufferedSource source;
    private BtConnectionListener listener;
    /**
     * Written only by notifyConnection; openSocket reports a connection only when this is false,
     * so a reopen after one failed attempt raises no event while one after a reported loss does.
     */
    private volatile boolean connected;
    // connect and every send run one after another, in the order called, on one socket; the
    // thread ends when the connection has been idle for a minute.
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public RfcommConnection(BluetoothDevice device) {
        this.device = device;
        address = device.getAddress();
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void clear() {
        // 无操作
    }

    @Override
    public void send(final byte[] data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = sendAndReceive(data);
                // Read once so the null check and the call see the same listener even if
                // disconnect clears the field meanwhile.
                BtConnectionListener listener = RfcommConnection.this.listener;
                // An empty reply counts as a success in sendAndReceive but is not delivered.
                if (bytes != null && bytes.length > 0 && listener != null) {
                    listener.onDataReceived(address, bytes);
                }
            }
        });
    }

    @Override
    public void connect(BtConnectionListener listener) {
        this.listener = listener;
        // The socket is opened at once so that the connection state is reported.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // createBond only starts bonding; the socket is opened straight away without
                    // waiting for it to finish.
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        pair();
                    }
                    if (socket == null || !socket.isConnected()) {
                        openSocket();
                    }
                } catch (Exception e){
                    // Reports the loss; a later send still tries to open the socket again.
                    closeSocket();
                    notifyConnection(false);
                    e.printStackTrace();
                }
            }
        });
    }

    private void pair() {
        TagLogger.getInstance().debug("开始配对");
        device.createBond();
    }

    @Override
    public void disconnect() {
        // Clearing the listener first means results of sends still queued are dropped instead of
        // delivered.
        listener = null;
        closeSocket();
    }

    /**
     * Example: the first attempt throws and the socket is closed, then the second reopens it and
     * gets a reply, which is returned. If all three attempts fail, the listener hears disconnected
     * and null is returned.
     */
    private byte[] sendAndReceive(byte[] data) {
        int tries = 0;
        byte[] result = null;
        do {
            tries++;
            try {
                if (socket == null || !socket.isConnected()) {
                    openSocket();
                }
                result = exchange(data);
            } catch (Exception e) {
                closeSocket();
                e.printStackTrace();
            }
        } while (result == null && tries != MAX_TRIES);
        if (result == null) {
            notifyConnection(false);
        }
        return result;
    }

    private void openSocket() throws IOException {
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        // Blocks until the link is up or throws IOException.
        socket.connect();
        sink = Okio.buffer(Okio.sink(socket.getOutputStream()));
        source = Okio.buffer(Okio.source(socket.getInputStream()));
        if (!connected) {
            notifyConnection(true);
        }
    }

    private void notifyConnection(boolean connected) {
        this.connected = connected;
        BtConnectionListener listener = this.listener;
        if (listener != null) {
            listener.onConnectionEvent(new ConnectionEvent(address, device.getName(), connected));
        }
    }

    private byte[] exchange(byte[] data) throws IOException {
        writeFrame(data);
        return readResponse();
    }

    // 帧格式：4字节长度 + 数据
    private void writeFrame(byte[] data) throws IOException {
        // okio writes the length as a big-endian int, so a 5-byte payload goes out as 00 00 00 05
        // followed by the 5 bytes.
        sink.writeInt(data.length);
        sink.write(data);
        sink.flush();
    }

    private byte[] readResponse() throws IOException {
        int contentLength = source.readInt();
        // Replies over 10 MiB throw a RuntimeException, which sendAndReceive catches like an
        // IOException: the socket closes and the request is sent again.
        if (contentLength > MAX_CONTENT_LENGTH) {
            throw new RuntimeException("超出最大可接收字节数" + contentLength);
        }
        return source.readByteArray(contentLength);
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Nulled even when close fails, so the next use opens a fresh socket.
                socket = null;
            }
        }
    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final int MAX_CONTENT_LENGTH = 10 * 1024 * 1024;

    /**
     * The retry loop stops when tries reaches this, so each send makes at most three attempts.
     */
    private static final int MAX_TRIES = 3;

}
