/*
 * Shows saved MyDevice rows with the DeviceHolder from BluetoothDeviceAdapter, marking the
 * connected one through each device's connect field.
 */
package com.selravan.sports.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.selravan.sports.R;
import com.selravan.sports.db.MyDevice;

import java.util.List;

/**
 * Saved devices by name and address, marking the connected one.
 */
public class MyDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.DeviceHolder> {

    private final LayoutInflater inflater;
    private List<MyDevice> devices;

    public MyDeviceAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setDevices(List<MyDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * The database id of the device at position.
     */
    public Long getDeviceId(int position) {
        // The position indexes the list last passed to setDevices.
        return devices.get(position).getId();
    }

    @Override
    public BluetoothDeviceAdapter.DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BluetoothDeviceAdapter.DeviceHolder(inflater.inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(BluetoothDeviceAdapter.DeviceHolder holder, int position) {
        MyDevice device = devices.get(position);
        // The device's connect field decides whether the connected marker shows.
        holder.bind(device.getName(), device.getAddress(), device.connect);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }
}
