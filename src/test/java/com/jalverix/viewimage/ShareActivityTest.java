/*
 * Tests ShareActivity under Robolectric by opening it with an intent whose "imagePath" extra names
 * a JPEG written into a JalveRix folder on external storage. Before each test, MediaProvider is
 * registered for the "media" authority, so the activity's media-store queries and deletes act on
 * the files really in that folder. Each test builds the activity through open, clicks its share
 * buttons and reads what was shared through shared. The first test also checks which files survive
 * the activity's teardown after leaving by back or by the edit menu.
 */
package com.jalverix.viewimage;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.mycreation.MyCreationActivity;
import com.nortario.jalverix2018.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private File dir;

    @Before
    public void setUp() {
        // The provider must be registered before any activity is built, because the activity may
        // query the media store while it is being created.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        dir = new File(Environment.getExternalStorageDirectory(), "JalveRix");
        dir.mkdirs();
    }

    /** Writes a real JPEG, as the save step does. */
    public static File jpeg(File f, int color) throws Exception {
        // The bitmap is 60 pixels wide, and the test later reads that width back from the shown
        // drawable.
        Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        FileOutputStream out = new FileOutputStream(f);
        bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    private ActivityController<ShareActivity> open(File f) {
        Intent i = new Intent().putExtra("imagePath", f.getAbsolutePath());
        return Robolectric.buildActivity(ShareActivity.class, i).setup();
    }

    /** What the chooser just opened shares. */
    private static Intent shared(ShareActivity a) {
        // Takes the chooser intent off the started-activity queue and returns the intent it wraps.
        // If nothing was started, this throws a NullPointerException.
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareScreenKeepsOnBackAndDeletesOnEdit() throws Exception {
        File kept = jpeg(new File(dir, "Holiday.jpg"), Color.RED);
        // This second file is expected to be gone after the activity is destroyed, while the
        // opened one must stay.
        File temp = jpeg(new File(dir, ImageUtility.tempSquareImgName), Color.BLUE);
        ActivityController<ShareActivity> c = open(kept);
        ShareActivity a = c.get();
        // The title is the file name with its ".jpg" removed.
        assertEquals("Holiday", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertEquals(60, ((ImageView) a.findViewById(R.id.ll_shareDrawing)).getDrawable().getIntrinsicWidth());

        // No Facebook package is installed here, so the click only shows a toast and starts
        // nothing.
        a.findViewById(R.id.imgFbShare).performClick();
        assertEquals("Please Install Facebook", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.imgMoreShare).performClick();
        Intent send = shared(a);
        // A null package means the send intent is not tied to one app.
        assertNull(send.getPackage());
        assertEquals(Uri.fromFile(kept), send.getParcelableExtra(Intent.EXTRA_STREAM));

        a.onBackPressed();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The file checks come after the full teardown, so they hold whichever lifecycle step does
        // the deleting.
        c.pause().stop().destroy();
        assertTrue(kept.exists());
        assertFalse(temp.exists());

        File edited = jpeg(new File(dir, "Edited.jpg"), Color.GREEN);
        c = open(edited);
        shadowOf(c.get()).clickMenuItem(R.id.action_edit);
        // Unlike leaving by back, the edit menu finishes the screen, and after destroy the opened
        // file itself is deleted.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertFalse(edited.exists());
    }

    @Test
    public void installedAppGetsTheImageAlone() throws Exception {
        // A PackageInfo with only its package name is enough for the shadow package manager to
        // report the app as installed.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        File f = jpeg(new File(dir, "Party.jpg"), Color.RED);
        ShareActivity a = open(f).get();
        a.findViewById(R.id.imgWhatsAppShare).performClick();
        Intent send = shared(a);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
