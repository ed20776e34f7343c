/*
 * Holds the app-wide state that rainAsync2 reads: position, distance thresholds, alert switches
 * and quiet hours. rainAsync2 also writes back into it the messages, image, rain analysis,
 * countdown and result level. No setter checks or synchronises its value, though rainAsync2 calls
 * them from a background thread.
 */
package com.garvera.rainalert2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.Calendar;

public class rainData2 extends Application {


    //雨域情報
    private double test_x=139.76708;
    /**
     * test_y is used as latitude and test_x as longitude. This default maps to cell posx 36, posy
     * 30 in rainAsync2.
     */
    private double test_y=35.681174;
    /**
     * Last successfully fetched rain image; a failed run leaves it unchanged.
     */
    private Bitmap read=null;
    /**
     * rainAsync2 writes its analysis to rinfo_h, not to this field.
     */
    private rainInfoHigh2 rain_info_h;

    //メッセージ
    private String areaname="東京都千代田区";
    /**
     * mes1 receives text in either language. mes2 and mes3 hold Japanese failure text and mes2e
     * and mes3e the English, while on success mes2 carries the rain-share line for both.
     */
    private String mes1="";
    private String mes2="";
    private String mes3="";
    private String mes1e="";
    private String mes2e="";
    private String mes3e="";

    //参照元Activity
    private Activity ma=null;
    //新しい雨域情報
    private rainInfoHigh2 rinfo_h=null;

    //各種変数
    private int level1=5;
    /**
     * These are distance bands in km, starting with level1. rainAsync2 tests <= level1, then
     * level2, then level3, so the bands only separate when the values ascend; a distance at or
     * beyond level3 also gives the no-rain message.
     */
    private int level2=15;
    private int level3=25;
    /**
     * Each switch counts as on only when exactly 1: set1 enables any alert, set2 vibration, set3
     * sound, set4 LED and set5 the quiet-hour window.
     */
    private int set1=0;
    private int set2=0;
    private int set3=0;
    private int set4=0;
    private int set5=0;
    private int start_ampm=1;
    /**
     * Quiet hours run from start_hour up to but not including end_hour on a 24-hour clock. A start
     * above the end wraps past midnight, so the default covers hours 22 through 5.
     */
    private int start_hour=22;
    private int end_ampm=0;
    private int end_hour=6;
    private int pos=0;
    /**
     * 1 when the last run's position fell outside cells 0 to 62, else 0.
     */
    private int kengai=0;
    private int chk_cnt=2;
    /**
     * rainAsync2 lowers this by one per run, then resets it to 1, 2, 3, 4 or 6 from the result.
     */
    private int cur_cnt=2;

    private Calendar last_cal=null;
    /**
     * 0 for rain at the position, 1 to 3 for the distance bands, 4 beyond level3.
     */
    private int last_result=0;

    //ステータス
    private boolean initial=false;
    private Context con=null;
    private boolean act=true;
    /**
     * LANG_JAPANESE (1) selects Japanese text; any other value gives English.
     */
    private int lang=0;
    /**
     * Set by rainAsync2.onPostExecute after a successful run.
     */
    private boolean change=false;
    /**
     * Date text of the last successful image.
     */
    private String dt="";
    private boolean loc_ok=false;

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public boolean isInitial() {
        return initial;
    }

    public void setInitial(boolean initial) {
        this.initial = initial;
    }

    public Context getCon() {
        return con;
    }

    public void setCon(Context con) {
        this.con = con;
    }

    public boolean isAct() {
        return act;
    }

