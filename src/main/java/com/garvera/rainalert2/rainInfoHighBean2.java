/*
 * Holds the result of scanning one pixel window: colour tallies, their shares of the window, the
 * strongest rain level and nearest-rain distances. All starting values come from the field
 * initialisers. rainInfoHigh2 fills a bean by reading each counter or distance and writing back an
 * updated value, and sets the percentages once its scan ends.
 */
package com.garvera.rainalert2;

public class rainInfoHighBean2 {
    /**
     * Smallest pixel distance to any rain pixel. It starts at the D_RAIN_DIS sentinel so the first
     * real distance below it replaces it, and it keeps the sentinel when the window holds no rain.
     */
    private double near_dis = rainDefHigh2.D_RAIN_DIS;

    /**
     * Highest rain level seen; 0 means no pixel matched a rain colour.
     */
    private int most_rain = 0;
    /**
     * Nearest distance among pixels of level most_rain; it starts at the same sentinel and is
     * overwritten whenever most_rain rises.
     */
    private double most_rain_near_dis=rainDefHigh2.D_RAIN_DIS;

    /**
     * Shares of the window's area on a 0 to 100 scale, written by rainSet after its scan, so they
     * read 0 until then.
     */
    private double sun_p = 0;
    private double rain_p = 0;
    private double other_p = 0;

    /**
     * Each scanned pixel adds one to exactly one of these counters, so together they equal the
     * window's pixel count.
     */
    private int sun_cnt = 0;
    private int rain1_cnt = 0;
    private int rain2_cnt = 0;
    private int rain3_cnt = 0;
    private int rain4_cnt = 0;
    private int rain5_cnt = 0;
    private int rain6_cnt = 0;
    private int rain7_cnt = 0;
    private int rain8_cnt = 0;
    private int other_cnt = 0;

    /**
     * Per-category distances, each starting at the same D_RAIN_DIS sentinel as near_dis.
     */
    private double sun_dis=rainDefHigh2.D_RAIN_DIS;
    private double rain1_dis = rainDefHigh2.D_RAIN_DIS;
    private double rain2_dis = rainDefHigh2.D_RAIN_DIS;
    private double rain3_dis = rainDefHigh2.D_RAIN_DIS;
    private double rain4_dis = rainDefHigh2.D_RAIN_DIS;
    private double rain5_dis = rainDefHigh2.D_RAIN_DIS;
    private double rain6_dis = rainDefHigh2.D_RAIN_DIS;
    private double rain7_dis = rainDefHigh2.D_RAIN_DIS;
    private double rain8_dis = rainDefHigh2.D_RAIN_DIS;
    private double other_dis = rainDefHigh2.D_RAIN_DIS;


    /**
     * Zero counts and sentinel distances come from the initialisers; rainInfoHigh2 only
     * accumulates into them, so reusing a filled bean adds to its old totals.
     */
    public rainInfoHighBean2() {
    }

    public double getNear_dis() {
        return near_dis;
    }

    public void setNear_dis(double near_dis) {
        this.near_dis = near_dis;
    }

    public int getMost_rain() {
        return most_rain;
    }

    public void setMost_rain(int most_rain) {
        this.most_rain = most_rain;
    }

    public double getMost_rain_near_dis() { return most_rain_near_dis; }

    public void setMost_rain_near_dis(double most_rain_near_dis) {
        this.most_rain_near_dis = most_rain_near_dis; }

    public double getSun_p() {
        return sun_p;
    }

    public void setSun_p(double sun_p) {
        this.sun_p = sun_p;
    }

    public double getRain_p() {
        return rain_p;
    }

    public void setRain_p(double rain_p) {
        this.rain_p = rain_p;
    }

    public double getOther_p() { return other_p; }

    public void setOther_p(double other_p) { this.other_p = other_p; }

    public int getSun_cnt() {
        return sun_cnt;
    }

    public void setSun_cnt(int sun_cnt) {
        this.sun_cnt = sun_cnt;
    }

    public int getRain1_cnt() {
        return rain1_cnt;
    }

    public void setRain1_cnt(int rain1_cnt) {
        this.rain1_cnt = rain1_cnt;
    }

    public int getRain2_cnt() {
        return rain2_cnt;
    }

    public void setRain2_cnt(int rain2_cnt) {
        this.rain2_cnt = rain2_cnt;
    }

    public int getRain3_cnt() {
        return rain3_cnt;
    }

    public void setRain3_cnt(int rain3_cnt) {
        this.rain3_cnt = rain3_cnt;
    }

    public int getRain4_cnt() {
        return rain4_cnt;
    }

    public void setRain4_cnt(int rain4_cnt) {
        this.rain4_cnt = rain4_cnt;
    }

    public int getRain5_cnt() {
        return rain5_cnt;
    }

    public void setRain5_cnt(int rain5_cnt) {
        this.rain5_cnt = rain5_cnt;
    }

    public int getRain6_cnt() {
        return rain6_cnt;
    }

    public void setRain6_cnt(int rain6_cnt) {
        this.rain6_cnt = rain6_cnt;
    }

    public int getRain7_cnt() {
        return rain7_cnt;
    }

    public void setRain7_cnt(int rain7_cnt) {
        this.rain7_cnt = rain7_cnt;
    }

    public int getRain8_cnt() {
        return rain8_cnt;
    }

    public void setRain8_cnt(int rain8_cnt) {
        this.rain8_cnt = rain8_cnt;
    }

    public int getOther_cnt() {
        return other_cnt;
    }

    public void setOther_cnt(int other_cnt) { this.other_cnt = other_cnt; }

    public double getSun_dis() {
        return sun_dis;
    }

    public void setSun_dis(double sun_dis) {
        this.sun_dis = sun_dis;
    }

    public double getRain1_dis() {
        return rain1_dis;
    }

    public void setRain1_dis(double rain1_dis) {
        this.rain1_dis = rain1_dis;
    }

    public double getRain2_dis() {
        return rain2_dis;
    }

    public void setRain2_dis(double rain2_dis) {
        this.rain2_dis = rain2_dis;
    }

    public double getRain3_dis() {
        return rain3_dis;
    }

    public void setRain3_dis(double rain3_dis) {
        this.rain3_dis = rain3_dis;
    }

    public double getRain4_dis() {
        return rain4_dis;
    }

    public void setRain4_dis(double rain4_dis) {
        this.rain4_dis = rain4_dis;
    }

    public double getRain5_dis() {
        return rain5_dis;
    }

    public void setRain5_dis(double rain5_dis) {
        this.rain5_dis = rain5_dis;
    }

    public double getRain6_dis() {
        return rain6_dis;
    }

    public void setRain6_dis(double rain6_dis) {
        this.rain6_dis = rain6_dis;
    }

    public double getRain7_dis() {
        return rain7_dis;
    }

    public void setRain7_dis(double rain7_dis) {
        this.rain7_dis = rain7_dis;
    }

    public double getRain8_dis() {
        return rain8_dis;
    }

    public void setRain8_dis(double rain8_dis) {
        this.rain8_dis = rain8_dis;
    }

    public double getOther_dis() {
       return other_dis;
   }

   public void setOther_dis(double other_dis) {this.other_dis = other_dis;}
}
