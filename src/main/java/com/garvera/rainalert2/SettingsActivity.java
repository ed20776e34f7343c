/*
 * Shows the app's settings screen and keeps each setting's summary line showing its stored value
 * in Japanese or English. The activity puts a single preference fragment in place of its content.
 * The fragment loads the preference tree from XML, picks the summary language from the device
 * locale, then handles each list and checkbox setting in turn. For each one it writes the current
 * stored value into the summary once, then installs a change listener that rewrites the summary
 * from the new value before it is saved. List settings store a 1-based index that is turned into
 * display text through a string array.
 */
package com.garvera.rainalert2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.Locale;

/**
 * Hosts only the settings fragment; it sets no layout of its own, so the fragment fills the whole
 * window.
 */
public class SettingsActivity extends Activity {
    /**
     * Points to the fragment created in the latest onCreate call.
     */
    private SimplePrefFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must run first so the fragment manager is ready before the transaction
        // below is begun.
        super.onCreate(savedInstanceState);

        // Using replace on android.R.id.content makes the fragment the whole content view; commit
        // only schedules the transaction, so the fragment's own onCreate runs later, not before
        // this method returns.
        fragment = new SimplePrefFragment();
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commit();

    }

    /**
     * PreferenceFragment and addPreferencesFromResource are deprecated platform APIs, so the
     * warnings are silenced for the whole nested class.
     */
    @SuppressWarnings("deprecation")
    public static class SimplePrefFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        private rainData2 rd;
        /**
         * Chosen summary language, one of the rainDefHigh2 language constants; fixed once in
         * onCreate and read by every change listener below, so a locale change shows only after
         * the fragment is created again.
         */
        private int lang;

        /**
         * A public no-argument constructor on a static nested class lets the framework rebuild the
         * fragment by reflection when the activity is recreated.
         */
        public SimplePrefFragment() {
            rd = null;
            lang = rainDefHigh2.LANG_ENGLISH;
        }
        /**
         * Runs one block per setting in a fixed sequence: read the stored value, set the summary,
         * attach a listener. Both halves are needed, since without the first pass the summary is
         * stale when the screen opens and without the listener it goes stale after an edit.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before any findPreference call, since findPreference only finds
            // preferences already added; an earlier lookup would return null and the casts and
            // calls below would fail.
            addPreferencesFromResource(R.xml.settings_menu);

            // 言語設定
            Locale locale = getResources().getConfiguration().locale;
            // Locale.equals compares language, country and variant, so only exact
            // Japanese-language Japan locales select Japanese; a locale such as Japanese with no
            // country falls through to English.
            if (Locale.JAPAN.equals(locale)) {	// 日本語の場合
                lang = rainDefHigh2.LANG_JAPANESE;
            } else {								// それ以外の場合(英語)
                lang = rainDefHigh2.LANG_ENGLISH;
            }
            // Fetched once and reused for each initial summary below; the listeners fetch the
            // arrays again when they fire.
            Resources res = getResources();
            String[] listOptions;
            String currentListOptionValue;

            // 表示範囲
            listOptions = res.getStringArray(R.array.listOptions1);
            // The XML must declare this key as a ListPreference; a different type would make the
            // cast throw and a missing key would give null.
            ListPreference listPref = (ListPreference) findPreference("keyListRange");
            // getValue is null when nothing is stored and the XML gives no default; then the
            // summary from the XML is left as it is.
            if(listPref.getValue() != null){
                // The stored value is a 1-based decimal index into the array, so a stored "2"
                // selects listOptions[1], the second entry. Values must lie from 1 to the array
                // length, or parseInt or the array access throws.
                currentListOptionValue = listOptions[Integer.parseInt(listPref.getValue())-1];
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    listPref.setSummary("現在の値：" + currentListOptionValue);
                }else{
                    listPref.setSummary("Current value:" + currentListOptionValue);
                }
            }
            // Fires when the user picks a new entry, before the value is written to storage, so
            // the summary is built from newValue rather than from getValue.
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same 1-based mapping as the initial pass: newValue "3" yields the third
                    // entry of listOptions1.
                    String listOptionValue = getResources().getStringArray(R.array.listOptions1)[Integer.parseInt(newValue.toString())-1];
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        preference.setSummary("現在の値：" + listOptionValue);
                    }else{
                        preference.setSummary("Current value:" + listOptionValue);
                    }

                    // Returning true lets the new value be saved; returning false would reject the
                    // change and leave the stored value unchanged.
                    return (true);
                }
            });

            // 地図種別
            listOptions = res.getStringArray(R.array.listOptions2);
            // Same pattern as the block above, but this key is paired with listOptions2; the
            // initial pass and the listener must use the same array or the summary would change
            // text after the first edit.
            listPref = (ListPreference) findPreference("keyListMap");
            if(listPref.getValue() != null){
                currentListOptionValue = listOptions[Integer.parseInt(listPref.getValue())-1];
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    listPref.setSummary("現在の値：" + currentListOptionValue);
                }else{
                    listPref.setSummary("Current value:" + currentListOptionValue);
                }
            }
            // The listener reads the array again through getResources instead of capturing
            // listOptions, which by the time it fires has been reassigned to a later block's
            // array.
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String listOptionValue = getResources().getStringArray(R.array.listOptions2)[Integer.parseInt(newValue.toString())-1];

                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        preference.setSummary("現在の値：" + listOptionValue);
                    }else{
                        preference.setSummary("Current value:" + listOptionValue);
                    }
                    return true;
                }
            });

            // 距離円表示
            CheckBoxPreference checkboxPref = (CheckBoxPreference) findPreference("keyCheckboxDistCircle");
            // The summary is set only when the checkbox is selectable; otherwise the summary from
            // the XML is kept, though the listener below is still installed.
            if(checkboxPref.isSelectable()){
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    // isChecked reflects the stored value, or the XML default when nothing has
                    // been stored yet.
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("現在の値：ON");
                    }else{
                        checkboxPref.setSummary("現在の値：OFF");
                    }
                }else{
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("Current value:ON");
                    }else{
                        checkboxPref.setSummary("Current value:OFF");
                    }
                }
            }
            // Checkbox listeners rebuild the summary from the incoming value, since the stored
            // value is not updated until this method returns true.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        // A CheckBoxPreference passes its new state as a Boolean, so the cast
                        // unboxes it directly; for example, ticking the box gives true and the
                        // summary becomes ON.
                        if((Boolean)newValue){
                            preference.setSummary("現在の値：ON");
                        }else{
                            preference.setSummary("現在の値：OFF");
                        }
                    }else{
                        if((Boolean)newValue){
                            preference.setSummary("Current value:ON");
                        }else{
                            preference.setSummary("Current value:OFF");
                        }
                    }
                    // Returning true accepts the toggle so it is saved.
                    return true;
                }
            });

            // 判定値円表示
            checkboxPref = (CheckBoxPreference) findPreference("keyCheckboxLevelCircle");
            // Same selectable gate and ON/OFF wording as the checkbox above, applied to the level
            // circle key.
            if(checkboxPref.isSelectable()){
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("現在の値：ON");
                    }else{
                        checkboxPref.setSummary("現在の値：OFF");
                    }
                }else{
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("Current value:ON");
                    }else{
                        checkboxPref.setSummary("Current value:OFF");
                    }
                }
            }
            // Identical logic to the previous checkbox listener; each preference gets its own
            // listener instance, all sharing the fragment's lang field.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        if((Boolean)newValue){
                            preference.setSummary("現在の値：ON");
                        }else{
                            preference.setSummary("現在の値：OFF");
                        }
                    }else{
                        if((Boolean)newValue){
                            preference.setSummary("Current value:ON");
                        }else{
                            preference.setSummary("Current value:OFF");
                        }
                    }
                    return true;
                }
            });

            // 判定値1設定
            listOptions = res.getStringArray(R.array.listOptions6);
            // The three level keys each have their own array: level 1 uses listOptions6, level 2
            // listOptions7, level 3 listOptions8. Each index is resolved only against its own
            // array.
            listPref = (ListPreference) findPreference("keyListLevel1");
            if(listPref.getValue() != null){
                currentListOptionValue = listOptions[Integer.parseInt(listPref.getValue())-1];
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    listPref.setSummary("現在の値：" + currentListOptionValue);
                }else{
                    listPref.setSummary("Current value:" + currentListOptionValue);
                }
            }
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Must use listOptions6, the same array as the initial pass for this key, so
                    // the summary text stays consistent before and after an edit.
                    String listOptionValue = getResources().getStringArray(R.array.listOptions6)[Integer.parseInt(newValue.toString())-1];
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        preference.setSummary("現在の値：" + listOptionValue);
                    }else{
                        preference.setSummary("Current value:" + listOptionValue);
                    }
                    return (true);
                }
            });

            // 判定値2設定
            listOptions = res.getStringArray(R.array.listOptions7);
            // Level 2 pairs with listOptions7; the stored value is again a 1-based index into that
            // array.
            listPref = (ListPreference) findPreference("keyListLevel2");
            if(listPref.getValue() != null){
                currentListOptionValue = listOptions[Integer.parseInt(listPref.getValue())-1];
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    listPref.setSummary("現在の値：" + currentListOptionValue);
                }else{
                    listPref.setSummary("Current value:" + currentListOptionValue);
                }
            }
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Index newValue minus one into listOptions7, matching the initial pass for
                    // keyListLevel2.
                    String listOptionValue = getResources().getStringArray(R.array.listOptions7)[Integer.parseInt(newValue.toString())-1];
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        preference.setSummary("現在の値：" + listOptionValue);
                    }else{
                        preference.setSummary("Current value:" + listOptionValue);
                    }
                    return (true);
                }
            });

            // 判定値3設定
            listOptions = res.getStringArray(R.array.listOptions8);
            // Level 3 pairs with listOptions8 under the same 1-based index rule.
            listPref = (ListPreference) findPreference("keyListLevel3");
            if(listPref.getValue() != null){
                currentListOptionValue = listOptions[Integer.parseInt(listPref.getValue())-1];
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    listPref.setSummary("現在の値：" + currentListOptionValue);
                }else{
                    listPref.setSummary("Current value:" + currentListOptionValue);
                }
            }
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Index newValue minus one into listOptions8, matching the initial pass for
                    // keyListLevel3.
                    String listOptionValue = getResources().getStringArray(R.array.listOptions8)[Integer.parseInt(newValue.toString())-1];
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        preference.setSummary("現在の値：" + listOptionValue);
                    }else{
                        preference.setSummary("Current value:" + listOptionValue);
                    }
                    return (true);
                }
            });


            // グリッド表示
            checkboxPref = (CheckBoxPreference) findPreference("keyCheckboxGridLine");
            // Grid line checkbox; the summary is written only when selectable, using the same
            // ON/OFF wording.
            if(checkboxPref.isSelectable()){
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("現在の値：ON");
                    }else{
                        checkboxPref.setSummary("現在の値：OFF");
                    }
                }else{
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("Current value:ON");
                    }else{
                        checkboxPref.setSummary("Current value:OFF");
                    }
                }
            }
            // Rewrites the grid line summary from the incoming Boolean before it is saved.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        if((Boolean)newValue){
                            preference.setSummary("現在の値：ON");
                        }else{
                            preference.setSummary("現在の値：OFF");
                        }
                    }else{
                        if((Boolean)newValue){
                            preference.setSummary("Current value:ON");
                        }else{
                            preference.setSummary("Current value:OFF");
                        }
                    }
                    return true;
                }
            });

            // 十字カーソル設定
            listOptions = res.getStringArray(R.array.listOptions3);
            // Cross-hair key pairs with listOptions3; for example, a stored "1" shows the first
            // entry of that array.
            listPref = (ListPreference) findPreference("keyListCrossHairs");
            if(listPref.getValue() != null){
                currentListOptionValue = listOptions[Integer.parseInt(listPref.getValue())-1];
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    listPref.setSummary("現在の値：" + currentListOptionValue);
                }else{
                    listPref.setSummary("Current value:" + currentListOptionValue);
                }
            }
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Index newValue minus one into listOptions3, matching the initial pass above.
                    String listOptionValue = getResources().getStringArray(R.array.listOptions3)[Integer.parseInt(newValue.toString())-1];
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        preference.setSummary("現在の値：" + listOptionValue);
                    }else{
                        preference.setSummary("Current value:" + listOptionValue);
                    }
                    return (true);
                }
            });

            // アラート設定
            checkboxPref = (CheckBoxPreference) findPreference("keyCheckboxAlert");
            // The alert checkbox gets the same treatment; only its summary text is handled here,
            // not what the alert does.
            if(checkboxPref.isSelectable()){
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("現在の値：ON");
                    }else{
                        checkboxPref.setSummary("現在の値：OFF");
                    }
                }else{
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("Current value:ON");
                    }else{
                        checkboxPref.setSummary("Current value:OFF");
                    }
                }
            }
            // Rewrites the alert summary from the incoming Boolean and accepts the change.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        if((Boolean)newValue){
                            preference.setSummary("現在の値：ON");
                        }else{
                            preference.setSummary("現在の値：OFF");
                        }
                    }else{
                        if((Boolean)newValue){
                            preference.setSummary("Current value:ON");
                        }else{
                            preference.setSummary("Current value:OFF");
                        }
                    }
                    return true;
                }
            });

            // バイブレータ設定
            checkboxPref = (CheckBoxPreference) findPreference("keyCheckboxVibAlert");
            // Vibration checkbox: same selectable gate and ON/OFF summary as the others.
            if(checkboxPref.isSelectable()){
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("現在の値：ON");
                    }else{
                        checkboxPref.setSummary("現在の値：OFF");
                    }
                }else{
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("Current value:ON");
                    }else{
                        checkboxPref.setSummary("Current value:OFF");
                    }
                }
            }
            // Rewrites the vibration summary from the new state before it is stored.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        if((Boolean)newValue){
                            preference.setSummary("現在の値：ON");
                        }else{
                            preference.setSummary("現在の値：OFF");
                        }
                    }else{
                        if((Boolean)newValue){
                            preference.setSummary("Current value:ON");
                        }else{
                            preference.setSummary("Current value:OFF");
                        }
                    }
                    return true;
                }
            });

            // サウンド設定
            checkboxPref = (CheckBoxPreference) findPreference("keyCheckboxSoundAlert");
            // Sound checkbox: same selectable gate and ON/OFF summary as the others.
            if(checkboxPref.isSelectable()){
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("現在の値：ON");
                    }else{
                        checkboxPref.setSummary("現在の値：OFF");
                    }
                }else{
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("Current value:ON");
                    }else{
                        checkboxPref.setSummary("Current value:OFF");
                    }
                }
            }
            // Rewrites the sound summary from the new state before it is stored.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        if((Boolean)newValue){
                            preference.setSummary("現在の値：ON");
                        }else{
                            preference.setSummary("現在の値：OFF");
                        }
                    }else{
                        if((Boolean)newValue){
                            preference.setSummary("Current value:ON");
                        }else{
                            preference.setSummary("Current value:OFF");
                        }
                    }
                    return true;
                }
            });

            // 通知バー設定
            checkboxPref = (CheckBoxPreference) findPreference("keyCheckboxNotifAlert");
            // Notification bar checkbox: same selectable gate and ON/OFF summary as the others.
            if(checkboxPref.isSelectable()){
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("現在の値：ON");
                    }else{
                        checkboxPref.setSummary("現在の値：OFF");
                    }
                }else{
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("Current value:ON");
                    }else{
                        checkboxPref.setSummary("Current value:OFF");
                    }
                }
            }
            // Rewrites the notification summary from the new state before it is stored.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        if((Boolean)newValue){
                            preference.setSummary("現在の値：ON");
                        }else{
                            preference.setSummary("現在の値：OFF");
                        }
                    }else{
                        if((Boolean)newValue){
                            preference.setSummary("Current value:ON");
                        }else{
                            preference.setSummary("Current value:OFF");
                        }
                    }
                    return true;
                }
            });

            // 夜間停止設定
            checkboxPref = (CheckBoxPreference) findPreference("keyCheckboxNightAlertStop");
            // Night stop checkbox: same selectable gate and ON/OFF summary; the start and end time
            // lists follow it.
            if(checkboxPref.isSelectable()){
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("現在の値：ON");
                    }else{
                        checkboxPref.setSummary("現在の値：OFF");
                    }
                }else{
                    if(checkboxPref.isChecked()){
                        checkboxPref.setSummary("Current value:ON");
                    }else{
                        checkboxPref.setSummary("Current value:OFF");
                    }
                }
            }
            // Rewrites the night stop summary from the new state before it is stored.
            checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        if((Boolean)newValue){
                            preference.setSummary("現在の値：ON");
                        }else{
                            preference.setSummary("現在の値：OFF");
                        }
                    }else{
                        if((Boolean)newValue){
                            preference.setSummary("Current value:ON");
                        }else{
                            preference.setSummary("Current value:OFF");
                        }
                    }
                    return true;
                }
            });

            // 夜間停止開始時間設定
            listOptions = res.getStringArray(R.array.listOptions4);
            // Start time key pairs with listOptions4, and the end time key below pairs with
            // listOptions5; each stored index is resolved only against its own array.
            listPref = (ListPreference) findPreference("keyListNightStopStartTime");
            if(listPref.getValue() != null){
                currentListOptionValue = listOptions[Integer.parseInt(listPref.getValue())-1];
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    listPref.setSummary("現在の値：" + currentListOptionValue);
                }else{
                    listPref.setSummary("Current value:" + currentListOptionValue);
                }
            }
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Index newValue minus one into listOptions4, matching the initial pass for
                    // the start time.
                    String listOptionValue = getResources().getStringArray(R.array.listOptions4)[Integer.parseInt(newValue.toString())-1];
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        preference.setSummary("現在の値：" + listOptionValue);
                    }else{
                        preference.setSummary("Current value:" + listOptionValue);
                    }
                    return (true);
                }
            });

            // 夜間停止終了時間設定
            listOptions = res.getStringArray(R.array.listOptions5);
            // End time key pairs with listOptions5 under the same 1-based index rule.
            listPref = (ListPreference) findPreference("keyListNightStopEndTime");
            if(listPref.getValue() != null){
                currentListOptionValue = listOptions[Integer.parseInt(listPref.getValue())-1];
                if(lang == rainDefHigh2.LANG_JAPANESE){
                    listPref.setSummary("現在の値：" + currentListOptionValue);
                }else{
                    listPref.setSummary("Current value:" + currentListOptionValue);
                }
            }
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Index newValue minus one into listOptions5, matching the initial pass for
                    // the end time.
                    String listOptionValue = getResources().getStringArray(R.array.listOptions5)[Integer.parseInt(newValue.toString())-1];
                    if(lang == rainDefHigh2.LANG_JAPANESE){
                        preference.setSummary("現在の値：" + listOptionValue);
                    }else{
                        preference.setSummary("Current value:" + listOptionValue);
                    }
                    // Returning true lets the chosen end time be saved.
                    return (true);
                }
            });

        }

        /**
         * The body is empty, so a call here changes nothing; summaries are kept current by the
         * per-preference listeners installed in onCreate.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }

    }
}
