/*
 * Decides whether a Bluetooth device answers a validate request. Each subscription to
 * validateDevice builds a Validation, which picks a BLE or RFCOMM transport, starts an
 * eight-second timer, connects and sends the serialized request. The first of four outcomes ends
 * the attempt through finish: a received reply, a disconnect event, a thrown RuntimeException or
 * the timer. finish acts only once; it stops the timer, disconnects and emits the verdict. A reply
 * counts as valid only if it parses as a JSON object.
 */
package com.selravan.sports.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.selravan.sports.network.bluetooth.BleConnection;
import com.selravan.sports.network.bluetooth.BtConnectionListener;
import com.selravan.sports.network.bluetooth.BtTransport;
import com.selravan.sports.network.bluetooth.ConnectionEvent;
import com.selravan.sports.network.bluetooth.RfcommConnection;
import com.selravan.sports.network.request.BTValidate;
import com.selravan.sports.util.BluetoothUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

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

    /**
     * How long the device has to answer before the result is false.
     */
    private static final long TIMEOUT_SECONDS = 8;

    /**
     * Emits true or false once, then completes; never reports an error. The temporary connection
     * is closed before the result is emitted.
     */
    public Observable<Boolean> validateDevice(final BluetoothDevice device) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Each subscriber gets its own Validation, so each gets its own connection, timer
                // and guard.
                new Validation(device, subscriber).start();
            }
        });
    }

    private static class Validation implements BtConnectionListener {
        /**
         * Makes sure that the timer, the listener callbacks and the catch block together emit at
         * most one result.
         */
        private final AtomicBoolean finished = new AtomicBoolean();
        private final Subscriber<? super Boolean> subscriber;
        private final BtTransport transport;
        /**
         * Volatile because finish can read it on the timer's thread or a callback thread, not only
         * on the thread that ran start.
         */
        private volatile Subscription timeout;

        Validation(BluetoothDevice device, Subscriber<? super Boolean> subscriber) {
            this.subscriber = subscriber;
            // Devices that report LE capability get BLE, all others RFCOMM.
            transport = BluetoothUtils.isLeCapable(device) ? new BleConnection(device) : new RfcommConnection(device);
        }

        void start() {
            // The timer is started before connect, so a connect or send that never completes still
            // ends in false after eight seconds.
            timeout = Observable.timer(TIMEOUT_SECONDS, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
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
            // A connected event is ignored, and the attempt keeps waiting for the reply.
            if (!event.connected) {
                finish(false);
            }
        }

        @Override
        public void onDataReceived(String address, byte[] bytes) {
            // Because finish acts only once, the first chunk of data received decides the result.
            finish(isMessage(bytes));
        }

        private void finish(boolean valid) {
            // The second and later calls return here, so the timer, the disconnect and the emit
            // each happen at most once.
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            if (timeout != null) {
                timeout.unsubscribe();
            }
            transport.disconnect();
            // A subscriber that has already unsubscribed gets nothing, but the transport is still
            // disconnected above.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(valid);
                subscriber.onCompleted();
            }
        }

        private static boolean isMessage(byte[] bytes) {
            try {
                // The bytes are decoded with the platform default charset. {"a":1} gives true,
                // while [1], plain text such as ok, and empty input (which throws JSONException)
                // all give false.
                return new JSONTokener(new String(bytes)).nextValue() instanceof JSONObject;
            } catch (JSONException e) {
                return false;
            }
        }
    }
}
