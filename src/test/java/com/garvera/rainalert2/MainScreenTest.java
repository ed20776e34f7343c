package com.garvera.rainalert2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mapstub.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The main screen, opened from the launcher, against the map stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.HostGeocoder.class, AppHost.DrawLog.class})
public class MainScreenTest {

    // Phone position for most tests; BackgroundCheckTest reuses it.
    static final double LAT = 35.681174, LON = 139.76708;
    // Captures the distance shown with one decimal, e.g. "Most near rain area is 12.3 Km." gives
    // 12.3.
    static final Pattern NEAR = Pattern.compile("Most near rain area is (\\d+\\.\\d) Km\\.");

    private MapServer server;

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private ActivityController<? extends Activity> open(String... rain) throws Exception {
        server = AppHost.mapServer(rain);
        AppHost.place(LAT, LON, "Chiyoda");
        return AppHost.launch();
    }

    private static double nearKm(Activity screen) {
        Matcher m = NEAR.matcher(AppHost.text(screen, R.id.textView2));
        // A non-matching text fails the test and shows the actual text.
        assertTrue(AppHost.text(screen, R.id.textView2), m.matches());
        return Double.parseDouble(m.group(1));
    }

    private static Bitmap shown(Activity screen) {
        // The bitmap the map is drawn into, read from the image view's drawable.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void opensFromLauncherWithDistanceTimeAndArea() throws Exception {
        // Times taken before and after the launch, so the text matches even if the minute slot
        // turns during the launch.
        String before = rainAlart2Activity.rainDatetimeGeneral(0);
        Activity screen = open(AppHost.rainEast(LAT, LON, 12, 8, 3, 0)).get();
        String after = rainAlart2Activity.rainDatetimeGeneral(0);

        assertEquals(12, nearKm(screen), 1);
        String time = AppHost.text(screen, R.id.textView3);
        assertTrue(time, time.equals(before + "  Around Chiyoda") || time.equals(after + "  Around Chiyoda"));
        List<String> rain = AppHost.rainRequests(server);
        // One frame is 25 rain tiles. A current frame repeats the same 12-digit time folder twice,
        // with a zoom6 tile name.
        assertEquals(25, rain.size());
        assertTrue(rain.toString(), rain.get(0).matches(".*/HRKSNC/(\\d{12})/\\1/zoom6/\\d\\d_\\d\\d\\.png"));
        // The shown map bitmap is 1024 px wide.
        assertEquals(1024, shown(screen).getWidth());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // A repeating 300000 ms (five-minute) alarm carrying "RainAction2", the action the
        // background check handles.
        assertEquals(300000, alarm.interval);
        assertEquals("RainAction2", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void firstLoadSaysRainingNoRainOrOutOfArea() throws Exception {
        // Edge 10 km west with radius 15 puts the centre 5 km east, so the phone is inside the
        // area.
        Activity screen = open(AppHost.rainEast(LAT, LON, -10, 15, 2, 0)).get();
        assertEquals("It's raining.", AppHost.text(screen, R.id.textView2));

        server.stop();
        screen = open(AppHost.rainEast(LAT, LON, 40, 10, 5, 0)).get();
        // An edge 40 km away gives the screen's no-rain text.
        assertEquals("There are no rain areas.", AppHost.text(screen, R.id.textView2));

        server.stop();
        server = AppHost.mapServer();
        // Latitude 5.0 is outside the service area: the screen says so and requests nothing.
        AppHost.place(5.0, LON, "Sea");
        screen = AppHost.launch().get();
        assertEquals("Not service area. Or please confirm the GPS.", AppHost.text(screen, R.id.textView2));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void firstLoadWithoutServerSaysInformationCantBeAcquired() throws Exception {
        AppHost.mapServer().stop();
        AppHost.place(LAT, LON, "Chiyoda");
        Activity screen = AppHost.launch().get();
        assertEquals("Information can't be acquired. Please confirm the net and time.",
                AppHost.text(screen, R.id.textView2));
        // The area line still appears, and no map drawable is set.
        assertTrue(AppHost.text(screen, R.id.textView3).endsWith("  Around Chiyoda"));
        assertNull(((ImageView) screen.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void tilesMissingPastTheAreaEdgeLeaveTheRestShown() throws Exception {
        // At longitude 100.6 the two columns west of the area's first one have no tiles.
        server = AppHost.mapServer(AppHost.rainEast(35.0, 100.6, 12, 8, 3, 0));
        AppHost.place(35.0, 100.6, "West");
        Activity screen = AppHost.launch().get();
        assertEquals(12, nearKm(screen), 1);
        // Column -2 is requested and served nothing, yet the distance still reads 12 km.
        assertTrue(String.join("\n", AppHost.rainRequests(server)).contains("/zoom6/-2_"));
    }

    @Test
    public void permissionDeniedOnlyToastsAndGrantedLoads() throws Exception {
        server = AppHost.mapServer(AppHost.rainEast(LAT, LON, 12, 8, 3, 0));
        // Launched without place(), so the permission is not granted and the screen asks for it.
        ActivityController<rainAlart2Activity> asking =
                Robolectric.buildActivity(rainAlart2Activity.class).setup();
        AppHost.settle();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(fine[0], shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions[0]);
        // A denial with request code 1000 only shows the toast below: no alarm and no fetch.
        asking.get().onRequestPermissionsResult(1000, fine, new int[] {PackageManager.PERMISSION_DENIED});
        AppHost.settle();
        assertEquals("これ以上なにもできません", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((AlarmManager) asking.get().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertTrue(server.requests().isEmpty());

        // place() grants the permission and sets the position before the granted result arrives,
        // so that result runs the full load.
        AppHost.place(LAT, LON, "Chiyoda");
        asking.get().onRequestPermissionsResult(1000, fine, new int[] {PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        assertEquals(12, nearKm(asking.get()), 1);
    }

    @Test
    public void timeButtonsShiftTheFrameAndMarkForecasts() throws Exception {
        // Drifting 15 km/h east: the +60 frame shows the edge 15 km further off.
        Activity screen = open(AppHost.rainEast(LAT, LON, 5, 4, 3, 15)).get();
        // Each row is a button and the frame offset in minutes it should reach from the previous
        // row, e.g. -60, then a +5 step to -55, and later +60.
        int[][] clicks = {{R.id.imgBtn2, -60}, {R.id.imgBtn5, -55}, {R.id.imgBtn4, 0}, {R.id.imgBtn3, -5},
                {R.id.imgBtn5, 0}, {R.id.imgBtn5, 5}, {R.id.imgBtn6, 60}};
        for (int[] click : clicks) {
            int requests = server.requests().size();
            // Slot and time are taken before the click. If the five-minute slot turns during the
            // click, the recomputed value differs and the second operand of each check below
            // passes.
            String slot = AppHost.slot(click[1]);
            String time = rainAlart2Activity.rainDatetimeGeneral(click[1]);
            screen.findViewById(click[0]).performClick();
            AppHost.settle();
            List<String> rain = AppHost.rainRequests(server);
            String last = rain.get(rain.size() - 1);
            // A forecast frame is fetched under the current slot's folder with the forecast slot
            // after it; a past frame repeats its own slot.
            String base = click[1] > 0 ? AppHost.slot(0) : slot;
            assertEquals(requests + 25, server.requests().size());
            assertTrue(last, last.contains("/HRKSNC/" + base + "/" + slot + "/")
                    || !slot.equals(AppHost.slot(click[1])));
            assertTrue(AppHost.text(screen, R.id.textView3),
                    AppHost.text(screen, R.id.textView3).startsWith(time)
                    || !time.equals(rainAlart2Activity.rainDatetimeGeneral(click[1])));
            // "Forecast" is drawn on the map only for future frames.
            assertEquals(click[1] > 0, AppHost.DrawLog.of(shown(screen)).texts().contains("Forecast"));
        }
        // At +60 the edge has drifted 15 km further: 5 + 15 = 20 km.
        assertEquals(20, nearKm(screen), 1);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Down at the start point, three moves to the end point, then up, with event times 1 ms
        // apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 4, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void draggingFromOrToTheCentreZoomsBetween1And20() throws Exception {
        Activity screen = open(AppHost.rainEast(LAT, LON, 12, 8, 3, 0)).get();
        View map = screen.findViewById(R.id.imageView);
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;

        // 100 px from the centre dragged out to 400 px gives scale 2.0.
        drag(map, cx + 60, cy + 80, cx + 240, cy + 320);
        assertTrue(AppHost.description(shown(screen)).contains("scaled by (2.0,2.0)"));
        // 10 px to 2000 px stops at the upper bound of 20.
        drag(map, cx + 6, cy + 8, cx + 1200, cy + 1600);
        assertTrue(AppHost.description(shown(screen)).contains("scaled by (20.0,20.0)"));
        // 1000 px to 1 px falls to the lower bound, where no scale is recorded.
        drag(map, cx + 600, cy + 800, cx + 0.6f, cy + 0.8f);
        assertFalse(AppHost.description(shown(screen)).contains("scaled by"));
    }

    @Test
    public void mapTypesFetchTheirMapsUnderTheRain() throws Exception {
        // Map type "2" adds colour and mask tiles at zoom7 to the rain frame.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("keyListMap", "2").commit();
        ActivityController<? extends Activity> main = open(AppHost.rainEast(LAT, LON, 12, 8, 3, 0));
        String tiles = String.join("\n", server.requests());
        assertEquals(100, count(tiles, "/MAP_COLOR/none/anal/zoom7/"));
        assertEquals(100, count(tiles, "/MAP_MASK/none/none/zoom7/"));
        File files = main.get().getFilesDir();
        assertTrue(new File(files, "C_36_30.png").isFile());
        assertTrue(new File(files, "M_36_30.png").isFile());
        // The files folder holds 50 files after the load, among them C_36_30.png and M_36_30.png.
        assertEquals(50, files.list().length);
        assertEquals(12, nearKm(main.get()), 1);

        String[] types = {"hybrid", "satellite", "terrain"};
        // Types 3 to 5 are hybrid, satellite and terrain. Each is fetched once as a 640x640 static
        // map at zoom 8, centred on the phone.
        for (int kind = 3; kind <= 5; kind++) {
            PreferenceManager.getDefaultSharedPreferences(main.get())
                    .edit().putString("keyListMap", String.valueOf(kind)).commit();
            // The main screen rereads the map type on resume.
            main.pause().resume();
            AppHost.settle();
            String last = String.join("\n", server.requests());
            assertEquals(1, count(last, "https://maps.googleapis.com/maps/api/staticmap?maptype=" + types[kind - 3]
                    + "&center=" + LAT + "," + LON + "&zoom=8&size=640x640&key=placeholder-maps-key"));
            assertEquals(12, nearKm(main.get()), 1);
        }
    }

    private static int count(String text, String part) {
        int n = 0;
        // Restarting the search at i + 1 counts overlapping matches too.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    @Test
    public void settingsChangedOnTheSettingsScreenApplyOnResume() throws Exception {
        ActivityController<? extends Activity> main = open(AppHost.rainEast(LAT, LON, 12, 8, 3, 0));
        AppHost.DrawLog drawn = AppHost.DrawLog.of(shown(main.get()));
        // Under the defaults, more than three circles and more than four lines are drawn.
        assertTrue(drawn.getCirclePaintHistoryCount() > 3);
        int lines = drawn.getLinePaintHistoryCount();

        // Empties the started-activity queue so the next read returns the intent the settings
        // button sends.
        AppHost.dropStartedActivities(main.get());
        main.get().findViewById(R.id.imgBtn).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity());
        // Main pauses before settings appear and resumes after they close, the order a phone uses;
        // the changes apply on that resume.
        main.pause();
        settings.setup();
        android.preference.PreferenceFragment screen = AppHost.settingsScreen(settings.get());
        // Each choose and toggle runs the preference's change listener first and sets the value
        // only if it accepts.
        AppHost.choose(screen, "keyListRange", "2");
        AppHost.choose(screen, "keyListLevel1", "2");
        AppHost.choose(screen, "keyListLevel3", "5");
        AppHost.choose(screen, "keyListCrossHairs", "1");
        AppHost.toggle(screen, "keyCheckboxDistCircle");
        AppHost.toggle(screen, "keyCheckboxGridLine");
        settings.pause().stop().destroy();
        main.resume();
        AppHost.settle();

        drawn = AppHost.DrawLog.of(shown(main.get()));
        // Three circles after the change. Radius = km / 10 × 27 × the map scale, e.g. 10 km gives
        // 1 × 27 × 9.364426 ≈ 252.84 px; the third is 35 km.
        assertEquals(3, drawn.getCirclePaintHistoryCount());
        assertEquals(10 / 10f * 27 * 9.364426f, drawn.getDrawnCircle(0).radius, 0.01);
        assertEquals(35 / 10f * 27 * 9.364426f, drawn.getDrawnCircle(2).radius, 0.01);
        // Only four lines remain once the grid is off, fewer than before.
        assertEquals(4, drawn.getLinePaintHistoryCount());
        assertTrue(lines > 4);
        // Range "2" scales the map by 9.364426, the factor in the radii above.
        assertTrue(AppHost.description(shown(main.get())).contains("scaled by (9.364426,9.364426)"));
        rainData2 rd = (rainData2) main.get().getApplication();
        assertEquals(10, rd.getLevel1());
        // The list values "2" and "5" became 10 and 35 km in rainData2.
        assertEquals(35, rd.getLevel3());
    }

    @Test
    public void leavingTheMainScreenEmptiesTheCache() throws Exception {
        ActivityController<? extends Activity> main = open();
        File cache = main.get().getCacheDir();
        // Plants a file in the cache; after pause, stop and destroy the folder must be empty but
        // still exist.
        assertTrue(new File(cache, "tile.png").createNewFile());
        main.pause().stop().destroy();
        assertEquals(0, cache.list().length);
        assertTrue(cache.isDirectory());
    }
}
