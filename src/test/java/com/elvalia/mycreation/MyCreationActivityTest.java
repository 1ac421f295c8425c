package com.elvalia.mycreation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.elvalia.imagesavelib.ImageUtility;
import com.nortario.jalverix2018.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.jalverix.viewimage.ShareActivityTest.jpeg;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MyCreationActivity.selected_pos_list.clear();
    }

    /** A saved creation, modified the given seconds ago. */
    static File saved(String name, int secondsAgo) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "JalveRix");
        dir.mkdirs();
        File f = jpeg(new File(dir, name), Color.RED);
        f.setLastModified(System.currentTimeMillis() - secondsAgo * 1000L);
        return f;
    }

    /** Opens My Creation and idles until its load and the grid's layout are done. */
    static MyCreationActivity open() throws Exception {
        MyCreationActivity a = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        idle(a);
        return a;
    }

    static void idle(MyCreationActivity a) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView rv = a.findViewById(R.id.recycler_view);
            if (a.findViewById(R.id.rlNoImage).getVisibility() == View.VISIBLE
                    || rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount()) return;
            Thread.sleep(10);
        }
        fail("not loaded");
    }

    static View item(MyCreationActivity a, int pos) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.gallery_image_preview_item);
    }

    @Test
    public void listsSelectsDeletesSharesAndOpens() throws Exception {
        MyCreationActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rlNoImage).getVisibility());

        File old = saved("old.jpg", 300), mid = saved("mid.jpg", 200), last = saved("new.jpg", 100);
        saved(ImageUtility.tempSquareImgName, 10);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/other.jpg"), Color.BLUE);

        MyCreationActivity a = open();
        assertEquals(Arrays.asList(last.getPath(), mid.getPath(), old.getPath()), MyCreationActivity.allImageList);
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar_myCreation)).getMenu();
        assertFalse(menu.findItem(R.id.action_Detele).isVisible());

        item(a, 1).performLongClick();
        assertTrue(menu.findItem(R.id.action_Detele).isVisible());
        assertTrue(menu.findItem(R.id.action_Share).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_Detele);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(mid.exists());
        shadowOf(a).clickMenuItem(R.id.action_Detele);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_delete).performClick();
        idle(a);
        assertFalse(dialog.isShowing());
        assertFalse(mid.exists());
        assertEquals(Arrays.asList(last.getPath(), old.getPath()), MyCreationActivity.allImageList);
        assertFalse(menu.findItem(R.id.action_Detele).isVisible());

        item(a, 0).performLongClick();
        item(a, 1).performClick();
        shadowOf(a).clickMenuItem(R.id.action_Share);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(last), Uri.fromFile(old)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        a.onBackPressed();
        assertTrue(MyCreationActivity.selected_pos_list.isEmpty());
        assertFalse(a.isFinishing());
        assertFalse(menu.findItem(R.id.action_Share).isVisible());
        item(a, 1).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(CreationViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(old.getPath(), viewer.getStringExtra("img_path"));
        assertEquals(1, viewer.getIntExtra("id", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void itemPickedAgainIsSelectedOnceAndDeselectedByOneTap() throws Exception {
        saved("one.jpg", 100);
        MyCreationActivity a = open();
        item(a, 0).performLongClick();
        item(a, 0).performClick();
        item(a, 0).performLongClick();
        assertEquals(Arrays.asList(0), MyCreationActivity.selected_pos_list);

        ((View) item(a, 0).getParent()).findViewById(R.id.imgbtn_select).performClick();
        assertTrue(MyCreationActivity.selected_pos_list.isEmpty());
        assertFalse(((Toolbar) a.findViewById(R.id.toolbar_myCreation)).getMenu().findItem(R.id.action_Share).isVisible());
    }
}
