package com.selravan.sports.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.selravan.sports.network.bluetooth.BleConnection;
import com.selravan.sports.network.bluetooth.BtConnectionListener;
import com.selravan.sports.network.bluetooth.BtTransport;
import com.selravan.sports.network.bluetooth.ConnectionEvent;
import com.selravan.sports.network.bluetooth.RfcommConnection;
import com.selravan.sports.network.request.BTValidate;
import com.selravan.sports.util.BluetoothUtils;

import d.j;
import d.k;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Checks that a device is a supported watch: a temporary connection of its own sends a validate
 * request, and the device passes when it answers with a JSON message.
 */
public class BluetoothValidator {

    private static final long TIMEOUT_SECONDS = 8;

    /**
     * Emits true or false once, then completes; never reports an error. The temporary connection
     * is closed before the result is emitted.
     */
    public d.d_2<Boolean> validateDevice(final BluetoothDevice device) {
        return d.d_2.a(new d.d_2.a_2<Boolean>() {
            @Override
            public void call(j<? super Boolean> subscriber) {
                new Validation(device, subscriber).start();
            }
        });
    }

    private static class Validation implements BtConnectionListener {
        private final AtomicBoolean finished = new AtomicBoolean();
        private final j<? super Boolean> subscriber;
        private final BtTransport transport;
        private volatile k timeout;

        Validation(BluetoothDevice device, j<? super Boolean> subscriber) {
            this.subscriber = subscriber;
            transport = BluetoothUtils.isLeCapable(device) ? new BleConnection(device) : new RfcommConnection(device);
        }

        void start() {
            timeout = d.d_2.b(TIMEOUT_SECONDS, TimeUnit.SECONDS).a(new d.c.b_2<Long>() {
                @Override
                public void call(Long aLong) {
                    finish(false);
                }
            });
            try {
                transport.connect(this);
                // BLE queues the request until its link is up; RFCOMM opens its socket to send it.
                transport.send(new BTValidate().serialize().getBytes());
            } catch (RuntimeException e) {
                e.printStackTrace();
                finish(false);
            }
        }

        @Override
        public void onConnectionEvent(ConnectionEvent event) {
            if (!event.connected) {
                finish(false);
            }
        }

        @Override
        public void onDataReceived(String address, byte[] bytes) {
            finish(isMessage(bytes));
        }

        private void finish(boolean valid) {
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            if (timeout != null) {
                timeout.unsubscribe();
            }
            transport.disconnect();
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(valid);
                subscriber.onCompleted();
            }
        }

        private static boolean isMessage(byte[] bytes) {
            try {
                return new JSONTokener(new String(bytes)).nextValue() instanceof JSONObject;
            } catch (JSONException e) {
                return false;
            }
        }
    }
}
