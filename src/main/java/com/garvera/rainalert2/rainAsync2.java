/*
 * Runs one rain check in the background for the shared rainData2 state. It maps the stored
 * position to a grid cell and a pixel inside that cell, then fetches the rain image through
 * rainUtilHigh2. From the distance to the nearest rain it sets messages, a result level, a new
 * countdown and optional alerts. All input and output goes through rd and is written from the
 * worker thread. onPostExecute then raises rd's change flag on the main thread, but only when a
 * bitmap came back.
 */
package com.garvera.rainalert2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Vibrator;

import java.io.IOException;
import java.util.Calendar;

public class rainAsync2 extends AsyncTask<Integer, Integer, Bitmap> {

    private rainData2 rd=null;
    /**
     * Set true only after the whole success path finishes, so it is true whenever doInBackground
     * returns a non-null bitmap.
     */
    private boolean ok_ng=false;
    private Context mc;


    public rainAsync2(rainData2 p_rd){
        rd=p_rd;
        ok_ng=false;
    }

    Vibrator vib;
    private long[] pattern1   ={2000,100,1000,100,1000,100,1000 }; //バイブパターン

    static int itest=0;
    @Override
    protected Bitmap doInBackground(Integer... params) {
        if(rd==null) {
            rainUtilHigh2.writeLogExternal("rainAsync2() rd is null !!");
            return null;
        }

        //シミュレータ位置
        double test_x=139.76708;
        double test_y=35.681174;

        int posx=36,posy=30,p_c1=5,p_c2=15,p_c3=25;
        int p_quad=0;
        int gazou_kx1=311,gazou_ky1=263;

        if(rd!=null){
            int cur_cnt=rd.getCur_cnt();

            // The countdown drops by one each run, but a result of 0 or less is not written back.
            // Every later path except the out-of-area return assigns a fresh value anyway.
            cur_cnt-=1;
            if(cur_cnt>0){
                rainUtilHigh2.writeLogExternal("rainAsync2() cur_cnt is :" + cur_cnt);
                rd.setCur_cnt(cur_cnt);
            }

            p_c1=rd.getLevel1();
            p_c2=rd.getLevel2();
            p_c3=rd.getLevel3();
            test_x=rd.getTest_x();
            test_y=rd.getTest_y();

            //緯度から中心の位置算出
            double y2=(61-test_y)/(114.75/136);
            // 114.75/136 is 0.84375. Example with the default position (35.681174, 139.76708): y2
            // = 25.318826/0.84375 ≈ 30.0075 and x2 = 39.76708/1.09375 ≈ 36.3585, so posy is 30 and
            // posx is 36, the same as the fallback values above.
            double x2=(test_x-100)/1.09375;
            // Rounded down, so a position just outside the west or north edge gets cell -1.
            posy=(int)Math.floor(y2);
            posx=(int)Math.floor(x2);
            //エリア外判定
            if(posy<0 || posy>62 || posx<0 || posx>62) {
                // Cells run 0 to 62 on both axes. Outside that range the run ends with kengai 1
                // and a null result, so onPostExecute leaves change alone.
                rd.setKengai(1); //エリア外判定
                return null;
            } else {
                rd.setKengai(0);
            }

            //タイル内の位置算出
            gazou_kx1=(int)((y2-posy)*256);
            // The fractional parts scaled by 256 give the pixel inside the cell: kx1 comes from
            // the latitude part and ky1 from the longitude part. Example: fractions 0.0075 and
            // 0.3585 give kx1 1 and ky1 91.
            gazou_ky1=(int)((x2-posx)*256);

            // Each axis is split at 128. A coordinate in the lower half gains one 256-pixel step,
            // so quadrant 1 shifts on both axes and quadrant 4 on neither. Example: kx1 1, ky1 91
            // gives quadrant 1, then 257 and 347.
            if(gazou_kx1<rainDefHigh2.GBASE_HEIGHT/2 && gazou_ky1<rainDefHigh2.GBASE_WIDTH/2){
                //第1象限
                p_quad=1;
                gazou_kx1+=rainDefHigh2.GBASE_HEIGHT;
                gazou_ky1+=rainDefHigh2.GBASE_WIDTH;
            } else if(gazou_kx1<rainDefHigh2.GBASE_HEIGHT/2 && gazou_ky1>=rainDefHigh2.GBASE_WIDTH/2){
                //第2象限
                p_quad=2;
                gazou_kx1+=rainDefHigh2.GBASE_HEIGHT;
            } else if(gazou_kx1>=rainDefHigh2.GBASE_HEIGHT/2 && gazou_ky1<rainDefHigh2.GBASE_WIDTH/2){
                //第3象限
                p_quad=3;
                gazou_ky1+=rainDefHigh2.GBASE_WIDTH;
            } else {
                //第4象限
                p_quad=4;
            }

        }

        //雨雲画像読み込み
        Bitmap bitmap= null;
        try {
            //設定時間チェック
            int ta=1;
            // ta stays 1, allowing alerts, unless set5 is 1 and the current hour lies in
            // [start_hour, end_hour). Muted runs still produce messages and results.
            if(rd.getSet5()==1){
                int sh=rd.getStart_hour();
                int eh=rd.getEnd_hour();

                Calendar c1 = Calendar.getInstance();

                int now_h=c1.get(Calendar.HOUR_OF_DAY);

                //日またぎ処理
                if(sh > eh ){
                    // A window that crosses midnight moves the end hour and the early hours up by
                    // 24. Example: start 22, end 6 gives end 30; at hour 2 now becomes 26, inside,
                    // so ta is 0; at hour 12 it becomes 36, outside. Equal hours give an empty
                    // window.
                    eh += 24;
                    if(sh > now_h){
                        now_h += 24;
                    }
                }
                if(now_h>=sh && now_h<eh){
                    ta=0;
                }
            }

            //時刻
            String datetime_txt =rainUtilHigh2.rainDatetimeGeneral();

            bitmap=rainUtilHigh2.rainGazouGeneral(posx,posy,p_quad);

            if(bitmap==null) {
                // A failed fetch alerts with vibration pattern 0 and LED code 99 under the same
                // set1 and quiet-hour rules, and plays no sound.
                if(rd.getSet1()==1 && ta==1) {
                    if(rd.getSet2()==1)
                        rainUtilHigh2.vibExec(rd.getCon(),0);
                    if(rd.getSet4()==1)
                        rainUtilHigh2.ledFlush(rd.getCon(),99,rd.getLang(),0,p_c3);
                }
                if(rd.getLang()==rainDefHigh2.LANG_JAPANESE) {
                    rd.setMes2("情報を取得できませんでした。");
                    rd.setMes3("ネット接続、時間をご確認下さい。");
                    rd.setMes1("情報を取得できませんでした。ネット接続、時間をご確認下さい。");
                } else{
                    rd.setMes2e("Information can't be acquired.");
                    rd.setMes3e("Please confirm the net and time.");
                    rd.setMes1("Information can't be acquired. Please confirm the net and time.");

                }
                rd.setCur_cnt(1); //少しずつカウントダウンする
                // Returning here keeps rd's bitmap, date text and rinfo_h from the last successful
                // run.
                return null;
            }

            rd.setMes2("");
            rd.setMes2e("");
            rd.setMes3("");
            rd.setMes3e("");

            rd.setDt(datetime_txt);
            rd.setRead(bitmap);

            //----------------------------------------------------------------------------
            rainInfoHigh2 ri_h = new rainInfoHigh2(test_y,test_x,gazou_kx1,gazou_ky1,bitmap,rd.getLevel1(),rd.getLevel2(),rd.getLevel3());
            // The K30, K20 and K10 results read below all come from this object.
            rd.setRinfo_h(ri_h);

            //雨雲情報からCNT取得
            //まず30K圏内確認
            if(ri_h.getK30().getRain_p()==0){
                //30K圏内に雨域なし、なので未降り判定
                rd.setCur_cnt(6);
            } else if(ri_h.getK30().getRain_p()>0 && ri_h.getK20().getRain_p()==0){
                //止まった判定
                rd.setCur_cnt(4);
            } else if(ri_h.getK20().getRain_p()>0 && ri_h.getK10().getRain_p()==0){
                //止まった判定
                rd.setCur_cnt(3);
            } else if(ri_h.getK10().getRain_p()>0){
                if(ri_h.getK10().getMost_rain()>=rainDefHigh2.L_H_RAIN7) {
                    rd.setCur_cnt(1);
                } else {
                    //降りだしてすぐに止むかも判定
                    rd.setCur_cnt(2);
                }
            } else {
                // Reached only when a checked rain_p is negative. The ladder gives 6 for no rain
                // in K30, 4 for rain in K30 but not K20, 3 for rain in K20 but not K10, and 2 or 1
                // for rain in K10.
                rd.setCur_cnt(3);
            }

            //----------------------------------------------------------------------------

            //雨までの距離
            double kmdis = ri_h.getK30().getNear_dis() * rainDefHigh2.D_KM_PX;
            // kmdis is 0 only when near_dis is 0, which the branches below treat as rain at the
            // position.
            String kmdis_txt = String.format( "%3.1f", kmdis );

            //メッセージ
            String mes = "";
            String mes_rain = "";
            if(rd.getLang()==rainDefHigh2.LANG_JAPANESE) {
                //日本語
                if(rd.getKengai()==1){
                    mes = "圏外です。";
                } else if(kmdis >=p_c3){
                    mes = "周辺に雨域はありません。";
                } else if(kmdis==0){
                    mes = "雨が降っています。";
                } else {
                    mes = "最も近い雨域まで " + kmdis_txt + " Kmです。";
                }

                mes_rain="雨域 10K圏:" + String.format( "%3.1f", ri_h.getK10().getRain_p()) + "% 20K圏:" +String.format( "%3.1f", ri_h.getK20().getRain_p())  + "%";
            } else {
                //英語
                if(rd.getKengai()==1){
                    mes = "Not service area.";
                } else if(kmdis >=p_c3){
                    mes = "There are no rain areas.";
                } else if(kmdis==0){
                    mes = "It's raining.";
                } else {
                    mes = "Most near rain area is " + kmdis_txt + " Km.";
                }

                mes_rain="Rain 10Km:" + String.format( "%3.1f",ri_h.getK10().getRain_p()) + "% 20Km:" +String.format( "%3.1f", ri_h.getK20().getRain_p())  + "%";
            }
            // On success mes2 takes the rain-share line in both languages, while the failure path
            // used mes2e for English.
            rd.setMes1(mes + " " + datetime_txt);
            rd.setMes2(mes_rain);
            SPUtil2.getInstance(rd.getCon()).setMes1(mes + " " + datetime_txt);

            //出力ログ
            mes = datetime_txt + " " + mes + " 緯度:" +String.valueOf(test_y) + " 経度:" + String.valueOf(test_x) + " " + rd.getAreaname();

            //おせっかい処理
            if(kmdis==0){
                // Example with levels 5/15/25: 0 km gives result 0 with LED code 4 only; up to 5
                // km gives 1, up to 15 gives 2, up to 25 gives 3, and beyond gives 4. Alerts need
                // set1 and ta both 1, and set2, set3 and set4 gate vibration, sound and LED.
                if(rd.getSet1()==1 && ta==1 && rd.getSet4()==1)
                    rainUtilHigh2.ledFlush(rd.getCon(),4,rd.getLang(),0,p_c3);
                rd.setLast_result(0);
            } else if(kmdis <= p_c1 ){
                //1レベル
                if(rd.getSet1()==1 && ta==1) {
                    // Closer bands pass higher vibration and sound codes: 3 here, then 2 and 1 in
                    // the next bands.
                    if(rd.getSet2()==1)
                        rainUtilHigh2.vibExec(rd.getCon(),3);
                    if(rd.getSet3()==1)
                        rainUtilHigh2.soundPlay(rd.getCon(),3);
                    if(rd.getSet4()==1)
                        rainUtilHigh2.ledFlush(rd.getCon(),3,rd.getLang(),kmdis,p_c3);
                }
                rd.setLast_result(1);
            } else if(kmdis <= p_c2){
                //2レベル
                if(rd.getSet1()==1 && ta==1) {
                    //通知処理
                    if(rd.getSet2()==1)
                        rainUtilHigh2.vibExec(rd.getCon(),2);
                    if(rd.getSet3()==1)
                        rainUtilHigh2.soundPlay(rd.getCon(),2);
                    if(rd.getSet4()==1) {
                        // A fixed 10 km split also picks the LED code. Example with defaults: 12.6
                        // km gives code 2 and result 2.
                        if(kmdis<=10){
                            rainUtilHigh2.ledFlush(rd.getCon(),12,rd.getLang(),kmdis,p_c3);
                        } else {
                            rainUtilHigh2.ledFlush(rd.getCon(),2,rd.getLang(),kmdis,p_c3);
                        }
                    }
                }
                rd.setLast_result(2);
            } else if(kmdis <= p_c3){
                //3レベル
                if(rd.getSet1()==1 && ta==1) {
                    if(rd.getSet2()==1)
                        rainUtilHigh2.vibExec(rd.getCon(),1);
                    if(rd.getSet3()==1)
                        rainUtilHigh2.soundPlay(rd.getCon(),1);
                    if(rd.getSet4()==1){
                        // Same with a fixed 20 km split: 22 km with defaults gives LED code 1.
                        if(kmdis<=20){
                            rainUtilHigh2.ledFlush(rd.getCon(),11,rd.getLang(),kmdis,p_c3);
                        } else {
                            rainUtilHigh2.ledFlush(rd.getCon(),1,rd.getLang(),kmdis,p_c3);
                        }
                    }
                }
                rd.setLast_result(3);
            } else {
                //4レベル
                if(rd.getSet1()==1 && ta==1 && rd.getSet4()==1)
                    rainUtilHigh2.ledFlush(rd.getCon(),9,rd.getLang(),kmdis,p_c3);
                rd.setLast_result(4);
            }

            ok_ng=true;
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException ends the run with a null result, but values already written to rd in
            // this run stay.
            bitmap=null;
        }

        return bitmap;
    }

    // onPostExecuteメソッドはdoInBackgroundの処理が終わった後に呼び出される
    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result covers failure, out-of-area and missing rd alike.
        if (result == null)
            return;
        rd.setChange(ok_ng);

    }

}
