package com.garvera.rainalert2;

import java.io.File;

/**
 * The app's image cache folder.
 */
public class ImageCache {

    /**
     * Deletes the files in dir; dir itself stays.
     */
    public static void deleteAll(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
