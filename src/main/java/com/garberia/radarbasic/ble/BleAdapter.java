/*
 * Backs a list view with devices held in a list the caller owns, so a tapped position indexes that
 * same list. add keeps at most one entry per address and redraws the list. getView reuses row
 * views by storing a Holder in each view's tag, so inflation and view lookups happen once per row
 * view rather than once per bind.
 */
package com.garberia.radarbasic.ble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garberia.radarbasic.R;

import java.util.List;

import cn.wandersnail.ble.Device;

/**
 * Lists scanned devices in the caller's own list, so a tapped position indexes that list.
 */
public class BleAdapter extends BaseAdapter {

    private final Context context;
    private final List<Device> devices;

    public BleAdapter(Context context, List<Device> devices) {
        this.context = context;
        this.devices = devices;
    }

    /** Adds a device unless one with its address is listed already. */
    public void add(Device device) {
        // A linear search on address. A device seen again, for example with a newer signal
        // strength, is dropped, so its row keeps the first RSSI.
        for (Device d : devices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        notifyDataSetChanged();
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int position) {
        return devices.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than a particular
        // device.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder(parent);
            convertView = holder.createView();
            convertView.setTag(holder);
        } else {
            // A recycled view still holds the Holder made with it, and that Holder's TextViews
            // point into this view.
            holder = (Holder) convertView.getTag();
        }
        holder.onBind(devices.get(position), position);
        return convertView;
    }

    private class Holder implements BaseViewHolder<Device> {
        private final ViewGroup parent;
        private TextView name, mac, rssi;

        Holder(ViewGroup parent) {
            this.parent = parent;
        }

        @Override
        public View createView() {
            View view = LayoutInflater.from(context).inflate(R.layout.ble_list_item, parent, false);
            name = (TextView) view.findViewById(R.id.ble_item_name);
            mac = (TextView) view.findViewById(R.id.ble_item_mac);
            rssi = (TextView) view.findViewById(R.id.ble_item_ssi);
            return view;
        }

        @Override
        public void onBind(Device device, int position) {
            name.setText(device.getName());
            mac.setText(device.getAddress());
            rssi.setText("" + device.getRssi());
        }
    }
}
