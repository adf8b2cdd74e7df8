/*
 * Shows a web page for the Wi-Fi MAC from the starting intent inside a WebView, with a language
 * parameter chosen from the device locale. The open-browser text opens a dialog with a QR code of
 * the page address and the Bluetooth address, Wi-Fi address and connect result, and its button
 * copies those three lines to the clipboard. The intent extras read in initView are shared by the
 * page load and the dialog. onDestroy tears down the WebView created there.
 */
package com.garberia.radarbasic.demo_activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.garberia.radarbasic.R;
import com.garberia.radarbasic.webservice.MyActivity;

import java.util.Locale;

public class DisplayDataActivity extends MyActivity implements View.OnClickListener {

	private LinearLayout main_title_back;
	private WebView webView;
	/**
	 * The base address; the Wi-Fi MAC is appended to it for both the loaded page and the QR code.
	 */
	private String url = "http://radar.example/radar.html?mac=";
	private String mWifiMac, mConnectResult, mBleAddress;
	private TextView mOpenBrowser_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_data);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		Intent intent = getIntent();
		if (intent != null) {
			mWifiMac = intent.getStringExtra("WifiDeviceAddress");
			mConnectResult = intent.getStringExtra("ConnectResult");
			mBleAddress = intent.getStringExtra("BleAddress");
		}

		main_title_back = (LinearLayout) findViewById(R.id.main_title_back);
		main_title_back.setOnClickListener(this);
		mOpenBrowser_tv = (TextView) findViewById(R.id.open_browser);
		mOpenBrowser_tv.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		// Without a MAC no page is loaded and the WebView keeps its default settings.
		if (mWifiMac != null) {
			// A Chinese locale selects zh and any other selects en; for example, MAC aa:bb on a
			// Chinese device loads the base address plus aa:bb&lang=zh.
			if (getResources().getConfiguration().locale.getLanguage().equals(
					Locale.CHINESE.getLanguage())) {
				webView.loadUrl(url + mWifiMac+"&lang=zh");
			} else {
				webView.loadUrl(url + mWifiMac+"&lang=en");
			}
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setBlockNetworkImage(false);
			// A cached copy is used whenever one exists, even a stale one, and the network is used
			// only on a cache miss.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_back:
			finish();
			break;
		case R.id.open_browser:
			QRcodeDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the QR dialog so the copy button's listener can dismiss it.
	 */
	private Dialog openBluetoothDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The child views are removed before destroy() releases the WebView; the field was set in
		// initView during onCreate.
		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * The QR code encodes the page address without the lang parameter.
	 */
	private void QRcodeDialog() {
		openBluetoothDialog = new Dialog(context, R.style.myDialog);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.garberia_qr_dialog, null);
		ImageView qr_image = (ImageView) contentView
				.findViewById(R.id.qr_iv);
		final TextView ble = (TextView) contentView
				.findViewById(R.id.text_ble);
		final TextView wifi = (TextView) contentView
				.findViewById(R.id.text_wifi);
		final TextView result = (TextView) contentView
				.findViewById(R.id.text_result);

		// A null address shows as nothing and a present one is upper-cased; the value is appended
		// after the layout's existing label text.
		ble.append(Html.fromHtml("<font color='#000'>"+(mBleAddress == null ? "" : mBleAddress.toUpperCase())+"</font>"));
		wifi.append(Html.fromHtml("<font color='#000'>"+(mWifiMac == null ? "" : mWifiMac.toUpperCase())+"</font>"));
		result.append(Html.fromHtml("<font color='#000'>"+mConnectResult+"</font>"));
		// Encodes the address without the lang parameter, so the QR code is the same in every
		// locale.
		Bitmap bitmap = encodeAsBitmap(url + mWifiMac);
		qr_image.setImageBitmap(bitmap);

		Button copyBtn = (Button) contentView
				.findViewById(R.id.positiveButton);
		copyBtn.setTextColor(getResources().getColor(R.color.text_color));
		copyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the full text of each view, labels included, with one value per line.
				cmb.setText(ble.getText()+ "\n" + wifi.getText() + "\n" + result.getText());
				Toast.makeText(context, R.string.display_copy_success,
						Toast.LENGTH_SHORT).show();
				openBluetoothDialog.dismiss();
			}
		});
		openBluetoothDialog.setContentView(contentView);
		openBluetoothDialog.show();
	}

	/**
	 * Returns null when the writer rejects the input or fails to encode it.
	 */
	private Bitmap encodeAsBitmap(String path) {
		Bitmap bitmap = null;
		BitMatrix result = null;
		MultiFormatWriter writer = new MultiFormatWriter();
		try {
			result = writer.encode(path, BarcodeFormat.QR_CODE,
					dip2px(context, 250), dip2px(context, 250));
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		catch (IllegalArgumentException e) {
			 return null;
		}

		int width = result.getWidth();
		int height = result.getHeight();
		// Row-major pixel buffer, where module (x, y) lives at index y * width + x.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// Set modules become opaque black and all others become opaque white.
				pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;

			}
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals the width because the rows in pixels are packed with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 250 dp at density 1.5 gives
		// 375.5, which truncates to 375.
		return (int) (dpValue * scale + 0.5f);
	}
}
