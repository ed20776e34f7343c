package com.garvera.rainalert2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import mapstub.MapServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The host's part, as a phone does it: permission, position, address, launch, and time to run. */
final class AppHost {

    private AppHost() {
    }

    /** A new process: SPUtil2 keeps its instance for the life of one. */
    static void newProcess() throws Exception {
        Field instance = SPUtil2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the map stand-in on the given rain areas, one line each. */
    static MapServer mapServer(String... rainLines) throws Exception {
        File file = File.createTempFile("rain", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(rainLines));
        return new MapServer(file).start();
    }

    /** Grants the location permission and puts the phone at lat, lon in the named area. */
    static void place(double lat, double lon, String area) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.getDefault());
        address.setLocality(area);
        HostGeocoder.addresses = Arrays.asList(address);
    }

    /** Degrees of longitude in one km of the app's pixels: 1 / 0.3704 px of a 1.09375-degree, 256-px tile. */
    static final double LON_PER_KM = 1 / 0.3704 * 1.09375 / 256;

    /** Rain file line: an area of radius km whose edge lies kmEast east of lat, lon in the app's pixels. */
    static String rainEast(double lat, double lon, double kmEast, double radius, int level, double drift) {
        return lat + " " + (lon + (kmEast + radius) * LON_PER_KM) + " " + radius + " " + level + " " + drift;
    }

    /** The tile folder name the app asks for, offset minutes from now (GMT, 5-minute slots). */
    static String slot(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, offset - 6);
        cal.add(Calendar.MINUTE, -(cal.get(Calendar.MINUTE) % 5));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(cal.getTime());
    }

    /** Rain tile requests among the stand-in's log. */
    static List<String> rainRequests(MapServer server) {
        List<String> rain = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.contains("/HRKSNC/")) {
                rain.add(request);
            }
        }
        return rain;
    }

    /** Keeps every canvas's record of what was drawn, found by the bitmap it draws on. */
    @Implements(Canvas.class)
    public static class DrawLog extends ShadowLegacyCanvas {
        private static final Map<Bitmap, DrawLog> CANVASES = Collections.synchronizedMap(new WeakHashMap<>());

        @Implementation
        @Override
        protected void __constructor__(Bitmap bitmap) {
            super.__constructor__(bitmap);
            CANVASES.put(bitmap, this);
        }

        static DrawLog of(Bitmap bitmap) {
            return CANVASES.get(bitmap);
        }

        List<String> texts() {
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < getTextHistoryCount(); i++) {
                texts.add(getDrawnTextEvent(i).text);
            }
            return texts;
        }
    }

    /** The phone's geocoder service: it names every position after the place given to place(). */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** Opens the app from the launcher and lets its first load finish. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, intent).setup();
        settle();
        return controller;
    }

    /** Forgets the activities the screen has started so far, so the next one can be read. */
    static void dropStartedActivities(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // each call takes one
        }
    }

    static PreferenceFragment settingsScreen(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Picks a list entry as the list's dialog does: the listener first, then the value. */
    static void choose(PreferenceFragment screen, String key, String value) {
        ListPreference list = (ListPreference) screen.findPreference(key);
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
    }

    /** Ticks or unticks a checkbox as a tap does. */
    static void toggle(PreferenceFragment screen, String key) {
        CheckBoxPreference box = (CheckBoxPreference) screen.findPreference(key);
        if (box.getOnPreferenceChangeListener().onPreferenceChange(box, !box.isChecked())) {
            box.setChecked(!box.isChecked());
        }
    }

    /** Runs the main looper until no AsyncTask is left running or queued. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 120_000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** What Robolectric's canvas recorded of the drawing of bitmap. */
    static String description(Bitmap bitmap) {
        return ((ShadowLegacyBitmap) Shadow.extract(bitmap)).getDescription();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
