/*
 * Main screen of a battery and memory tool. It shows RAM use and battery level on two arc gauges,
 * shows battery temperature and voltage, and has a row of icons that show device settings and
 * change them on tap: auto-rotate, Wi-Fi, Bluetooth, ringer mode, brightness and screen timeout.
 * onCreate binds the views, starts banner, native and interstitial ads, sets each icon from the
 * current setting and wires the clicks. onResume restarts the RAM animation and registers a fresh
 * battery receiver that feeds the battery gauge and text. The Optimize button runs AsyncCleanAll,
 * which hands each running process name to CleanUtil and then calls onResume to refresh the
 * gauges, and the back flag links the back key to the interstitial's close callback.
 */
package com.oblario.studio.apps.smart.manager.battery.saver;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Views and counters are fields because the anonymous click listeners, the battery receiver and
 * the animation runnables all read and write them, and all of these run on the main thread.
 */
public class MainActivity extends AppCompatActivity {

    TextView mBatterylevel;
    TextView mTemperature;
    TextView mVoltage;

    ImageView mRotate;
    ImageView mWifi;
    ImageView mBluetooth;
    ImageView mMode;
    ImageView mBrightness;
    ImageView mTimeout;

    Button mOptimize;

    /**
     * Tapping one of these three tiles opens the app named by the matching package string below if
     * it is installed, or else shows that app's store page.
     */
    LinearLayout mcvmakerdiamond;
    LinearLayout mfakegpsdiamond;
    LinearLayout mfbdiamond;

    TextView mFeedback;
    TextView mRateus;
    LinearLayout mRecomendtofriend;
    LinearLayout mAdLayoutNative;

    NativeExpressAdView adViewnative;
    InterstitialAd mInterstitialAd;
    /**
     * Package names assigned in onCreate. isAppInstalled checks them, and they are appended to
     * MarketLink or browserLink.
     */
    String sfbdiamond, scvmakerdiamond, sfakegpsdiamond;

    /**
     * The two buttons are looked up again in each exit dialog; the two strings are the package
     * names they link to.
     */
    Button mBApp1, mBApp2;
    String mBApplink1, mBApplink2;

    /**
     * -1 means no battery broadcast has arrived yet. The receiver overwrites all four, and
     * getIntExtra also returns -1 when an extra is missing.
     */
    int scale = -1;
    int level = -1;
    float voltage = -1;
    int temp = -1;

    /**
     * Each handler reposts its own runnable to step a gauge; the runnables are kept in the mTimer
     * fields so a new animation can cancel the old one.
     */
    private Handler mHandlerRam;
    private Handler mHandlerStorage;
    private Handler mHandlerBattery;
    private ArcProgress ramProgressBar;
    private ArcProgress batteryProgressBar;

    /**
     * Step counters for the gauge animations. onResume resets them to 0, so each resume redraws
     * the gauges from empty.
     */
    protected int mProgressRam = 0;
    protected int mProgressStorage = 0;
    protected int mProgressBattery = 0;

    BroadcastReceiver batteryReceiver;
    /**
     * MarketLink opens the Play Store app. When no activity handles the market: scheme,
     * startActivity throws ActivityNotFoundException and the callers retry with browserLink.
     */
    String MarketLink = "market://details?id=";
    String browserLink = "https://play.google.com/store/apps/details?id=";
    private Runnable mTimerRam;
    private Runnable mTimerStorage;
    private Runnable mTimerBattery;

    /**
     * Set when back is pressed and the interstitial is shown, so that closing the ad leads into
     * the exit dialog; closing the ad after optimizing leaves it false.
     */
    boolean back = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // Stores the application context in a static field of ContextUtil before any other setup.
        ContextUtil.sApplicationContext = this.getApplicationContext();

