/*
 * Persists the app's settings, its high-score table and a few related values in one private
 * SharedPreferences file, through a singleton that is created on first use. getInstance must run
 * first, because it opens the file and assigns the static preferences and editor that every
 * accessor reads and writes. The accessors are typed get/put pairs keyed by fixed strings, and
 * each getter returns a default when its key was never written. Every setter commits at once.
 * setHigh builds on the ten score slots: it inserts a value into an ascending table and shifts
 * later entries down one slot.
 */
package com.garvera.rainalert2;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil2 {
    /**
     * Created on the first getInstance call and reused afterwards, so the Context passed to that
     * first call decides which preferences file stays open.
     */
    private static SPUtil2 instance;
    /**
     * Static and shared by every accessor. It is assigned only in the constructor, so no instance
     * method works until getInstance has run.
     */
    private static SharedPreferences settings;
    /**
     * One editor is reused by all setters; each put is followed directly by commit, so no setter
     * leaves changes pending for another to flush.
     */
    private static SharedPreferences.Editor editor;

    /**
     * インスタンス取得
     *
     * @param context コンテキスト
     */
    public static synchronized SPUtil2 getInstance(Context context) {
        // Synchronized so that two threads arriving together cannot both see null and construct
        // twice. Later calls ignore their context argument.
        if (instance == null) {
            instance = new SPUtil2(context);
        }
        return instance;
    }

    private SPUtil2(Context context) {
        // The file name and MODE_PRIVATE are fixed here; changing the name makes every getter fall
        // back to its default, since the old values stay in the old file.
        settings = context.getSharedPreferences("shared_preference_1.0", Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    /**
     * 表示機能切り替え
     */
    public int getAct() {
        // Returns 1 until setAct stores a value.
        return settings.getInt("Act", 1);
    }

    public void setAct(int setact) {
        editor.putInt("Act", setact);
        // commit writes to storage synchronously before returning; its boolean result is not
        // passed back to the caller.
        editor.commit();
    }

    /**
     * 設定値1〜5
     */
    public int getSet1() {
        // Each of the five set values is stored under its own key, Set1 to Set5, and reads as 1
        // until written.
        return settings.getInt("Set1", 1);
    }

    public void setSet1(int set1) {
        editor.putInt("Set1", set1);
        editor.commit();
    }

    public int getSet2() {
        return settings.getInt("Set2", 1);
    }

    public void setSet2(int set2) {
        editor.putInt("Set2", set2);
        editor.commit();
    }

    public int getSet3() {
        return settings.getInt("Set3", 1);
    }

    public void setSet3(int set3) {
        editor.putInt("Set3", set3);
        editor.commit();
    }

    public int getSet4() {
        return settings.getInt("Set4", 1);
    }

    public void setSet4(int set4) {
        editor.putInt("Set4", set4);
        editor.commit();
    }

    public int getSet5() {
        return settings.getInt("Set5", 1);
    }

    public void setSet5(int set5) {
        editor.putInt("Set5", set5);
        editor.commit();
    }

    /**
     * 抑止時間
     */
    public int getNightStartAmPm() {
        // The start and end are each kept as two ints, an AM/PM field and an hour. When unset they
        // read as 1 and 10 for the start, and 0 and 6 for the end.
        return settings.getInt("NightStAmPm", 1);
    }

    public void setNightStartAmPm(int nightSt) {
        editor.putInt("NightStAmPm", nightSt);
        editor.commit();
    }

    public int getNightStartHour() {
        return settings.getInt("NightStHour", 10);
    }

    public void setNightStartHour(int nightSt) {
        editor.putInt("NightStHour", nightSt);
        editor.commit();
    }

    public int getNightEndAmPm() {
        return settings.getInt("NightEnAmPm", 0);
    }

    public void setNightEndAmPm(int nightEt) {
        editor.putInt("NightEnAmPm", nightEt);
        editor.commit();
    }

    public int getNightEndHour() {
        return settings.getInt("NightEnHour", 6);
    }

    public void setNightEndHour(int nightEt) {
        editor.putInt("NightEnHour", nightEt);
        editor.commit();
    }

    /**
     * 位置情報入力
     */
    public int getPos() {
        // Pos, Lang, Kengai, Going and Sp all read as 0 until written.
        return settings.getInt("Pos", 0);
    }

    public void setPos(int pos) {
        editor.putInt("Pos", pos);
        editor.commit();
    }

    /**
     * 表示言語
     */
    public int getLang() {
        return settings.getInt("Lang", 0);
    }

    public void setLang(int lang) {
        editor.putInt("Lang", lang);
        editor.commit();
    }

    /**
     * 日付
     */
    public String getDt() {
        return settings.getString("Date", "");
    }

    public void setDt(String date) {
        editor.putString("Date", date);
        editor.commit();
    }

    /**
     * 位置情報：試験用緯度、経度
     */
    public double getTestX() {
        // The value is stored as a float and widened to double on return, so only float precision
        // survives a round trip; the setter therefore takes a float.
        return settings.getFloat("TestX", 139.76707F);
    }

    public void setTestX(float X) {
        editor.putFloat("TestX", X);
        editor.commit();
    }

    public double getTestY() {
        return settings.getFloat("TestY", 35.681175F);
    }

    public void setTestY(float Y) {
        editor.putFloat("TestY", Y);
        editor.commit();
    }

    /**
     * 地域名
     */
    public String getAreaName() {
        // Falls back to a fixed literal until setAreaName stores a name; Mes1 works the same way.
        return settings.getString("AreaName", "\u6771\u4eac\u90fd\u5343\u4ee3\u7530\u533a");
    }

    public void setAreaName(String AN) {
        editor.putString("AreaName", AN);
        editor.commit();
    }

    /**
     * Kengai・Goingフラグ
     */
    public int getKengai() {
        return settings.getInt("Kengai", 0);
    }

    public void setKengai(int kengai) {
        editor.putInt("Kengai", kengai);
        editor.commit();
    }

    public int getGoing() {
        return settings.getInt("Going", 0);
    }

    public void setGoing(int going) {
        editor.putInt("Going", going);
        editor.commit();
    }

    /**
     * 表示文字列保存
     */
    public String getMes1() {
        return settings.getString("Mes1", "\u96e8\u57df\u72b6\u6cc1");
    }

    public void setMes1(String mes1) {
        editor.putString("Mes1", mes1);
        editor.commit();
    }

    /**
     * 通知レベル1
     */
    public String getLevel1() {
        // The three levels are kept as strings rather than ints, and read as "1", "2" and "3"
        // until written.
        return settings.getString("keyListLevel1", "1");
    }
    public void setLevel1(String level1){
        editor.putString("keyListLevel1", level1);
        editor.commit();
    }

    /**
     * 通知レベル2
     */
    public String getLevel2() {
        return settings.getString("keyListLevel2", "2");
    }
    public void setLevel2(String level2){
        editor.putString("keyListLevel2", level2);
        editor.commit();
    }

    /**
     * 通知レベル3
     */
    public String getLevel3() {
        return settings.getString("keyListLevel3", "3");
    }
    public void setLevel3(String level3){
        editor.putString("keyListLevel3", level3);
        editor.commit();
    }

    /**
     * SPモードフラグ
     */
    public int getSp(){
        return settings.getInt("Sp", 0);
    }

    public void setSp(int sp) {
        editor.putInt("Sp", sp);
        editor.commit();
    }

    /**
     * ハイスコア保存（1位〜10位、0は未登録）
     */
    public int getHighScore() {
        // The ten slots highScore to highScore10 form the table. A 0 marks an empty slot, which
        // setHigh treats as free.
        return settings.getInt("highScore", 0);
    }
    public void setHighScore(int s){
        editor.putInt("highScore", s);
        editor.commit();
    }
    public int getHighScore2(){
        return settings.getInt("highScore2", 0);
    }
    public void setHighScore2(int s){
        editor.putInt("highScore2", s);
        editor.commit();
    }
    public int getHighScore3(){
        return settings.getInt("highScore3", 0);
    }
    public void setHighScore3(int s){
        editor.putInt("highScore3", s);
        editor.commit();
    }
    public int getHighScore4(){
        return settings.getInt("highScore4", 0);
    }
    public void setHighScore4(int s){
        editor.putInt("highScore4", s);
        editor.commit();
    }
    public int getHighScore5() {
        return settings.getInt("highScore5", 0);
    }
    public void setHighScore5(int s){
        editor.putInt("highScore5", s);
        editor.commit();
    }
    public int getHighScore6(){
        return settings.getInt("highScore6", 0);
    }
    public void setHighScore6(int s){
        editor.putInt("highScore6", s);
        editor.commit();
    }
    public int getHighScore7(){
        return settings.getInt("highScore7", 0);
    }
    public void setHighScore7(int s){
        editor.putInt("highScore7", s);
        editor.commit();
    }
    public int getHighScore8() {
        return settings.getInt("highScore8", 0);
    }
    public void setHighScore8(int s){
        editor.putInt("highScore8", s);
        editor.commit();
    }
    public int getHighScore9(){
        return settings.getInt("highScore9", 0);
    }
    public void setHighScore9(int s){
        editor.putInt("highScore9", s);
        editor.commit();
    }
    public int getHighScore10(){
        return settings.getInt("highScore10", 0);
    }
    public void setHighScore10(int s){
        editor.putInt("highScore10", s);
        editor.commit();
    }
    /**
     * ハイスコア順位
     */
    public int getHighRank() {
        return settings.getInt("highRank", 0);
    }
    public void setHighRank(int s){
        editor.putInt("highRank", s);
        editor.commit();
    }

    /**
     * ハイスコアセット
     * 値以上の位置に挿入し、以降の順位を1つずつ繰り下げる。
     * 戻り値は登録順位（圏外なら0）。
     */
    public int setHigh(int rainValueInt){
        // t carries the previous slot's old value so that it can be written one slot lower once
        // the insertion point has been passed.
        int t;
        // r stays 0 until an insertion point is found and then holds that 1-based rank; once it is
        // nonzero, every later slot only shifts.
        int r = 0;
        int hs = getHighScore();
        // A slot is the insertion point when it is empty or holds a value greater than or equal to
        // the new one, so smaller values rank higher and a tie goes ahead of the existing entry.
        // For example, with slots 3, 5, 8, 0, inserting 6 skips 3 and 5, lands in slot 3, moves 8
        // to slot 4 and 0 to slot 5, and returns 3.
        if ((hs == 0) || (hs >= rainValueInt)){
            setHighScore(rainValueInt);
            r = 1;
        }
        // The old value is saved before hs is overwritten by the next read, because slot 2 must
        // receive slot 1's old value if the insertion has already happened.
        t = hs;
        hs = getHighScore2();
        // Testing r first means that slots after the insertion point are copied without condition,
        // even when they are empty, and the new value is not tested against them again.
        if (r != 0) {
            setHighScore2(t);
        } else if ((hs == 0) || (hs >= rainValueInt)) {
            setHighScore2(rainValueInt);
            r = 2;
        }
        t = hs;
        hs = getHighScore3();
        if (r != 0) {
            setHighScore3(t);
        } else if ((hs == 0) || (hs >= rainValueInt)) {
            setHighScore3(rainValueInt);
            r = 3;
        }
        t = hs;
        hs = getHighScore4();
        if (r != 0) {
            setHighScore4(t);
        } else if ((hs == 0) || (hs >= rainValueInt)) {
            setHighScore4(rainValueInt);
            r = 4;
        }
        t = hs;
        hs = getHighScore5();
        if (r != 0) {
            setHighScore5(t);
        } else if ((hs == 0) || (hs >= rainValueInt)) {
            setHighScore5(rainValueInt);
            r = 5;
        }
        t = hs;
        hs = getHighScore6();
        if (r != 0) {
            setHighScore6(t);
        } else if ((hs == 0) || (hs >= rainValueInt)) {
            setHighScore6(rainValueInt);
            r = 6;
        }
        t = hs;
        hs = getHighScore7();
        if (r != 0) {
            setHighScore7(t);
        } else if ((hs == 0) || (hs >= rainValueInt)) {
            setHighScore7(rainValueInt);
            r = 7;
        }
        t = hs;
        hs = getHighScore8();
        if (r != 0) {
            setHighScore8(t);
        } else if ((hs == 0) || (hs >= rainValueInt)) {
            setHighScore8(rainValueInt);
            r = 8;
        }
        t = hs;
        hs = getHighScore9();
        if (r != 0) {
            setHighScore9(t);
        } else if ((hs == 0) || (hs >= rainValueInt)) {
            setHighScore9(rainValueInt);
            r = 9;
        }
        t = hs;
        // Slot 10's old value is read here, but because there is no eleventh slot it is dropped
        // after the shift.
        hs = getHighScore10();
        if (r != 0) {
            setHighScore10(t);
        } else if ((hs == 0) || (hs >= rainValueInt)) {
            setHighScore10(rainValueInt);
            r = 10;
        }
        // Returns 0 only when all ten slots hold nonzero values smaller than the new one, and in
        // that case nothing is written. Otherwise each slot write commits on its own, so one call
        // can commit up to ten times.
        return r;
    }
}
