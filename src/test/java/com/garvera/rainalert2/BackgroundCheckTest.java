package com.garvera.rainalert2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import mapstub.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The alarm's broadcast and the timer service run the rain check and alert. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostGeocoder.class)
public class BackgroundCheckTest {

    /**
     * Same phone position as the main screen tests, so rainEast distances line up in both classes.
     */
    static final double LAT = MainScreenTest.LAT, LON = MainScreenTest.LON;
    /**
     * Expected vibration per alert level: the gaps stay 100 ms while every buzz doubles from one
     * level to the next, e.g. 500 to 1000 to 2000 ms for the first one.
     */
    static final long[] LEVEL1 = {500, 100, 250, 100, 250, 100, 250};
    static final long[] LEVEL2 = {1000, 100, 500, 100, 500, 100, 500};
    static final long[] LEVEL3 = {2000, 100, 1000, 100, 1000, 100, 1000};

    /**
     * Captured before clockAt changes the default, so restore() can put back the zone the JVM
     * started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Incremented by the create listener, so it counts media players made, one per alert sound.
     */
    private final AtomicInteger sounds = new AtomicInteger();
    private Application app;
    private MapServer server;

    @Before
    public void phone() throws Exception {
        AppHost.newProcess();
        app = RuntimeEnvironment.getApplication();
        // Registers the resource URI of R.raw.one with a 100 ms length and no preparation delay,
        // so the shadow media player can play the alert sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.one)),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
        // Every test starts at 12:30 local time, so an alert is not silenced unless a test moves
        // the clock.
        clockAt(12);
    }

    @After
    public void restore() throws Exception {
        // TimeZone.setDefault is process-wide, so without this later tests would run on the
        // shifted clock.
        TimeZone.setDefault(zone);
        if (server != null) {
            server.stop();
        }
    }