        mRotate = findViewById(R.id.mRotate);
        mWifi = findViewById(R.id.mWifi);
        mBluetooth = findViewById(R.id.mBluetooth);
        mBrightness = findViewById(R.id.mBrithness);
        mMode = findViewById(R.id.mMode);
        mTimeout = findViewById(R.id.mTimeout);

        mOptimize = findViewById(R.id.mOptimize);
        mRecomendtofriend = findViewById(R.id.mRecomendtofriend);
        mFeedback = findViewById(R.id.mFeedback);
        mRateus = findViewById(R.id.mRateus);

        mcvmakerdiamond = findViewById(R.id.mcvmakerdiamond);
        mfakegpsdiamond = findViewById(R.id.mfakegpsdiamond);
        mfbdiamond = findViewById(R.id.mfbdiamond);

        mTemperature = findViewById(R.id.mTemperature);
        mVoltage = findViewById(R.id.mVoltage);
        mBatterylevel = findViewById(R.id.mBattery);

        ramProgressBar = findViewById(R.id.ram_progress);
        batteryProgressBar = findViewById(R.id.battery_progress);

        // Created without a Looper argument on the main thread, so their posted runnables run on
        // the main thread.
        mHandlerRam = new Handler();
        mHandlerBattery = new Handler();

        scvmakerdiamond = "com.oblario.studio.apps.job.cv.maker.portfolio.maker";
        sfakegpsdiamond = "com.oblario.studio.apps.fake.gps.location.changer";
        sfbdiamond = "com.oblario.studio.apps.hd.video.downloader.forfb";
        mBApplink1 = "com.oblario.studio.apps.gps.route.finder.gps.tracker";
        mBApplink2 = "com.oblario.studio.apps.hd.video.downloader.forfb";

