/*
 * Holds the preset colour filters, each a single call to fx with its own numbers. fx folds
 * saturation, contrast, brightness and channel gains into one ColorMatrix and builds a 256-entry
 * gamma table. It then rewrites every pixel of the bitmap through both, keeping alpha.
 */
package com.elvalia.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * The colour filters of the filter strip. Each changes the given mutable bitmap in place: its
 * saturation, then a contrast (around 128) with an added brightness, per-channel gains, and a
 * gamma tone curve.
 */
public class EffectFragment {

    private static void fx(Bitmap b, float sat, float con, float add, float r, float g, float bl, float gamma) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(sat);
        // Offset that makes contrast pivot on 128: out = con * in + 128 * (1 - con) + add, so with
        // con 1.1 and add 0 an input of 200 gives 220 - 12.8 = 207.2.
        float t = 128 * (1 - con) + add;
        // Row-major 4 by 5 matrix: each colour row holds its gain times con on the diagonal and t
        // in the offset column; postConcat applies it after the saturation step.
        cm.postConcat(new ColorMatrix(new float[] { r * con, 0, 0, 0, t, 0, g * con, 0, 0, t,
                0, 0, bl * con, 0, t, 0, 0, 0, 1, 0 }));
        // The combined 20 floats; the red, green and blue rows start at 0, 5 and 10.
        float[] m = cm.getArray();
        int[] curve = new int[256];
        // Gamma 1 leaves values unchanged, below 1 lightens and above 1 darkens: with 0.8, input
        // 64 gives about 84.
        for (int i = 0; i < 256; i++) {
            curve[i] = (int) Math.round(255 * Math.pow(i / 255.0, gamma));
        }
        int w = b.getWidth(), h = b.getHeight();
        int[] p = new int[w * h];
        b.getPixels(p, 0, w, 0, 0, w, h);
        for (int i = 0; i < p.length; i++) {
            int c = p[i], R = (c >> 16) & 255, G = (c >> 8) & 255, B = c & 255;
            p[i] = (c & 0xff000000) | channel(m, 0, R, G, B, curve) << 16
                    | channel(m, 5, R, G, B, curve) << 8 | channel(m, 10, R, G, B, curve);
        }
        // Writing the pixels back requires a mutable bitmap.
        b.setPixels(p, 0, w, 0, 0, w, h);
    }

    private static int channel(float[] m, int row, int r, int g, int b, int[] curve) {
        // The alpha column m[row + 3] is not used, and the sum is rounded and clamped to 0..255
        // before the gamma lookup.
        int v = Math.round(m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 4]);
        return curve[v < 0 ? 0 : v > 255 ? 255 : v];
    }

    //                                                         sat  contrast add  red  green blue  gamma
    public static void filterMain(Bitmap b)        { fx(b, 1.3f, 1.1f,   0, 1f,    1f,    1f,    1f); }
    public static void filterAmber(Bitmap b)       { fx(b, 1f,   1f,    10, 1.15f, 1f,    0.7f,  1f); }
    public static void filterAnne(Bitmap b)        { fx(b, 0.8f, 0.9f,  20, 1f,    1f,    1f,    0.9f); }
    public static void filterPeter(Bitmap b)       { fx(b, 1f,   1.3f,   0, 1f,    1f,    1f,    1f); }
    public static void filterSalomon(Bitmap b)     { fx(b, 0.5f, 1f,     0, 1f,    1.05f, 1.1f,  1f); }
    public static void filterKaren(Bitmap b)       { fx(b, 1.1f, 1f,     0, 1.1f,  0.95f, 1.05f, 0.8f); }
    public static void filterCross(Bitmap b)       { fx(b, 1.4f, 1.2f, -10, 1.05f, 1.1f,  0.85f, 1f); }
    public static void filterCuddy(Bitmap b)       { fx(b, 1f,   1f,     0, 0.9f,  1f,    1.2f,  1f); }
    public static void filterCameron(Bitmap b)     { fx(b, 0.7f, 1.1f,  15, 1.1f,  1f,    0.9f,  1.1f); }
    public static void filterAntonio(Bitmap b)     { fx(b, 1f,   0.8f,  30, 1f,    1f,    1f,    1f); }
    public static void filterNew1(Bitmap b)        { fx(b, 1f,   1f,     0, 1f,    1.2f,  0.9f,  1f); }
    public static void filterNew2(Bitmap b)        { fx(b, 1.5f, 1f,     0, 1f,    1f,    1f,    1.2f); }
    public static void filterNew3(Bitmap b)        { fx(b, 0.3f, 1.2f,   0, 1.1f,  1f,    0.9f,  1f); }
    public static void filterNew4(Bitmap b)        { fx(b, 1f,   1f,   -30, 1f,    1f,    1f,    1f); }
    public static void filterNew5(Bitmap b)        { fx(b, 1f,   1f,     0, 1f,    1f,    1f,    0.6f); }
    public static void filterIns1(Bitmap b)        { fx(b, 1.1f, 1f,     0, 1.2f,  1f,    0.9f,  1f); }
    /**
     * Gains of -1 with an offset of 255 turn each channel into 255 minus itself, so 40 becomes
     * 215.
     */
    public static void filterIns1Reverse(Bitmap b) { fx(b, 1f,   1f,   255, -1f,   -1f,   -1f,   1f); }
    /**
     * Saturation 0 makes the image grey before the contrast step.
     */
    public static void filterIns2(Bitmap b)        { fx(b, 0f,   1.2f,   0, 1f,    1f,    1f,    1f); }
    public static void filterIns3(Bitmap b)        { fx(b, 0f,   1f,     0, 1.1f,  1f,    0.85f, 1f); }
    public static void filterIns4(Bitmap b)        { fx(b, 0f,   1f,     0, 0.85f, 1f,    1.15f, 1f); }
    public static void filterIns5(Bitmap b)        { fx(b, 1.2f, 1.1f,  10, 1f,    0.9f,  1.1f,  1f); }
    public static void filterIns6(Bitmap b)        { fx(b, 0.6f, 0.9f,  25, 1.1f,  1.05f, 0.9f,  1f); }
    /**
     * Offset 128 * (1 - 1.5) - 20 = -84, so an input of 100 becomes 66 and 200 becomes 216.
     */
    public static void filterIns7(Bitmap b)        { fx(b, 1f,   1.5f, -20, 1f,    1f,    1f,    1f); }
    public static void filterIns8(Bitmap b)        { fx(b, 2f,   1f,     0, 1f,    1f,    1f,    1f); }
    public static void filterIns9(Bitmap b)        { fx(b, 1f,   1f,     0, 1f,    1f,    1f,    1.5f); }
    public static void filterIns10(Bitmap b)       { fx(b, 0.8f, 1f,     0, 1.2f,  1.1f,  1f,    0.85f); }
    public static void filterIns11(Bitmap b)       { fx(b, 1f,   0.7f,   0, 1f,    1f,    1f,    1f); }
    public static void filterIns12(Bitmap b)       { fx(b, 1f,   1f,     0, 1.3f,  1f,    1f,    1f); }
    public static void filterIns13(Bitmap b)       { fx(b, 1f,   1f,     0, 1f,    1f,    1.3f,  1.1f); }
    public static void filterIns14(Bitmap b)       { fx(b, 0.4f, 1f,    20, 1f,    1.1f,  1.1f,  0.9f); }
    public static void filterIns15(Bitmap b)       { fx(b, 1.3f, 1.2f,   0, 1.1f,  1f,    1.1f,  0.9f); }
}
