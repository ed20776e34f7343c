/*
 * Handles the periodic rain-check broadcast, ignoring any other action. On the first run in a
 * process it copies saved settings into the shared application object, and it skips the run when
 * the previous result asks for a longer wait. Otherwise it may refresh the last known location and
 * area name, in memory and in preferences, then starts rainAsync2 with the shared object and
 * records the time the next wait check measures from. getAreaName turns coordinates into a place
 * name with Geocoder, and writeExternal appends a line to a per-day text file on external storage.
 */
package com.garvera.rainalert2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class rainReceiver2 extends BroadcastReceiver {
    /**
     * Reassigned on every broadcast; getAreaName reads its context and language, so it works only
     * after onReceive has set them.
     */
    private rainData2 rd = null;
    private String dirPath = "/rainalert2";
    private String filePath = "/ra2_";


    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (!intent.getAction().equals(rainDefHigh2.RAIN_ACTION)) {
            return;
        }
        rainUtilHigh2.debugOut(ctx, "rainReceiver2 start!!");


        if (ctx == null) {
            rainUtilHigh2.debugOut(ctx, "rainReceiver2 ctx is null");
            return;
        } else if (intent == null) {
            rainUtilHigh2.debugOut(ctx, "rainReceiver2 intent is null");
            return;
        } else {

            // The cast needs the app's Application class to be rainData2, or a ClassCastException
            // is thrown. That object lives as long as the process, so its flags and times carry
            // over between broadcasts.
            rd = (rainData2) ctx.getApplicationContext();

            if (rd == null) {
                rainUtilHigh2.debugOut(ctx, "rainReceiver rd is null");
                return;
            } else {
                // Preferences are copied only while initial is false, so once set, later
                // preference edits reach rd only if something resets that flag.
                if (rd.isInitial() == false) {
                    rd.setAct(true);
                    rd.setLang(SPUtil2.getInstance(ctx).getLang());
                    rd.setSet1(SPUtil2.getInstance(ctx).getSet1());
                    rd.setSet2(SPUtil2.getInstance(ctx).getSet2());
                    rd.setSet3(SPUtil2.getInstance(ctx).getSet3());
                    rd.setSet4(SPUtil2.getInstance(ctx).getSet4());
                    rd.setSet5(SPUtil2.getInstance(ctx).getSet5());
                    rd.setStart_ampm(SPUtil2.getInstance(ctx).getNightStartAmPm());
                    rd.setStart_hour(SPUtil2.getInstance(ctx).getNightStartHour());
                    rd.setEnd_hour(SPUtil2.getInstance(ctx).getNightEndHour());
                    rd.setDt(SPUtil2.getInstance(ctx).getDt());
                    rd.setTest_x(SPUtil2.getInstance(ctx).getTestX());
                    rd.setTest_y(SPUtil2.getInstance(ctx).getTestY());
                    rd.setAreaname(SPUtil2.getInstance(ctx).getAreaName());

                    rd.setPos(SPUtil2.getInstance(ctx).getPos());
                    rd.setKengai(SPUtil2.getInstance(ctx).getKengai());

                    // Stored level choices become steps of 5, each later level offset by one more
                    // step: stored values 2, 2 and 2 give 10, 15 and 20. A missing value leaves
                    // the level unchanged; a non-numeric one makes parseInt throw out of
                    // onReceive.
                    String work1 = SPUtil2.getInstance(ctx).getLevel1();
                    int val1;
                    if (work1 != null) {
                        val1 = Integer.parseInt(work1);
                        val1 = val1 * 5;
                        rd.setLevel1(val1);
                    }
                    String work2 = SPUtil2.getInstance(ctx).getLevel2();
                    if (work2 != null) {
                        val1 = Integer.parseInt(work2);
                        val1 = (val1 + 1) * 5;
                        rd.setLevel2(val1);
                    }
                    String work3 = SPUtil2.getInstance(ctx).getLevel3();
                    if (work3 != null) {
                        val1 = Integer.parseInt(work3);
                        val1 = (val1 + 2) * 5;
                        rd.setLevel3(val1);
                    }
                    rd.setInitial(true);
                }
                // Refreshed on every broadcast, before getAreaName reads it.
                rd.setCon(ctx);
                // time
                Calendar cal;
                String val = "";
                int dif;

                cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
                int last_result = 0;
                if (rd.getLast_cal() != null) {
                    // minutes since the last run, rounded
                    dif = (int) ((cal.getTimeInMillis() - rd.getLast_cal().getTimeInMillis() + 60 * 500) / (60 * 1000));
                    last_result = rd.getLast_result();
                    // A nonzero last result means waiting last_result * 5 minutes; with 2, runs
                    // are skipped until 10 minutes have passed. Returning here leaves last_cal
                    // unchanged, so the wait counts from the last run that went ahead.
                    if (last_result != 0 && last_result * 5 > dif) {
                        return;
                    }
                }
                if (rd.isLoc_ok()==true) {
                    LocationManager locManager;
                    Location location = null;
                    locManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                    // Takes the first provider, in getAllProviders order, that has a cached fix;
                    // no new fix is requested, so location stays null when none is cached.
                    List<String> providers = locManager.getAllProviders();
                    for (String provider : providers) {
                        location = locManager.getLastKnownLocation(provider);
                        if (location != null) {
                            break;
                        }
                    }

                    try {
                        getCurrent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (location != null) {
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();
                        // test_x holds longitude and test_y latitude; the preference copies are
                        // narrowed to float. The area name is replaced only by a non-empty result.
                        rd.setTest_x(lng);
                        rd.setTest_y(lat);
                        SPUtil2.getInstance(ctx).setTestX((float) lng);
                        SPUtil2.getInstance(ctx).setTestY((float) lat);
                        val = getAreaName(lat, lng);
                        if (val != null && !val.equals("")) {
                            rd.setAreaname(val);
                            SPUtil2.getInstance(ctx).setAreaName(val);
                        }
                    }
                }
                new rainAsync2(rd).execute();
                // Set after the task starts, so the next wait check measures from this launch.
                rd.setLast_cal(cal);

            }
        }


        rainUtilHigh2.debugOut(ctx, "rainReceiver2 end!!");
    }


    //住所の取得
    public String getAreaName(double lat, double lng) {
        // Returns null when Geocoder is unavailable, no context is set or no address comes back.
        // An IOException is only printed, and the still-empty parts then give an empty string. At
        // most one result is requested.
        String prefecture = "";
        String city = "";
        String sublocality = "";
        String ret_str = "";

        if (Geocoder.isPresent() == false) {
            return null;  //取得失敗
        }
        if (rd.getCon() == null) {
            return null;  //取得失敗
        }
        List<Address> addresses;
        StringBuffer data = new StringBuffer();
        Geocoder geocoder;
        if (rd.getLang() == rainDefHigh2.LANG_JAPANESE) {
            geocoder = new Geocoder(rd.getCon(), Locale.JAPAN);
        } else {
            geocoder = new Geocoder(rd.getCon(), Locale.ENGLISH);
        }
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses.isEmpty()) {
                return null;  //取得失敗
            } else {
                for (Address address : addresses) {
                    if (address.getAdminArea() != null && !address.getAdminArea().equals("")) {
                        prefecture = address.getAdminArea();
                    } //都道府県
                    if (address.getSubAdminArea() != null && !address.getSubAdminArea().equals("")) {
                        city = address.getSubAdminArea();
                    } //市区町村(政令指定都市はこれ)
                    if (address.getLocality() != null && !address.getLocality().equals("")) {
                        sublocality = address.getLocality();
                    }   //特別区(東京はこれ)
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Parts are joined without separators, largest first for Japanese and smallest first
        // otherwise: parts A, B and C give ABC or CBA, and empty parts drop out.
        if (rd.getLang() == rainDefHigh2.LANG_JAPANESE) {
            ret_str = prefecture + city + sublocality;
        } else {
            ret_str = sublocality + city + prefecture;
        }

        return ret_str;
    }

    /**
     * Appends one line to today's file and returns 0, or -1 if the directory cannot be made or the
     * write fails. mkdir creates only the last path level, so its parent must already exist.
     */
    public int writeExternal(String current) {
        File exDir;
        FileWriter fw;
        String Filename;
        BufferedWriter bw;
        PrintWriter pw;
        int ret = 0;

        exDir = new File(getFullPathRa());
        if (!exDir.exists()) {
            if (!exDir.mkdir()) {
                return -1;
            }
        }
        Filename = getFullFilename();
        try {
            fw = new FileWriter(Filename, true);       // 追記モード
            pw = new PrintWriter(new BufferedWriter(fw));
            pw.println(current);
            pw.close();
            // PrintWriter keeps write errors to itself; checkError reports them.
            if (pw.checkError()) {
                ret = -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * Current time in the Tokyo zone, formatted as yyyy/MM/dd HH:mm.
     */
    public String getCurrent() throws IOException {
        Calendar cal;
        SimpleDateFormat sdf = null;
        String val = "";

        cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        val = sdf.format(cal.getTime());
        val = val.toUpperCase();
        return val;
    }

    /**
     * Tokyo-zone date as yyyyMMdd; getFullFilename uses it so each day gets its own file.
     */
    public String getCurrentDt() throws IOException {
        Calendar cal;
        SimpleDateFormat sdf = null;
        String val = "";

        cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        val = sdf.format(cal.getTime());
        val = val.toUpperCase();
        return val;
    }

    /**
     * True only when external storage is mounted read-write.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * External storage root followed by dirPath; an exception leaves an empty string.
     */
    public String getFullPathRa() {
        String val = "";
        try {
            val = Environment.getExternalStorageDirectory().getPath();
            val += dirPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Builds root + /rainalert2 + /ra2_ + yyyyMMdd + .txt; if the date step throws, an empty
     * string is returned.
     */
    public String getFullFilename() {
        String val = "";
        String val2 = "";
        try {
            val2 = getCurrentDt();
            val = getFullPathRa();
            val += filePath + val2 + ".txt";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }
}
