// Stand-in for the target app's location manager (another program, not rebuilt): it keeps the last location
// that locationUpdate was given, where the app thinks the player is; the framework patched locationUpdate.
package com.nianticlabs.nia.location;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

public class NianticLocationManager implements LocationListener {
    public Location location;

    @Override
    public void onLocationChanged(Location location) {
        XposedBridge.callHooked(XposedHelpers.findMethodBestMatch(NianticLocationManager.class, "locationUpdate",
                Location.class, int[].class), this, location, new int[0]);
    }

    public void locationUpdate(Location location, int[] status) {
        this.location = location;
    }
}