    public void setAct(boolean act) {
        this.act = act;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public double getTest_x() {
        return test_x;
    }

    public void setTest_x(double test_x) {
        this.test_x = test_x;
    }

    public double getTest_y() {
        return test_y;
    }

    public void setTest_y(double test_y) {
        this.test_y = test_y;
    }


    public Bitmap getRead() {
        return read;
    }

    public void setRead(Bitmap read) {
        this.read = read;
    }

    public rainInfoHigh2 getRain_info_h() {
        return rain_info_h;
    }

    public void setRain_info_h(rainInfoHigh2 rain_info_h) {
        this.rain_info_h = rain_info_h;
    }

    public String getMes1() {
        return mes1;
    }

    public void setMes1(String mes1) {
        this.mes1 = mes1;
    }

    public String getMes2() {
        return mes2;
    }

    public void setMes2(String mes2) {
        this.mes2 = mes2;
    }

    public String getMes3() {
        return mes3;
    }

    public void setMes3(String mes3) {
        this.mes3 = mes3;
    }

    public String getMes1e() {
        return mes1e;
    }

    public void setMes1e(String mes1e) {
        this.mes1e = mes1e;
    }

    public String getMes2e() {
        return mes2e;
    }

    public void setMes2e(String mes2e) {
        this.mes2e = mes2e;
    }

    public String getMes3e() {
        return mes3e;
    }

    public void setMes3e(String mes3e) {
        this.mes3e = mes3e;
    }

    public Activity getMa() {
        return ma;
    }

    public void setMa(Activity ma) {
        this.ma = ma;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public rainInfoHigh2 getRinfo_h() {
        return rinfo_h;
    }

    public void setRinfo_h(rainInfoHigh2 rinfo_h) {
        this.rinfo_h = rinfo_h;
    }

    public int getSet1() {
        return set1;
    }

    public void setSet1(int set1) {
        this.set1 = set1;
    }

    public int getSet2() {
        return set2;
    }

    public void setSet2(int set2) {
        this.set2 = set2;
    }

    public int getSet3() {
        return set3;
    }

    public void setSet3(int set3) {
        this.set3 = set3;
    }

    public int getSet4() {
        return set4;
    }

    public void setSet4(int set4) {
        this.set4 = set4;
    }

    public int getSet5() {
        return set5;
    }

    public void setSet5(int set5) {
        this.set5 = set5;
    }

    public int getStart_ampm() {
        return start_ampm;
    }

    public void setStart_ampm(int start_ampm) {
        this.start_ampm = start_ampm;
    }

    public int getStart_hour() {
        return start_hour;
    }

    public void setStart_hour(int start_hour) {
        this.start_hour = start_hour;
    }

    public int getEnd_ampm() {
        return end_ampm;
    }

    public void setEnd_ampm(int end_ampm) {
        this.end_ampm = end_ampm;
    }

    public int getEnd_hour() {
        return end_hour;
    }

    public void setEnd_hour(int end_hour) {
        this.end_hour = end_hour;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getKengai() {
        return kengai;
    }

    public void setKengai(int kengai) {
        this.kengai = kengai;
    }

    public int getChk_cnt() {
        return chk_cnt;
    }

    public void setChk_cnt(int chk_cnt) {
        this.chk_cnt = chk_cnt;
    }

    public int getCur_cnt() {
        return cur_cnt;
    }

    public void setCur_cnt(int cur_cnt) {
        this.cur_cnt = cur_cnt;
    }

    public int getLevel1() {
        return level1;
    }

    public void setLevel1(int level1) {
        this.level1 = level1;
    }

    public int getLevel2() {
        return level2;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public int getLevel3() {
        return level3;
    }

    public void setLevel3(int level3) {
        this.level3 = level3;
    }

    public Calendar getLast_cal() {
        return last_cal;
    }

    public void setLast_cal(Calendar last_cal) {
        this.last_cal = last_cal;
    }

    public int getLast_result() {
        return last_result;
    }

    /**
     * Stored without a range check; rainAsync2 passes only 0 to 4.
     */
    public void setLast_result(int last_result) {
        this.last_result = last_result;
    }

    public boolean isLoc_ok() {
        return loc_ok;
    }

    public void setLoc_ok(boolean loc_ok) {
        this.loc_ok = loc_ok;
    }
}
