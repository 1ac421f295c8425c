/*
 * Robolectric tests that follow the app from the launcher through the square editor to the crop
 * and text screens. startApp grants storage and camera permissions, starts SelectImageActivity and
 * records the screen width as the square's side. openEditor writes a 400x200 gradient PNG and
 * passes it to the launcher as a result. It then builds the SquareActivity that the launcher
 * started and waits for its filter strip. Filter and preview work finishes off the main thread, so
 * the helpers poll with real sleeps and idle the looper between tries. The tests check the square
 * view and its strips, saving for the next screen, and cropping, including a crop that cannot be
 * written.
 */
package com.elvalia.instasquare.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dradalio.activity.AddTextAndStickerActivity;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.lyrebirdlibrary.MyFilterRecyclerViewAdapter;
import com.elvalia.lyrebirdlibrary.MyLightRecyclerViewAdapter;
import com.elvalia.lyrebirdlibrary.MyTextureRecyclerViewAdapter;
import com.elvalia.nocrop.CropActivity;
import com.elvalia.nocrop.SelectImageActivity;
import com.nortario.jalverix2018.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square editor and its crop, reached from the launcher as the app runs. */
@RunWith(RobolectricTestRunner.class)
public class SquareEditorTest {

    Application app;
    SelectImageActivity launcher;
    int side;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        launcher = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        // The editor's square is expected to be exactly this many pixels on each side.
        side = app.getResources().getDisplayMetrics().widthPixels;
    }

    /** A 400x200 photo of colour gradients, handed to the launcher as the cropper's result. */
    SquareActivity openEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 200; y++)
                photo.setPixel(x, y, Color.rgb(x * 255 / 400, y * 255 / 200, 200 - x / 4));
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        launcher.onActivityResult(203, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The launcher must have started SquareActivity, and that intent is reused to build it.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SquareActivity.class.getName(), next.getComponent().getClassName());
        SquareActivity editor = Robolectric.buildActivity(SquareActivity.class, next).setup().get();
        waitForFilters(editor);
        return editor;
    }

    static void waitForFilters(SquareActivity editor) throws Exception {
        // Polls up to 1000 times at 10 ms, about 10 seconds, until the filter adapter is set,
        // idling between tries so posted callbacks run. A final idle runs what the last try
        // posted.
        for (int i = 0; i < 1000 && editor.rvFilter.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(RecyclerView strip, int row) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only rows on
        // screen can be tapped.
        strip.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap shown(ImageView view) {
        // Assumes the ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static boolean near(int a, int b) {
        // Each of red, green and blue must differ by less than 24, and alpha is ignored. This is
        // stricter per channel than a summed tolerance.
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
                && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    /** The preview Glide puts in a filter row, once it is there instead of the placeholder. */
    static Bitmap preview(RecyclerView strip, int row) throws Exception {
        ImageView image = (ImageView) strip.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.filter_image);
        for (int i = 0; i < 1000; i++) {
            Drawable d = image.getDrawable();
            // The placeholder is told apart from the preview by width: only a bitmap as wide as
            // the ImageView counts. After about 10 seconds without one, the test fails.
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == image.getWidth())
                return ((BitmapDrawable) d).getBitmap();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no preview in row " + row);
    }

    @Test
    public void editorShowsSquareFiltersOverlaysAndGoesNext() throws Exception {
        SquareActivity editor = openEditor();
        assertEquals(side, editor.squareContainer.getWidth());
        assertEquals(side, editor.squareContainer.getHeight());
        Bitmap original = shown(editor.ivPhoto);
        assertEquals(side, original.getWidth());
        // The 400x200 photo fitted to the square's width keeps its 2:1 ratio, so side / 2 tall.
        assertEquals(side / 2, original.getHeight());
        // above the photo, the blurred copy fills the square
        assertEquals(255, Color.alpha(draw(editor.squareContainer).getPixel(side / 2, 3)));

        for (int row : new int[] { 1, 3 }) {
            tap(editor.rvFilter, row);
            Bitmap filtered = shown(editor.ivPhoto);
            assertFalse(filtered.sameAs(original));
            // Preview pixel (32, 32) and the filtered photo's centre must agree, so the strip
            // shows what tapping the row applies.
            assertTrue(near(preview(editor.rvFilter, row).getPixel(32, 32),
                    filtered.getPixel(filtered.getWidth() / 2, filtered.getHeight() / 2)));
        }
        tap(editor.rvFilter, 0);
        // Row 0 gives back the unfiltered bitmap exactly.
        assertTrue(shown(editor.ivPhoto).sameAs(original));

        int before = draw(editor.squareContainer).getPixel(side / 3, side / 3);
        tap(editor.rvLight, 1);
        // The first light overlay must change the drawn square at one third of the side.
        assertNotEquals(before, draw(editor.squareContainer).getPixel(side / 3, side / 3));
        before = draw(editor.squareContainer).getPixel(side * 5 / 6, side * 5 / 6);
        tap(editor.rvTexture, 1);
        Bitmap square = draw(editor.squareContainer);
        // The first texture must change the drawn square at five sixths of the side. This drawing
        // is kept to compare with the saved file.
        assertNotEquals(before, square.getPixel(side * 5 / 6, side * 5 / 6));

        editor.findViewById(R.id.btn_square_next).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddTextAndStickerActivity.class.getName(), next.getComponent().getClassName());
        // Next passes the square's sides and the path of the saved square image under JalveRix.
        assertArrayEquals(new int[] { side, side }, next.getIntArrayExtra("hw"));
        String path = next.getStringExtra("imagePath");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "JalveRix/" + ImageUtility.tempSquareImgName),
                new File(path));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(side, saved.getWidth());
        // The saved file must match what the square showed at the same point.
        assertTrue(near(square.getPixel(side * 5 / 6, side * 5 / 6), saved.getPixel(side * 5 / 6, side * 5 / 6)));
        // The text screen must start from exactly the intent the editor produced.
        Robolectric.buildActivity(AddTextAndStickerActivity.class, next).setup();
    }

    @Test
    public void cropFrameSmallerThanPhotoGivesPhotoOfThatSize() throws Exception {
        SquareActivity editor = openEditor();
        editor.findViewById(R.id.btn_square_crop).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // drag the frame's bottom-right corner towards the middle
        View view = crop.findViewById(R.id.crop_image_view);
        Rect full = ((com.theartofdev.edmodo.cropper.CropImageView) view).getCropRect();
        // The fit scale of the crop rect in the view. For example, a 400x200 rect in a 1000x800
        // view gives min(2.5, 4) = 2.5, and the corner below comes to (999, 649), one pixel inside
        // the centred image.
        float scale = Math.min(view.getWidth() / (float) full.width(), view.getHeight() / (float) full.height());
        float x = (view.getWidth() + full.width() * scale) / 2 - 1, y = (view.getHeight() + full.height() * scale) / 2 - 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The corner is pulled in by 40% of the shown width and 30% of the shown height.
        x -= full.width() * scale * 0.4f;
        y -= full.height() * scale * 0.3f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        Rect frame = ((com.theartofdev.edmodo.cropper.CropImageView) view).getCropRect();
        // The frame must have shrunk on both sides, so the result can be compared with the full
        // photo.
        assertTrue(frame.width() < full.width() && frame.height() < full.height());

        crop.findViewById(R.id.btn_crop_apply).performClick();
        assertTrue(crop.isFinishing());
        // The crop's result is passed back to the editor by hand, then the editor reloads its
        // filters.
        shadowOf(editor).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitForFilters(editor);
        Bitmap cropped = BitmapFactory.decodeFile(editor.selectedImagePath);
        assertEquals(frame.width(), cropped.getWidth());
        // The cropped file has the frame's exact pixel size.
        assertEquals(frame.height(), cropped.getHeight());
        Bitmap shown = shown(editor.ivPhoto);
        assertEquals(side, shown.getWidth());
        // The shown image is fitted to the square's width, with its height scaled to the frame's
        // ratio, within 1 px.
        assertEquals(side * frame.height() / (double) frame.width(), shown.getHeight(), 1);
    }

    @Test
    public void stripsShowANewPreviewAndHighlightTheRowAskedFor() throws Exception {
        SquareActivity editor = openEditor();
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ((MyLightRecyclerViewAdapter) editor.rvLight.getAdapter()).setBitmap(green);
        ((MyTextureRecyclerViewAdapter) editor.rvTexture.getAdapter()).setBitmap(green);
        for (RecyclerView strip : new RecyclerView[] { editor.rvLight, editor.rvTexture }) {
            strip.getAdapter().notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idle();
            // Polls about 5 seconds until row 1's preview turns green, then checks it once more.
            for (int i = 0; i < 500 && !near(Color.GREEN, preview(strip, 1).getPixel(32, 32)); i++)
                Thread.sleep(10);
            assertTrue(near(Color.GREEN, preview(strip, 1).getPixel(32, 32)));
        }

        int last = editor.rvFilter.getAdapter().getItemCount() - 1;
        // The last row is scrolled into view first, so its view holder exists.
        editor.rvFilter.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        ((MyFilterRecyclerViewAdapter) editor.rvFilter.getAdapter()).setSelectedView(last);
        // The asked-for row's background takes the pressed footer colour.
        assertEquals(app.getColor(R.color.square_footer_button_color_pressed),
                ((ColorDrawable) editor.rvFilter.findViewHolderForAdapterPosition(last).itemView.getBackground()).getColor());
    }

    @Test
    public void cropThatCannotBeWrittenGivesNoResult() throws Exception {
        SquareActivity editor = openEditor();
        // A directory made at this name blocks writing a file there, so applying the crop cannot
        // save.
        new File(Environment.getExternalStorageDirectory(), "PE_Cropped_img_path.png").mkdirs();
        editor.findViewById(R.id.btn_square_crop).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.btn_crop_apply).performClick();
        assertTrue(crop.isFinishing());
        // A crop that cannot be written still finishes the screen, but with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
