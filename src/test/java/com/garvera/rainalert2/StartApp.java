package com.garvera.rainalert2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import mapstub.MapServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a phone would, against the map stand-in (README: the start command). Runs only
 * when named: -Dlat, -Dlon, -Darea and -Drain (a rain file) say where the phone is and what rains.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostGeocoder.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MapServer server = new MapServer(new File(System.getProperty("rain", "stubs/mapserver/sample-rain.txt"))).start();
        AppHost.place(Double.parseDouble(System.getProperty("lat", "35.681174")),
                Double.parseDouble(System.getProperty("lon", "139.76708")), System.getProperty("area", "Chiyoda"));
        Activity activity = AppHost.launch().get();
        System.out.println("textView2: " + AppHost.text(activity, R.id.textView2));
        System.out.println("textView3: " + AppHost.text(activity, R.id.textView3));
        ImageView map = activity.findViewById(R.id.imageView);
        if (map.getDrawable() instanceof BitmapDrawable) {
            File png = new File(System.getProperty("out", "target/main-screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                ((BitmapDrawable) map.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("map: " + png.getAbsolutePath());
        }
        server.stop();
    }
}
