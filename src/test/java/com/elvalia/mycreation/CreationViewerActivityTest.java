package com.elvalia.mycreation;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;

import com.nortario.jalverix2018.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import static android.os.Looper.getMainLooper;
import static com.elvalia.mycreation.MyCreationActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationViewerActivityTest {

    @Before
    public void setUp() {
        new MyCreationActivityTest().setUp();
    }

    private static String indicator(CreationViewerActivity v) {
        return ((Toolbar) v.findViewById(R.id.toolbar_viewPager)).getMenu().getItem(0).getTitle().toString();
    }

    private static void delete(CreationViewerActivity v) {
        shadowOf(v).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
    }

    /** The zoomable image of the page showing the given file, once Glide has set the photo. */
    private static ImageViewTouch photo(ViewPager pager, File f) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            ImageViewTouch iv = pager.findViewWithTag(f.getPath()).findViewById(R.id.photo);
            Drawable d = iv.getDrawable();
            if (d != null && d.getIntrinsicWidth() > d.getIntrinsicHeight()) return iv;
            Thread.sleep(10);
        }
        throw new AssertionError("no photo");
    }

    /** A finger dragged across the pager in 200 ms. */
    private static void drag(ViewPager pager, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        for (int s = 0; s <= 11; s++) {
            int action = s == 0 ? MotionEvent.ACTION_DOWN : s == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = fromX + (toX - fromX) * Math.min(s, 10) / 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * s, action, x, pager.getHeight() / 2f, 0));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void swipesPansAndDeletes() throws Exception {
        File c = saved("c.jpg", 100), b = saved("b.jpg", 200), a = saved("a.jpg", 300);
        MyCreationActivity creation = open();
        item(creation, 0).performClick();
        CreationViewerActivity v = Robolectric.buildActivity(CreationViewerActivity.class,
                shadowOf(creation).getNextStartedActivity()).setup().get();
        ViewPager pager = v.findViewById(R.id.pager);
        assertEquals("1/3", indicator(v));

        ImageViewTouch iv = photo(pager, c);
        iv.zoomTo(2f, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        float left = iv.getBitmapRect().left;
        int w = pager.getWidth();
        drag(pager, w * 0.6f, w * 0.3f);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(iv.getBitmapRect().left < left - w * 0.2f);

        drag(pager, w - 1, w * 0.2f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", indicator(v));
        v.findViewById(R.id.imgMoreShare).performClick();
        Intent send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));

        delete(v);
        assertFalse(b.exists());
        assertEquals("Your image is deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", indicator(v));
        assertNull(shadowOf(v).getNextStartedActivity());

        delete(v);
        assertFalse(c.exists());
        assertEquals("1/1", indicator(v));
        delete(v);
        assertFalse(a.exists());
        assertEquals(MyCreationActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
        assertTrue(v.isFinishing());
    }
}
