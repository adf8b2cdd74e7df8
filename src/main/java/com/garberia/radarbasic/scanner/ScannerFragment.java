/*
 * A dialog that scans for BLE devices in reach and lists each address once, in the order found.
 * Scan results are posted to a main-looper handler that fills devices, the list given to the
 * adapter, and names, keyed by address. A tap stops the scan and hands the host that device and
 * its advertised name; cancel stops the scan and tells the host. The host activity must implement
 * OnDeviceSelectedListener.
 */
package com.garberia.radarbasic.scanner;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.ble.BleInfo;
import com.garberia.radarbasic.ble.BleListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 扫描设备对话框：列出扫描到的 BLE 设备，点击后停止扫描，把设备和扫描到的名字交给宿主界面。
 */
public class ScannerFragment extends DialogFragment {

	public interface OnDeviceSelectedListener {
		void onDeviceSelected(BluetoothDevice device, String name);

		void onDialogCanceled();
	}

	private OnDeviceSelectedListener listener;
	private final List<BleInfo> devices = new ArrayList<>();
	/**
	 * Also serves as the set of addresses already listed, so a device's later results, even with a
	 * newer RSSI, are dropped.
	 */
	private final Map<String, String> names = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BleListAdapter adapter;
	private BluetoothLeScanner scanner;

	/** Lists every device in reach; its only caller asks for no service (null). */
	public static ScannerFragment getInstance(UUID uuid) {
		return new ScannerFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException when the host does not implement the listener.
		listener = (OnDeviceSelectedListener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.myDialog);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ble_list, null);
		((TextView) view.findViewById(R.id.ble_title)).setText(R.string.main_wifi_searching);
		view.findViewById(R.id.circle_progress).setVisibility(View.GONE);
		ListView list = (ListView) view.findViewById(R.id.ble_list);
		adapter = new BleListAdapter(getActivity());
		adapter.update(devices);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				stopScan();
				BluetoothDevice device = devices.get(position).get_device();
				// The name is the one taken from the device's first scan result, which can differ
				// from device.getName().
				listener.onDeviceSelected(device, names.get(device.getAddress()));
				dismiss();
			}
		});
		view.findViewById(R.id.ble_scan_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel, unlike dismiss, reaches onCancel, which stops the scan and informs the
				// host.
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		startScan();
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		stopScan();
		listener.onDialogCanceled();
	}

	private void startScan() {
		BluetoothAdapter bluetooth = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// With Bluetooth off or no adapter, no scan starts and the list stays empty until the user
		// cancels.
		scanner = bluetooth == null || !bluetooth.isEnabled() ? null : bluetooth.getBluetoothLeScanner();
		if (scanner == null) {
			return;
		}
		scanner.startScan(scanCallback);
	}

	private void stopScan() {
		if (scanner != null) {
			scanner.stopScan(scanCallback);
			// Cleared so that any later call does nothing.
			scanner = null;
		}
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			// Results are handled on the main thread, where the lists and the adapter are changed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					BluetoothDevice device = result.getDevice();
					if (names.containsKey(device.getAddress())) {
						return;
					}
					// Without a scan record, falls back to the name the system knows, which can be
					// null.
					names.put(device.getAddress(), result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : device.getName());
					BleInfo info = new BleInfo();
					info.set_device(device);
					info.set_rssi(result.getRssi());
					devices.add(info);
					adapter.notifyDataSetChanged();
				}
			});
		}
	};
}
