package com.ixnetra.pokemongohelper;

import android.location.Location;

/**
 *  The module's own fixes: the hooks pass on only these.
 */
public class FakeLocation extends Location {
    public FakeLocation(Location location) {
        super(location);
    }
}
