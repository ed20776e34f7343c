/*
 * Summarises rain around a centre pixel of a rain-map bitmap by scanning square windows of pixels
 * and classifying each pixel by its exact colour. The constructor builds one window per radius
 * through rainRangeInit. Each window and four quadrants around its centre go through rainSet,
 * which passes every pixel to rainCalc for the strongest level and nearest distances and to
 * rainCount for per-colour tallies, then turns the tallies into percentages. Whole-window results
 * land in k10, k20 and k30 and quadrant results in the k*_nw/ne/sw/se fields; read_bi must be set
 * before any scan.
 */
package com.garvera.rainalert2;

import android.graphics.Bitmap;

public class rainInfoHigh2 {
    private double lon_pos;             //  longitude
    private double lat_pos;             //  latitude
    /**
     * Centre pixel in read_bi that windows and distances are measured from; x is the column and y
     * the row, as given to getPixel.
     */
    private int pos_my_x, pos_my_y;     //  picture

    /**
     * Whole-window results, computed once in the constructor; later setter calls on position or
     * bitmap do not recompute them.
     */
    private rainInfoHighBean2 k10, k20, k30;
    /**
     * Quadrant results. The set a rainRangeInit call fills is chosen by comparing its range with
     * H_RANGE_K10 and H_RANGE_K20, and any other range goes to the k30 set.
     */
    private rainInfoHighBean2 k10_nw, k10_ne, k10_sw, k10_se;
    private rainInfoHighBean2 k20_nw, k20_ne, k20_sw, k20_se;
    private rainInfoHighBean2 k30_nw, k30_ne, k30_sw, k30_se;

    Bitmap read_bi;

    /**
     * The parameters take the y pixel before x, unlike the field order. read_bi is stored before
     * the scans because rainSet reads its pixels. Each radius is int arithmetic, multiplied before
     * dividing by 10, so it truncates once; with k1 equal to 10 the radius is exactly H_RANGE_K10.
     */
    public rainInfoHigh2(double lon_pos, double lat_pos, int pos_my_y, int pos_my_x, Bitmap read_bi, int k1, int k2, int k3) {
        this.lon_pos = lon_pos;
        this.lat_pos = lat_pos;
        this.pos_my_x = pos_my_x;
        this.pos_my_y = pos_my_y;
        this.read_bi = read_bi;
        // range in pixels: 2.7 pixels per km
        k10 = rainRangeInit(this.pos_my_x, this.pos_my_y, k1 * rainDefHigh2.H_RANGE_K10 / 10);
        // k2 and k3 scale the same H_RANGE_K10 base, so which quadrant set a call fills depends on
        // the radius it yields; if two radii are equal, the later call overwrites the earlier
        // quadrant set.
        k20 = rainRangeInit(this.pos_my_x, this.pos_my_y, k2 * rainDefHigh2.H_RANGE_K10 / 10);
        k30 = rainRangeInit(this.pos_my_x, this.pos_my_y, k3 * rainDefHigh2.H_RANGE_K10 / 10);
    }

