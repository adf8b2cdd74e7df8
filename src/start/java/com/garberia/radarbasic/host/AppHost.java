package com.garberia.radarbasic.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.garberia.radarbasic.util.SettingUtil;
import com.garberia.radarbasic.util.file.CreateFiles;

import standin.Radar;
import standin.VendorServer;

/**
 * Plays the phone's and Android's part for the app under Robolectric: the stand-ins, the Wi-Fi the
 * phone is on, and the activities the app starts, as the start and the tests run them.
 */
public class AppHost {

    public static final String SSID = "HomeNet";
    public static final String BSSID = "aa:bb:cc:dd:ee:ff";
    /** The password of the Wi-Fi network SSID. */
    public static final String PASSWORD = "secret123";
    public static final String AUTH_CODE = "4711";

    public final Application app = RuntimeEnvironment.getApplication();
    public final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<String> running = new HashSet<>();
    private int startId;
    public VendorServer server;

    /** A phone with Bluetooth LE, whose ESP-Touch datagrams stay on this machine. */
    public AppHost() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        System.setProperty("esptouch.target", "127.0.0.1");
        try {
            ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : declared == null ? new ServiceInfo[0] : declared) {
                prepareService(service.name);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the service, so that a bind gets its real binder, as Android would hand it. */
    @SuppressWarnings("unchecked")
    private void prepareService(String name) throws ClassNotFoundException {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
        ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), controller.get().onBind(intent));
        services.put(name, controller);
    }

    /** The vendor-server stand-in serving firmwareDir, with the JVM's HTTP sent to it. */
    public VendorServer startVendorServer(File firmwareDir) throws IOException {
        server = new VendorServer(firmwareDir, AUTH_CODE);
        server.useAsProxy();
        return server;
    }

    /** Two small firmware images (application binaries, word-aligned) for the server stand-in to offer. */
    public static File sampleFirmware(File dir) throws IOException {
        dir.mkdirs();
        Files.write(new File(dir, "radar_v1.0.bin").toPath(), Arrays.copyOf("radar firmware 1.0".getBytes(), 1024));
        Files.write(new File(dir, "radar_v1.1.bin").toPath(), Arrays.copyOf("radar firmware 1.1".getBytes(), 2048));
        return dir;
    }

    /**
     * A recording in the player's format, written by the app's own writer (CreateFiles.print, 150
     * samples of each signal a call at 50 a second, the writer stamping each row with the clock; a
     * screen calls it every 3 s) and moved into the history folder; returns its file name. It
     * breathes 20 times a minute (128 +- 100) and its heart beats 75 times (128 +- 60).
     */
    public static String recording(String name, int calls, long pacingMillis) throws InterruptedException {
        CreateFiles.createFileDirs();
        long start = System.currentTimeMillis();
        for (int call = 0; call < calls; call++) {
            ArrayList<Float> breath = new ArrayList<>();
            ArrayList<Float> heart = new ArrayList<>();
            for (int i = 0; i < 150; i++) {
                double t = (call * 150 + i) / 50.0;
                breath.add((float) Math.round(128 + 100 * Math.sin(2 * Math.PI * 20 / 60 * t)));
                heart.add((float) Math.round(128 + 60 * Math.sin(2 * Math.PI * 75 / 60 * t)));
            }
            Thread.sleep(Math.max(0, start + call * pacingMillis - System.currentTimeMillis()));
            CreateFiles.print(breath, heart, name + ".txt");
        }
        CreateFiles.copyFile(name + ".txt", name);
        return SettingUtil.bleName + "_" + name + ".txt";
    }

    /** The phone is on Wi-Fi ssid through the router bssid, which its scan also finds. */
    public void connectWifi(String ssid, String bssid) throws IOException {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.frequency = 2412;
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** The phone's Wi-Fi is not connected. */
    public void disconnectWifi() {
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, none);
    }

    /** Starts the activity the intent names and makes it the visible screen. */
    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity(cls, intent).setup());
        return current();
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /**
     * Lets time pass on the main looper, in real time too, so the app's threads and the
     * stand-ins go on; follows the activities the app starts and finishes.
     */
    public Activity follow(long millis) throws ClassNotFoundException, InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        do {
            Thread.sleep(20);
            // what the app asked of Android since the last step is done before its next messages
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next);
            }
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (services.containsKey(started.getComponent().getClassName())) {
                    services.get(started.getComponent().getClassName()).withIntent(started).startCommand(0, ++startId);
                    running.add(started.getComponent().getClassName());
                }
            }
            for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> service = services.get(stopped.getComponent().getClassName());
                if (running.remove(stopped.getComponent().getClassName())) {
                    service.destroy();
                    prepareService(stopped.getComponent().getClassName());
                }
            }
            while (screens.size() > 1 && current().isFinishing()) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().start().resume();
            }
            // the main looper's clock keeps up with the real one, which the app's threads follow
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        } while (System.currentTimeMillis() < end);
        return current();
    }

    /** Follows the app until the condition holds, at most maxMillis; whether it holds. */
    public boolean until(BooleanSupplier condition, long maxMillis) throws ClassNotFoundException, InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            follow(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Radars in reach, one for each way the app reads frames: 200 Hz, 5-sample, two modules;
     * and a snore radar that has counted eight 10-minute slots. Each has the phone's Wi-Fi in reach.
     */
    public static Radar[] radars() {
        Radar snore = new Radar("SNORE_RADAR", "C0:00:00:00:00:04", false);
        for (int i = 0; i < 8; i++) {
            snore.slots.add(new int[]{i % 3 + 1, i % 2, i % 4});
        }
        Radar[] radars = {new Radar("SmartRadar", "C0:00:00:00:00:01", false),
                new Radar("HPM_RADAR", "C0:00:00:00:00:02", false),
                new Radar("IQ_BR", "C0:00:00:00:00:03", true), snore};
        for (Radar radar : radars) {
            radar.networkSsid = SSID;
            radar.networkPassword = PASSWORD;
        }
        return radars;
    }

    /**
     * A user's tap or key on the visible screen or its dialog: "back", "text:LABEL" (the view
     * showing that text, or the list row holding it), "LIST_ID#N" (row N of a list), "ID=TEXT"
     * (typed into a field) or a view id name.
     */
    public void click(String what) {
        if (what.equals("back")) {
            // Back on a screen above the launcher's: Android finishes it.
            current().finishAfterTransition();
            return;
        }
        Dialog dialog = visibleDialog();
        for (View top : new View[]{dialog != null ? dialog.getWindow().getDecorView() : null,
                current().getWindow().getDecorView()}) {
            if (top != null && click(top, what)) {
                return;
            }
        }
        throw new IllegalArgumentException("nothing to click: " + what);
    }

    private boolean click(View root, String what) {
        if (what.startsWith("text:")) {
            if (root instanceof ListView) {
                ListView list = (ListView) root;
                for (int position = 0; position < list.getAdapter().getCount(); position++) {
                    View row = list.getAdapter().getView(position, null, list);
                    if (shows(row, what.substring(5))) {
                        list.performItemClick(row, position, position);
                        return true;
                    }
                }
                return false;
            }
            if (root instanceof TextView && shows(root, what.substring(5))) {
                root.performClick();
                return true;
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), what)) {
                    return true;
                }
            }
            return false;
        }
        View view = root.findViewById(app.getResources().getIdentifier(what.split("[#=]")[0], "id", app.getPackageName()));
        if (view instanceof TextView && what.contains("=")) {
            ((TextView) view).setText(what.substring(what.indexOf('=') + 1));
        } else if (view instanceof ListView && what.contains("#")) {
            ListView list = (ListView) view;
            int position = Integer.parseInt(what.split("#")[1]);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        } else if (view != null) {
            view.performClick();
        }
        return view != null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The dialog showing over the visible screen, if any. */
    public Dialog visibleDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && owner == current() ? dialog : null;
    }

    /** Every shown text of the visible screen, of its dialog if one is showing, and the last toast. */
    public String texts() {
        StringBuilder out = new StringBuilder("== " + current().getClass().getSimpleName() + "\n");
        collect(current().getWindow().getDecorView(), out);
        Dialog dialog = visibleDialog();
        if (dialog != null) {
            out.append("== dialog\n");
            collect(dialog.getWindow().getDecorView(), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("== toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    private void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : "-";
            out.append(name).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A PNG of the visible screen and its dialog (needs native graphics). */
    public void screenshot(File png) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = visibleDialog();
        if (dialog != null) {
            // a dialog's window floats centred over the screen, which it dims
            WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
            if ((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(255 * window.dimAmount), 0, 0, 0));
            }
            View top = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
