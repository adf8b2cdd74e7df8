/*
 * Lets the user pick a Bluetooth device for a firmware update and hands the job to DfuService.
 * onCreate closes at once unless the launching intent carries a file path; otherwise it shows a
 * ScannerFragment. The fragment calls back either onDeviceSelected or onDialogCanceled.
 * onDeviceSelected copies the file extras from the launching intent, together with the chosen
 * device's address, into a service intent, starts the service and finishes. Cancelling just closes
 * the activity.
 */
package com.garberia.radarbasic.demo_activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garberia.radarbasic.R;
import com.garberia.radarbasic.scanner.ScannerFragment;
import com.garberia.radarbasic.update.DfuService;

public class DfuInitiatorActivity extends AppCompatActivity implements ScannerFragment.OnDeviceSelectedListener {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		final boolean hasExtraFileData = intent.hasExtra(DfuService.EXTRA_FILE_PATH);
		if (!hasExtraFileData) {
			finish();
			return;
		}
		// Shown only on first creation, because after recreation the fragment manager restores the
		// dialog and showing it again would stack a second scanner.
		if (savedInstanceState == null) {
			// show device scanner dialog
			final ScannerFragment dialog = ScannerFragment.getInstance(null);
			dialog.show(getSupportFragmentManager(), null);
		}
	}

	@Override
	public void onDeviceSelected(final BluetoothDevice device, final String name) {
		final Intent intent = getIntent();

		final String deviceName = intent.getStringExtra(DfuService.EXTRA_DEVICE_NAME);
		final String filePath = intent.getStringExtra(DfuService.EXTRA_FILE_PATH);
		final String initFilePath = intent.getStringExtra(DfuService.EXTRA_INIT_FILE_PATH);
		final String originalDeviceAddress = device.getAddress();
		// The name comes from the intent extra first, then from the name the scanner reported,
		// then from the not_available string.
		final String originalDeviceName = deviceName != null ? deviceName : name != null ? name : getString(R.string.not_available);
		// When the extras are absent, the file type defaults to 0 and keep-bond defaults to false.
		final int originalFileType = intent.getIntExtra(DfuService.EXTRA_FILE_TYPE, 0);
		final boolean originalKeepBound = intent.getBooleanExtra(DfuService.EXTRA_KEEP_BOND, false);

		// Start the service and finish
		final Intent service = new Intent(this, DfuService.class);
		service.putExtra(DfuService.EXTRA_DEVICE_ADDRESS, originalDeviceAddress);
		service.putExtra(DfuService.EXTRA_DEVICE_NAME, originalDeviceName);
		service.putExtra(DfuService.EXTRA_FILE_TYPE, originalFileType);
		service.putExtra(DfuService.EXTRA_FILE_PATH, filePath);
		// The init file path is copied only when the launching intent has it, so the service never
		// receives the extra with a null value.
		if (intent.hasExtra(DfuService.EXTRA_INIT_FILE_PATH))
			service.putExtra(DfuService.EXTRA_INIT_FILE_PATH, initFilePath);
		service.putExtra(DfuService.EXTRA_KEEP_BOND, originalKeepBound);
		// The buttonless-DFU extra is set to true on every start, whatever the launching intent
		// says.
		service.putExtra(DfuService.EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU, true);

		startService(service);
		finish();
	}

	@Override
	public void onDialogCanceled() {
		finish();
	}
}
