/*
 * Keeps one Bluetooth transport per device address, either a BLE or an RFCOMM connection.
 * Transport callbacks become two streams: received bytes tagged with their address on
 * getDataObservable, and connection events on getStateObservable. The connect methods create a
 * transport only for an address not yet in the map. sendData and disconnect look the address up
 * and do nothing when it is absent. The three session methods are empty here;
 * SessionConnectionManager overrides them.
 */
package com.selravan.sports.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.v4.util.SimpleArrayMap;

import com.selravan.sports.network.bluetooth.BleConnection;
import com.selravan.sports.network.bluetooth.BtConnectionListener;
import com.selravan.sports.network.bluetooth.BtTransport;
import com.selravan.sports.network.bluetooth.ConnectionEvent;
import com.selravan.sports.network.bluetooth.RfcommConnection;
import com.selravan.sports.network.request.BTSession;
import com.selravan.sports.network.response.BTData;
import com.selravan.sports.network.response.BTSessionResult;
import com.selravan.sports.util.BluetoothUtils;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ConnectionManager {
    SimpleArrayMap<String, BtTransport> connections = new SimpleArrayMap<>();

    /**
     * One listener is shared by every transport; the address in each data callback tells the
     * devices apart.
     */
    private BtConnectionListener connectionListener = new BtConnectionListener() {
        @Override
        public void onDataReceived(String address, byte[] data) {
            dataSubject.onNext(new BTData(address, data));
        }

        @Override
        public void onConnectionEvent(ConnectionEvent event) {
            stateSubject.onNext(event);
        }
    };

    /**
     * Returns a BleConnection when lePreferred is true and an RfcommConnection otherwise; either
     * one has started connecting before it is returned.
     */
    private BtTransport createConnection(BluetoothDevice device, boolean lePreferred) {
        BtTransport connection;
        if (lePreferred) {
            connection = new BleConnection(device);
        } else {
            connection = new RfcommConnection(device);
        }
        connection.connect(connectionListener);
        return connection;
    }

    public void connectDevice(BluetoothDevice device) {
        if (connections.get(device.getAddress()) == null) {
            // Here the transport type comes from BluetoothUtils.isLeCapable, while connectAddress
            // takes it from the caller.
            boolean lePreferred = BluetoothUtils.isLeCapable(device);
            BtTransport connection = createConnection(device, lePreferred);
            connections.put(device.getAddress(), connection);
        }
    }

    public void connectAddress(String address, boolean lePreferred) {
        if (connections.get(address) == null) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            BtTransport connection = createConnection(device, lePreferred);
            connections.put(address, connection);
        }
    }

    public void disconnect(String address) {
        BtTransport connection = connections.get(address);
        if (connection != null) {
            // The entry stays in the map, so a later connectDevice or connectAddress for this
            // address keeps this transport instead of creating a new one.
            connection.clear();
        }
    }

    public void sendData(String address, byte[] data) {
        // Null or empty payloads are dropped before the lookup, and an unknown address is ignored.
        if (data == null || data.length == 0) return;
        BtTransport transport = connections.get(address);
        if (transport != null) {
            transport.send(data);
        }
    }

    public void onSessionRequest(BTSession session, String address) {

    }

    public void onSessionResult(BTSessionResult result, String address) {

    }

    public void resetSession() {

    }

    public void close() {
        disconnectAll();
        // Only the data stream is completed here; the state stream is left open.
        dataSubject.onCompleted();
    }

    public void disconnectAll() {
        int size = connections.size();
        for (int i = 0; i < size; i++) {
            BtTransport transport = connections.valueAt(i);
            // Each transport gets disconnect here, unlike disconnect(address), which calls clear
            // and keeps the entry.
            transport.disconnect();
        }
        connections.clear();
    }

    PublishSubject<BTData> dataSubject = PublishSubject.create();

    public Observable<BTData> getDataObservable() {
        return dataSubject;
    }

    PublishSubject<ConnectionEvent> stateSubject = PublishSubject.create();

    public Observable<ConnectionEvent> getStateObservable() {
        return stateSubject;
    }

}