    /**
     * Returns the result for a square of side 2*range+1 centred on (x, y) and stores four quadrant
     * results as a side effect. For x = 50, y = 50 and range = 3, columns and rows 47 to 53 are
     * scanned, 49 pixels.
     */
    public rainInfoHighBean2 rainRangeInit(int x, int y, int range) {
        int x1 = x - range;
        int y1 = y - range;
        // The upper bounds are exclusive, hence the +1.
        int x2 = x + range + 1;
        int y2 = y + range + 1;
        rainInfoHighBean2 rih = new rainInfoHighBean2();
        // All four edges are clamped to the bitmap. Near them the area shrinks, and the
        // percentages are taken over the smaller area.
        if (x1 < 0) {
            x1 = 0;
        }
        if (y1 < 0) {
            y1 = 0;
        }
        if (x2 > read_bi.getWidth()) {
            x2 = read_bi.getWidth();
        }
        if (y2 > read_bi.getHeight()) {
            y2 = read_bi.getHeight();
        }
        rih = rainSet(rih, x1, x2, y1, y2, x, y,range );

        // The quadrants form a pinwheel covering every window pixel except the centre exactly
        // once: nw is rows above up to the centre column, ne is columns right down to the centre
        // row, se is rows below from the centre column, and sw is columns left from the centre
        // row. With the centre inside the bitmap, their counts sum to the window's minus one.
        rainInfoHighBean2 rih_nw = new rainInfoHighBean2();
        rih_nw = rainSet(rih_nw, x1, x + 1, y1, y, x, y,range );

        rainInfoHighBean2 rih_ne = new rainInfoHighBean2();
        rih_ne = rainSet(rih_ne, x + 1, x2, y1, y + 1, x, y,range );

        rainInfoHighBean2 rih_sw = new rainInfoHighBean2();
        rih_sw = rainSet(rih_sw, x1, x, y, y2, x, y,range );

        rainInfoHighBean2 rih_se = new rainInfoHighBean2();
        rih_se = rainSet(rih_se, x, x2, y + 1, y2, x, y,range );

        if (range == rainDefHigh2.H_RANGE_K10) {
            k10_nw = rih_nw;
            k10_ne = rih_ne;
            k10_sw = rih_sw;
            k10_se = rih_se;
        } else if (range == rainDefHigh2.H_RANGE_K20) {
            k20_nw = rih_nw;
            k20_ne = rih_ne;
            k20_sw = rih_sw;
            k20_se = rih_se;
        } else {
            k30_nw = rih_nw;
            k30_ne = rih_ne;
            k30_sw = rih_sw;
            k30_se = rih_se;
        }
        return rih;
    }

    /**
     * Scans the half-open rectangle x1..x2-1 by y1..y2-1 and adds to rih without resetting it, so
     * each independent result needs a fresh bean. Every pixel bumps exactly one counter, so a
     * non-empty rectangle's three percentages add up to 100 apart from rounding.
     */
    public rainInfoHighBean2 rainSet(rainInfoHighBean2 rih, int x1, int x2, int y1, int y2, int sx, int sy,int k) {
        int i, j;
        double gain = 1;
        int rain;
        for (i = x1; i < x2; i++) {
            for (j = y1; j < y2; j++) {
                rain = read_bi.getPixel(i, j);
                rih = rainCalc(rih, sx, sy, i, j, rain);
                rih = rainCount(rih, rain);
            }
        }
        int sz = rih.getRain1_cnt() + rih.getRain2_cnt() + rih.getRain3_cnt() + rih.getRain4_cnt()
                + rih.getRain5_cnt() + rih.getRain6_cnt() + rih.getRain7_cnt() + rih.getRain8_cnt();

        int oz = rih.getOther_cnt();

        // gain is a double, which makes these divisions floating-point although the counts are
        // int. For 7 rain pixels in a 7 by 7 window, rain_p is 7/49*100, about 14.3. An empty
        // rectangle divides 0 by 0.0 and gives NaN.
        rih.setSun_p((rih.getSun_cnt() / (gain * (x2 - x1) * (y2 - y1))) * 100);
        rih.setRain_p((sz / (gain * (x2 - x1) * (y2 - y1))) * 100);
        rih.setOther_p((oz / (gain * (x2 - x1) * (y2 - y1))) * 100);
        return rih;
    }

