/*
 * Static helpers that download rain-radar PNG tiles over HTTP, stitch and blend them into larger
 * bitmaps, and signal results to the user by vibration, sound and a status-bar notification. Each
 * tile loader opens an HttpURLConnection, decodes the body with BitmapFactory and disconnects. The
 * General methods round the clock back to a 5-minute slot formatted in GMT and lay the tiles out
 * on a Canvas. Base-map tiles are built by downscaling 2x2 blocks of finer tiles and overlaying
 * the mask layer on the color layer, before rain is blended on top. Text output appends lines to
 * day-named files under external storage, gated by useOutStrage. Network, sleep and sound calls
 * block the calling thread, so they belong off the main thread.
 */
package com.garvera.rainalert2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/*
 *広域雨画像取得・通知・ファイル出力のユーティリティクラス
 *
 */
public class rainUtilHigh2 {

  /**
   * The fragments are joined after the external storage root, giving for example
   * <root>/rainalert2/location/ra2_yyyyMMdd.txt for data lines and
   * <root>/rainalert2/log/log2_yyyyMMdd.txt for log lines.
   */
  private static String dirPath="/rainalert2";// 出力ディレクトリ名
  private static String dirLocPath="/location";// 出力ディレクトリ名
  private static String dirLogPath="/log";// ログ出力ディレクトリ名
  private static String dirBitmapPath="/bm"; //Map画像出力ディレクトリ名
  private static String filePath="/ra2_";// 出力ファイル名
  private static String logPath="/log2_"; //ログ出力ファイル名
  /**
   * While false, writeExternal and writeLogExternal return 0 at once and create no directories or
   * files.
   */
  private static boolean useOutStrage =false; // ログファイルの書き込み制御

