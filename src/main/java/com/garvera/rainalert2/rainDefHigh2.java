/*
 * Constants shared across the package, among them tile sizes, a km-per-pixel factor, language
 * codes and rain level numbers used by rainAsync2.
 */
package com.garvera.rainalert2;

public class rainDefHigh2 {
    //静的情報
    static final String RAIN_ACTION="RainAction2"; //アクション.最下位ミドルネームと同一のこと
    static final int C_H_SUN1=0x00000000;
    static final int C_H_SUN2=0x00ffffff;
    static final int C_H_RAIN1=0xfff2f2ff;
    static final int C_H_RAIN2=0xffa0d2ff;
    static final int C_H_RAIN3=0xff218cff;
    static final int C_H_RAIN4=0xff0041ff;
    static final int C_H_RAIN5=0xfffaf500;
    static final int C_H_RAIN6=0xffff9900;
    static final int C_H_RAIN7=0xffff2800;
    static final int C_H_RAIN8=0xffb40068;
    static final int L_H_SUN=0;
    static final int L_H_RAIN1=1;
    static final int L_H_RAIN2=2;
    static final int L_H_RAIN3=3;
    static final int L_H_RAIN4=4;
    static final int L_H_RAIN5=5;
    static final int L_H_RAIN6=6;
    /**
     * rainAsync2 compares K10's most_rain with this level to choose the shortest countdown, 1.
     */
    static final int L_H_RAIN7=7;
    static final int L_H_RAIN8=8;
    static final int L_H_OTHER=11;

    static final int I_WIDTH=256;
    static final int I_HEIGHT=256;

    /**
     * rainAsync2 splits each tile at half of this, 128, and shifts lower-half coordinates by one
     * full step.
     */
    static final int GBASE_WIDTH=256; //一個の画像サイズ
    static final int GBASE_HEIGHT=256;
    static final int CBASE_WIDTH=1024;
    static final int CBASE_HEIGHT=1024;
    static final int CENTER_X=512;
    static final int CENTER_Y=512;
    /**
     * Multiplies K30's near_dis into the km distance used for messages and alert bands.
     */
    static final double D_KM_PX=0.3704;
    static final double D_RAIN_DIS=99999;
    /**
     * rainAsync2 shows Japanese text only when lang equals this value.
     */
    static final int LANG_JAPANESE=1;
    static final int LANG_ENGLISH=0;

    static final int H_RANGE_K30=81;
    static final int H_RANGE_K20=54;
    static final int H_RANGE_K10=27;

    static final String MP_BASE_URL="http://www.jma.go.jp/jp/commonmesh/map_tile/";
    static final String MP_DIR_MASK="MAP_MASK/none/none/zoom7/";
    static final String MP_DIR_COLOR="MAP_COLOR/none/anal/zoom7/";
    static final String MP_DIR_MUNI="MUNICIPALITY/none/none/zoom7/";

}