    /**
     * Distances are Euclidean, in pixels, from (sx, sy): pixel (53, 54) seen from (50, 50) is
     * sqrt(9 + 16) = 5.
     */
    public rainInfoHighBean2 rainCalc(rainInfoHighBean2 rih, int sx, int sy, int x, int y, int rain) {
        int lv;
        double dis;
        boolean lv_inc = false;

        lv = rainLevel(rain);

        // most_rain is raised before the distance checks so a pixel setting a new maximum passes
        // the equality test below; lv_inc then lets its distance replace the one kept for the
        // weaker level, even when it is farther.
        if (rih.getMost_rain() < lv){
            rih.setMost_rain(lv);
            lv_inc=true;
        }
            if (lv > 0) {
                dis = Math.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y));
                if (dis < rih.getNear_dis()) {
                    rih.setNear_dis(dis);
                }
                //  最大降水量の中で一番近い距離
                if (lv == rih.getMost_rain()){
                    if(lv_inc==true || dis <  rih.getMost_rain_near_dis() ) {
                        rih.setMost_rain_near_dis(dis);
                    }
                }

            }
        return rih;
    }

    /**
     * Matches the packed ARGB int from getPixel exactly, so any colour not listed, including one
     * differing only in alpha, counts as other; the two sun colours share one counter.
     */
    public rainInfoHighBean2 rainCount(rainInfoHighBean2 rih, int rain) {
        int cnt;

        switch (rain) {
            case rainDefHigh2.C_H_RAIN1:
                cnt = rih.getRain1_cnt();
                rih.setRain1_cnt(cnt + 1);
                break;
            case rainDefHigh2.C_H_RAIN2:
                cnt = rih.getRain2_cnt();
                rih.setRain2_cnt(cnt + 1);
                break;
            case rainDefHigh2.C_H_RAIN3:
                cnt = rih.getRain3_cnt();
                rih.setRain3_cnt(cnt + 1);
                break;
            case rainDefHigh2.C_H_RAIN4:
                cnt = rih.getRain4_cnt();
                rih.setRain4_cnt(cnt + 1);
                break;
            case rainDefHigh2.C_H_RAIN5:
                cnt = rih.getRain5_cnt();
                rih.setRain5_cnt(cnt + 1);
                break;
            case rainDefHigh2.C_H_RAIN6:
                cnt = rih.getRain6_cnt();
                rih.setRain6_cnt(cnt + 1);
                break;
            case rainDefHigh2.C_H_RAIN7:
                cnt = rih.getRain7_cnt();
                rih.setRain7_cnt(cnt + 1);
                break;
            case rainDefHigh2.C_H_RAIN8:
                cnt = rih.getRain8_cnt();
                rih.setRain8_cnt(cnt + 1);
                break;
            case rainDefHigh2.C_H_SUN1:
            case rainDefHigh2.C_H_SUN2:
                cnt = rih.getSun_cnt();
                rih.setSun_cnt(cnt + 1);
                break;
            default:
                cnt = rih.getOther_cnt();
                rih.setOther_cnt(cnt + 1);
                break;
        }
        return rih;
    }


    public double getLon_pos() {
        return lon_pos;
    }

    public void setLon_pos(double lon_pos) {
        this.lon_pos = lon_pos;
    }

    public double getLat_pos() {
        return lat_pos;
    }

    public void setLat_pos(double lat_pos) {
        this.lat_pos = lat_pos;
    }

    public Bitmap getRead_bi() {
        return read_bi;
    }

    /**
     * Only later rainRangeInit calls see the new bitmap; stored results stay as computed.
     */
    public void setRead_bi(Bitmap read_bi) {
        this.read_bi = read_bi;
    }

    public int getPos_my_x() {
        return pos_my_x;
    }

    public void setPos_my_x(int pos_my_x) {
        this.pos_my_x = pos_my_x;
    }

    public int getPos_my_y() {
        return pos_my_y;
    }

    public void setPos_my_y(int pos_my_y) {
        this.pos_my_y = pos_my_y;
    }


    public rainInfoHighBean2 getK10() {
        return k10;
    }

    public void setK10(rainInfoHighBean2 k10) {
        this.k10 = k10;
    }

    public rainInfoHighBean2 getK20() {
        return k20;
    }

    public void setK20(rainInfoHighBean2 k20) {
        this.k20 = k20;
    }

    public rainInfoHighBean2 getK30() {
        return k30;
    }

    public void setK30(rainInfoHighBean2 k30) {
        this.k30 = k30;
    }


    public rainInfoHighBean2 getK10_nw() {
        return k10_nw;
    }

    public void setK10_nw(rainInfoHighBean2 k10_nw) {
        this.k10_nw = k10_nw;
    }

    public rainInfoHighBean2 getK10_ne() {
        return k10_ne;
    }

    public void setK10_ne(rainInfoHighBean2 k10_ne) {
        this.k10_ne = k10_ne;
    }

    public rainInfoHighBean2 getK10_sw() {
        return k10_sw;
    }

    public void setK10_sw(rainInfoHighBean2 k10_sw) {
        this.k10_sw = k10_sw;
    }

    public rainInfoHighBean2 getK10_se() {
        return k10_se;
    }

    public void setK10_se(rainInfoHighBean2 k10_se) {
        this.k10_se = k10_se;
    }

    public rainInfoHighBean2 getK20_nw() {
        return k20_nw;
    }

    public void setK20_nw(rainInfoHighBean2 k20_nw) {
        this.k20_nw = k20_nw;
    }

    public rainInfoHighBean2 getK20_ne() {
        return k20_ne;
    }

    public void setK20_ne(rainInfoHighBean2 k20_ne) {
        this.k20_ne = k20_ne;
    }

    public rainInfoHighBean2 getK20_sw() {
        return k20_sw;
    }

    public void setK20_sw(rainInfoHighBean2 k20_sw) {
        this.k20_sw = k20_sw;
    }

    public rainInfoHighBean2 getK20_se() {
        return k20_se;
    }

    public void setK20_se(rainInfoHighBean2 k20_se) {
        this.k20_se = k20_se;
    }

    public rainInfoHighBean2 getK30_nw() {
        return k30_nw;
    }

    public void setK30_nw(rainInfoHighBean2 k30_nw) {
        this.k30_nw = k30_nw;
    }

    public rainInfoHighBean2 getK30_ne() {
        return k30_ne;
    }

    public void setK30_ne(rainInfoHighBean2 k30_ne) {
        this.k30_ne = k30_ne;
    }

    public rainInfoHighBean2 getK30_sw() {
        return k30_sw;
    }

    public void setK30_sw(rainInfoHighBean2 k30_sw) {
        this.k30_sw = k30_sw;
    }

    public rainInfoHighBean2 getK30_se() {
        return k30_se;
    }

    public void setK30_se(rainInfoHighBean2 k30_se) {
        this.k30_se = k30_se;
    }

    /**
     * Sun colours and every unmatched colour give 0, which rainCalc treats as no rain.
     */
    public int rainLevel(int color) {
        int lv = 0;
        switch (color) {
            case rainDefHigh2.C_H_RAIN1:
                lv = rainDefHigh2.L_H_RAIN1;
                break;
            case rainDefHigh2.C_H_RAIN2:
                lv = rainDefHigh2.L_H_RAIN2;
                break;
            case rainDefHigh2.C_H_RAIN3:
                lv = rainDefHigh2.L_H_RAIN3;
                break;
            case rainDefHigh2.C_H_RAIN4:
                lv = rainDefHigh2.L_H_RAIN4;
                break;
            case rainDefHigh2.C_H_RAIN5:
                lv = rainDefHigh2.L_H_RAIN5;
                break;
            case rainDefHigh2.C_H_RAIN6:
                lv = rainDefHigh2.L_H_RAIN6;
                break;
            case rainDefHigh2.C_H_RAIN7:
                lv = rainDefHigh2.L_H_RAIN7;
                break;
            case rainDefHigh2.C_H_RAIN8:
                lv = rainDefHigh2.L_H_RAIN8;
                break;
            default:
                break;
        }

        return lv;
    }

}
