/*
 * Talks to a device over Bluetooth LE. connect opens a GATT link and starts a watchdog that
 * reconnects while the link is down or a write has hung. Once service discovery finds the expected
 * service and notify characteristic, connected becomes true and queued data starts flowing. send
 * queues each message as a ChunkReader, and pieces of up to 20 bytes are written one at a time,
 * each successful write callback releasing the next. Notifications pass through PacketAssembler,
 * so only complete messages reach the listener.
 */
package com.selravan.sports.network.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;

import com.selravan.sports.util.TagLogger;
import com.selravan.sports.component.MyApplication;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class BleConnection implements BtTransport {

    private static final UUID SERVICE_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
    private static final UUID NOTIFY_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    private static final UUID WRITE_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");

    private final BluetoothDevice device;
    private final String address;

    private BluetoothGatt gatt;
    private BtConnectionListener listener;
    /**
     * Messages waiting to go out; the head is the one being sent. closeGatt leaves it intact, so
     * queued data resumes after a reconnect, and only clear() empties it.
     */
    private Queue<ChunkReader> writeQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set during service discovery and reused for every chunk write.
     */
    BluetoothGattCharacteristic writeCharacteristic;

    PacketAssembler packetAssembler = new PacketAssembler();

    /**
     * These flags are shared by the caller's thread, the GATT callback thread and the main-thread
     * watchdog.
     */
    volatile boolean connected;
    volatile boolean writing;
    /**
     * elapsedRealtime when the current chunk was handed to the GATT; the watchdog measures the
     * stall from it.
     */
    volatile long lastWriteTime;

    public BleConnection(BluetoothDevice device) {
        this.device = device;
        address = device.getAddress();
        TagLogger.getInstance().debug("创建ble连接：" + address);
    }

    @Override
    public void connect(BtConnectionListener listener) {
        this.listener = listener;
        gatt = device.connectGatt(MyApplication.getInstance(), false, gattCallback);
        // 每10秒检查一次：未连接或写入超过5秒未完成时重连
        reconnectSubscription = Observable.interval(10L, TimeUnit.SECONDS)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // Example: a chunk started 7 s before a tick with no write callback gives
                        // 7000 > 5000, so that tick reconnects; with ticks every 10 s a stalled
                        // write is caught between 5 and 15 s after it began.
                        return !connected || (writing && SystemClock.elapsedRealtime() - lastWriteTime > 5000L);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        TagLogger.getInstance().debug("ble自动重连");
                        // closeGatt clears connected and writing, so nothing is written until the
                        // new link's services are discovered.
                        closeGatt();
                        gatt = device.connectGatt(MyApplication.getInstance(), false, gattCallback);
                    }
                });
    }

    @Override
    public void disconnect() {
        closeGatt();
        // Stopping the watchdog keeps it from reopening the link after disconnect; it is null if
        // connect was never called.
        if (reconnectSubscription != null && !reconnectSubscription.isUnsubscribed()) {
            reconnectSubscription.unsubscribe();
        }
        listener = null;
    }

    private void closeGatt() {
        // A closed link is neither connected nor writing until its services are found again.
        connected = false;
        writing = false;
        if (gatt != null) {
            try {
                gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            gatt = null;
        }
    }

    @Override
    public void send(byte[] data) {
        writeQueue.offer(new ChunkReader(data));
        sendNextChunk();
    }

    private void sendNextChunk() {
        // The unlocked check returns cheaply; it is repeated under the lock because send on the
        // caller's thread and the write callback can both arrive here at once.
        if (!connected || writing) return;
        ChunkReader reader = writeQueue.peek();
        if (reader == null) return;

        synchronized (BleConnection.class) {
            if (!connected || writing) return;
            byte[] chunk = reader.nextChunk();
            // The head message is finished: drop it and start the next one in the same call.
            if (chunk == null) {
                writeQueue.poll();
                reader = writeQueue.peek();
                if (reader == null) return;
                chunk = reader.nextChunk();
            }
            // The stamp and flag are set before the write so the watchdog times this chunk and no
            // other call starts a second write.
            lastWriteTime = SystemClock.elapsedRealtime();
            writing = true;
            writeData(chunk);
        }
    }

    /**
     * Loads the chunk into the write characteristic and asks the GATT to write it; true means the
     * write was started.
     */
    private boolean writeData(byte[] chunk) {
        boolean ret;
        if (writeCharacteristic.setValue(chunk)) {
            ret = gatt.writeCharacteristic(writeCharacteristic);
        } else {
            TagLogger.getInstance().info("writeCharacteristic error1");
            ret = false;
        }
        return ret;
    }

    @Override
    public void clear() {
        // Drops all queued messages, including the rest of one partly sent; chunks already written
        // are not affected.
        writeQueue.clear();
    }

    private Subscription reconnectSubscription;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A link lost with a failing status (a timeout, say) is handled as lost all the same.
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                TagLogger.getInstance().info(status);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                TagLogger.getInstance().debug(device.getName() + " connected: " + true);
                // connected stays false until discovery succeeds in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                TagLogger.getInstance().debug(device.getName() + " connected: " + false);
                connected = false;
                writing = false;
                if (listener != null) {
                    listener.onConnectionEvent(new ConnectionEvent(address, null, false));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Leaving early keeps connected false, so the watchdog's next tick closes and reopens
            // the link.
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
            if (gattService == null) return;
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(NOTIFY_UUID);
            if (gattCharacteristic == null) return;
            gatt.setCharacteristicNotification(gattCharacteristic, true);
            writeCharacteristic = gattService.getCharacteristic(WRITE_UUID);
            // Setting connected before sendNextChunk lets messages queued while the link was down
            // start now.
            connected = true;
            sendNextChunk();
            if (listener != null) {
                listener.onConnectionEvent(new ConnectionEvent(address, device.getName(), true));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();

            // PacketAssembler reads the first byte, so empty values are skipped here.
            if (data == null || data.length <= 0) return;
            // Returns the joined bytes only once a whole JSON message is complete, otherwise null.
            data = packetAssembler.feed(data);
            if (listener != null && data != null) {
                TagLogger.getInstance().debug("onCharacteristicRead: " + new String(data));
                listener.onDataReceived(address, data);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only a successful write releases the flag; after a failed one writing stays true,
            // and the watchdog reconnects once 5 s have passed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                TagLogger.getInstance().debug("onCharacteristicWrite: " + new String(characteristic.getValue()));
                // Waits 13 ms on the callback thread before starting the next chunk.
                SystemClock.sleep(13);
                writing = false;
                sendNextChunk();
            }
        }

    };

}
