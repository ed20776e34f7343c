/*
 * Launches the main screen at a fixed place, then checks that both its image button and its
 * settings menu item start the settings screen, which is then built from the menu's intent. It
 * reads each preference's summary to check the values shown on a first run. It then changes two
 * lists and one checkbox through AppHost and checks that both the summaries and the values the
 * preferences hold follow.
 */
package com.garvera.rainalert2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import mapstub.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings screen, opened from the main screen, shows and keeps its current values. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostGeocoder.class)
public class SettingsScreenTest {

    private MapServer server;
    private Activity main;

    @Before
    public void openMainScreen() throws Exception {
        AppHost.newProcess();
        server = AppHost.mapServer();
        AppHost.place(35.681174, 139.76708, "Chiyoda");
        main = AppHost.launch().get();
        // Cleared so that getNextStartedActivity below returns only what the button and the menu
        // start, not whatever the launch itself started.
        AppHost.dropStartedActivities(main);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void opensFromButtonAndMenuWithCurrentValues() {
        main.findViewById(R.id.imgBtn).performClick();
        // Each getNextStartedActivity call takes its intent off the queue, so the menu's intent is
        // read next on its own.
        Intent fromButton = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), fromButton.getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_open_settings);
        Intent fromMenu = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), fromMenu.getComponent().getClassName());

        // Built from the menu's intent, so the screen opens as the menu would open it.
        PreferenceFragment screen = AppHost.settingsScreen(
                Robolectric.buildActivity(SettingsActivity.class, fromMenu).setup().get());
        assertEquals("Current value:190 km", summary(screen, "keyListRange"));
        assertEquals("Current value:Rain only", summary(screen, "keyListMap"));
        assertEquals("Current value:Full", summary(screen, "keyListCrossHairs"));
        assertEquals("Current value:5 km", summary(screen, "keyListLevel1"));
        assertEquals("Current value:15 km", summary(screen, "keyListLevel2"));
        assertEquals("Current value:25 km", summary(screen, "keyListLevel3"));
        assertEquals("Current value:22:00", summary(screen, "keyListNightStopStartTime"));
        assertEquals("Current value:6:00", summary(screen, "keyListNightStopEndTime"));
        for (String key : new String[] {"keyCheckboxDistCircle", "keyCheckboxLevelCircle",
                "keyCheckboxGridLine", "keyCheckboxAlert", "keyCheckboxVibAlert",
                "keyCheckboxSoundAlert", "keyCheckboxNotifAlert", "keyCheckboxNightAlertStop"}) {
            assertEquals(key, "Current value:ON", summary(screen, key));
        }

        // Lists take entry values, not shown text: map value 4 shows as Satellite, and end-time
        // value 8 shows as 7:00.
        AppHost.choose(screen, "keyListMap", "4");
        AppHost.choose(screen, "keyListNightStopEndTime", "8");
        AppHost.toggle(screen, "keyCheckboxGridLine");
        assertEquals("Current value:Satellite", summary(screen, "keyListMap"));
        assertEquals("Current value:7:00", summary(screen, "keyListNightStopEndTime"));
        assertEquals("Current value:OFF", summary(screen, "keyCheckboxGridLine"));
        // Beyond the summaries, the values the preferences hold are read back too.
        assertEquals("4", ((ListPreference) screen.findPreference("keyListMap")).getValue());
        assertEquals(false, ((CheckBoxPreference) screen.findPreference("keyCheckboxGridLine")).isChecked());
    }

    /**
     * String.valueOf turns a null summary into the text null, so the assertion fails with a
     * message instead of throwing.
     */
    private static String summary(PreferenceFragment screen, String key) {
        return String.valueOf(screen.findPreference(key).getSummary());
    }
}
