/*
 * Checks two rules the editor depends on, using Robolectric and gradient test images. Each filter
 * index below FILTER_COUNT must change a photo, give a result unlike every earlier filter, and
 * record a non-empty preview file in LibUtility.filterUri at that index. decodeBitmapFromFile must
 * scale a large image down to the given maximum side and keep a small one at full size.
 */
package com.elvalia.instasquare.lib;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.lyrebirdlibrary.LibUtility;
import com.elvalia.nocrop.SelectImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the editor rests on: every filter changes a photo in its own way; decoding keeps to the bound. */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    static Bitmap gradient(int w, int h) {
        // Each channel follows position, so no two filters can match by chance on a flat image.
        // For 32x32, blue runs from 64 to 62 × 127 / 64 + 64 = 187.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                b.setPixel(x, y, Color.rgb(x * 255 / w, y * 255 / h, (x + y) * 127 / (w + h) + 64));
        return b;
    }

    @Test
    public void everyFilterChangesThePhotoDifferently() {
        // Storage permission is granted because setFilter writes preview files that are checked
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildActivity(SelectImageActivity.class).setup();
        Bitmap photo = gradient(32, 32);
        // filterUri is static and setFilter appends to it, so it is emptied first to make entry i
        // belong to filter i.
        LibUtility.filterUri.clear();
        SelectImageActivity.initPaints();
        Bitmap[] out = new Bitmap[SquareActivity.FILTER_COUNT];
        for (int i = 0; i < out.length; i++) {
            // Every filter starts from a fresh mutable copy of the same photo.
            out[i] = photo.copy(Bitmap.Config.ARGB_8888, true);
            SelectImageActivity.setFilter(i, out[i]);
            assertFalse("filter " + i + " left the photo as it was", out[i].sameAs(photo));
            for (int j = 0; j < i; j++)
                assertFalse("filters " + j + " and " + i + " are the same", out[i].sameAs(out[j]));
            // The entry just appended must name a file that was actually written.
            assertTrue(new File(LibUtility.filterUri.get(i).getPath()).length() > 0);
        }
        assertEquals(out.length, LibUtility.filterUri.size());
    }

    @Test
    public void decodeKeepsBothSidesWithinTheMaximum() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "big.png");
        FileOutputStream out = new FileOutputStream(file);
        gradient(1000, 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bitmap small = ImageUtility.decodeBitmapFromFile(file.getPath(), 300);
        // 1000x400 with a maximum of 300 gives 300x120, keeping the 2.5:1 ratio.
        assertEquals(300, small.getWidth());
        assertEquals(120, small.getHeight());
        Bitmap whole = ImageUtility.decodeBitmapFromFile(file.getPath(), 2000);
        // A maximum of 2000 is above both sides, so the image keeps its size and is not enlarged.
        assertEquals(1000, whole.getWidth());
        assertEquals(400, whole.getHeight());
    }
}