  //広域雨画像取得処理（5x5タイル版）
  public static Bitmap rainGazouGeneral25(int zoomX, int zoomY, int offsetMin, int mapKind) throws IOException {
    SimpleDateFormat sdf; //日付時刻書式を設定
    String targetTime; //対象時刻
    String baseTime; //基準時刻

    // 6分前＋offsetMinの時刻を5分刻みに合わせる
    Calendar cal = Calendar.getInstance();
    // Target slot: shift by offsetMin minus 6 minutes, then drop minute % 5, since minu-(minu/5)*5
    // is minu modulo 5. For example, local 12:37 with offsetMin 0 gives 12:31 and then 12:30,
    // while offsetMin 30 gives 13:01 and then 13:00.
    cal.add(Calendar.MINUTE, offsetMin - 6);
    int minu = cal.get(Calendar.MINUTE);
    cal.add(Calendar.MINUTE, -(minu-(minu/5)*5));
    sdf = new SimpleDateFormat("yyyyMMddHHmm");
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));// タイムゾーンの指定
    targetTime = sdf.format(cal.getTime()).toUpperCase();

    // A forecast (offsetMin > 0) also needs the observation slot it was issued from, computed with
    // the same rounding at offset 0; in the 12:37 example baseTime is 12:30 while targetTime is
    // 13:00. Zero or negative offsets use one time for both URL parts.
    if (offsetMin > 0) {
      // 予測の場合は基準時刻を現在側で取得
      Calendar baseCal = Calendar.getInstance();
      baseCal.add(Calendar.MINUTE, -6);
      int baseMinu = baseCal.get(Calendar.MINUTE);
      baseCal.add(Calendar.MINUTE, -(baseMinu-(baseMinu/5)*5));
      SimpleDateFormat baseSdf = new SimpleDateFormat("yyyyMMddHHmm");
      baseSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      baseTime = baseSdf.format(baseCal.getTime()).toUpperCase();
    } else {
      baseTime = targetTime;
    }

    Bitmap allBitmap = null; //貼り付け先ビットマップ
    try {
      // The 1280x1280 canvas holds 25 tiles of 256 px centred on (zoomX, zoomY), so cntX 0..4 maps
      // to tile columns zoomX-2..zoomX+2, and the same holds for rows.
      allBitmap = Bitmap.createBitmap(256 * 5, 256 * 5, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(allBitmap);
      canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      // 中心タイルの周囲5x5枚を貼り付け
      for (int cntY = 0; cntY < 5; cntY++) {
        for (int cntX = 0; cntX < 5; cntX++) {
          // With mapKind 2, each rain tile is drawn over a composed base-map tile with the same
          // coordinates; any other value draws rain only and makes no map requests.
          Bitmap mapBmp = mapKind == 2 ? mapGazouGet2(zoomX - 2 + cntX, zoomY - 2 + cntY, mapKind) : null;
          Bitmap tileBmp = rainGazouGet2(zoomX - 2 + cntX, zoomY - 2 + cntY, baseTime, targetTime);
          if (mapKind == 2) {
            // 地図に雨画像を合成
            tileBmp = blendBitmap(mapBmp, tileBmp);
          }
          canvas.drawBitmap(tileBmp, 256 * cntX, 256 * cntY, null);
        }
      }
    } catch(IOException ex) {
      // An IOException from any tile ends both loops, and the bitmap is still returned with the
      // tiles drawn so far and the rest left transparent; nothing in the return value marks it as
      // partial.
      System.out.println("IOException:"+ex);
    }
    return allBitmap;
  }

  //広域雨画像取得（基準時刻・対象時刻指定）
  public static Bitmap rainGazouGet2(int zoomX, int zoomY, String baseTime, String targetTime) throws IOException{

    String srcUrlStr; //データ取得先URL
    URL url; //タイル画像のURL
    Bitmap gazouBitmap; //取得した画像のビットマップ

    // The URL embeds the base slot, the target slot and the tile column and row. For two-digit
    // coordinates such as 36 and 30, both %02d and %2d give the plain digits, producing
    // .../zoom6/36_30.png.
    srcUrlStr="http://www.jma.go.jp/jp/highresorad/highresorad_tile/HRKSNC/"+baseTime+"/"+targetTime+"/zoom6/"+String.format("%02d",zoomX)+"_"+String.format("%2d",zoomY)+".png";
    url = new URL(srcUrlStr); 
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    con.setRequestMethod("GET");
    //Refererを設定
    con.setRequestProperty("Referer",url.toString()); 
    // The body is fully decoded before disconnect runs in finally, so the connection is released
    // even if reading throws. decodeStream returns null rather than throwing when the bytes are
    // not an image, and that null is passed back as is.
    try {
      InputStream in=con.getInputStream();
      gazouBitmap=BitmapFactory.decodeStream(in);
      in.close();
    } finally {
      con.disconnect();
    }

    return gazouBitmap;
  }

  /**
   * Builds one 256x256 base-map tile for (x, y): the colored layer and the mask layer are each
   * assembled from four finer tiles, then the mask is drawn centred over the color layer.
   */
  public static Bitmap mapGazouGet2(int x, int y, int zoom) throws IOException{ 

    Bitmap colorBmp = mapGazouGet2ColorBase (x, y);
	// マスクベースを取得
    Bitmap maskBmp = mapGazouGet2MaskBase (x, y);

    Bitmap allBmp;
    // カラーベースにマスクのみ合成
    allBmp = blendBitmap(colorBmp, maskBmp);
	
    return allBmp;
  }
  
  /**
   * Assembles one tile from the 2x2 block of color tiles at doubled coordinates. Input (36, 30)
   * fetches columns 72..73 and rows 60..61, pastes them into a 512x512 bitmap and halves its size.
   */
  private static Bitmap mapGazouGet2ColorBase(int zoomX,int zoomY) throws IOException{ //地図画像を生成
    int ulX, ulY; //左上座標
    
    int tileX, tileY;
    Bitmap tileBmp;
    Bitmap blockBitmap, mapBitmap; //貼り付け先ビットマップ
    Canvas canvas; //貼り付け先画像のキャンバス

    // 使用する画像の数
    tileX = 2;
    tileY = 2;
    ulX = zoomX * 2;
    ulY = zoomY * 2;

	// タイルレイヤーに地図情報を描画
    blockBitmap = Bitmap.createBitmap(256 * tileX, 256 * tileY, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(blockBitmap);
    for (int cntX = 0; cntX < tileX; cntX++) {
      for (int cntY = 0; cntY < tileY; cntY++) {
		// カラーベースのタイルを取得
        tileBmp = mapGetColorBase (cntX + ulX, cntY + ulY);
		
        canvas.drawBitmap(tileBmp, 256 * cntX, 256 * cntY, null);
      }
    }

    // Filtered downscaling merges the four tiles into the footprint of a single 256 px rain tile,
    // so blendBitmap can overlay them pixel for pixel.
    mapBitmap = Bitmap.createScaledBitmap(blockBitmap, 256, 256, true);
    return mapBitmap;
  }

  /**
   * Fetches a single color-layer tile from MP_BASE_URL plus MP_DIR_COLOR plus "col_row.png", with
   * the same request and cleanup steps as rainGazouGet2.
   */
  private static Bitmap mapGetColorBase(int tileX, int tileY) throws IOException{
    URL url; //タイル画像のURL
    Bitmap gazouBitmap; //取得した画像のビットマップ
    String srcUrlStr; //データ取得先URL
    
    srcUrlStr = rainDefHigh2.MP_BASE_URL + rainDefHigh2.MP_DIR_COLOR
      + String.format("%02d",tileX) + "_" + String.format("%2d",tileY) + ".png";
      
    url = new URL(srcUrlStr); 
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    con.setRequestMethod("GET");
    //Refererを設定
    con.setRequestProperty("Referer",url.toString()); 
    try {
      InputStream in=con.getInputStream();
      gazouBitmap=BitmapFactory.decodeStream(in);
      in.close();
    } finally {
      con.disconnect();
    }

    return gazouBitmap;
  }

  /**
   * Same 2x2 assembly as the color layer but from the mask directory. The canvas is cleared first,
   * so areas without mask pixels stay transparent and let the color layer show through after
   * blending.
   */
  private static Bitmap mapGazouGet2MaskBase(int zoomX,int zoomY) throws IOException{ //マスク画像を生成
    int ulX, ulY; //左上座標
    
    int tileX, tileY;
    Bitmap tileBmp;
    Bitmap blockBitmap, mapBitmap; //貼り付け先ビットマップ
    Canvas canvas; //貼り付け先画像のキャンバス

    //使用する画像の数
    tileX = 2;
    tileY = 2;
    ulX = zoomX * 2;
    ulY = zoomY * 2;

    //タイルレイヤーに地図情報を描画
    blockBitmap = Bitmap.createBitmap(256 * tileX, 256 * tileY, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(blockBitmap);
    // 中身を透過できるようアルファを設定
    canvas.drawColor(0, PorterDuff.Mode.CLEAR);  
    for (int cntX = 0; cntX < tileX; cntX++) {
      for (int cntY = 0; cntY < tileY; cntY++) {
        tileBmp = mapGetMaskBase(cntX + ulX, cntY + ulY);
        canvas.drawBitmap(tileBmp, 256 * cntX, 256 * cntY, null);
      }
    }

    mapBitmap = Bitmap.createScaledBitmap(blockBitmap, 256, 256, true);
    return mapBitmap;

  }

  /**
   * Fetches one mask-layer tile from MP_DIR_MASK, using the same URL shape as mapGetColorBase.
   */
  private static Bitmap mapGetMaskBase(int tileX, int tileY) throws IOException{
    URL url; //タイル画像のURL
    Bitmap gazouBitmap; //取得した画像のビットマップ
    String srcUrlStr; //データ取得先URL
    
    srcUrlStr = rainDefHigh2.MP_BASE_URL + rainDefHigh2.MP_DIR_MASK
      + String.format("%02d",tileX) + "_" + String.format("%2d",tileY) + ".png";
      
    url = new URL(srcUrlStr); 
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    con.setRequestMethod("GET");
    //Refererを設定
    con.setRequestProperty("Referer",url.toString()); 
    try {
      InputStream in=con.getInputStream();
      gazouBitmap=BitmapFactory.decodeStream(in);
      in.close();
    } finally {
      con.disconnect();
    }

    return gazouBitmap;
  }

  /**
   * Same 2x2 assembly from the MP_DIR_MUNI tiles, giving a 256x256 layer on a transparent
   * background.
   */
  private static Bitmap mapGazouGet2WordBase(int zoomX,int zoomY) throws IOException{ //文字画像を生成
    int ulX, ulY; //左上座標
    
    int tileX,tileY;
    Bitmap tileBmp;
    Bitmap blockBitmap,mapBitmap; //貼り付け先ビットマップ
    Canvas canvas; //貼り付け先画像のキャンバス

    //使用する画像の数
    tileX = 2;
    tileY = 2;
    ulX = zoomX * 2;
    ulY = zoomY * 2;

    //タイルレイヤーに地図情報を描画
    blockBitmap = Bitmap.createBitmap(256 * tileX, 256 * tileY, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(blockBitmap);
    // 中身を透過できるようアルファを設定
    canvas.drawColor(0, PorterDuff.Mode.CLEAR);  
    for (int cntX = 0; cntX < tileX; cntX++) {
      for (int cntY = 0; cntY < tileY; cntY++) {
        tileBmp = mapGetWordBase(cntX + ulX, cntY + ulY);
        canvas.drawBitmap(tileBmp, 256 * cntX, 256 * cntY, null);
      }
    }

    mapBitmap = Bitmap.createScaledBitmap(blockBitmap, 256, 256, true);

    return mapBitmap;

  }

  /**
   * Fetches one MP_DIR_MUNI tile, using the same URL shape and cleanup as the other map loaders.
   */
  private static Bitmap mapGetWordBase(int tileX, int tileY) throws IOException{
    URL url; //タイル画像のURL
    Bitmap gazouBitmap; //取得した画像のビットマップ
    String srcUrlStr; //データ取得先URL
    
    srcUrlStr = rainDefHigh2.MP_BASE_URL + rainDefHigh2.MP_DIR_MUNI
      + String.format("%02d",tileX) + "_" + String.format("%2d",tileY) + ".png";
      
    url = new URL(srcUrlStr); 
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    con.setRequestMethod("GET");
    //Refererを設定
    con.setRequestProperty("Referer", url.toString()); 
    try {
      InputStream in=con.getInputStream();
      gazouBitmap=BitmapFactory.decodeStream(in);
      in.close();
    } finally {
      con.disconnect();
    }

    return gazouBitmap;
  }
  
  /**
   * Returns a new bitmap the size of baseBitmap with applyBitmap drawn over it, centred; neither
   * input is modified. For two 256x256 inputs the offset is (0, 0), while a larger overlay gets
   * negative offsets and is cropped evenly on each side.
   */
  private static Bitmap blendBitmap(Bitmap baseBitmap, Bitmap applyBitmap) {
    int width = baseBitmap.getWidth();
    int height = baseBitmap.getHeight();

    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);

    //ベースとなる画像を描写
    canvas.drawBitmap(baseBitmap, 0, 0, null);

    //重ね合わせする方の画像を描写
    // 上で描かれたベースBitmapを中心に重ねるように座標位置を指定する(左右中央・上下中央)
    canvas.drawBitmap(applyBitmap, (width - applyBitmap.getWidth()) / 2, (height - applyBitmap.getHeight()) / 2, null);

    return result;
  }
  
  //広域雨画像取得処理ミドル版
  public static Bitmap rainGazouGeneral(int zoomX , int zoomY, int zkind) throws IOException{


    int y6x,y6y,zx,zy;
    SimpleDateFormat sdf; //日付時刻書式を設定
    String startTime;

    Bitmap tile0,tile1,tile2,tile3; //タイル原本
    
    Bitmap allBitmap; //貼り付け先ビットマップ
    Canvas canvas;
    int blockWidth,blockHeight;

    int canvasWidth,canvasHeight;
    
    
    //１．表示範囲の中心座標からタイルのzoom6の座標を取得
    //    ゴール；y6x,y6y     
    
    //　zkindにより左上タイルをずらす
    zx=zoomX;
    zy=zoomY;
    // zkind moves the top-left corner so that the given tile lands at a chosen spot in the 2x2
    // result: 1 bottom-right, 2 bottom-left, 3 top-right, 4 top-left. For example, (36, 30) with
    // zkind 1 fetches columns 35..36 and rows 29..30.
    if((zkind==1)) { zx=zx-1;zy=zy-1;}
    if((zkind==2)) { zy=zy-1;}
    if((zkind==3)) { zx=zx-1;}
    if((zkind==4)) {}
    // Any other zkind ignores the arguments and uses the fixed top-left tile (36, 30).
    if(!((zkind==1)||(zkind==2)||(zkind==3)||(zkind==4))) {zx=36;zy=30;} //固定座標
    y6x=zx;
    y6y=zy;
	
    //２．GMTで取得時刻を求める
    sdf = new SimpleDateFormat("yyyyMMddHHmm");
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));// タイムゾーンの指定
    // 6分前の時刻を5分刻みに合わせる
	
    Calendar cal = Calendar.getInstance();
    // Same slot rounding as rainGazouGeneral25 with no offset, so rainGazouGet requests the latest
    // observed image.
    cal.add(Calendar.MINUTE, -6);
    int minu = cal.get(Calendar.MINUTE);
    cal.add(Calendar.MINUTE, -(minu-(minu/5)*5));
	
    startTime = sdf.format(cal.getTime()).toUpperCase();

    boolean getResult=false; // true:成功/ false:失敗
    int retryCnt;
    Bitmap retBitmap=null;
    
    // Up to three attempts are made, and an attempt succeeds only if all four tiles load. Each
    // failure waits 3 s, including the last one, so a total failure returns null after about 9 s
    // plus request time.
    retryCnt=3;  //３回取得トライを設定。いずれか取得可能ならよい。
    
    for(int i=0;i<retryCnt;i++) {
      getResult=true;
      
      try {
		// タイル2枚x2枚の画像をy6x,y6yを左上にした４つのタイルから生成する
      
        tile1 = rainGazouGet(y6x,y6y,startTime);
        tile2 = rainGazouGet(y6x+1,y6y,startTime);
        tile3 = rainGazouGet(y6x,y6y+1,startTime);
        tile0 = rainGazouGet(y6x+1,y6y+1,startTime);
        
        // タイルレイヤーを生成
        blockWidth=tile0.getWidth();
        blockHeight=tile0.getHeight();

        canvasWidth=blockWidth*2;
        canvasHeight=blockHeight*2;
        allBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(allBitmap);

		// 各タイルを貼り付け
        canvas.drawBitmap(tile1, 0, 0, null);
        canvas.drawBitmap(tile2, blockWidth, 0, null);
        canvas.drawBitmap(tile3, 0, blockHeight, null);
        canvas.drawBitmap(tile0, blockWidth, blockHeight, null);
      
      } catch(IOException ex) {
        //通信エラー処理
        getResult=false;
        System.out.println("IOException:"+ex);
        allBitmap=null;
      }

	  // データが取れていなければリトライのウェイト
      if(getResult==false){
        try{
          Thread.sleep(3000);// 3秒Sleepする
        }catch(InterruptedException ex){}
      } else {
        retBitmap=allBitmap;
        break;
      }
    } // リトライループ
    // 取得されたレイヤーを戻す
    return retBitmap;
  }

  //広域雨画像取得
  public static Bitmap rainGazouGet(int zoomX, int zoomY, String reportTime) throws IOException{

    String srcUrlStr; //データ取得先URL
    URL url; //タイル画像のURL
    Bitmap gazouBitmap; //取得した画像のビットマップ

    // reportTime fills both the base and target segments, which selects the observed image for
    // that slot rather than a forecast.
    srcUrlStr="http://www.jma.go.jp/jp/highresorad/highresorad_tile/HRKSNC/"+reportTime+"/"+reportTime+"/zoom6/"+String.format("%02d",zoomX)+"_"+String.format("%2d",zoomY)+".png";
    url = new URL(srcUrlStr); 
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
    con.setRequestMethod("GET");
    //Refererを設定
    con.setRequestProperty("Referer",url.toString()); 
    try {
      InputStream in=con.getInputStream();
      gazouBitmap=BitmapFactory.decodeStream(in);
      in.close();
    } finally {
      con.disconnect();
    }

    return gazouBitmap;
  }

  /**
   * Computes the same 5-minute slot as rainGazouGeneral but in Asia/Tokyo and in display format,
   * so it can label the fetched image. For example, 12:37 becomes 12:31 and then ".../12:30".
   */
  public static String rainDatetimeGeneral() throws IOException {

    SimpleDateFormat sdf; //日付時刻書式を設定
    
    Calendar target_day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
    target_day.add(Calendar.MINUTE, -6);
    int minu = target_day.get(Calendar.MINUTE);
    target_day.add(Calendar.MINUTE, -(minu-(minu/5)*5));
    sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.JAPAN);
    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
    return sdf.format(target_day.getTime()).toUpperCase();
  }//日付時刻取得処理（書式転換したもの）

  public static void vibExec(Context con, int vibKind) {
    //バイブレーション処理　vibKind(0～3)に応じたパターンで振動させる
    
    long[] pattern0={10,100,10};
    long[] pattern1={2000,100,1000,100,1000,100,1000};
    long[] pattern2={1000,100,500,100,500,100,500};
    long[] pattern3={500,100,250,100,250,100,250};  

    try {
      Vibrator vibrator = (Vibrator)con.getSystemService( Context.VIBRATOR_SERVICE );
      // Each pattern lists off and on durations in milliseconds, starting with a delay. Repeat
      // index 1 makes the vibrator loop from the second entry without end, so the following sleep
      // sets how long the buzz lasts before cancel stops it. For example, kind 3 waits 500 ms and
      // then loops 100 ms on, 250 ms off for about 1.5 s.
      if(vibKind==0) {
			vibrator.vibrate(pattern0, 1);
			sleep(120);
      } else if(vibKind==1) {
			vibrator.vibrate(pattern1, 1);
			sleep(5200);
      } else if(vibKind==2) {
			vibrator.vibrate(pattern2, 1);
			sleep(2600);
      } else if(vibKind==3) {
			vibrator.vibrate(pattern3, 1);
			sleep(1500);
      }
      // Values outside 0..3 start nothing and only cancel. Any exception, such as a null vibrator
      // service, is swallowed, so the caller never sees a failure.
      vibrator.cancel();
    } catch(Exception e){
    }
  }

  /**
   * Blocks the calling thread; an interrupt ends the wait early without setting the interrupt flag
   * again.
   */
  public static void sleep(int ms) {

    try{
      Thread.sleep(ms);// msミリ秒Sleepする
    }catch(InterruptedException ex){}
  }

  /**
   * Plays R.raw.one while blocking the caller: kind 0 once, kind 1 three starts 1 s apart, kind 2
   * three starts 0.5 s apart, and any other value three starts 0.25 s apart. A final 250 ms pause
   * comes before stop and release, so the player is freed before return.
   */
  public static void soundPlay(Context con, int soundKind) {
    MediaPlayer mp;
    mp = MediaPlayer.create(con, R.raw.one);
    if(soundKind==0) {
      mp.start();sleep(100);
    } else if (soundKind==1) {
      mp.start();sleep(1000);mp.start();sleep(1000);mp.start();
    } else if (soundKind==2) {
      mp.start();sleep(500);mp.start();sleep(500);mp.start();
    } else {
      mp.start();sleep(250);mp.start();sleep(250);mp.start();
    }
    sleep(250);
    mp.stop();
    mp.release();
  }
	
  public static void ledFlush(Context con,int error_code,int lang_kind,double min_distance,int radiusKm) {
    //通知による状態変化　error_codeで結果を表す
    String dispDist2=String.valueOf(((int)(min_distance+1.0)));
    // Adding 1 and truncating to int shows the next whole kilometre: 3.4 km shows as 4, and 3.0 km
    // also shows as 4.
    String dispRadiusKm=String.valueOf(radiusKm);
		
    NotificationManager nMgr = (NotificationManager)con.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder builder = new Notification.Builder(con);
    // Every outcome except 9 (no rain nearby) uses the default notification light.
    if(error_code!=9) { //雨無し以外の場合
      builder.setDefaults(Notification.DEFAULT_LIGHTS);
    } 
    builder.setSmallIcon(R.drawable.ic_launcher); 
    // Codes: 99 means data could not be fetched, 9 no rain within radiusKm, 4 raining at the
    // location, and any other value a rain area within dispDist2 km. Any lang_kind other than
    // LANG_JAPANESE selects English text.
    if(error_code==99) { //通信トラブルの場合
      if (lang_kind==rainDefHigh2.LANG_JAPANESE) {
	    builder.setContentTitle("情報を取得できません。");
      } else {
	    builder.setContentTitle("Information can't be acquired.");
      }
      if (lang_kind==rainDefHigh2.LANG_JAPANESE) {
		builder.setContentText("ネットワーク等のトラブルが推測されます。"); 
      } else {
		builder.setContentText("Network trouble is guessed at."); 
      }
    } else if(error_code==9) {//雨無しの場合
      if (lang_kind==rainDefHigh2.LANG_JAPANESE) {
	    builder.setContentTitle("周辺に雨域はありません。");
      } else {
	    builder.setContentTitle("There are no rain areas around here.");
      }
      if (lang_kind==rainDefHigh2.LANG_JAPANESE) {
		builder.setContentText("現在地周辺"+dispRadiusKm+"Km以内に雨域はありません。"); 
      } else {
		builder.setContentText("There are no rain areas in the "+dispRadiusKm+"Km."); 
      }
    } else if (error_code==4) { //雨中の場合
      if (lang_kind==rainDefHigh2.LANG_JAPANESE) {
	    builder.setContentTitle("雨が降っています。");
		builder.setContentText("現在地周辺は雨が降っています。"); 
      } else {
	    builder.setContentTitle("It's raining.");
		builder.setContentText("It's raining."); 
      }
    } else { //雨接近の場合
      if (lang_kind==rainDefHigh2.LANG_JAPANESE) {
	    builder.setContentTitle("雨域が近付いてます。");
      } else {
	    builder.setContentTitle("A rain area is approaching.");
      }
      if (lang_kind==rainDefHigh2.LANG_JAPANESE) {
		builder.setContentText("最も近い雨域までの距離は "+dispDist2+"Km以内です。"); 
      } else {
		builder.setContentText("A rain area is close within the "+dispDist2+"Km."); 
      }
    }
    // Tapping the notification opens rainAlart2Activity and dismisses the notification. The fixed
    // id 0 in notify makes each call replace the previous notification rather than add a new one.
    Intent intent = new Intent(con,rainAlart2Activity.class);
    PendingIntent contentIntent = PendingIntent.getActivity(con, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(contentIntent);
    builder.setAutoCancel(true);
    nMgr.notify(0, builder.build());
  }
  
  /**
   * Appends strData as one line to the current day's data file. It returns 0 on success or when
   * output is disabled, and -1 if a directory cannot be made or the write fails.
   */
  public static int writeExternal(String strData) { 

    if(useOutStrage==false) {
      return 0;
    }
      
    // mkdir creates only one level, so the base directory must exist before the location
    // subdirectory is made.
    File outDir = new File(getFullPathRa());
    if(!outDir.exists()){
      if(!outDir.mkdir()) {
        return -1;
      }
    }

    File outLocDir = new File(getFullPathRaLoc());
    if(!outLocDir.exists()){
      if(!outLocDir.mkdir()) {
        return -1;
      }
    }

    String outstFileName = getFullFilename();

    try {
      FileWriter fw = new FileWriter(outstFileName, true);
      PrintWriter pw = new PrintWriter(new BufferedWriter(fw));  //追記で書き込み
      pw.println(strData); pw.close();
      // PrintWriter does not throw on write errors, so checking checkError after close is how a
      // failed flush reaches the return value.
      if (pw.checkError()) {
        return -1;
      }
    } catch (IOException e)  {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * Works like writeExternal but writes into the log directory and prefixes each line with the
   * Tokyo time from getCurrent, for example "yyyy/MM/dd HH:mm message".
   */
  public static int writeLogExternal(String strData) { 

    if(useOutStrage==false) {
      return 0;
    }
      
    File outDir = new File(getFullPathRa());
    if(!outDir.exists()){
      if(!outDir.mkdir()) {
        return -1;
      }
    }

    File outLocDir = new File(getFullPathRaLog());
    if(!outLocDir.exists()){
      if(!outLocDir.mkdir()) {
        return -1;
      }
    }

    String outstFileName = getFullLogFilename();

    try {
      FileWriter fw = new FileWriter(outstFileName, true);
      PrintWriter pw = new PrintWriter(new BufferedWriter(fw));  //追記で書き込み
	  // メッセージに日付処理を付加
      pw.println(getCurrent()+" "+strData); pw.close();
      if (pw.checkError()) {
        return -1;
      }
    } catch (IOException e)  {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }
  
  /**
   * Current Tokyo time, not rounded to a 5-minute slot, in the same format as rainDatetimeGeneral.
   */
  public static String getCurrent() throws IOException { //日付時刻取得処理（書式転換したもの）

    SimpleDateFormat sdf; //日付時刻書式を設定

    Calendar target_day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
    sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.JAPAN);
    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
    return sdf.format(target_day.getTime()).toUpperCase();
  }//日付時刻取得処理（書式転換したもの）

  /**
   * Tokyo date as yyyyMMdd; it is used in file names, so data and log files roll over at midnight
   * Tokyo time.
   */
  public static String getCurrentDt() throws IOException { //日付取得
    SimpleDateFormat sdf; //日付時刻書式を設定
    Calendar target_day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
    sdf = new SimpleDateFormat("yyyyMMdd",Locale.JAPAN);
    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
    return sdf.format(target_day.getTime()).toUpperCase();
  }//日付取得
  
  /**
   * True only when the external storage state is MEDIA_MOUNTED, which means readable and writable;
   * read-only or absent media give false.
   */
  public boolean isExternalStorageWritable() {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }

  /**
   * This and the three path builders after it print the stack trace and return the empty-string
   * default if the storage lookup throws.
   */
  public static String getFullPathRa() {
    String filePath="";
    try {
      filePath = Environment.getExternalStorageDirectory().getPath()+dirPath;
    } catch(Exception e){
      e.printStackTrace();
    }

    return filePath;
  }

  public static String getFullPathRaLoc() {
    String filePath="";
    try {
      filePath = Environment.getExternalStorageDirectory().getPath()+dirPath+dirLocPath;
    } catch(Exception e){
      e.printStackTrace();
    }
    return filePath;
  }

  public static String getFullPathRaLog() {
    String filePath="";
    try {
      filePath = Environment.getExternalStorageDirectory().getPath()+dirPath+dirLogPath;
    } catch(Exception e){
      e.printStackTrace();
    }
    return filePath;
  }

  public static String getFullPathRaBitmap() {
    String filePath="";
    try {
      filePath = Environment.getExternalStorageDirectory().getPath()+dirPath+dirBitmapPath;
    } catch(Exception e){
      e.printStackTrace();
    }
    return filePath;
  }

  /**
   * Result has the form <root>/rainalert2/location/ra2_yyyyMMdd.txt, using today's Tokyo date.
   */
  public static String getFullFilename() {

    String filePathName="";
	
    try {
      String currentDt=getCurrentDt();
      filePathName = getFullPathRaLoc()+filePath+currentDt+".txt";
    } catch(Exception e){
      e.printStackTrace();
    }
    return filePathName;
  }

  /**
   * Result has the form <root>/rainalert2/log/log2_yyyyMMdd.txt, using today's Tokyo date.
   */
  public static String getFullLogFilename() {

    String filePathName="";
	
    try {
      String currentDt=getCurrentDt();
      filePathName = getFullPathRaLog()+logPath+currentDt+".txt";
    } catch(Exception e){
      e.printStackTrace();
    }
    return filePathName;
  }

  /**
   * Writes messageText to logcat at debug level under the tag "debug".
   */
  public static void debugOut(Context con, String messageText) {
    Log.d("debug", messageText);
  }
}
