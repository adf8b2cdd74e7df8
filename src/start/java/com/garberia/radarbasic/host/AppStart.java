package com.garberia.radarbasic.host;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.EspTouchDevice;

/**
 * The start: runs the app under Robolectric as its host. -Dscreen=NAME picks the activity
 * (default: the launcher), -Dextras=KEY=VALUE,... its extras, -Dclicks=ID,... views to click in
 * turn, -Dseconds=N how long it runs; then it prints the screen's texts and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.startVendorServer(AppHost.sampleFirmware(new File("target/firmware")));
        host.connectWifi(AppHost.SSID, AppHost.BSSID);
        AppHost.radars();
        EspTouchDevice espTouchDevice = new EspTouchDevice(AppHost.SSID, AppHost.PASSWORD, "18fe34a1b2c3", "127.0.0.1");
        String screen = System.getProperty("screen", "");
        if (screen.equals("HistoricalRecords")) {
            // 18 s written as a screen writes them, long enough for both rates to show
            AppHost.recording("night", 7, 3000);
        }
        Intent intent = screen.isEmpty() ? host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())
                : new Intent().setClassName(host.app, screen.contains(".") ? screen : "com.garberia.radarbasic.demo_activity." + screen);
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        host.launch(intent);
        long seconds = Long.getLong("seconds", 5);
        for (String click : System.getProperty("clicks", "").split(",")) {
            host.follow(1000);
            if (!click.isEmpty()) {
                host.click(click);
            }
        }
        host.follow(seconds * 1000);
        System.out.println(host.texts());
        host.screenshot(new File("target/screen.png"));
        host.server.stop();
        espTouchDevice.close();
    }
}
