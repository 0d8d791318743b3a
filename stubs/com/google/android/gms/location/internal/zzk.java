// Stand-in for the target app's location service (another program, not rebuilt): its handler zzb hands each
// message's Location to the app's listener zzaFA; where the framework patched handleMessage, it calls it hooked.
package com.google.android.gms.location.internal;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.location.LocationListener;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

public class zzk {
    public static class zzb extends Handler {
        private final LocationListener zzaFA;

        public zzb(Looper looper, LocationListener listener) {
            super(looper);
            zzaFA = listener;
        }

        @Override
        public void dispatchMessage(Message msg) {
            XposedBridge.callHooked(XposedHelpers.findMethodBestMatch(zzb.class, "handleMessage", Message.class),
                    this, msg);
        }

        @Override
        public void handleMessage(Message msg) {
            zzaFA.onLocationChanged((Location) msg.obj);
        }
    }
}
