package com.pelladex.estram.helper;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class MediaHelper {

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * A new, uniquely named JPEG file in the pictures folder, or null for another type or when the
     * folder can't be written.
     */
    public static File getOutputMediaFile(int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Estram");
        try {
            dir.mkdirs();
            return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