        // The banner container becomes visible only once onAdLoaded fires, so no empty space shows
        // when no ad arrives.
        final LinearLayout mAdLayoutBanner = findViewById(R.id.adlayoutbanner);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (adView != null) {
            adView.loadAd(adRequest);
        }
        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdLayoutBanner.setVisibility(View.VISIBLE);
                }
            });
        }

        // Same show-on-load rule for the native ad container.
        mAdLayoutNative = findViewById(R.id.adlayout);
        adViewnative = findViewById(R.id.adViewnative);
        AdRequest request = new AdRequest.Builder().build();
        adViewnative.loadAd(request);
        if (adViewnative != null) {
            adViewnative.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdLayoutNative.setVisibility(View.VISIBLE);
                }
            });
        }

        // An interstitial can be shown once per load, so a new ad is requested now and again every
        // time one closes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            // Runs after either the back key or the Optimize dialog showed the ad; only the back
            // path has set back to true.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                if (back) {
                    back = false;
                    showExitDialog(MainActivity.this);
                }
            }
        });

        // Example: with 4,000,000,000 bytes total and 800,000,000 available, 80 percent is used,
        // which is above 78, so the arc turns red.
        if (Integer.parseInt(getPercentageusedRam()) > 78) {
            ramProgressBar.setFinishedStrokeColor(getResources().getColor(R.color.red));
        } else {
            ramProgressBar.setFinishedStrokeColor(getResources().getColor(R.color.blue));
        }

        try {
            // Icon buckets for the 0–255 brightness value: 0–74, 75–149, 150–199 and 200 or more.
            // A missing setting throws SettingNotFoundException and leaves the layout's icon.
            int oldBrightness = android.provider.Settings.System.getInt(
                    getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            if (oldBrightness >= 0 && oldBrightness < 75) {
                mBrightness.setImageResource(R.drawable.brightness0);
            } else if (oldBrightness >= 75 && oldBrightness < 150) {
                mBrightness.setImageResource(R.drawable.brightness75);
            } else if (oldBrightness >= 150 && oldBrightness < 200) {
                mBrightness.setImageResource(R.drawable.brightness150);
            } else if (oldBrightness >= 200) {
                mBrightness.setImageResource(R.drawable.brightness200);
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // A device without Bluetooth has no default adapter, so isEnabled throws, and the
            // catch leaves the icon as the layout sets it.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                mBluetooth.setImageResource(R.drawable.bluetooth_on);
            } else {
                mBluetooth.setImageResource(R.drawable.bluetooth_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int DELAY = 10000;
            // A missing setting reads as 10000 ms. Each bucket takes every value up to its limit,
            // so 20000 ms shows the 30 s icon and anything above 60000 shows the 5 min icon.
            int defTimeOut = android.provider.Settings.System.getInt(
                    getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, DELAY);
            if (defTimeOut <= 10000) {
                mTimeout.setImageResource(R.drawable.timeout10s);
            } else if (defTimeOut <= 15000) {
                mTimeout.setImageResource(R.drawable.timeout15s);
            } else if (defTimeOut <= 30000) {
                mTimeout.setImageResource(R.drawable.timeout30s);
            } else if (defTimeOut <= 60000) {
                mTimeout.setImageResource(R.drawable.timeout60s);
            } else if (defTimeOut > 60000) {
                mTimeout.setImageResource(R.drawable.timeout5m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Ringer modes other than the three listed keep the layout's icon.
            AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            int mode = audio.getRingerMode();
            if (mode == AudioManager.RINGER_MODE_SILENT) {
                mMode.setImageResource(R.drawable.silent);
            } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                mMode.setImageResource(R.drawable.vibration);
            } else if (mode == AudioManager.RINGER_MODE_NORMAL) {
                mMode.setImageResource(R.drawable.normal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The Wi-Fi service is taken from the application context rather than the activity.
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                mWifi.setImageResource(R.drawable.wifi_on);
            } else {
                mWifi.setImageResource(R.drawable.wifi_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // ACCELEROMETER_ROTATION is 1 when auto-rotate is on, shown with the landscape icon,
            // and 0 when it is locked, shown with the portrait icon.
            if (android.provider.Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1) {
                mRotate.setImageResource(R.drawable.landscape);
            } else {
                mRotate.setImageResource(R.drawable.potrait);

            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }


        // If the app is installed, its launch intent is started; that intent is null when the app
        // has no launcher activity, and the tap then does nothing. Otherwise the store page opens,
        // in the Play Store app or in a browser.
        mfbdiamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAppInstalled(MainActivity.this, sfbdiamond)) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(sfbdiamond);
                    if (intent != null) startActivity(intent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(MarketLink + sfbdiamond)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(browserLink + sfbdiamond)));
                    }
                }
            }
        });

        // Same steps as the tile above, for the package in sfakegpsdiamond.
        mfakegpsdiamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAppInstalled(MainActivity.this, sfakegpsdiamond)) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(sfakegpsdiamond);
                    if (intent != null) startActivity(intent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(MarketLink + sfakegpsdiamond)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(browserLink + sfakegpsdiamond)));
                    }
                }
            }
        });
        // Same steps again, for the package in scvmakerdiamond.
        mcvmakerdiamond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAppInstalled(MainActivity.this, scvmakerdiamond)) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(scvmakerdiamond);
                    if (intent != null) startActivity(intent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(MarketLink + scvmakerdiamond)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(browserLink + scvmakerdiamond)));
                    }
                }
            }
        });

        mFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: Smart Manager ");
                // Checking resolveActivity first means nothing starts, and nothing throws, on a
                // device with no email app.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        mRateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's own store page, with the same browser fallback as the tiles.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(MarketLink + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(browserLink + getPackageName())));
                }
            }
        });


        mRecomendtofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares a plain-text store link to this app through whatever app the user picks
                // for ACTION_SEND.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        mOptimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created per tap because an AsyncTask instance can be executed only
                // once.
                new AsyncCleanAll().execute();
            }
        });

        mBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canWriteSettings()) {
                    return;
                }
                // Stays 0 if the read fails, so that case goes to the first branch and sets 75.
                int oldBrightness = 0;
                ContentResolver cResolver;
                cResolver = getApplicationContext().getContentResolver();
                // Manual mode is set first so the written brightness value takes effect rather
                // than being overridden by automatic brightness.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                try {
                    oldBrightness = android.provider.Settings.System.getInt(
                            getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                } catch (android.provider.Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                // Each tap moves brightness to the next step of 75, 150, 200 and then wraps to 0.
                // Example: a current value of 120 falls in 75–149 and becomes 150.
                if (oldBrightness >= 0 && oldBrightness < 75) {
                    android.provider.Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 75);
                    mBrightness.setImageResource(R.drawable.brightness75);
                } else if (oldBrightness >= 75 && oldBrightness < 150) {
                    android.provider.Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 150);
                    mBrightness.setImageResource(R.drawable.brightness150);
                } else if (oldBrightness >= 150 && oldBrightness < 200) {
                    android.provider.Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 200);
                    mBrightness.setImageResource(R.drawable.brightness200);
                } else if (oldBrightness >= 200) {
                    android.provider.Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
                    mBrightness.setImageResource(R.drawable.brightness0);
                }
            }
        });

        mBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A device without Bluetooth has no default adapter, and the tap does nothing.
                if (mBluetoothAdapter == null) {
                    return;
                }
                // enable and disable only start the change, so the icon shows the requested state
                // at once rather than the state already reached.
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                    mBluetooth.setImageResource(R.drawable.bluetooth_off);
                } else {
                    mBluetoothAdapter.enable();
                    mBluetooth.setImageResource(R.drawable.bluetooth_on);
                }
            }
        });
        mTimeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canWriteSettings()) {
                    return;
                }
                // A missing setting reads as 10000 ms and so moves to 15 s.
                int DELAY = 10000;
                int defTimeOut = android.provider.Settings.System.getInt(
                        getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                        DELAY);
                // Each tap moves the timeout to the next of 15 s, 30 s, 60 s and 5 min, and wraps
                // from above 60 s back to 10 s. Example: 45000 ms is not at most 30000 but is at
                // most 60000, so 300000 is written.
                if (defTimeOut <= 10000) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 15000);
                    mTimeout.setImageResource(R.drawable.timeout15s);
                } else if (defTimeOut <= 15000) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 30000);
                    mTimeout.setImageResource(R.drawable.timeout30s);
                } else if (defTimeOut <= 30000) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 60000);
                    mTimeout.setImageResource(R.drawable.timeout60s);
                } else if (defTimeOut <= 60000) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 300000);
                    mTimeout.setImageResource(R.drawable.timeout5m);
                } else if (defTimeOut > 60000) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 10000);
                    mTimeout.setImageResource(R.drawable.timeout10s);
                }
            }
        });

        mMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int mode = audio.getRingerMode();
                // Cycles silent to vibrate, vibrate to normal and normal to silent, setting the
                // icon for the new mode.
                if (mode == AudioManager.RINGER_MODE_SILENT) {
                    audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    mMode.setImageResource(R.drawable.vibration);
                } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    mMode.setImageResource(R.drawable.normal);
                } else if (mode == AudioManager.RINGER_MODE_NORMAL) {
                    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    mMode.setImageResource(R.drawable.silent);
                }
            }
        });

        mWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Toggles Wi-Fi to the opposite of its current state and sets the icon to match
                // without waiting for the change.
                if (wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(false);
                    mWifi.setImageResource(R.drawable.wifi_off);
                } else {
                    wifi.setWifiEnabled(true);
                    mWifi.setImageResource(R.drawable.wifi_on);
                }
            }
        });
        mRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canWriteSettings()) {
                    return;
                }
                try {
                    // Flips auto-rotate by writing 0 or 1 through setAutoOrientationEnabled, after
                    // canWriteSettings has confirmed the right to write system settings.
                    if (android.provider.Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION) == 1) {
                        MainActivity.setAutoOrientationEnabled(getBaseContext(), false);
                        mRotate.setImageResource(R.drawable.potrait);

                    } else {
                        MainActivity.setAutoOrientationEnabled(getBaseContext(), true);
                        mRotate.setImageResource(R.drawable.landscape);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns whether this app may write system settings. From Android 6 the user grants that in a
     * system screen, which opens when the right is missing, and the tap changes nothing.
     */
    boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            return true;
        }
        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName())));
        return false;
    }

    /**
     * Writes 1 to turn auto-rotate on and 0 to lock it. This is a system setting write, so it
     * needs the same right that canWriteSettings checks.
     */
    public static void setAutoOrientationEnabled(Context context, boolean enabled) {
        android.provider.Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                enabled ? 1 : 0);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reset here so both gauges restart from zero on every resume, including the direct call
        // from AsyncCleanAll.
        mProgressRam = 0;
        mProgressBattery = 0;

        // The RAM figure is read again on each resume, so the gauge reflects memory freed while
        // the app was away.
        animateramprogress(Integer.parseInt(getPercentageusedRam()));
        try {
            // The receiver of an earlier resume is unregistered, so that only one is registered.
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius and EXTRA_VOLTAGE is in
                    // millivolts.
                    level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                    voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

                    Log.e("BatteryManager", "level is " + level + "/" + scale + ", temp is " + temp + ", voltage is " + voltage);
                    // Integer division drops the tenths, so 312 shows as "31 ℃".
                    mTemperature.setText(String.valueOf(temp / 10) + " ℃");

                    // Millivolts divided by 1000f give volts, so 4200 shows as "4.2".
                    mVoltage.setText(String.valueOf(voltage / 1000f) + "° V");
                    mBatterylevel.setText(String.valueOf(level));

                    // The raw level is used as the gauge target, which equals a percentage when
                    // the scale is 100.
                    animatebatteryprogress(level);
                }
            };
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the new receiver gets the current
            // battery state as soon as it registers, then again on each change.
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the process list and the CleanUtil calls on a worker thread while a progress dialog
     * covers the screen; the dialog, the refresh and the result dialog run on the main thread.
     */
    private class AsyncCleanAll extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created fresh for each run and kept in the field so onPostExecute can dismiss the
            // same dialog.
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Please wait");
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each process in the list is passed by name to CleanUtil.killAppProcesses, one after
            // another.
            List<ActivityManager.RunningAppProcessInfo> processInfos = getRunningAppProcessInfo(getBaseContext());
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                CleanUtil.killAppProcesses(processInfo.processName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // Calling onResume directly resets the gauges, re-reads RAM and re-registers the
            // battery receiver, so the new figures animate in.
            onResume();
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Optimization")
                    .setMessage("Ram Optimized Successfully !!!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shows the interstitial only if one has finished loading; back stays
                            // false here, so closing it does not open the exit dialog.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    }).show();
        }
    }

    private void animateramprogress(final int progress) {
        mHandlerRam.removeCallbacks(mTimerRam);
        mTimerRam = new Runnable() {
            @Override
            public void run() {
                // Each tick raises the counter by one, and the bar is updated and the next tick
                // posted only while the counter is at or below the target. The first tick fires at
                // 100 ms and later ticks every 50 ms, so a target of 62 is reached after
                // 100 + 61 × 50 = 3150 ms.
                mProgressRam++;
                if (mProgressRam <= progress) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The handler's tick already runs on the main thread, so runOnUiThread
                            // sets the progress right away.
                            ramProgressBar.setProgress(mProgressRam);
                        }
                    });
                    mHandlerRam.postDelayed(this, 50);
                }
            }
        };
        // The first tick comes 100 ms after the call; after that the runnable reposts itself every
        // 50 ms. A chain from an earlier call is removed above, so one chain drives the gauge.
        mHandlerRam.postDelayed(mTimerRam, 100);

    }

    /**
     * Works like the RAM animation above. The counter carries over between calls and is reset only
     * in onResume, so each battery broadcast continues from the current counter rather than from
     * zero.
     */
    private void animatebatteryprogress(final int progress) {
        mHandlerBattery.removeCallbacks(mTimerBattery);
        mTimerBattery = new Runnable() {
            @Override
            public void run() {
                mProgressBattery++;
                if (mProgressBattery <= progress) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            batteryProgressBar.setProgress(mProgressBattery);
                        }
                    });
                    mHandlerBattery.postDelayed(this, 50);
                }
            }
        };
        mHandlerBattery.postDelayed(mTimerBattery, 100);

    }

    /**
     * Used memory as a whole percentage, truncated by integer division. Example: total
     * 6,000,000,000 and available 2,000,000,000 give 4,000,000,000 × 100 / 6,000,000,000 = 66.
     */
    String getPercentageusedRam() {
        long usedram = getTotalRamSize() - getAvailableRam();
        long percentage = (usedram * 100) / getTotalRamSize();
        return String.valueOf(percentage);
    }

    /**
     * totalMem is the device's total memory in bytes, read from a freshly filled MemoryInfo.
     */
    long getTotalRamSize() {
        ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    long getAvailableRam() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes.
        return mi.availMem;
    }

    /**
     * From Android 5.1 the process list comes from AndroidProcesses, and each entry is repacked as
     * a RunningAppProcessInfo so callers see one type; on older releases ActivityManager supplies
     * the list.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<AndroidAppProcess> androidAppProcesses = AndroidProcesses.getRunningAppProcesses();
            processes = new ArrayList<>();
            for (AndroidAppProcess androidAppProcess : androidAppProcesses) {
                // Only name, pid and uid carry over; the package list is passed as null.
                ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo(androidAppProcess.name, androidAppProcess.pid, null);
                processInfo.uid = androidAppProcess.uid;
                processes.add(processInfo);
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            processes = am.getRunningAppProcesses();
        }
        return processes;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items open a store page, trying the Play Store app first and a browser second;
        // the result of the superclass is returned for every item.
        int id = item.getItemId();

        if (id == R.id.rateus) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(MarketLink + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(browserLink + getPackageName())));
            }
        } else if (id == R.id.moreapps) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:Sample+Publisher")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Publisher")));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new request every time, so the ad after a close is always a fresh load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the last receiver onResume registered, since each resume replaces the
        // previous one.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onBackPressed() {
        // With an ad ready, back shows it and the exit dialog waits for onAdClosed; otherwise the
        // exit dialog opens at once.
        if (mInterstitialAd.isLoaded()) {
            back = true;
            mInterstitialAd.show();
        } else {
            back = false;
            showExitDialog(MainActivity.this);
        }
    }

    /**
     * True when getApplicationInfo finds the package name, false when it throws
     * NameNotFoundException.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        boolean appInstalled;
        try {
            getPackageManager().getApplicationInfo(packagename, 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    public void showExitDialog(Context context) {
        // The window animation is set before show so it applies when the dialog appears.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        alertDialog.show();
        Window win = alertDialog.getWindow();
        // The custom layout replaces the window content after show, and both buttons are looked up
        // in that window, so their ids must exist in backdialog.
        win.setContentView(R.layout.backdialog);

        final Button cancelButton = win.findViewById(R.id.button11);
        final Button exitButton = win.findViewById(R.id.button12);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Exit closes the dialog and then finishes this activity.
                finish();
            }
        });

        // Fetched anew for each dialog, since each call inflates a new window; each button opens a
        // store page with the usual browser fallback.
        mBApp1 = win.findViewById(R.id.imageButton);
        mBApp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(MarketLink + mBApplink1)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(browserLink + mBApplink1)));
                }
            }
        });

        mBApp2 = win.findViewById(R.id.imageButton2);
        mBApp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(MarketLink + mBApplink2)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(browserLink + mBApplink2)));
                }
            }
        });
    }
}
