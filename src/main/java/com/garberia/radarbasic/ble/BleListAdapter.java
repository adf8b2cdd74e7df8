/*
 * Shows BleInfo entries as rows of device name, MAC address and RSSI. update replaces the list
 * reference and triggers a refresh.
 */
package com.garberia.radarbasic.ble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garberia.radarbasic.R;

import java.util.ArrayList;
import java.util.List;

public class BleListAdapter extends BaseAdapter {

    private List<BleInfo> bleList = new ArrayList<BleInfo>();//蓝牙列表
    private Context mContext;

    public BleListAdapter(Context context) {
        mContext = context;
    }

    public int getCount() {
        return bleList.size();
    }

    public Object getItem(int arg0) {
        return bleList.get(arg0);
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Reuses convertView when one is given, but looks up the child views on every call; the holder
     * is a new local and is never stored in the tag.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ble_list_item, parent, false);
        }
        holder.name = (TextView) convertView.findViewById(R.id.ble_item_name);
        holder.mac = (TextView) convertView.findViewById(R.id.ble_item_mac);
        holder.ssi = (TextView) convertView.findViewById(R.id.ble_item_ssi);
        if(bleList.size() > 0){
            holder.name.setText(bleList.get(position).get_device().getName());
            holder.mac.setText(bleList.get(position).get_device().getAddress());
            // The empty-string concatenation turns the RSSI into text; passing the int directly to
            // setText would treat it as a resource id.
            holder.ssi.setText("" + bleList.get(position).get_rssi());
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private TextView mac;
        private TextView ssi;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show after the next notify.
     */
    public void update(List<BleInfo> list){
        bleList = list;
        notifyDataSetChanged();
    }
}
