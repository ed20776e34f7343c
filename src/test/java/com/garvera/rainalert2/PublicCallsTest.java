package com.garvera.rainalert2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import mapstub.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The public calls nothing in the app calls yet, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    /** A level-3 area of 5 km around the middle of tile 36, 30. */
    static final String RAIN = (61 - (30 * 256 + 128.5) / 256 * 0.84375) + " "
            + (100 + (36 * 256 + 128.5) / 256 * 1.09375) + " 5 3";
    static final int LEVEL3 = 0xff218cff;

    private Application app;
    private MapServer server;

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        app = RuntimeEnvironment.getApplication();
        server = AppHost.mapServer(RAIN);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void setHighKeepsTheTenLowestValuesInOrder() {
        SPUtil2 table = SPUtil2.getInstance(app);
        assertEquals(1, table.setHigh(50));
        assertEquals(1, table.setHigh(30));
        // After this call the kept values are 30, 40, 40, 50: a duplicate gets the same rank and
        // is kept twice.
        assertEquals(2, table.setHigh(40));
        assertEquals(2, table.setHigh(40));
        // 60 to 110 then take ranks 5 to 10 and fill the table.
        for (int value = 60, rank = 5; value <= 110; value += 10, rank++) {
            assertEquals(rank, table.setHigh(value));
        }
        // 120 is above all ten kept values, so it is not kept and 0 comes back; 10 then ranks
        // first and pushes 110 out, leaving 10, 30, 40, 40, 50 up to 100.
        assertEquals(0, table.setHigh(120));
        assertEquals(1, table.setHigh(10));
        assertEquals(10, table.getHighScore());
        assertEquals(40, table.getHighScore4());
        assertEquals(100, table.getHighScore10());
    }

    @Test
    public void writeExternalAppendsToTodaysFile() throws Exception {
        rainReceiver2 receiver = new rainReceiver2();
        // 0 is the answer for a successful write, and the second call must add a line rather than
        // replace the file.
        assertEquals(0, receiver.writeExternal("2026/12/17 10:00 first"));
        assertEquals(0, receiver.writeExternal("2026/12/17 10:05 second"));
        // The file name carries today's date in Tokyo time, so the test builds it the same way; a
        // local date could differ near midnight.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        File file = new File(Environment.getExternalStorageDirectory(), "rainalert2/ra2_" + day.format(new Date()) + ".txt");
        assertEquals(Arrays.asList("2026/12/17 10:00 first", "2026/12/17 10:05 second"), Files.readAllLines(file.toPath()));
    }

    @Test
    public void mapGazouGet2CombinesColourAndMaskAndReadsItBackFromItsPng() throws Exception {
        rainGazouUtil util = new rainGazouUtil(app);
        // Zoom6 tile 36, 30 covers zoom7 tiles 72 to 73 by 60 to 61, each fetched once as colour
        // and once as mask: 8 requests.
        Bitmap first = util.mapGazouGet2(36, 30, 0);
        String asked = String.join("\n", server.requests());
        for (String tile : new String[] {"72_60", "73_60", "72_61", "73_61"}) {
            assertTrue(asked.contains("/MAP_COLOR/none/anal/zoom7/" + tile + ".png"));
            assertTrue(asked.contains("/MAP_MASK/none/none/zoom7/" + tile + ".png"));
        }
        assertEquals(8, server.requests().size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "rainalert2/bm/bm_36_30.png").isFile());

        // No new request is made, so this bitmap comes from the saved PNG and must match the first
        // at a sample pixel.
        Bitmap again = util.mapGazouGet2(36, 30, 0);
        assertEquals(8, server.requests().size());
        assertEquals(256, again.getWidth());
        assertEquals(first.getPixel(100, 100), again.getPixel(100, 100));
    }

    @Test
    public void rainGazouGeneral25BuildsTheFiveByFiveComposite() throws Exception {
        // 5 × 256 = 1280 with the asked tile in the middle, so pixel 640 is 128 into it, at the
        // rain's centre, while 300 falls at 44, 44 of tile 35, 29, outside the radius.
        Bitmap rain = rainUtilHigh2.rainGazouGeneral25(36, 30, 0, 1);
        assertEquals(1280, rain.getWidth());
        assertEquals(1280, rain.getHeight());
        assertEquals(LEVEL3, rain.getPixel(640, 640));
        assertEquals(0, rain.getPixel(300, 300));
        assertEquals(25, server.requests().size());

        Bitmap withMap = rainUtilHigh2.rainGazouGeneral25(36, 30, 0, 2);
        assertEquals(1280, withMap.getWidth());
        assertEquals(LEVEL3, withMap.getPixel(640, 640));
        // Mode 2 asks for the 25 rain tiles again plus 8 map tiles for each, 25 × 8 = 200, on top
        // of the first call's 25.
        assertEquals(25 + 25 + 200, server.requests().size());
    }

    @Test
    public void twoByTwoCompositesPutTheTileAtTheAskedCorner() throws Exception {
        // Mode 4 puts the asked tile top left, so rain lies at 128, 128 and not in the tile
        // diagonally opposite.
        Bitmap topLeft = new rainGazouUtil(app).rainGazouGeneral(36, 30, 4);
        assertEquals(512, topLeft.getWidth());
        assertEquals(LEVEL3, topLeft.getPixel(128, 128));
        assertEquals(0, topLeft.getPixel(384, 384));

        // Mode 1 puts it bottom right, at 256 + 128 = 384.
        Bitmap bottomRight = rainAlart2Activity.rainGazouGeneral(36, 30, 1);
        assertEquals(512, bottomRight.getHeight());
        assertEquals(LEVEL3, bottomRight.getPixel(384, 384));
        assertEquals(0, bottomRight.getPixel(128, 128));
        // After the first composite's four requests, the fifth is this composite's first: the tile
        // one column and one row before 36, 30.
        assertTrue(server.requests().get(4).contains("/zoom6/35_29.png"));
    }

    @Test
    public void rainInfoNearTheRightAndBottomEdgesScansWhatLiesInside() {
        Bitmap radar = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        radar.setPixel(1010, 1000, LEVEL3);
        rainInfoHigh2 info = new rainInfoHigh2(0, 0, 1000, 1000, radar, 5, 15, 25);
        // Expected at 10, the rain pixel's offset east of the centre 1000, 1000.
        assertEquals(10, info.getK30().getNear_dis(), 0);
        // The 25 km square is cut to the 91 by 91 pixels left inside the bitmap.
        assertEquals(100.0 / (91 * 91), info.getK30().getRain_p(), 1e-9);
    }
}
