/*
 * Shows a saved JPEG and offers share buttons for specific apps or a general chooser, alongside
 * banner and interstitial ads. onCreate loads ads, binds views, reads the image path from the
 * launching intent, decodes and displays the image, then wires the click listeners. The savedok
 * flag ties onBackPressed to onDestroy: unless back set it first, onDestroy deletes the image
 * file, removes its media-store row and triggers a rescan. Back also deletes a temporary square
 * image and relaunches the creation list in a fresh task.
 */
package com.jalverix.viewimage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.instasquare.lib.Utility;
import com.elvalia.mycreation.MyCreationActivity;
import com.dradalio.utils.Global;
import com.nortario.jalverix2018.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView llshareDrawing, imgFbShare, imgWhatsAppShare, imgInstashare
            , imgMoreShare, imgTwtterAppShare;
    Toolbar toolbar;
    private File finalImage;
    /**
     * When still false at destroy time, the displayed image file is deleted; only saveImage sets
     * it to true.
     */
    public Boolean savedok = false;
    private int id, currentapiVersion;
    /**
     * Decoded image bounds clamped to the screen size, used for scaledBitmap and the decode
     * buffer.
     */
    private int savedBitmapWidth, savedBitmapHeight;
    public Bitmap scaledBitmap;
    /**
     * Read from the "BooleanValue" extra, defaulting to false when absent.
     */
    public Boolean isBitmap;
    /**
     * Comes from the "imagePath" extra; init needs it non-null, since the split calls would throw
     * otherwise.
     */
    private String savedImagePath;
    private InterstitialAd interstitial;

    /**
     * Order matters: bindView must run before init, which writes to toolbar and llshareDrawing,
     * and before addListener, which attaches to the bound buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        loadAd();
        bindView();
        init();
        addListener();
    }

    private void loadAd(){
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                switch (id) {

                }
                // An interstitial can be shown only once per load, so a fresh request is made
                // after each close.
                requestNewInterstial();
            }
        });
    }

    private void requestNewInterstial(){
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
    }

    private void bindView(){
        toolbar =  findViewById(R.id.toolbar);
        llshareDrawing = findViewById(R.id.ll_shareDrawing);
        imgFbShare = findViewById(R.id.imgFbShare);
        imgWhatsAppShare = findViewById(R.id.imgWhatsAppShare);
        imgInstashare = findViewById(R.id.imgInstashare);
        imgMoreShare = findViewById(R.id.imgMoreShare);
        imgTwtterAppShare = findViewById(R.id.imgTwtterAppShare);
    }

    private void init(){
        Intent i = getIntent();
        // The launching intent must carry extras; getExtras() returns null otherwise and this line
        // throws.
        savedImagePath = i.getExtras().getString("imagePath");
        isBitmap = i.getBooleanExtra("BooleanValue", false);

        Log.i("ImagePathh", savedImagePath);
        /* set heading of activity*/
        String[] arrName = savedImagePath.split("/");
        // split takes a regex, so the dot matches any character; for example
        // "/sdcard/Pics/beach.jpg" gives "beach.jpg", then ["beach"], so the title is "beach".
        String[] arrImageName = arrName[arrName.length - 1].split(".jpg");

        toolbar.setTitle(arrImageName[0]);

        /*settypeface */
        for (int idx = 0; idx < toolbar.getChildCount(); idx++) {
            View view = toolbar.getChildAt(idx);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Global.setHeaderFont(getApplicationContext(), textView);
            }
        }
        setSupportActionBar(toolbar);


        this.finalImage = new File(savedImagePath);
        String path = finalImage.getPath();
        // Drops everything up to the first colon; indexOf returns -1 when there is none, so
        // substring(0) keeps the whole path, while "file:/sdcard/a.jpg" becomes "/sdcard/a.jpg".
        String mainImgPath = path.substring(path.indexOf(":") + 1, path.length());
        BitmapFactory.Options optionsToGetSize = new BitmapFactory.Options();
        // Only reads the dimensions into outWidth and outHeight without allocating pixels; an open
        // failure is just logged and the code carries on with whatever sizes were set.
        optionsToGetSize.inJustDecodeBounds = true;

        try (FileInputStream sizeStream = new FileInputStream(mainImgPath)) {
            BitmapFactory.decodeStream(sizeStream, null, optionsToGetSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;

        // Each side is clamped on its own, so the aspect ratio can change: a 3000x4000 image on a
        // 1080x1920 screen becomes 1080x1920, while 800x600 stays 800x600.
        if ((optionsToGetSize.outHeight >= screenHeight)) {
            savedBitmapHeight = screenHeight;
        } else {
            savedBitmapHeight = optionsToGetSize.outHeight;
        }
        if ((optionsToGetSize.outWidth >= screenWidth)) {
            savedBitmapWidth = screenWidth;
        } else {
            savedBitmapWidth = optionsToGetSize.outWidth;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode scratch buffer of width times height bytes, e.g. 1080 * 1920 = 2,073,600 bytes.
        options.inTempStorage = new byte[savedBitmapWidth * savedBitmapHeight];
        Bitmap mainBitmap = BitmapFactory.decodeFile(mainImgPath, options);
        scaledBitmap = Bitmap.createScaledBitmap(mainBitmap, savedBitmapWidth,
                savedBitmapHeight, true);
        // The view gets the full-resolution decode; the clamped copy is kept only in scaledBitmap.
        llshareDrawing.setImageBitmap(mainBitmap);
        // Recorded here and later used to pick the cleanup path in onDestroy and
        // deleteTempSuareImage.
        this.currentapiVersion = Build.VERSION.SDK_INT;
    }

    private void addListener(){
        imgFbShare.setOnClickListener(this);
        imgInstashare.setOnClickListener(this);
        imgMoreShare.setOnClickListener(this);
        imgWhatsAppShare.setOnClickListener(this);
        imgTwtterAppShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View viewClick) {

        // The app-specific buttons go through shareImage(pack, appname), which pins the target
        // package; the More button builds the same intent without a package, so every ACTION_SEND
        // handler is offered.
        switch (viewClick.getId()) {
            case R.id.imgFbShare:
                shareImage("com.facebook.katana", "Facebook");
                break;
            case R.id.imgWhatsAppShare:
                shareImage("com.whatsapp", "Whatsapp");
                break;
            case R.id.imgInstashare:
                shareImage("com.instagram.android", "Instagram");
                break;
            case R.id.imgMoreShare:
                String appnameString = getResources().getString(R.string.app_name);
                final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appnameString);
                final Uri screenshotUri = Uri.fromFile(finalImage);
                sharingIntent.setType("image/jpg");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(sharingIntent, "Share Image"));
                break;
            case R.id.imgTwtterAppShare:
                shareImage("com.twitter.android", "Twitter");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when back navigation called saveImage first, so the image survives that exit.
        if (!(this.savedok)) {
            try {
                if (this.finalImage != null) {
                    File imageFile = new File(this.finalImage.getPath());
                    if (imageFile.exists()) {
                        imageFile.delete();
                        // MediaStore.Files exists from API 11, which is why
                        // deleteFileFromMediaStore carries @SuppressLint("NewApi") and is called
                        // only behind this check.
                        if (this.currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                            deleteFileFromMediaStore(getApplicationContext().getContentResolver(), imageFile);
                        }
                    }
                }
                // From API 18 a per-file scan whose callback deletes the re-created row is used;
                // older levels broadcast MEDIA_MOUNTED for the whole external storage root.
                if (this.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    scanFile(this.finalImage.getPath(), true);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                // Falls back to a single-file scan broadcast for the image path.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(new File(this.finalImage.getPath())));
                sendBroadcast(scanIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only raises the flag; calling it again changes nothing.
     */
    private void saveImage() {
        if (!savedok) {
            savedok = true;
        }
    }

    /**
     * The second setType replaces the first, so the intent is sent as "image/JPEG"; any failure is
     * shown as a long toast with the exception text.
     */
    private void shareImage() {
        try {
            Uri fileUri = Uri.fromFile(finalImage);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    "someone@example.com", ""});
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject_text));
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_body_for_share));
            shareIntent.setType("text/html");
            shareIntent.setType("image/JPEG");
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The scan runs asynchronously, and the callback fires later; with deleteAfterScan set it
     * removes the media-store entry the scan reports, so the already deleted file is not listed
     * again.
     */
    private void scanFile(String path, final boolean deleteAfterScan) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                    path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (deleteAfterScan && uri != null) {
                        ShareActivity.this.getApplicationContext().getContentResolver()
                                .delete(uri, null, null);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void deleteFileFromMediaStore(ContentResolver resolver, File file) {
        try {
            String canonicalPath = file.getCanonicalPath();
            Uri filesUri = MediaStore.Files.getContentUri("external");
            int deleted = resolver.delete(filesUri, "_data=?", new String[]{canonicalPath});
            if (deleted == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(filesUri, "_data=?", new String[]{absolutePath});
                }
            }
        } catch (IOException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // saveImage runs before finish(), so the onDestroy that follows keeps the image.
        super.onBackPressed();
        saveImage();
        // Removes the temporary square image with the same delete, unregister and rescan steps
        // that onDestroy uses.
        deleteTempSuareImage();
        Intent myCreationIntent = new Intent(this, MyCreationActivity.class);
        // Cleared before the launch, so the flag is false when MyCreationActivity starts.
        Utility.opengalleryfrommainpage = false;
        // NEW_TASK together with CLEAR_TASK clears the existing back stack, so the creation list
        // becomes the only activity in the new task.
        myCreationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myCreationIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up follows the same save-and-navigate path as the back button.
                onBackPressed();
                break;
            case R.id.action_edit:
                // Finishes without setting savedok, so onDestroy deletes the displayed image.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void deleteTempSuareImage() {
        // The path is the external storage root, then the R.string.directory string, then the
        // shared temp file name, joined with no separator added.
        String tmppath = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + ImageUtility.tempSquareImgName;
        File tempFile = null;
        try {
            tempFile = new File(tmppath);
            if (tempFile.exists()) {
                tempFile.delete();
                if (this.currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    deleteFileFromMediaStore(getApplicationContext().getContentResolver(), tempFile);
                }
            }
            // The rescan runs even when the temp file did not exist.
            if (this.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                scanFile(tempFile.getPath(), true);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(tempFile.getPath())));
            sendBroadcast(scanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pins the intent to the given package, so the chooser can offer only that app; when the
     * package is absent, the user gets a toast naming appname instead.
     */
    public void shareImage(String pack, String appname){

        String appnameString = getResources().getString(R.string.app_name);
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appnameString);
        final Uri screenshotUri = Uri.fromFile(finalImage);
        sharingIntent.setType("image/jpg");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

        if (isPackageInstalled(pack, this)) {
            sharingIntent.setPackage(pack);
            startActivity(Intent.createChooser(sharingIntent, "Share Image"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Install "+appname, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which becomes false;
     * GET_ACTIVITIES only adds activity details to the returned info.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
