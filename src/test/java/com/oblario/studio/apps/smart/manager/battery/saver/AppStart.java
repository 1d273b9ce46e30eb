/*
 * Seeds the Robolectric application with the phone state that MainActivity reads, launches it, and
 * runs the paused main looper long enough for delayed work to finish. Then it prints the battery
 * texts, the resource names of the status icons and the values of both arcs. Last, it draws the
 * decor view into a bitmap with native graphics and writes that bitmap out as a PNG.
 */
package com.oblario.studio.apps.smart.manager.battery.saver;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.time.Duration;

/**
 * The start: Robolectric is the app's host here. This plays the phone's part, then launches
 * MainActivity as Android does, prints what the main screen shows and writes a PNG of the window
 * to target/main-screen.png. Named so that a plain test run leaves it out; run it with
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What a real phone always has and Robolectric lacks: memory (this machine's own), the
        // sticky battery broadcast and the display settings.
        com.sun.management.OperatingSystemMXBean os =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Both figures are in bytes and come from the host JVM, so the RAM arc shows how much of
        // this machine's memory is in use.
        memory.totalMem = os.getTotalMemorySize();
        memory.availMem = os.getFreeMemorySize();
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // BatteryManager gives temperature in tenths of a degree and voltage in millivolts, so
        // these mean 28.7 °C and 3.85 V, and level 80 of scale 100 is 80 %.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850));
        ContentResolver settings = app.getContentResolver();
        // Brightness on the 0–255 scale, a 30 s timeout and auto-rotate on give each settings icon
        // a value to show. If they were unset, the icons would stay as the layout has them.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 1);

        // setup() runs create, start, postCreate and resume, then makes the window visible, as a
        // real launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main looper is paused, so posted and delayed tasks run only when its clock is
        // advanced. Six seconds lets the ad loads and the gauge climbs finish before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        for (int id : new int[]{R.id.mTemperature, R.id.mVoltage, R.id.mBattery}) {
            System.out.println(name(activity, id) + ": " + ((TextView) activity.findViewById(id)).getText());
        }
        for (int id : new int[]{R.id.mBrithness, R.id.mBluetooth, R.id.mTimeout, R.id.mMode, R.id.mWifi, R.id.mRotate}) {
            ImageView icon = activity.findViewById(id);
            // getCreatedFromResId gives the id of the drawable resource the icon was inflated
            // from, and name() turns it back into an entry name such as brightness150.
            System.out.println(name(activity, id) + ": " + name(activity, shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        for (int id : new int[]{R.id.ram_progress, R.id.battery_progress}) {
            System.out.println(name(activity, id) + ": " + ((ArcProgress) activity.findViewById(id)).getProgress());
        }

        View window = activity.getWindow().getDecorView();
        // Relies on visible() having laid out the window. createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes draw() produce real pixels rather than an empty image.
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the run must start where target
        // exists. FileOutputStream does not create missing folders.
        try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("main screen: target/main-screen.png");
    }

    /**
     * Returns the bare entry name without package or type, such as mTemperature.
     */
    private static String name(MainActivity activity, int id) {
        return activity.getResources().getResourceEntryName(id);
    }
}
