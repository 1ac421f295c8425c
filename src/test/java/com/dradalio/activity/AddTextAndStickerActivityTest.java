/*
 * Robolectric tests that drive AddTextAndStickerActivity through its own views and dialogs. setUp
 * writes a 200x200 JPEG of one solid colour and starts the activity with its path and size. The
 * helpers send raw touch events and drain the paused main looper after each one. They also render
 * views into bitmaps and compare colours with a tolerance. The tests cover text styling and
 * refusal, sticker categories, sticker gestures and hit-testing, and saving. Saving is checked
 * both inline and with the background work held back until the screen has changed.
 */
package com.dradalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalio.sticker.StickerView;
import com.flask.colorpicker.ColorPickerView;
import com.jalverix.viewimage.ShareActivity;
import com.nortario.jalverix2018.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AddTextAndStickerActivityTest {

    /**
     * A single flat colour, so any pixel no sticker covers should still be near it after the JPEG
     * round trip.
     */
    private static final int PHOTO = Color.rgb(40, 90, 200);
    private AddTextAndStickerActivity activity;
    private ViewGroup flSticker;

    @Before
    public void setUp() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(Environment.getExternalStorageDirectory(), "square.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps JPEG drift small, and near() absorbs what remains.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // "hw" carries the picture's two sides, both 200 here, matching the file just written.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTextAndStickerActivity.class)
                .putExtra("imagePath", file.getPath()).putExtra("hw", new int[]{200, 200});
        activity = Robolectric.buildActivity(AddTextAndStickerActivity.class, intent).setup().get();
        // The window-focus callback is sent by hand, then idle() runs whatever was posted to the
        // main looper before flSticker is looked up.
        activity.onWindowFocusChanged(true);
        idle();
        flSticker = (ViewGroup) activity.findViewById(R.id.flSticker);
    }

    private static void idle() {
        // Under Robolectric's paused looper, posted tasks run only when the looper is idled, so
        // every helper that changes the UI ends here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and metaState is 0. Each event is followed by idle(),
        // so work posted by one event runs before the next arrives.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // The move is split in two steps through the midpoint. For example, a drag from (100, 100)
        // to (130, 100) moves to 115 and then to 130 before lifting.
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private static Bitmap draw(View v) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static boolean near(int c1, int c2) {
        // Sums the absolute red, green and blue differences and ignores alpha. For example, (40,
        // 90, 200) against (45, 95, 210) gives 5 + 5 + 10 = 20, which is near.
        return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
                + Math.abs(Color.blue(c1) - Color.blue(c2)) < 30;
    }

    /**
     * Depth-first and pre-order, with the root itself counting. It returns the first match found
     * and null when the tree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the text dialog and adds the typed text to its preview. */
    private Dialog addText(String text) {
        activity.findViewById(R.id.llText).performClick();
        // The dialog opened by the click is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText(text);
        // The done button carries the typed text into the preview. idle() lets any posted redraw
        // run.
        dialog.findViewById(R.id.imgBtnAddTextDone).performClick();
        idle();
        return dialog;
    }

    /** Opens the sticker dialog, shows the given category and picks the first sticker. */
    private StickerView addSticker(int category) {
        activity.findViewById(R.id.llSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(category).performClick();
        GridView grid = (GridView) dialog.findViewById(R.id.gvStickerList);
        // A null view, position 0 and id 0 select the first sticker of the shown category.
        grid.performItemClick(null, 0, 0);
        idle();
        assertFalse(dialog.isShowing());
        // Picking closes the dialog, and the new sticker is appended as the last child of
        // flSticker.
        return (StickerView) flSticker.getChildAt(flSticker.getChildCount() - 1);
    }

    @Test
    public void textIsStyledAndAddedAsSticker() {
        Dialog dialog = addText("Hello");
        TextView preview = (TextView) dialog.findViewById(R.id.tvMainText);
        assertEquals("Hello", preview.getText().toString());

        dialog.findViewById(R.id.ll_TextColor).performClick();
        AlertDialog colorDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(colorDialog.getWindow().getDecorView(), ColorPickerView.class);
        // The tap lands 5 px from the left edge at an eighth of the picker's height.
        tap(picker, 5, picker.getWidth() / 8f);
        colorDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirms the picker no longer holds white, so the equality below shows the picked colour
        // reached the preview.
        assertNotEquals(Color.WHITE, picker.getSelectedColor());
        assertEquals(picker.getSelectedColor(), preview.getCurrentTextColor());

        dialog.findViewById(R.id.ll_TextStyle).performClick();
        idle();
        HorizontalListView fonts = (HorizontalListView) dialog.findViewById(R.id.hlTextStyle);
        float width = preview.getPaint().measureText("Hello");
        // The tap lands 5 px inside the third font item. The text width must then move by more
        // than 0.5 px, which shows the typeface changed.
        tap(fonts, fonts.getChildAt(2).getLeft() + 5, 5);
        assertEquals(2, AddTextAndStickerActivity.styleSelectPos);
        assertNotEquals(width, preview.getPaint().measureText("Hello"), 0.5f);

        dialog.findViewById(R.id.ll_TextPattern).performClick();
        idle();
        HorizontalListView patterns = (HorizontalListView) dialog.findViewById(R.id.hlTextPattern);
        // Picking the second pattern has to set a shader on the preview's paint.
        tap(patterns, patterns.getChildAt(1).getLeft() + 5, 5);
        assertNotNull(preview.getPaint().getShader());

        dialog.findViewById(R.id.ll_TextSize).performClick();
        float size = preview.getTextSize();
        ((SeekBar) dialog.findViewById(R.id.skbTextSize)).setProgress(50);
        assertTrue(preview.getTextSize() > size);

        dialog.findViewById(R.id.ll_TextOuter).performClick();
        ((SeekBar) dialog.findViewById(R.id.skbTextStock)).setProgress(8);
        // Stroke progress 8 must give shadow radius 8, and shadow progress 18 must give offset 8.
        // These values pin the mapping the activity applies.
        assertEquals(8f, preview.getShadowRadius(), 0f);
        ((SeekBar) dialog.findViewById(R.id.skbTextShadow)).setProgress(18);
        assertEquals(8f, preview.getShadowDx(), 0f);
        idle();

        dialog.findViewById(R.id.tvDone).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, flSticker.getChildCount());
        // Counts fully opaque pixels in the rendered text. More than 100 shows real glyphs were
        // drawn rather than an empty bitmap.
        Bitmap text = AddTextAndStickerActivity.txtBitmap;
        int opaque = 0;
        for (int y = 0; y < text.getHeight(); y++) {
            for (int x = 0; x < text.getWidth(); x++) {
                if (Color.alpha(text.getPixel(x, y)) == 255) {
                    opaque++;
                }
            }
        }
        assertTrue(opaque > 100);
        // styleSelectPos is static, so finishing the dialog must put it back to 0 for the next
        // text.
        assertEquals(0, AddTextAndStickerActivity.styleSelectPos);
    }

    @Test
    public void emptyTextIsRefused() {
        Dialog dialog = addText("");
        // This first toast is a literal string, while the later ones come from resources.
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ll_TextColor).performClick();
        assertEquals(activity.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.tvDone).performClick();
        assertEquals(activity.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, flSticker.getChildCount());

        ((EditText) dialog.findViewById(R.id.edtText)).setText("   ");
        dialog.findViewById(R.id.imgBtnAddTextDone).performClick();
        idle();
        dialog.findViewById(R.id.tvDone).performClick();
        assertEquals(activity.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());
        assertEquals(0, flSticker.getChildCount());
    }

    @Test
    public void stickerCategoriesListTheirOwnImages() throws Exception {
        String[] folders = {"animalstickers", "monsterstickers", "valentinestickers", "weddingstickers",
                "lovestickers", "partystickers"};
        int[] buttons = {R.id.imgC1, R.id.imgC2, R.id.imgC3, R.id.imgC4, R.id.imgC5, R.id.imgC6};
        activity.findViewById(R.id.llSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gvStickerList);
        for (int i = 0; i < folders.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            // Each category button lists exactly the files of its own asset folder. Every item is
            // a path of the form "folder/name".
            assertEquals(activity.getAssets().list(folders[i]).length, grid.getAdapter().getCount());
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                assertTrue(((String) grid.getAdapter().getItem(j)).startsWith(folders[i] + "/"));
            }
        }
    }

    @Test
    public void stickerMovesScalesRotatesAndIsDeleted() {
        StickerView sticker = addSticker(R.id.imgC1);
        // The sticker fills flSticker's 200 px width. Its centre pixel (100, 100) is opaque
        // sticker colour.
        assertEquals(200, sticker.getWidth());
        int color = draw(sticker).getPixel(100, 100);
        assertNotEquals(0, Color.alpha(color));

        // The first sticker (a 96 px disc of radius 42) sits in the middle: drag it 30 px right.
        drag(sticker, 100, 100, 130, 100);
        Bitmap b = draw(sticker);
        // The centre is now at 130. x = 165 lies 35 px right of it, inside the radius of 42. x =
        // 65 lies 65 px left of it, outside the disc.
        assertEquals(color, b.getPixel(165, 100));
        assertNotEquals(color, b.getPixel(65, 100));

        // The handle, at the bottom right corner (178, 148), turned a quarter round the centre
        // (130, 100) and pulled out to 1.25 times its distance.
        drag(sticker, 178, 148, 70, 160);
        // x = 178 is 48 px from the centre, inside the scaled radius of 42 × 1.25 = 52.5.
        assertEquals(color, draw(sticker).getPixel(178, 100));

        // After the quarter turn the delete corner (top left) lies at the top right.
        tap(sticker, 190, 40);
        assertEquals(0, flSticker.getChildCount());
    }

    @Test
    public void touchPicksTheStickerUnderItAndTapOutsideEndsEdit() {
        StickerView first = addSticker(R.id.imgC1);
        StickerView second = addSticker(R.id.imgC2);
        // The second sticker's centre moves to (160, 160). Its delete corner is the first
        // sticker's (44, 52) shifted by the same 60 px, giving (104, 112).
        drag(second, 100, 100, 160, 160);
        int red = Color.RED;
        // The delete corner, red, shows only on the sticker in edit.
        assertEquals(red, draw(second).getPixel(104, 112));
        assertNotEquals(red, draw(first).getPixel(44, 52));

        // A touch on the first sticker's disc passes the second sticker (on top) by.
        tap(flSticker, 80, 80);
        assertEquals(red, draw(first).getPixel(44, 52));
        assertNotEquals(red, draw(second).getPixel(104, 112));

        // A tap on the photo away from both reaches flMain and ends the edit.
        View flMain = activity.findViewById(R.id.flMain);
        // (190, 10) lies outside both discs.
        tap(flMain, 190, 10);
        assertNotEquals(red, draw(first).getPixel(44, 52));
    }

    private void save(String name, Executor executor) {
        ArrayList<View> found = new ArrayList<View>();
        // The Save button is found by its text, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_file_name)).setText(name);
        // The executor decides when the save task's background work runs. Runnable::run runs it
        // inline, while adding to a list holds it back.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        dialog.findViewById(R.id.btn_yes).performClick();
        idle();
    }

    @Test
    public void saveWritesPhotoWithStickersAndOpensShare() {
        StickerView sticker = addSticker(R.id.imgC1);
        int color = draw(sticker).getPixel(100, 100);
        save("mine.jpg", Runnable::run);

        // The picture is written under JalveRix on external storage. That same path is handed on
        // to ShareActivity.
        File saved = new File(Environment.getExternalStorageDirectory(), "JalveRix/mine.jpg");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.getPath(), next.getStringExtra("imagePath"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(200, jpeg.getWidth());
        // (10, 10) lies away from the sticker and keeps the photo's colour. The sticker's centre
        // keeps its own colour.
        assertTrue(near(PHOTO, jpeg.getPixel(10, 10)));
        assertTrue(near(color, jpeg.getPixel(100, 100)));
        // The sticker left edit before the capture: no delete corner in the picture.
        assertTrue(near(PHOTO, jpeg.getPixel(44, 52)));
    }

    @Test
    public void saveThatCannotWriteGivesToast() {
        // The name points into folders that do not exist, so the write fails. No activity starts,
        // and the storage error toast appears.
        save("no/such/folder.jpg", Runnable::run);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_did_not_found_sdcard_to_save_image),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheFrameAsItStoodWhenSaveWasTapped() {
        StickerView sticker = addSticker(R.id.imgC1);
        int color = draw(sticker).getPixel(100, 100);
        ArrayList<Runnable> worker = new ArrayList<Runnable>();
        // The background step is only collected here. It runs after the stickers are gone.
        save("tapped.jpg", worker::add);
        // The screen moves on (the activity is finishing) before the worker thread runs.
        flSticker.removeAllViews();
        worker.get(0).run();
        idle();
        Bitmap jpeg = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "JalveRix/tapped.jpg").getPath());
        // The sticker still shows in the file, so the frame must have been captured when Save was
        // tapped, not when the worker ran.
        assertTrue(near(color, jpeg.getPixel(100, 100)));
    }
}