    /** Sets the phone's clock zone so that local time is now hour:30. */
    private static void clockAt(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Offset in minutes from the current GMT time to hour:30. Example: GMT 03:10 and hour 22
        // give 1350 - 190 = 1160.
        int minutes = hour * 60 + 30 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        // Folds the offset into -720..719 so the zone stays within half a day of GMT. Adding 1440
        // + 720 keeps the left operand positive. 1160 becomes (1160 + 2160) % 1440 - 720 = -280,
        // and 03:10 minus 4:40 reads 22:30.
        minutes = (minutes + 1440 + 720) % 1440 - 720;
        TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "phone"));
    }

    /**
     * Returns the application object cast to rainData2, which holds the check's settings and last
     * result.
     */
    private rainData2 openMainScreen(String... rain) throws Exception {
        server = AppHost.mapServer(rain);
        AppHost.place(LAT, LON, "Chiyoda");
        Activity main = AppHost.launch().get();
        return (rainData2) main.getApplication();
    }

    /**
     * The notification posted with id 0, or null when none was posted, as the quiet hours test
     * expects.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" so the assertion reports it instead of
        // throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private long[] vibration() {
        // The last pattern passed to the vibrator, or null if it never vibrated.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    /** The check at lon, as the receiver and the service start it. */
    private void checkAt(rainData2 rd, double lon) throws Exception {
        // The checked longitude is set on rainData2 before the task starts. settle() then waits
        // until the fetch and the alert have finished.
        rd.setTest_x(lon);
        new rainAsync2(rd).execute();
        AppHost.settle();
    }

    @Test
    public void scheduledAlarmRunsTheCheckAndNotifies() throws Exception {
        rainData2 rd = openMainScreen(AppHost.rainEast(LAT, LON, 12, 8, 3, 0));
        int requests = server.requests().size();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the repeating alarm the main screen scheduled at launch.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.settle();

        assertEquals(requests + 4, server.requests().size());
        // getNear_dis is in the app's map pixels; 0.3704 km per pixel turns it back into km, the
        // same factor LON_PER_KM uses.
        double km = rd.getRinfo_h().getK30().getNear_dis() * 0.3704;
        assertEquals(12, km, 1);
        Notification n = notification();
        assertEquals("A rain area is approaching.", title(n));
        // The notification truncates km + 1, e.g. 12.4 km reads "13Km".
        assertEquals("A rain area is close within the " + (int) (km + 1) + "Km.", text(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(rainAlart2Activity.class.getName(), open.getComponent().getClassName());
        // An edge 12 km away is level 2 under the default settings: one level-2 buzz and one
        // sound.
        assertArrayEquals(LEVEL2, vibration());
        assertEquals(1, sounds.get());
        assertTrue(rd.getMes1(), rd.getMes1().startsWith("Most near rain area is "));
    }

    @Test
    public void serviceStartedByTheMainScreenChecksAfter20sThenEvery30sOnce() throws Exception {
        // The area's edge is 40 km off, outside the 25 km the notification text names.
        openMainScreen(AppHost.rainEast(LAT, LON, 40, 10, 2, 0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(rainService2.class.getName(), started.getComponent().getClassName());
        // Started twice, yet the check timing below must still hold, so a repeated start command
        // may not add a second timer.
        ServiceController<rainService2> service =
                Robolectric.buildService(rainService2.class, started).create().startCommand(0, 1).startCommand(0, 2);
        long start = System.currentTimeMillis();
        // The service runs on wall-clock time, so this waits for up to 30 real seconds.
        waitForChecks(service.get(), 1, 30_000);
        long first = System.currentTimeMillis() - start;
        assertEquals("There are no rain areas around here.", title(notification()));
        assertEquals("There are no rain areas in the 25Km.", text(notification()));
        waitForChecks(service.get(), 2, 40_000);
        long second = System.currentTimeMillis() - start - first;
        // First check expected about 20 s after start, the next about 30 s later, each with a few
        // seconds of slack.
        assertTrue(first + " ms", first >= 19_000 && first < 26_000);
        assertTrue(second + " ms", second >= 28_000 && second < 36_000);
        service.destroy();
    }

    private static void waitForChecks(rainService2 service, int checks, long limit) throws Exception {
        // Polls every 50 ms and idles the main looper each time so the service's posted work can
        // run. settle() then lets the check's tasks finish before the count must match exactly.
        long end = System.currentTimeMillis() + limit;
        while (service.counter < checks && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        AppHost.settle();
        assertEquals(checks, service.counter);
    }

    @Test
    public void eachLevelGivesItsAlerts() throws Exception {
        // Edge at the phone, centre 10 km east: 15 km east is 5 km from the centre, so inside the
        // area.
        rainData2 rd = openMainScreen(AppHost.rainEast(LAT, LON, 0, 10, 4, 0));
        checkAt(rd, LON + 15 * AppHost.LON_PER_KM);
        assertEquals("It's raining.", title(notification()));
        assertEquals(0, rd.getLast_result());
        // 40 km west of the edge yields result 4, and neither result 0 nor 4 vibrates or plays a
        // sound.
        checkAt(rd, LON - 40 * AppHost.LON_PER_KM);
        assertEquals("There are no rain areas around here.", title(notification()));
        assertEquals(4, rd.getLast_result());
        assertNull(vibration());
        assertEquals(0, sounds.get());

        // Distances west of the edge that fall in levels 1, 2 and 3. Each level adds one sound, so
        // after level n the sound count is n.
        double[] kms = {3, 12, 22};
        long[][] patterns = {LEVEL1, LEVEL2, LEVEL3};
        for (int level = 1; level <= 3; level++) {
            checkAt(rd, LON - kms[level - 1] * AppHost.LON_PER_KM);
            double km = rd.getRinfo_h().getK30().getNear_dis() * 0.3704;
            assertEquals(kms[level - 1], km, 1);
            assertEquals(level, rd.getLast_result());
            assertEquals("A rain area is approaching.", title(notification()));
            assertEquals("A rain area is close within the " + (int) (km + 1) + "Km.", text(notification()));
            assertArrayEquals(patterns[level - 1], vibration());
            assertEquals(level, sounds.get());
        }
    }

    @Test
    public void quietHoursAcrossMidnightSilenceAlerts() throws Exception {
        rainData2 rd = openMainScreen(AppHost.rainEast(LAT, LON, 3, 8, 3, 0));
        // 22:30 and 05:30 both lie in the quiet hours that span midnight. The check still runs and
        // records level 1, but no notification, vibration or sound follows.
        for (int hour : new int[] {22, 5}) {
            clockAt(hour);
            checkAt(rd, LON);
            assertEquals(1, rd.getLast_result());
        }
        assertNull(notification());
        assertNull(vibration());
        assertEquals(0, sounds.get());

        // 06:30 is outside the quiet hours, so the level-1 alert comes back.
        clockAt(6);
        checkAt(rd, LON);
        assertArrayEquals(LEVEL1, vibration());
        clockAt(23);
        // With setSet5(0), 23:30 no longer silences the alert, giving the second sound.
        rd.setSet5(0);
        checkAt(rd, LON);
        assertEquals(2, sounds.get());
    }

    @Test
    public void aResultHoldsOffBroadcastsForItsLevelTimesFiveMinutes() throws Exception {
        rainData2 rd = openMainScreen(AppHost.rainEast(LAT, LON, 12, 8, 3, 0));
        // The same action the alarm carries, sent straight to rainReceiver2.
        Intent alarm = new Intent(app, rainReceiver2.class).setAction("RainAction2");
        app.sendBroadcast(alarm);
        AppHost.settle();
        assertEquals(2, rd.getLast_result());
        int requests = server.requests().size();

        // A broadcast right after a level-2 result must fetch nothing. 9 minutes back is still
        // inside the hold-off. The tenth minute reaches level 2 × 5 = 10 and lets the check fetch
        // again.
        app.sendBroadcast(alarm);
        AppHost.settle();
        assertEquals(requests, server.requests().size());
        rd.getLast_cal().add(Calendar.MINUTE, -9);
        app.sendBroadcast(alarm);
        AppHost.settle();
        assertEquals(requests, server.requests().size());
        rd.getLast_cal().add(Calendar.MINUTE, -1);
        app.sendBroadcast(alarm);
        AppHost.settle();
        assertEquals(requests + 4, server.requests().size());

        // 16 km east is 4 km from the area's centre (edge 12 km plus radius 8), so the result
        // becomes 0. Level 0 means no hold-off, so the immediate next broadcast fetches too: 4 + 4
        // + 4 = 12.
        AppHost.place(LAT, LON + 16 * AppHost.LON_PER_KM, "Chiyoda");
        rd.getLast_cal().add(Calendar.MINUTE, -10);
        app.sendBroadcast(alarm);
        AppHost.settle();
        assertEquals(0, rd.getLast_result());
        app.sendBroadcast(alarm);
        AppHost.settle();
        assertEquals(requests + 12, server.requests().size());
    }

    @Test
    public void aFreshProcessLoadsTheSettingsTheMainScreenStored() throws Exception {
        // List values the settings screen would store; the assertions below expect "2", "3" and
        // "4" as 10, 20 and 30 km, and night values "2" and "5" as hours 1 and 4.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("keyListLevel1", "2")
                .putString("keyListLevel2", "3").putString("keyListLevel3", "4")
                .putString("keyListNightStopStartTime", "2").putString("keyListNightStopEndTime", "5").commit();
        // Launching the main screen is what makes SPUtil2 store these settings.
        openMainScreen();
        server.stop();

        // The next process: its rainData2 is new; only what SPUtil2 stored is left.
        rainData2 rd = new rainData2();
        // Clears SPUtil2's instance too, so every value below must come from what it stored.
        AppHost.newProcess();
        server = AppHost.mapServer();
        // The wrapper hands the fresh rainData2 to the receiver as its application context in
        // place of the launched app.
        new rainReceiver2().onReceive(new android.content.ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return rd;
            }
        }, new Intent("RainAction2"));
        AppHost.settle();
        assertEquals(10, rd.getLevel1());
        assertEquals(20, rd.getLevel2());
        assertEquals(30, rd.getLevel3());
        assertEquals(1, rd.getStart_hour());
        assertEquals(4, rd.getEnd_hour());
        assertEquals(1, rd.getSet5());
        // The stored longitude comes back as well.
        assertEquals(LON, rd.getTest_x(), 0.0001);
        assertEquals(4, server.requests().size());
    }

    @Test
    public void aFailedFetchNotifiesInformationCantBeAcquired() throws Exception {
        rainData2 rd = openMainScreen();
        // Stopped and cleared so the alarm's fetch fails and restore() does not stop it twice.
        server.stop();
        server = null;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.settle();

        assertEquals("Information can't be acquired.", title(notification()));
        assertEquals("Network trouble is guessed at.", text(notification()));
        // A failed fetch gives a short pattern of its own, not a level pattern. getCur_cnt reads 1
        // after this one failed check.
        assertArrayEquals(new long[] {10, 100, 10}, vibration());
        assertEquals("Information can't be acquired. Please confirm the net and time.", rd.getMes1());
        assertEquals(1, rd.getCur_cnt());
    }
}
