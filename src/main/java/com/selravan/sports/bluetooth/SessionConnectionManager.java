/*
 * Adds a session handshake on top of ConnectionManager. A send with no session queues the bytes,
 * calls disconnect on the address and sends a BTSession with status 1, and sends it again once
 * after three seconds if the peer has not accepted. An accepting BTSessionResult flushes the queue
 * and arms the idle timer, and every later send rearms that timer. The peer's own session requests
 * set localReady and are answered. While localReady is set, data goes out directly with no timer.
 */
package com.selravan.sports.bluetooth;

import com.selravan.sports.network.request.BTSession;
import com.selravan.sports.network.response.BTSessionResult;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends data only inside a session: outgoing data is queued until the peer
 * accepts the session, which is closed again after five idle seconds.
 */
public class SessionConnectionManager extends ConnectionManager {

    Queue<byte[]> pendingData = new ConcurrentLinkedQueue<>();
    Subscription handshakeTimer;
    Subscription idleTimer;

    /**
     * Set when the peer accepts our request; the idle timer, resetSession and disconnectAll clear
     * it.
     */
    volatile boolean peerReady;
    /**
     * Set or cleared by the peer's session request; when true, sends skip both the queue and the
     * idle timer.
     */
    volatile boolean localReady;

    @Override
    public void resetSession() {
        cancelTimers();
        peerReady = false;
        localReady = false;
    }

    @Override
    public void onSessionRequest(BTSession session, String address) {
        if (session.status == 1) {
            localReady = true;
            // The reply goes through super.sendData, so it is not held back by the session check
            // in this class's sendData.
            super.sendData(address, (new BTSessionResult()).serialize(1).getBytes());
        } else {
            localReady = false;
            super.sendData(address, (new BTSessionResult()).serialize(0).getBytes());
        }
    }

    @Override
    public void onSessionResult(BTSessionResult result, String address) {
        if (result.status == 1) {
            peerReady = true;
            byte[] data = null;
            // Queued payloads go out in the order they were offered, all to this address.
            while ((data = pendingData.poll()) != null) {
                super.sendData(address, data);
            }
            startIdleTimer(address);
        }
    }

    @Override
    public void sendData(final String address, byte[] data) {
        if (localReady) {
            super.sendData(address, data);
        } else if (peerReady) {
            super.sendData(address, data);
            startIdleTimer(address);
        } else {
            pendingData.offer(data);
            // Each queued send restarts the handshake, so several sends before an answer resend
            // the request and restart its three-second timer.
            startHandshake(address);
        }
    }

    private void startHandshake(final String address) {
        cancelTimers();

        // disconnect calls clear but keeps the transport in the map, so the request below still
        // finds it.
        disconnect(address);

        super.sendData(address, (new BTSession()).serialize(1).getBytes());

        handshakeTimer =
                Observable.timer(3, TimeUnit.SECONDS)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                onHandshakeTimeout(aLong);
                            }

                            public void onHandshakeTimeout(Long aLong) {
                                // The timer fires once, so there is a single retry, skipped if the
                                // peer accepted in the meantime.
                                if (!peerReady) {
                                    SessionConnectionManager.super.sendData(address, (new BTSession()).serialize(1).getBytes());
                                }
                            }
                        });
    }

    private void startIdleTimer(final String address) {
        cancelTimers();

        idleTimer =
                Observable.timer(5, TimeUnit.SECONDS)
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                onIdleTimeout(aLong);
                            }

                            public void onIdleTimeout(Long aLong) {
                                // After five seconds with no send, the session ends. The flag is
                                // cleared and a BTSession with status 0 tells the peer, so the
                                // next send starts a new handshake.
                                peerReady = false;
                                SessionConnectionManager.super.sendData(address, (new BTSession()).serialize(0).getBytes());
                            }
                        });
    }

    private void cancelTimers() {
        // Both timers share this reset, so starting either one cancels the other.
        if (handshakeTimer != null && !handshakeTimer.isUnsubscribed()) {
            handshakeTimer.unsubscribe();
            handshakeTimer = null;
        }

        if (idleTimer != null && !idleTimer.isUnsubscribed()) {
            idleTimer.unsubscribe();
            idleTimer = null;
        }
    }

    @Override
    public void disconnectAll() {
        peerReady = false;
        localReady = false;
        // Both flags are cleared, so the next send starts a fresh handshake.
        super.disconnectAll();
    }

    @Override
    public void close() {
        // Cancelling first keeps a pending retry or idle message from being sent after close.
        cancelTimers();
        super.close();
    }
}
