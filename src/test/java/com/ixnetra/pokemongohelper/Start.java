package com.ixnetra.pokemongohelper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.internal.zzk;
import com.nianticlabs.nia.location.NianticLocationManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import static org.robolectric.Shadows.shadowOf;

/**
 *  The start example, under Robolectric: plays the Xposed host, which loads the module into the target app,
 *  and a client, which steers it with the commands read from standard input.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String HEART = "com.ixnetra.pokemongohelper.receiver_manager.";
    static final String USAGE = "usage: fix LAT LNG | move D (0-7) | stop | goto LAT LNG | heart N";

    public static void main(String[] args) {
        System.setProperty("start.package", args.length > 0 ? args[0] : XposedListener.TARGET_PACKAGES.get(0));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host: a new app process, the module's handleLoadPackage and Application.onCreate, then the app's handler. */
    static zzk.zzb load(String packageName, NianticLocationManager app) throws Throwable {
        XposedBridge.hooks.clear();
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = packageName;
        param.classLoader = Start.class.getClassLoader();
        String module = Files.readAllLines(Paths.get("src/main/assets/xposed_init")).get(0).trim();
        ((IXposedHookLoadPackage) Class.forName(module).getDeclaredConstructor().newInstance()).handleLoadPackage(param);
        XposedBridge.callHooked(Application.class.getMethod("onCreate"), RuntimeEnvironment.getApplication());
        return new zzk.zzb(Looper.getMainLooper(), app);
    }

    /** The location service hands the handler a real fix. */
    static Location fix(zzk.zzb handler, double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        handler.sendMessage(handler.obtainMessage(1, location));
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent jump(double latitude, double longitude) {
        return new Intent(IntentHelper.ACTION_NEW_LOCATION)
                .putExtra(IntentHelper.KEY_LATITUDE, latitude).putExtra(IntentHelper.KEY_LONGITUDE, longitude);
    }

    /** Sends a heartbeat and returns the module's reply, or null when none came. */
    static Intent heart(long number) {
        Intent[] reply = new Intent[1];
        BroadcastReceiver client = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reply[0] = intent;
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(client, new IntentFilter(HEART + "to_heart_client"));
        send(new Intent(HEART + "to_heart_serve").putExtra(HEART + "key_heart_number", number));
        context.unregisterReceiver(client);
        return reply[0];
    }

    @Test
    public void run() throws Throwable {
        ShadowLog.stream = System.out;
        NianticLocationManager app = new NianticLocationManager();
        zzk.zzb handler = load(System.getProperty("start.package"), app);
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+");
            try {
                switch (word[0]) {
                    case "fix": fix(handler, Double.parseDouble(word[1]), Double.parseDouble(word[2])); break;
                    case "move": send(XposedListener.ReceiverManager.getMoveIntent(Integer.parseInt(word[1]))); break;
                    case "stop": send(XposedListener.ReceiverManager.getCancelMoveIntent()); break;
                    case "goto": send(jump(Double.parseDouble(word[1]), Double.parseDouble(word[2]))); break;
                    case "heart":
                        Intent reply = heart(Long.parseLong(word[1]));
                        System.out.println(reply == null ? "no reply" : "reply " + reply.getLongExtra(HEART + "key_heart_number", -1)
                                + " " + reply.getDoubleExtra(IntentHelper.KEY_LATITUDE, Double.NaN)
                                + " " + reply.getDoubleExtra(IntentHelper.KEY_LONGITUDE, Double.NaN));
                        break;
                    default: throw new IllegalArgumentException();
                }
            } catch (RuntimeException e) {
                System.out.println(USAGE);
            }
            System.out.println(app.location == null ? "app: no location"
                    : "app: " + app.location.getLatitude() + " " + app.location.getLongitude());
        }
    }
}
