// Stand-in for the target app's location listener (another program, not rebuilt).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
