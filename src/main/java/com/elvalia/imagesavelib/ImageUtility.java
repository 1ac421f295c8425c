package com.elvalia.imagesavelib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {
    /** The square editor's output, under external storage + R.string.directory. */
    public static final String tempSquareImgName = "temp_square_image.jpg";

    /** Decodes the file so that neither side is larger than maxSize; null if it cannot be decoded. */
    public static Bitmap decodeBitmapFromFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (Math.max(w, h) > maxSize) {
            float scale = (float) maxSize / Math.max(w, h);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.min(maxSize, Math.round(w * scale)), Math.min(maxSize, Math.round(h * scale)), true);
        }
        return bitmap;
    }
}
