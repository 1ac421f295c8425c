/*
 * Makes a soft square backdrop from a bitmap. The centre square of the source is shrunk to 24 by
 * 24 pixels, box-blurred twice and scaled back up to the requested size.
 */
package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;

public class BlurBuilderNormal {

    /** A size by size copy of the bitmap, centre-cropped and blurred. */
    public static Bitmap blur(Bitmap src, int size) {
        int side = Math.min(src.getWidth(), src.getHeight());
        // For a 1200 by 800 source: side 800, left 200, top 0.
        Bitmap square = createCroppedBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side, false);
        // Blurs a small copy with a 3x3 box, then scales it up with filtering.
        int n = 24;
        Bitmap small = Bitmap.createScaledBitmap(square, n, n, true);
        int[] p = new int[n * n], q = new int[n * n];
        small.getPixels(p, 0, n, 0, 0, n, n);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < n; y++) {
                for (int x = 0; x < n; x++) {
                    int r = 0, g = 0, b = 0, k = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int xx = x + dx, yy = y + dy;
                            // Neighbours outside the grid are skipped and k counts only the pixels
                            // used, so a corner averages 4 and an edge pixel 6 instead of 9.
                            if (xx < 0 || yy < 0 || xx >= n || yy >= n) continue;
                            int c = p[yy * n + xx];
                            r += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255; k++;
                        }
                    }
                    // The alpha is forced opaque.
                    q[y * n + x] = 0xff000000 | (r / k) << 16 | (g / k) << 8 | (b / k);
                }
            }
            // The swap lets the second pass read the first pass's output; after both passes p
            // holds the result.
            int[] t = p; p = q; q = t;
        }
        small = Bitmap.createBitmap(p, n, n, Bitmap.Config.ARGB_8888);
        // Filtered scaling smooths the 24 by 24 grid instead of showing blocks.
        return Bitmap.createScaledBitmap(small, size, size, true);
    }

    public static Bitmap createCroppedBitmap(Bitmap src, int left, int top, int width, int height, boolean filter) {
        return Bitmap.createBitmap(src, left, top, width, height, null, filter);
    }
}
