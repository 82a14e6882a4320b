/*
 * Shows scanned BluetoothDevice entries in a RecyclerView as item_device rows. Each row is filled
 * through the nested DeviceHolder, which MyDeviceAdapter also uses. setDevices swaps the list and
 * redraws every row.
 */
package com.selravan.sports.view.adapter;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.sports.R;

import java.util.List;

/**
 * Nearby devices by name and address; a position is an index into the list last set.
 */
public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.DeviceHolder> {

    private final LayoutInflater inflater;
    /**
     * Null until setDevices is called; until then getItemCount reports 0 and no row is bound.
     */
    private List<BluetoothDevice> devices;

    public BluetoothDeviceAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setDevices(List<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(inflater.inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        BluetoothDevice device = devices.get(position);
        // Scanned devices are always shown as not connected.
        holder.bind(device.getName(), device.getAddress(), false);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    /**
     * One row of item_device; shared with MyDeviceAdapter.
     */
    static class DeviceHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView addressView;
        private final View connectedView;

        DeviceHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.device_name_tv);
            addressView = (TextView) itemView.findViewById(R.id.device_address_tv);
            connectedView = itemView.findViewById(R.id.device_connected_tv);
        }

        void bind(String name, String address, boolean connected) {
            // A device that reports no name shows the device_unnamed string instead.
            if (name == null) {
                nameView.setText(R.string.device_unnamed);
            } else {
                nameView.setText(name);
            }
            addressView.setText(address);
            // GONE rather than INVISIBLE, so a hidden marker takes up no space in the row.
            connectedView.setVisibility(connected ? View.VISIBLE : View.GONE);
        }
    }
}
