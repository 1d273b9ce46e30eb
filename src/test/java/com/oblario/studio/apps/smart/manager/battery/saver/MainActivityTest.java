/*
 * Checks MainActivity under Robolectric. Before each test, phone() seeds a phone with 4 GB of RAM,
 * 1 GB of it free, and a sticky 80 % battery broadcast. Each test then launches the activity and
 * drives it through clicks, menu items, lifecycle steps and looper time. It reads back system
 * settings, shadow state, started intents and dialogs. The ads classes here finish loading on a
 * posted main-looper task, so tests that check ads either idle the looper or depend on setup
 * having run it. The helpers wrap the shadows so that each test reads as the steps a user takes.
 */
package com.oblario.studio.apps.smart.manager.battery.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The app's own package, as its store links and the write-settings intent name it.
     */
    private static final String PACKAGE = "com.oblario.studio.apps.smart.manager.battery.saver";
    /**
     * A promoted app's package, which both the mfbdiamond tile and the exit dialog link to.
     */
    private static final String FB = "com.oblario.studio.apps.hd.video.downloader.forfb";

    private Application app;

    /**
     * Runs before every test. Tests that need other figures call setMemory or send another
     * broadcast before the activity launches or resumes, because those are the points where it
     * reads them.
     */
    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        // Used memory is total minus available, so 3 of 4 GB gives the 75 % that the RAM tests
        // expect.
        setMemory(4_000_000_000L, 1_000_000_000L);
        // The broadcast is sticky, so a receiver registered later still gets it. 287 tenths of a
        // degree shows as "28 ℃" and 3850 mV shows as "3.85° V".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850));
    }

    /**
     * Replaces the MemoryInfo that the shadow ActivityManager returns. Only launches or resumes
     * that come after this call see the new figures.
     */
    private void setMemory(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    /**
     * Creates, starts, resumes and shows a new activity, running the main looper's due tasks after
     * each step, so ads loaded at launch are ready on return.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Advances the paused main looper's clock, running every task that falls due within the given
     * time, such as gauge steps and ad loads.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the resource id the ImageView's current drawable came from, so icons can be compared
     * with R.drawable ids.
     */
    private static int icon(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * getInt without a default throws SettingNotFoundException for an unset name, which fails the
     * test rather than returning a value.
     */
    private int setting(String name) throws Exception {
        return Settings.System.getInt(app.getContentResolver(), name);
    }

    private void putSetting(String name, int value) {
        Settings.System.putInt(app.getContentResolver(), name, value);
    }

    /** Clicks the view once a step, checking the state and the icon after each click. */
    private static void assertSteps(MainActivity activity, int id, Callable<Integer> state,
                                    int[] values, int[] icons) throws Exception {
        // values and icons must be the same length. Index i holds the expected state and icon
        // after i + 1 clicks.
        for (int i = 0; i < values.length; i++) {
            activity.findViewById(id).performClick();
            assertEquals(values[i], (int) state.call());
            assertEquals(icons[i], icon(activity, id));
        }
    }

    /** Installs an activity of another app that handles the action, category and schemes. */
    private ComponentName addActivity(String packageName, String action, String category, String... schemes)
            throws Exception {
        // The component name is built from the package. Resolution depends only on the filter
        // added below.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        // Registering the activity and its filter makes intents with this action, category and
        // scheme resolve to it through the package manager.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    private Intent nextStarted() {
        // Removes and returns the oldest intent the app started, or null when none is left, so
        // every call consumes one intent.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertViews(String data) {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void startShowsMainScreenWithActionBarAndMenu() {
        MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.mOptimize));
        assertTrue(activity.getSupportActionBar().isShowing());
        // The options menu is filled on a posted invalidate, so the looper has to run before the
        // toolbar's menu has items.
        idle(100);
        // The support action bar is a Toolbar that carries appcompat's action_bar id.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertEquals("Rate us", menu.findItem(R.id.rateus).getTitle());
        assertEquals("More apps", menu.findItem(R.id.moreapps).getTitle());
    }

    @Test
    public void statusIconsShowThePhoneState() {
        // These values fall between steps: 160 is shown by the 150 icon and 45000 ms by the 60 s
        // icon. Rotation 0 shows the potrait icon.
        putSetting(Settings.System.SCREEN_BRIGHTNESS, 160);
        putSetting(Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        putSetting(Settings.System.ACCELEROMETER_ROTATION, 0);
        // The shadow adapter turns on at once, so the activity reads it as on at launch.
        BluetoothAdapter.getDefaultAdapter().enable();
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        MainActivity activity = launch();
        assertEquals(R.drawable.brightness150, icon(activity, R.id.mBrithness));
        assertEquals(R.drawable.bluetooth_on, icon(activity, R.id.mBluetooth));
        assertEquals(R.drawable.timeout60s, icon(activity, R.id.mTimeout));
        assertEquals(R.drawable.silent, icon(activity, R.id.mMode));
        assertEquals(R.drawable.wifi_off, icon(activity, R.id.mWifi));
        assertEquals(R.drawable.potrait, icon(activity, R.id.mRotate));
    }

    @Test
    public void batteryGaugeShowsTheBroadcast() {
        MainActivity activity = launch();
        // Five seconds of looper time lets the battery arc finish climbing to 80.
        idle(5000);
        // 28.7 °C appears as 28, so the fraction is dropped rather than rounded.
        assertEquals("28 ℃", text(activity.findViewById(R.id.mTemperature)));
        assertEquals("3.85° V", text(activity.findViewById(R.id.mVoltage)));
        assertEquals("80", text(activity.findViewById(R.id.mBattery)));
        assertEquals(80, ((ArcProgress) activity.findViewById(R.id.battery_progress)).getProgress());
    }

    @Test
    public void ramGaugeClimbsToUsedPercentage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle(5000);
        ArcProgress ram = activity.findViewById(R.id.ram_progress);
        // (4e9 − 1e9) / 4e9 = 75 % used.
        assertEquals(75, ram.getProgress());
        assertEquals(activity.getResources().getColor(R.color.blue), ram.getFinishedStrokeColor());

        // Resumed again mid-climb with lower values, each gauge climbs once, to its new value,
        // and stops.
        controller.pause().resume();
        // One second in, the climb started by the first resume is still running when the second
        // resume below sets new targets.
        idle(1000);
        // 2 of 4 GB free is 50 % used.
        setMemory(4_000_000_000L, 2_000_000_000L);
        // Only EXTRA_LEVEL is set, and the battery arc is expected to reach 60.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60));
        controller.pause().resume();
        idle(5000);
        assertEquals(50, ram.getProgress());
        assertEquals(60, ((ArcProgress) activity.findViewById(R.id.battery_progress)).getProgress());
        // A next task time of zero means nothing is queued, so neither climb keeps rescheduling
        // itself after it reaches its target.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void ramArcTurnsRedAbove78Percent() {
        // (100 − 22) / 100 = 78 % keeps the arc blue, and 21 free gives 79 %, which turns it red.
        // The threshold is therefore strictly above 78. Each arc keeps the colour set at its own
        // launch.
        setMemory(100, 22);
        ArcProgress at78 = launch().findViewById(R.id.ram_progress);
        setMemory(100, 21);
        ArcProgress at79 = launch().findViewById(R.id.ram_progress);
        assertEquals(app.getResources().getColor(R.color.blue), at78.getFinishedStrokeColor());
        assertEquals(app.getResources().getColor(R.color.red), at79.getFinishedStrokeColor());
    }

    @Test
    public void optimizeKillsRunningAppsAndShowsTheResult() throws Exception {
        File appData = new File("/data/data/com.example.app");
        // After the loop, made is the topmost folder that did not exist yet, so the cleanup below
        // deletes only what mkdirs creates.
        File made = appData;
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        // mkdirs returns false when the folder already exists, so the test fails rather than
        // delete a folder it did not make.
        assertTrue(appData.mkdirs());
        // exec -a sets argv[0], so cat runs under the name com.example.app:remote and waits on
        // stdin until destroy(). Optimize is expected to find this host process and kill its
        // package.
        Process process = new ProcessBuilder("bash", "-c", "exec -a com.example.app:remote cat").start();
        try {
            MainActivity activity = launch();
            idle(5000);
            // AsyncTask work runs inline on the calling thread, so the background step finishes
            // during the click. Its result still reaches the main thread through a posted message.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            activity.findViewById(R.id.mOptimize).performClick();
            assertEquals("Please wait", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
            // The shadow records the package last given to killBackgroundProcesses. CleanUtil
            // strips the ":remote" suffix to get it.
            assertEquals("com.example.app",
                    shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());

            // Runs the posted result, which lowers the RAM arc and opens the result dialog.
            idle(200);
            assertTrue(((ArcProgress) activity.findViewById(R.id.ram_progress)).getProgress() < 75);
            AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Ram Optimized Successfully !!!", text(result.findViewById(android.R.id.message)));
            result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // AlertDialog buttons deliver their listener through a posted message, followed by a
            // posted dismiss. Running one task runs only the listener, which shows the
            // interstitial.
            shadowOf(Looper.getMainLooper()).runOneTask();
            // In the ads classes, show() clears the loaded flag, so false proves the interstitial
            // was shown.
            assertFalse(activity.mInterstitialAd.isLoaded());
            // The result dialog is still the latest, so OK opened no further dialog.
            assertEquals(result, ShadowDialog.getLatestDialog());
        } finally {
            process.destroy();
            // Deletes from the app folder upward and stops at the first folder mkdirs created, or
            // at the first delete that fails.
            for (File file = appData; file.delete() && !file.equals(made); file = file.getParentFile()) {
            }
        }
    }

    @Test
    public void optimizeOkWithoutLoadedInterstitialShowsNone() {
        MainActivity activity = launch();
        final boolean[] shown = {false};
        // This new interstitial never had loadAd called, so isLoaded stays false.
        activity.mInterstitialAd = new InterstitialAd(activity);
        activity.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0] = true;
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.mOptimize).performClick();
        idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // onAdClosed fires only from show(), so false means OK did not show an ad that had not
        // loaded.
        assertFalse(shown[0]);
    }

    @Test
    public void brightnessCyclesThroughItsSteps() throws Exception {
        putSetting(Settings.System.SCREEN_BRIGHTNESS, 0);
        MainActivity activity = launch();
        // Starting from 0, the steps run 75, 150, 200 and then back to 0.
        assertSteps(activity, R.id.mBrithness, () -> setting(Settings.System.SCREEN_BRIGHTNESS),
                new int[]{75, 150, 200, 0},
                new int[]{R.drawable.brightness75, R.drawable.brightness150, R.drawable.brightness200, R.drawable.brightness0});
        // Stepping also switches brightness to manual mode.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void brightnessBetweenStepsOrUnreadable() throws Exception {
        MainActivity activity = launch();
        // Unread at start, the icons stay as the layout has them, and a click steps to 75.
        assertEquals(R.drawable.brightness0, icon(activity, R.id.mBrithness));
        assertEquals(R.drawable.landscape, icon(activity, R.id.mRotate));
        activity.findViewById(R.id.mBrithness).performClick();
        assertEquals(75, setting(Settings.System.SCREEN_BRIGHTNESS));
        // 100 lies between the 75 and 150 steps, and a click moves to the next step above it, 150.
        putSetting(Settings.System.SCREEN_BRIGHTNESS, 100);
        activity.findViewById(R.id.mBrithness).performClick();
        assertEquals(150, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void bluetoothToggles() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        MainActivity activity = launch();
        // The shadow adapter starts off, so the first click turns it on and the second turns it
        // off.
        assertSteps(activity, R.id.mBluetooth, () -> adapter.isEnabled() ? 1 : 0,
                new int[]{1, 0}, new int[]{R.drawable.bluetooth_on, R.drawable.bluetooth_off});
        // Without Bluetooth there is no adapter, and a tap changes nothing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        activity.findViewById(R.id.mBluetooth).performClick();
        assertEquals(R.drawable.bluetooth_off, icon(activity, R.id.mBluetooth));
    }

    @Test
    public void settingsTilesAskForTheWriteRightFirst() throws Exception {
        putSetting(Settings.System.SCREEN_BRIGHTNESS, 0);
        putSetting(Settings.System.SCREEN_OFF_TIMEOUT, 10000);
        putSetting(Settings.System.ACCELEROMETER_ROTATION, 1);
        MainActivity activity = launch();
        // Write-settings access is denied through app ops only after launch, so the launch still
        // reads the settings and only the clicks meet the denial.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), PACKAGE, AppOpsManager.MODE_ERRORED);
        // Instead of changing its setting, each tile opens the system page where the user grants
        // this app the right. The reads after the loop show that all three values are unchanged.
        for (int id : new int[]{R.id.mBrithness, R.id.mTimeout, R.id.mRotate}) {
            activity.findViewById(id).performClick();
            Intent intent = nextStarted();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
            assertEquals("package:" + PACKAGE, intent.getDataString());
        }
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(10000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void timeoutCyclesThroughItsSteps() throws Exception {
        putSetting(Settings.System.SCREEN_OFF_TIMEOUT, 10000);
        MainActivity activity = launch();
        assertSteps(activity, R.id.mTimeout, () -> setting(Settings.System.SCREEN_OFF_TIMEOUT),
                new int[]{15000, 30000, 60000, 300000, 10000},
                new int[]{R.drawable.timeout15s, R.drawable.timeout30s, R.drawable.timeout60s, R.drawable.timeout5m, R.drawable.timeout10s});
        // Between steps, 20000 moves on past 30 s.
        putSetting(Settings.System.SCREEN_OFF_TIMEOUT, 20000);
        activity.findViewById(R.id.mTimeout).performClick();
        assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void ringerCyclesSilentVibrateNormal() throws Exception {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Starting from silent, each click moves on to vibrate, then normal, then back to silent.
        assertSteps(launch(), R.id.mMode, audio::getRingerMode,
                new int[]{AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_SILENT},
                new int[]{R.drawable.vibration, R.drawable.normal, R.drawable.silent});
    }

    @Test
    public void wifiToggles() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // The shadow WifiManager starts enabled, so the first click turns Wi-Fi off.
        assertSteps(launch(), R.id.mWifi, () -> wifi.isWifiEnabled() ? 1 : 0,
                new int[]{0, 1}, new int[]{R.drawable.wifi_off, R.drawable.wifi_on});
    }

    @Test
    public void autoRotateToggles() throws Exception {
        putSetting(Settings.System.ACCELEROMETER_ROTATION, 1);
        // 1 means auto-rotate is on. The icon shows landscape for on and potrait for off.
        assertSteps(launch(), R.id.mRotate, () -> setting(Settings.System.ACCELEROMETER_ROTATION),
                new int[]{0, 1}, new int[]{R.drawable.potrait, R.drawable.landscape});
    }

    @Test
    public void promotionTilesOpenTheirStorePages() {
        MainActivity activity = launch();
        activity.findViewById(R.id.mcvmakerdiamond).performClick();
        assertViews("market://details?id=com.oblario.studio.apps.job.cv.maker.portfolio.maker");
        activity.findViewById(R.id.mfakegpsdiamond).performClick();
        assertViews("market://details?id=com.oblario.studio.apps.fake.gps.location.changer");
        activity.findViewById(R.id.mfbdiamond).performClick();
        assertViews("market://details?id=" + FB);
    }

    @Test
    public void promotionTileLaunchesAnInstalledApp() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = FB;
        shadowOf(app.getPackageManager()).installPackage(info);
        MainActivity activity = launch();
        activity.findViewById(R.id.mfbdiamond).performClick();
        // An installed app without a launcher activity gets no launch intent, and this click
        // starts nothing.
        assertNull(nextStarted());

        // Once the package has a launcher activity, the tile starts that activity rather than a
        // store page.
        ComponentName launcher = addActivity(FB, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        activity.findViewById(R.id.mfbdiamond).performClick();
        assertEquals(launcher, nextStarted().getComponent());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() throws Exception {
        shadowOf(app).checkActivities(true);
        addActivity("org.example.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http", "https");
        MainActivity activity = launch();

        activity.findViewById(R.id.mfbdiamond).performClick();
        assertViews("https://play.google.com/store/apps/details?id=" + FB);
        activity.findViewById(R.id.mRateus).performClick();
        assertViews("https://play.google.com/store/apps/details?id=" + PACKAGE);
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertViews("https://play.google.com/store/apps/details?id=" + PACKAGE);
        shadowOf(activity).clickMenuItem(R.id.moreapps);
        // The developer page falls back to an http link, which the browser's filter also accepts.
        assertViews("http://play.google.com/store/apps/developer?id=Sample+Publisher");
    }

    @Test
    public void feedbackStartsMailOnlyWhenAMailAppHandlesIt() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.mFeedback).performClick();
        // No activity handles mailto yet, so the click starts nothing.
        assertNull(nextStarted());

        addActivity("org.example.mail", Intent.ACTION_SENDTO, Intent.CATEGORY_DEFAULT, "mailto");
        activity.findViewById(R.id.mFeedback).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        assertEquals("feedback@mail.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback: Smart Manager ", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateUsAndMoreAppsOpenStorePages() {
        MainActivity activity = launch();
        activity.findViewById(R.id.mRateus).performClick();
        assertViews("market://details?id=" + PACKAGE);
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertViews("market://details?id=" + PACKAGE);
        shadowOf(activity).clickMenuItem(R.id.moreapps);
        // More apps searches the store by publisher name, with the space encoded as '+'.
        assertViews("market://search?q=pub:Sample+Publisher");
    }

    @Test
    public void recommendSharesAStoreLink() {
        MainActivity activity = launch();
        activity.findViewById(R.id.mRecomendtofriend).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // A plain-text share carries the store link in EXTRA_TEXT.
        assertEquals("text/plain", intent.getType());
        assertEquals("Hey check out this app at: https://play.google.com/store/apps/details?id=" + PACKAGE,
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backShowsTheInterstitialThenTheExitDialog() {
        MainActivity activity = launch();
        // setup() ran the posted load, so the interstitial is already loaded when back is pressed.
        assertTrue(activity.mInterstitialAd.isLoaded());
        // In the ads classes, show() closes at once, so the exit dialog that follows the closed ad
        // opens within this call.
        activity.onBackPressed();
        assertFalse(activity.mInterstitialAd.isLoaded());
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.imageButton).performClick();
        assertViews("market://details?id=com.oblario.studio.apps.gps.route.finder.gps.tracker");
        exit.findViewById(R.id.imageButton2).performClick();
        assertViews("market://details?id=" + FB);
        // button11 only dismisses the dialog and keeps the activity running. button12 below
        // finishes the activity.
        exit.findViewById(R.id.button11).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // The ad is not loaded again yet: the exit dialog opens at once.
        activity.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.back);
        exit.findViewById(R.id.button12).performClick();
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsShowOnceLoadedAndTheInterstitialReloadsAfterClosing() {
        // Both ad layouts are hidden after create alone. They become visible once the ads report
        // loaded, after resume and 100 ms of looper time.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.adlayoutbanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adlayout).getVisibility());
        controller.start().resume().visible();
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adlayoutbanner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adlayout).getVisibility());
        // Back shows the interstitial, and closing it starts a new load. That load is posted, so
        // isLoaded becomes true again only after the idle.
        activity.onBackPressed();
        idle(100);
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void closingUnregistersTheBatteryReceiver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Resumed again, as after Optimize too, it holds one receiver still.
        controller.pause().resume();
        // Exactly one receiver matches the battery action after pause and resume, so resuming does
        // not stack registrations.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
        controller.pause().stop().destroy();
        // Once the activity is destroyed, no battery receiver is left registered.
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }
}
