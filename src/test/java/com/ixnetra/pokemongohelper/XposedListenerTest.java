package com.ixnetra.pokemongohelper;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.internal.zzk;
import com.nianticlabs.nia.location.NianticLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixnetra.pokemongohelper.LocationList.TimesSquare;
import static org.junit.Assert.*;

/** One test a job, with the module loaded as the start example's host loads it. */
@RunWith(RobolectricTestRunner.class)
public class XposedListenerTest {
    static final String TARGET = XposedListener.TARGET_PACKAGES.get(0);
    static final double STEP = 0.00005, HALF = 0.000025;
    final NianticLocationManager app = new NianticLocationManager();

    static void assertAt(double latitude, double longitude, Location location) {
        assertEquals(latitude, location.getLatitude(), 1e-5);
        assertEquals(longitude, location.getLongitude(), 1e-5);
    }

    static void move(int direction) {
        Start.send(XposedListener.ReceiverManager.getMoveIntent(direction));
    }

    @Test
    public void loadsIntoTheTargetPackageOnly() throws Throwable {
        Start.load("com.example.other", app);
        assertNull(Start.heart(1));
        Start.load(TARGET, app);
        assertNotNull(Start.heart(1));
    }

    @Test
    public void firstFixStartsAtTimesSquareWhenNothingIsSaved() throws Throwable {
        assertAt(TimesSquare.latitude, TimesSquare.longitude, Start.fix(Start.load(TARGET, app), 1, 2));
    }

    @Test
    public void laterRealFixesDoNotReachTheApp() throws Throwable {
        zzk.zzb handler = Start.load(TARGET, app);
        Start.fix(handler, 1, 2);
        move(XposedListener.MovementManager.DIRECTION_NORTH);
        Location moved = app.location;
        Start.fix(handler, 3, 4);
        assertSame(moved, app.location);
    }

    @Test
    public void moveStepsEachWayOnceStarted() throws Throwable {
        zzk.zzb handler = Start.load(TARGET, app);
        move(XposedListener.MovementManager.DIRECTION_NORTH);
        assertNull(app.location);
        Start.fix(handler, 1, 2);
        // north, south, west, east, WN, EN, WS, ES, then an unknown direction
        double[][] steps = {{STEP, 0}, {-STEP, 0}, {0, -STEP}, {0, STEP},
                {HALF, -HALF}, {HALF, HALF}, {-HALF, -HALF}, {-HALF, HALF}, {0, 0}};
        double latitude = TimesSquare.latitude, longitude = TimesSquare.longitude;
        for (int direction = 0; direction < steps.length; direction++) {
            move(direction);
            latitude += steps[direction][0];
            longitude += steps[direction][1];
            assertAt(latitude, longitude, app.location);
        }
    }

    @Test
    public void stopSavesThePositionForTheNextLoad() throws Throwable {
        Start.fix(Start.load(TARGET, app), 1, 2);
        move(XposedListener.MovementManager.DIRECTION_EAST);
        Start.send(XposedListener.ReceiverManager.getCancelMoveIntent());
        Location first = Start.fix(Start.load(TARGET, new NianticLocationManager()), 1, 2);
        assertAt(TimesSquare.latitude, TimesSquare.longitude + STEP, first);
    }

    @Test
    public void newLocationPutsTheAppThere() throws Throwable {
        Start.fix(Start.load(TARGET, app), 1, 2);
        Start.send(Start.jump(48.8584, 2.2945));
        assertAt(48.8584, 2.2945, app.location);
    }

    @Test
    public void heartbeatAnswersWithTheNextNumberAndOnceStartedThePosition() throws Throwable {
        zzk.zzb handler = Start.load(TARGET, app);
        Intent reply = Start.heart(7);
        assertEquals(8, reply.getLongExtra(Start.HEART + "key_heart_number", -1));
        assertFalse(reply.hasExtra(IntentHelper.KEY_LATITUDE));
        Start.fix(handler, 1, 2);
        reply = Start.heart(7);
        assertEquals(TimesSquare.latitude, reply.getDoubleExtra(IntentHelper.KEY_LATITUDE, 0), 1e-9);
        assertEquals(TimesSquare.longitude, reply.getDoubleExtra(IntentHelper.KEY_LONGITUDE, 0), 1e-9);
    }
}
