/*
 * Builds rain radar mosaics from 256-pixel web tiles. rainGazouGeneral25 queues downloads for a
 * 5x5 neighbourhood on the AsyncTask thread pool, with optional colour-map and mask layers cached
 * in app-private storage, then composes a 1280x1280 bitmap. Each task stores its result in the
 * shared 5x5 arrays and sets a per-cell flag; its onPostExecute rescans the flag grids and sets
 * allOkFlg once every cell is done, while taskCnt limits how many tasks are outstanding. Map
 * layers are made by stitching four higher-zoom tiles into 512x512 and scaling to 256, and
 * rainGazouGeneral builds a simpler 2x2 rain mosaic synchronously with retries. Tile directories
 * come from the clock minus six minutes, floored to five minutes and formatted in GMT.
 */
package com.garvera.rainalert2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class rainGazouUtil{

    /**
     * Set from onPostExecute on the main thread and polled by the waiting loop in
     * rainGazouGeneral25 on the calling thread; volatile makes the write visible to that loop. The
     * task checks only ever set it to true, and only the constructor sets it back to false.
     */
    volatile boolean allOkFlg = false;

    /**
     * Per-cell slots for combined map tiles written by mapGazouGetParallel; the flag turns true
     * only when the fetch did not throw.
     */
    boolean [][] bMapGazouFlg = new boolean[5][5];
    Bitmap [][] bmMapGazou = new Bitmap[5][5];

    /**
     * Colour base map per grid cell, indexed [row i][column j] like the rain grid. The flag also
     * becomes true with no bitmap when rainGazouGeneral25 gives up waiting for a task slot, so the
     * completeness check is not held back by that cell.
     */
    boolean [][] bMapGazouColorFlg = new boolean[5][5];
    Bitmap [][] bmMapGazouColor = new Bitmap[5][5];

    /**
     * Mask layer per cell, drawn last over colour and rain; its flag follows the same rules as the
     * colour flag.
     */
    boolean [][] bMapGazouMaskFlg = new boolean[5][5];
    Bitmap [][] bmMapGazouMask = new Bitmap[5][5];

    /**
     * Target-time directory in yyyyMMddHHmm GMT form. Rain tasks read it when they run, not when
     * they are queued, so a new rainGazouGeneral25 call replaces it for tasks that have not
     * started yet.
     */
    String ssubdir = null;
    /**
     * Base-time directory: the same as ssubdir unless hourOffset is positive, in which case it is
     * the unshifted current slot.
     */
    String scsubdir = null;


    /**
     * Rain tile per cell. rainGazouOnlyGet redraws from this grid, so it keeps the last tiles
     * fetched until a later task overwrites them.
     */
    boolean [][] bRainGazouFlg = new boolean[5][5];
    Bitmap [][] bmRainGazou = new Bitmap[5][5];

    /**
     * Needed by openFileInput and openFileOutput in the private cache helpers.
     */
    Context context = null;

    /**
     * Cap on outstanding tasks: rainGazouGeneral25 polls before queuing more whenever taskCnt is
     * at or above this value.
     */
    private static int maxTaskCnt = 20;
    /**
     * Incremented by rainGazouGeneral25 after it queues tasks, and decremented in the
     * onPostExecute of the rain, colour and mask tasks.
     */
    final AtomicInteger taskCnt = new AtomicInteger();

    /**
     * Clears the colour, mask and rain grids, allOkFlg and taskCnt. This is the only place they
     * are reset, so flags set true by an earlier rainGazouGeneral25 call on the same instance stay
     * true.
     */
    public rainGazouUtil(Context context){

        int i,j;

        this.context = context;

        allOkFlg = false;
        taskCnt.set(0);
        for(i=0;i<5;i++){
            for(j=0;j<5;j++){
                bMapGazouColorFlg[i][j] = false;
                bmMapGazouColor[i][j] = null;

                bMapGazouMaskFlg[i][j] = false;
                bmMapGazouMask[i][j] = null;

                bRainGazouFlg[i][j] = false;
                bmRainGazou[i][j] = null;
            }
        }

    }

    //隣接5x5の並列分散処理再構築
    public Bitmap rainGazouGeneral25(int mitsuI, int mitsuJ, int hourOffset, int dipType) throws IOException {
        Paint paint = new Paint();
        paint.setAntiAlias(true);                           //アンチエイリアスを有効にする
        paint.setFilterBitmap(true);                        //Bitmap獲得時にフィルター処理を有効にする
        paint.setDither(true);                              //色の変化を滑らかにしてくれる。

        Calendar calendar = Calendar.getInstance();
        // hourOffset is added as minutes on top of the six-minute lag; for example, 10:23 local
        // with hourOffset 0 gives 10:17.
        calendar.add(Calendar.MINUTE,  hourOffset-6);
        int mm = calendar.get(Calendar.MINUTE);
        // Floors to a multiple of five minutes by subtracting mm mod 5: for mm=17 it subtracts 2,
        // giving 10:15. Seconds are not cleared, but the format drops them.
        calendar.add(Calendar.MINUTE, -(mm - (mm / 5) * 5));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        // Calendar holds an instant, so only the formatter's zone decides the directory text; the
        // local 10:15 is written as the matching GMT time.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT")); // ← GMTタイムゾーンで
        String subdir = sdf.format(calendar.getTime()).toUpperCase();
        ssubdir = subdir;  //メンバー変数に保管


        // With a forward offset, the base directory becomes the current slot while ssubdir keeps
        // the shifted target slot; rain tiles are then requested under base/target.
        if(hourOffset>0){
            calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE,  -6);
            mm = calendar.get(Calendar.MINUTE);
            calendar.add(Calendar.MINUTE, -(mm - (mm / 5) * 5));
            sdf = new SimpleDateFormat("yyyyMMddHHmm");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT")); // ← GMTタイムゾーンで
            subdir = sdf.format(calendar.getTime()).toUpperCase();

        }
        scsubdir = subdir;  //メンバー変数に保管

        Bitmap ret = null;

        int i,j;
        try {


            // Row i and column j map to tile (mitsuI-2+j, mitsuJ-2+i), so cell [2][2] is the
            // requested tile; for a centre of (36,30), i=0 and j=4 ask for tile (38,28).
            for(i=0;i<5;i++){
                for(j=0;j<5;j++){
                    //地図画像取得開始
                    //ここでも処理待ち
                    if ( dipType == 2){
                        int k=0;
                        int allFinishFlg = 0;
                        // Polls up to 3000 times at 10 ms, about 30 seconds, for taskCnt to drop
                        // below maxTaskCnt. The decrements come from onPostExecute, which
                        // AsyncTask runs on the main thread.
                        for(k=0;k<3000;k++) {
                            if (taskCnt.get() < maxTaskCnt) {
                                allFinishFlg = 1;
                                break;
                            }
                            try{
                                Thread.sleep(10);
                            }catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // On timeout this cell is marked done without bitmaps and dipType drops to
                        // 1. Later cells then take the else branch, and the final image is
                        // rain-only.
                        if(allFinishFlg==0){
                            bMapGazouColorFlg[i][j] = true;

                            bMapGazouMaskFlg[i][j] = true;
                            dipType = 1;
                         }else {
                            mapGazouGetColorParallel( mitsuI-2+j,mitsuJ-2+i, dipType, i,j);
                            mapGazouGetMaskParallel( mitsuI-2+j,mitsuJ-2+i, dipType, i,j);
                            // Counts the two tasks just queued for this cell; each one decrements
                            // once in its onPostExecute.
                            taskCnt.addAndGet(2);
                        }
                    }else{
                        bMapGazouColorFlg[i][j] = true;

                        bMapGazouMaskFlg[i][j] = true;
                    }
                }
            }

            // Rain tiles are queued for every cell, whatever the dipType.
            for(i=0;i<5;i++){
                for(j=0;j<5;j++){
                    //降雨画像取得開始
                    //ここでも処理待ち
                    int k=0;
                    int allFinishFlg = 0;
                    for(k=0;k<3000;k++) {
                        if (taskCnt.get() < maxTaskCnt) {
                            allFinishFlg = 1;
                            break;
                        }
                        try{
                            Thread.sleep(10);
                        }catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // If no slot frees within about 30 seconds, the whole call returns null; tasks
                    // already queued keep running and still fill the grids.
                    if(allFinishFlg==0){
                        return null;
                    }else{
                        rainGazouGetParallel( mitsuI-2+j,mitsuJ-2+i,i,j);
                        taskCnt.incrementAndGet();
                    }

                }
            }


            //完全に取ってくるまで待つ
            int k=0;
            // Waits up to 300 x 100 ms, about 30 seconds, for allOkFlg, which is set by whichever
            // task's onPostExecute first finds every flag true.
            for(k=0;k<300;k++){
                if(allOkFlg){
                    break;
                }

                try{
                    Thread.sleep(100);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // When the layers are incomplete, compositing falls back to rain-only, so missing map
            // tiles are not blended.
            if(!allOkFlg){
                dipType = 1;
            }
            // Without the centre rain tile, which holds the position, there is nothing to show.
            if(bmRainGazou[2][2] == null){
                return null;
            }

            // 5 x 256 = 1280 pixels per side; clearing to transparent lets empty cells show
            // through.
            Bitmap bmap = Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888);
            Canvas cCanvas = new Canvas(bmap);
            cCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            for(i=0;i<5;i++){
                for(j=0;j<5;j++){
                    Bitmap bmapAll = null;
                    Bitmap bmapRain = null;
                    if ( dipType == 2){
                        bmapAll = bmMapGazouColor[i][j];
                    }

                    bmapRain = bmRainGazou[i][j];
                    // The order matters: colour base first, rain over it, then the mask over both
                    // so mask pixels end up on top. blendBitmap keeps the size of its first
                    // argument and centres the second.
                    if ( dipType == 2){
                        //カラー＋降雨覆い
                        Bitmap bitmap = blendBitmap(bmapAll,bmapRain);
                        bitmap = blendBitmap(bitmap,bmMapGazouMask[i][j]);
                        bmapAll = bitmap;
                    }else{
                        bmapAll = bmapRain;
                    }

                    // Column j sets x and row i sets y, matching the index mapping used when the
                    // tiles were requested. A rain tile that failed or never arrived stays empty.
                    if(bmapAll != null){
                        cCanvas.drawBitmap(bmapAll, j*256, i*256, paint);
                    }
                }
            }

            ret = bmap;

        }catch(IOException e){
            ret = null;
        }

        return ret;
    }

    //降雨画像のみバージョン
    public Bitmap rainGazouOnlyGet() throws IOException {
        // Draws the stored rain grid without fetching anything, using the same 1280x1280 canvas
        // and j*256, i*256 offsets as rainGazouGeneral25.
        Bitmap ret = null;

        Paint paint = new Paint();
        paint.setAntiAlias(true);                           //アンチエイリアスを有効にする
        paint.setFilterBitmap(true);                        //Bitmap獲得時にフィルター処理を有効にする
        paint.setDither(true);                              //色の変化を滑らかにしてくれる。

        int i,j;

        Bitmap bmap = Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888);
        Canvas cCanvas = new Canvas(bmap);
        cCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for(i=0;i<5;i++){
            for(j=0;j<5;j++){
                Bitmap bmapRain = null;

                bmapRain = bmRainGazou[i][j];
                // Entries come from an earlier rainGazouGeneral25 run; a tile that failed or never
                // arrived stays empty.
                if(bmapRain != null){
                    cCanvas.drawBitmap(bmapRain, j*256, i*256, paint);
                }


            }
        }

        ret = bmap;
        return ret;
    }

    /**
     * Queues one rain-tile fetch on the AsyncTask thread pool so tiles download in parallel; the
     * grid position travels as params[2] and params[3].
     */
    public void rainGazouGetParallel( int mitsuI, int mitsuJ,int i, int j) throws IOException {

        new AsyncTask<Integer, Void, Integer>(){

            // バックグランド処理
            @Override
            protected Integer doInBackground(Integer... params){

                Bitmap bmapGazou = null;
                boolean okFlg = false;
                try {
                    // Passes scsubdir as the base directory and ssubdir as the target directory,
                    // reading both at the moment the task runs.
                    bmapGazou = rainGazouGet2(  params[0],params[1],scsubdir,ssubdir);        //降雨画像
                    okFlg = true;
                } catch(IOException e){
                    System.out.println("IOException:" + e);
                }
                // A failed download leaves this cell's flag false, so allOkFlg cannot become true
                // through this grid, and rainGazouGeneral25 waits out its timeout and falls back
                // to rain-only.
                if(okFlg){
                    // Written from a pool thread. A null from decodeStream is stored with the flag
                    // still set to true.
                    bmRainGazou[params[2]][params[3]] = bmapGazou;
                    bRainGazouFlg[params[2]][params[3]] = true;
                }

                return 0;
            }

            // 全イメージ取得終わったかどうか格納
            @Override
            protected void onPostExecute(Integer done) {
                // Runs on the main thread after doInBackground. It scans the 25 cells of all three
                // grids and stops at the first false flag; this check only sets allOkFlg, never
                // clears it.
                int allFinishFlg = 1;
                int x;
                int y;

                for(x=0;x<5;x++){
                    if(allFinishFlg == 0)break;
                    for(y=0;y<5;y++){
                        if(allFinishFlg == 0)break;
                        if(bMapGazouColorFlg[x][y]==false){
                            allFinishFlg = 0;
                        }

                        if(bMapGazouMaskFlg[x][y]==false){
                            allFinishFlg = 0;
                        }

                        if(bRainGazouFlg[x][y]==false){
                            allFinishFlg = 0;
                        }
                    }
                }

                if(allFinishFlg != 0){   //全画像取得済み
                    allOkFlg = true;
                }

                // Frees the slot taken in rainGazouGeneral25, whether or not the download
                // succeeded.
                taskCnt.decrementAndGet();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mitsuI, mitsuJ, i, j);
    }


    /**
     *
     * @param mitsuI 分割画像I座標
     * @param mitsuJ 分割画像J座標
     * @param subdir 基準時刻のディレクトリ
     * @param subdir2 対象時刻のディレクトリ
     * @return 降雨画像
     */

    public Bitmap rainGazouGet2( int mitsuI, int mitsuJ,String subdir,String subdir2) throws IOException {

        Bitmap ret = null;

        String sifile = String.format("%02d", mitsuI)+"_"+String.format("%2d", mitsuJ);

        // The path is the base directory, then the target directory, then the zoom level and the
        // tile name.
        URL url = new URL("http://www.jma.go.jp/jp/highresorad/highresorad_tile/HRKSNC/" + subdir + "/"+subdir2+"/zoom6/"+sifile +".png");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        // The Referer header is set to the request URL itself.
        connection.setRequestProperty("Referer",url.toString());
        // getInputStream throws IOException on connection or HTTP errors, and that exception
        // reaches the caller; disconnect runs either way. decodeStream returns null for data it
        // cannot decode.
        try {
            InputStream is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            ret = bitmap;
        } finally {
            connection.disconnect();
        }
        return ret;
    }

//並列処理版
    //地図画像並列取得
    public void mapGazouGetParallel( int mitsuIe, int mitsuJe, int hourOffset,int i, int j) throws IOException {

        // Queues one combined map-tile fetch; the params are tile I, tile J, the offset argument,
        // then grid row and column.
        new AsyncTask<Integer, Void, Integer>(){

            // バックグランド処理
            @Override
            protected Integer doInBackground(Integer... params){

                Bitmap bmapGazou = null;
                boolean okFlg = false;
                try {
                    bmapGazou = mapGazouGet2(params[0],params[1],params[2] );        //地図画像

                    okFlg = true;
                } catch(IOException e){
                    System.out.println("IOException:" + e);
                }

                if(okFlg){
                    bmMapGazou[params[3]][params[4]] = bmapGazou;
                    bMapGazouFlg[params[3]][params[4]] = true;
                }

                return 0;
            }


            @Override
            protected void onPostExecute(Integer done) {
                // This check uses bMapGazouFlg and the rain grid instead of the colour and mask
                // grids, and this task does not decrement taskCnt.
                int allFinishFlg = 1;
                int x;
                int y;
                for(x=0;x<5;x++){
                    if(allFinishFlg == 0)break;
                    for(y=0;y<5;y++){
                        if(allFinishFlg == 0)break;
                        if(bMapGazouFlg[x][y]==false){
                            allFinishFlg = 0;
                        }
                        if(bRainGazouFlg[x][y]==false){
                            allFinishFlg = 0;
                        }
                    }
                }

                if(allFinishFlg != 0){   //全画像取得済み
                    allOkFlg = true;
                }


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mitsuIe, mitsuJe, hourOffset, i, j);
    }

    //地図画像取得
    public Bitmap mapGazouGet2(int mitsuI, int mitsuJ, int hourOffset) throws IOException {
        Bitmap ret = null;
        String sifile = String.format("%02d", mitsuI)+"_"+String.format("%2d", mitsuJ);
        // Looks for a cached composite under the external bitmap folder first; only on a miss does
        // it fetch the colour and mask bases, blend them and save the result.
        String fname = getFullBitmapFilename(sifile);
        File file = new File(fname);
        if(file.exists()){
            //キャッシュのほうを見るようにする
            ret = loadAsPngImage(fname);
        }else {
            //背景部分合成用ネット経由
            //background
            Bitmap bsl = mapGazouGet2ColorBase(mitsuI, mitsuJ);             //ベース地図 (カラー)
            Bitmap labelbase = mapGazouGet2MaskBase(mitsuI, mitsuJ);     //ラベルベース(マスク)

            // Both layers are 256x256 after scaling, so blendBitmap places the mask at offset 0,0.
            Bitmap bitmap = blendBitmap(bsl,labelbase);        //ラベルベース追加
            // Saved before returning so the next request for this tile reads the file instead of
            // the network.
            saveAsPngImage(fname,bitmap);
            ret = bitmap;
        }
        return ret;
    }

    //カラー並列処理
    public void mapGazouGetColorParallel( int mitsuIe, int mitsuJe, int hourOffset,int i, int j) throws IOException {

        // Queues one colour-base fetch; the result goes to bmMapGazouColor at
        // [params[3]][params[4]].
        new AsyncTask<Integer, Void, Integer>(){

            // バックグランド処理
            @Override
            protected Integer doInBackground(Integer... params){

                Bitmap bmapGazou = null;
                boolean okFlg = false;
                try {
                    bmapGazou = mapGazouColorGet(params[0],params[1],params[2] );        //カラー

                    okFlg = true;
                } catch(IOException e){
                    System.out.println("IOException:" + e);
                }

                if(okFlg){
                    bmMapGazouColor[params[3]][params[4]] = bmapGazou;
                    bMapGazouColorFlg[params[3]][params[4]] = true;
                }

                return 0;
            }


            @Override
            protected void onPostExecute(Integer done) {
                int allFinishFlg = 1;
                int x;
                int y;
                for(x=0;x<5;x++){
                    if(allFinishFlg == 0)break;
                    for(y=0;y<5;y++){
                        if(allFinishFlg == 0)break;
                        if(bMapGazouColorFlg[x][y]==false){
                            allFinishFlg = 0;
                        }

                        if(bMapGazouMaskFlg[x][y]==false){
                            allFinishFlg = 0;
                        }

                        if(bRainGazouFlg[x][y]==false){
                            allFinishFlg = 0;
                        }
                    }
                }

                if(allFinishFlg != 0){   //全画像取得済み
                    allOkFlg = true;
                }
                // Releases one of the two slots counted by addAndGet(2) for this cell.
                taskCnt.decrementAndGet();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mitsuIe, mitsuJe, hourOffset, i, j);
    }

    //カラー
    public Bitmap mapGazouColorGet(int mitsuI, int mitsuJ, int hourOffset) throws IOException {
        Bitmap ret = null;
        String sifile = String.format("%02d", mitsuI)+"_"+String.format("%2d", mitsuJ);
        String fname ="C_"+ sifile+".png";
        // The cache key is C_ plus the tile name in app-private storage; loadAsPngImageLocal
        // returns null when the file is absent, which sends the call down the network path.
        Bitmap b = loadAsPngImageLocal(fname);
        if(b!=null){
            ret = b;
        }else {
            //背景部分合成用ネット経由
            //background
            Bitmap bsl = mapGazouGet2ColorBase(mitsuI, mitsuJ);             //ベース地図 (カラー)

            // Caches the freshly stitched base; if saving fails, the bitmap is still returned.
            saveAsPngImageLocal(fname, bsl);

            ret = bsl;
        }
        return ret;
    }

    //マスク並列処理
    public void mapGazouGetMaskParallel( int mitsuIe, int mitsuJe, int hourOffset,int i, int j) throws IOException {

        // Queues one mask fetch for the same cell as its colour task; the result goes to
        // bmMapGazouMask.
        new AsyncTask<Integer, Void, Integer>(){

            // バックグランド処理
            @Override
            protected Integer doInBackground(Integer... params){

                Bitmap bmapGazou = null;
                boolean okFlg = false;
                try {
                    bmapGazou = mapGazouMaskGet(params[0],params[1],params[2] );        //マスク

                    okFlg = true;
                } catch(IOException e){
                    System.out.println("IOException:" + e);
                }

                if(okFlg){
                    bmMapGazouMask[params[3]][params[4]] = bmapGazou;
                    bMapGazouMaskFlg[params[3]][params[4]] = true;
                }

                return 0;
            }


            @Override
            protected void onPostExecute(Integer done) {
                int allFinishFlg = 1;
                int x;
                int y;
                for(x=0;x<5;x++){
                    if(allFinishFlg == 0)break;
                    for(y=0;y<5;y++){
                        if(allFinishFlg == 0)break;
                        if(bMapGazouColorFlg[x][y]==false){
                            allFinishFlg = 0;
                        }

                        if(bMapGazouMaskFlg[x][y]==false){
                            allFinishFlg = 0;
                        }

                        if(bRainGazouFlg[x][y]==false){
                            allFinishFlg = 0;
                        }
                    }
                }

                if(allFinishFlg != 0){   //全画像取得済み
                    allOkFlg = true;
                }
                // Releases the second of the two slots counted for this cell.
                taskCnt.decrementAndGet();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mitsuIe, mitsuJe, hourOffset, i, j);
    }

    //マスク
    public Bitmap mapGazouMaskGet(int mitsuI, int mitsuJ, int hourOffset) throws IOException {
        Bitmap ret = null;
        String sifile = String.format("%02d", mitsuI)+"_"+String.format("%2d", mitsuJ);
        // The M_ prefix keeps the mask cache separate from the colour cache for the same tile.
        String fname = "M_"+ sifile+".png";
        Bitmap b = loadAsPngImageLocal(fname);
        if(b!=null){
            ret = b;
        }else {
            //背景部分合成用ネット経由
            //background
            Bitmap labelbase = mapGazouGet2MaskBase(mitsuI, mitsuJ);     //ラベルベース(マスク)
            saveAsPngImageLocal(fname, labelbase);
            ret = labelbase;
        }
        return ret;
    }

    /**
     * Writes to an absolute path under the folders given by rainUtilHigh2. File.mkdir creates only
     * one level, so the outer folder is made before the bitmap folder; if either cannot be made,
     * nothing is saved and nothing is reported.
     */
    public void saveAsPngImage(String fname, Bitmap bmp) {
        //保存先確認
        File file1 = new File(rainUtilHigh2.getFullPathRa());
        if(!file1.exists()){
            //指定するフォルダが無い場合は作成します
            if(! file1.mkdir()){
                return;
            }
        }

        file1 = new File(rainUtilHigh2.getFullPathRaBitmap());
        if(!file1.exists()){
            //指定するフォルダが無い場合は作成します
            if(! file1.mkdir()){
                return;
            }
        }

        try{
            File outfile = new File(fname);
            FileOutputStream fout = new FileOutputStream(outfile);
            // 第二引数は圧縮品質
            bmp.compress(Bitmap.CompressFormat.PNG, 100,fout);  // PNG指定
            fout.close();

        }catch(FileNotFoundException e){
            e.printStackTrace();

        }catch(IOException e){
            e.printStackTrace();
        }

    }

    public Bitmap loadAsPngImage(String fname) {
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(fname);
    }


    //キャッシュファイルを保存する
    public void saveAsPngImageLocal(String fname, Bitmap bitmap) {
        // Writes into app-private storage with MODE_PRIVATE, which replaces any existing file of
        // the same name.
        BufferedOutputStream outStream = null;
        Bitmap tmpBitmap = null;
        try {
            //ストリームを開く
            outStream = new BufferedOutputStream(context.openFileOutput(fname, Context.MODE_PRIVATE));
            //ビットマップ圧縮
            tmpBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            tmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //後始末
            if(tmpBitmap!=null)tmpBitmap.recycle();
            // outStream is still null if openFileOutput failed; the NullPointerException from
            // closing it is caught here as well.
            try {
                outStream.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return;
    }

    //キャッシュファイルを読み込む
    public Bitmap loadAsPngImageLocal(String fname) {

        // Returns null when the cache file is missing: the FileNotFoundException leaves inStream
        // null, closing it then throws, and the inner catch returns null.
        BufferedInputStream inStream = null;
        Bitmap tmpBitmap = null;
        try {
            //ストリームを開く
            inStream =new BufferedInputStream((context.openFileInput(fname)));
            //ビットマップ読込み
            tmpBitmap = BitmapFactory.decodeStream(inStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                inStream.close();
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }
        return tmpBitmap;
    }

    /**
     * Builds <bitmap folder>/bm_<name>.png, for example ending in bm_36_30.png; it returns an
     * empty string if the folder lookup throws.
     */
    public String getFullBitmapFilename(String ifilename){
        String ret = "";

        try {
            ret = rainUtilHigh2.getFullPathRaBitmap() + bitmapPath+ifilename+".png";
        } catch(Exception e){
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Joined straight after getFullPathRaBitmap(), so it supplies the path separator before the
     * name.
     */
    private static String bitmapPath = "/bm_";


    /**
     * Each map tile covers four tiles one zoom level in: (i,j) doubles to (2i,2j), and ii and jj
     * in 0..1 select the 2x2 block. For (36,30) it fetches (72,60), (72,61), (73,60) and (73,61).
     */
    private Bitmap mapGazouGet2ColorBase(int i, int j) throws IOException {

        int si,sj;

        si = i*2;
        sj = j*2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);                           //アンチエイリアスを有効にする
        paint.setFilterBitmap(true);                        //Bitmap獲得時にフィルター処理を有効にする
        paint.setDither(true);                              //色の変化を滑らかにしてくれる。

        Bitmap bitmap = null;

        Bitmap bi512 = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);

        Canvas cCanvas = new Canvas(bi512);

        int ii,jj;

        Bitmap bmap = null;
        for(ii=0;ii<2;ii++){
            for(jj=0;jj<2;jj++){
                bmap = mapGetColorBase(si+ii,sj+jj);
                // The first index ii sets x and jj sets y, so tile (73,61) lands at (256,256).
                cCanvas.drawBitmap(bmap, ii*256, jj*256, paint);       //ベースマップ
            }
        }

        // A filtered downscale from 512 to 256 so the result matches one rain tile.
        bitmap = Bitmap.createScaledBitmap(bi512, 256, 256, true);

        return bitmap;
    }

    private Bitmap mapGetColorBase(int mitsuI, int mitsuJ) throws IOException {
        Bitmap ret = null;

        String sifile = String.format("%02d", mitsuI)+"_"+String.format("%2d", mitsuJ);

        // The base URL and the colour folder both come from rainDefHigh2.
        URL url = new URL(rainDefHigh2.MP_BASE_URL + rainDefHigh2.MP_DIR_COLOR + sifile + ".png");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Referer",url.toString());
        try {
            InputStream is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            ret = bitmap;
        } finally {
            connection.disconnect();
        }
        return ret;
    }


    private Bitmap mapGazouGet2MaskBase(int i, int j) throws IOException {

        int si,sj;

        si = i*2;
        sj = j*2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);                           //アンチエイリアスを有効にする
        paint.setFilterBitmap(true);                        //Bitmap獲得時にフィルター処理を有効にする
        paint.setDither(true);                              //色の変化を滑らかにしてくれる。

        Bitmap bitmap = null;

        Bitmap bi512 = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);

        Canvas cCanvas = new Canvas(bi512);

        int ii,jj;

        // Cleared explicitly so uncovered areas stay transparent when this layer is drawn over the
        // colour and rain layers.
        cCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Bitmap bmap = null;
        for(ii=0;ii<2;ii++){
            for(jj=0;jj<2;jj++){
                bmap = mapGetMaskBase(si+ii,sj+jj);
                cCanvas.drawBitmap(bmap, ii*256, jj*256, paint);       //マスク
            }
        }
        bitmap = Bitmap.createScaledBitmap(bi512, 256, 256, true);
        return bitmap;
    }

    private Bitmap mapGetMaskBase(int mitsuI, int mitsuJ) throws IOException {
        Bitmap ret = null;

        String sifile = String.format("%02d", mitsuI)+"_"+String.format("%2d", mitsuJ);

        // Same request pattern as the colour tiles, using the mask folder.
        URL url = new URL(rainDefHigh2.MP_BASE_URL + rainDefHigh2.MP_DIR_MASK + sifile + ".png");

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Referer",url.toString());
        try {
            InputStream is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            ret = bitmap;
        } finally {
            connection.disconnect();
        }

        return ret;
    }


    //地名ベース読み込み
    private Bitmap mapGazouGet2WordBase(int i, int j) throws IOException {

        // The same 2x2 stitch and downscale as the colour and mask bases, using the place-name
        // folder; tiles are drawn with no Paint, so no filtering is applied before the final
        // scale.
        int si,sj;

        si = i*2;
        sj = j*2;

        Bitmap bitmap = null;

        Bitmap bi512 = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);

        Canvas cCanvas = new Canvas(bi512);

        int ii,jj;

        cCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //背景

        Bitmap bmap = null;
        for(ii=0;ii<2;ii++){
            for(jj=0;jj<2;jj++){
                bmap = mapGetWordBase(si+ii,sj+jj);
                cCanvas.drawBitmap(bmap, ii*256, jj*256,null);       //地名レイヤー
            }
        }
        //地図画像は縮小する
        bitmap = Bitmap.createScaledBitmap(bi512, 256, 256, true);
        return bitmap;
    }

    private Bitmap mapGetWordBase(int mitsuI, int mitsuJ) throws IOException {
        Bitmap ret = null;

        String sifile = String.format("%02d", mitsuI)+"_"+String.format("%2d", mitsuJ);
        // Same request pattern, using the place-name folder from rainDefHigh2.
        URL url = new URL(rainDefHigh2.MP_BASE_URL + rainDefHigh2.MP_DIR_MUNI + sifile + ".png");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Referer",url.toString());

        try {
            InputStream is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            ret = bitmap;
        } finally {
            connection.disconnect();
        }

        return ret;
    }

    //Bitmap合成
    private Bitmap blendBitmap(Bitmap baseBitmap, Bitmap scBitmap){
        // The output takes the base's size and the overlay is centred: a 256 base and a 200
        // overlay give an offset of (256-200)/2 = 28. A larger overlay gets a negative offset and
        // is clipped.
        int bwidth = baseBitmap.getWidth();
        int bheight = baseBitmap.getHeight();
        int mwidth = scBitmap.getWidth();
        int mheight = scBitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(bwidth,bheight, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);                           //アンチエイリアスを有効にする
        paint.setFilterBitmap(true);                        //Bitmap獲得時にフィルター処理を有効にする
        paint.setDither(true);                              //色の変化を滑らかにしてくれる。

        Canvas cCanvas = new Canvas(newBitmap);
        cCanvas.drawBitmap(baseBitmap, 0, 0, paint);
        cCanvas.drawBitmap(scBitmap, (bwidth-mwidth)/2, (bheight-mheight)/2, paint);

        return newBitmap;
    }


    /**
     * Builds a 2x2 rain mosaic on the calling thread without the shared grids or task counter,
     * downloading the four tiles one after another.
     */
    public Bitmap rainGazouGeneral(int mitsuI, int mitsuJ, int area ) throws IOException {

        // area chooses which corner the given tile occupies: 1 moves both indices back so it
        // becomes bottom-right, 2 makes it bottom-left, 3 top-right and 4 top-left. Any other
        // value uses the fixed tile 36,30 as top-left.
        switch(area){
            case 1:   mitsuI--;
                mitsuJ--;
                break;
            case 2:   mitsuJ--;
                break;
            case 3:   mitsuI--;
                break;
            case 4:   //そのまま
                break;
            default:
                mitsuI = 36;
                mitsuJ = 30;
                break;
        }

        Calendar calendar = Calendar.getInstance();

        // Same six-minute lag and five-minute floor as rainGazouGeneral25, with no offset.
        calendar.add(Calendar.MINUTE, -6);

// 5分単位に切り捨てる
        int mm = calendar.get(Calendar.MINUTE);
        calendar.add(Calendar.MINUTE, -(mm - (mm / 5) * 5));

// 「201712151750」のような文字列がほしいので、下記のように変換
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT")); // ← GMTタイムゾーンで変換
        String subdir = sdf.format(calendar.getTime()).toUpperCase();

        Bitmap ret = null;

        int i;


        boolean errorFlg = true;

        Bitmap bitmap;

        Bitmap ru;      //右上
        Bitmap rd;
        Bitmap lu;
        Bitmap ld;

        ru = null;
        rd = null;
        lu = null;
        ld = null;

        // Up to three attempts. An IOException restarts all four downloads after a 3 second pause,
        // and that pause also follows the last failed attempt.
        for(i=0;i<3;i++){
            try {
                lu = rainGazouGet(mitsuI,mitsuJ,subdir);
                ru = rainGazouGet(mitsuI+1,mitsuJ,subdir);
                ld = rainGazouGet(mitsuI,mitsuJ+1,subdir);
                rd = rainGazouGet(mitsuI+1,mitsuJ+1,subdir);

                // Canvas size is taken from rd alone, and the other three tiles are placed at
                // multiples of its width and height.
                int bwidth = rd.getWidth();
                int bheight = rd.getHeight();

                bitmap = Bitmap.createBitmap(bwidth*2,bheight*2, Bitmap.Config.ARGB_8888);

                Canvas cCanvas = new Canvas(bitmap);

                cCanvas.drawBitmap(lu, 0, 0, null);
                cCanvas.drawBitmap(ru, bwidth, 0, null);
                cCanvas.drawBitmap(ld, 0, bheight, null);
                cCanvas.drawBitmap(rd, bwidth, bheight, null);

                ret = bitmap;


                errorFlg = false;
                break;
            }catch(IOException e){
                System.out.println("IOException:" + e);
            }

            try{
                Thread.sleep(3000);
            }catch (InterruptedException e) {
            }

        }

        // Null only after all three attempts failed.
        if(errorFlg){
            ret = null;
        }

        return  ret;
    }


    /**
     * Single-time form of rainGazouGet2: the same directory is used for both base and target.
     */
    public Bitmap rainGazouGet(int  mitsuI, int mitsuJ, String subdir) throws IOException {
        Bitmap ret = null;
        String sifile = String.format("%02d", mitsuI)+"_"+String.format("%2d", mitsuJ);

        URL url = new URL("http://www.jma.go.jp/jp/highresorad/highresorad_tile/HRKSNC/" + subdir + "/"+subdir+"/zoom6/"+sifile +".png");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Referer",url.toString());
        try {
            InputStream is = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            ret = bitmap;
        } finally {
            connection.disconnect();
        }
        return ret;
    }


    /**
     * Returns the display label for the slot rainGazouGeneral requests: same lag and floor, but in
     * Japan time, so a clock time of 10:23 there yields a label ending in 10:15.
     */
    public String rainDatetimeGeneral() throws IOException{
        //現在日時を取得するCalenderオブジェクトを取得
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);

        //6分前にする
        calendar.add(Calendar.MINUTE,  -6);

        // 5分単位に切り捨てる
        int mm = calendar.get(Calendar.MINUTE);
        // Japan's offset from GMT is a whole number of hours, so flooring the minutes here picks
        // the same slot as the GMT directory.
        calendar.add(Calendar.MINUTE, -(mm - (mm / 5) * 5));

        // 日本時間の文字列で取得
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.JAPAN);
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return sdf.format(calendar.getTime()).toUpperCase();
    }

}
