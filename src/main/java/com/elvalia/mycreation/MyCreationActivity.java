/*
 * Shows the app's saved images in a two-column grid, lets the user select several with a long
 * press, and deletes or shares the selection. A background task loads the image list from the
 * media store into the static allImageList, which the adapter reads. The static selected_pos_list
 * holds indexes into that list; the adapter writes it and this class reads it. Deleting removes
 * the files and their media store rows, then reloads the list and rebuilds the adapter. A tap with
 * no selection may show an interstitial ad first, and the ad's close callback opens the viewer.
 */
package com.elvalia.mycreation;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalia.imagesavelib.ImageUtility;
import com.dradalio.utils.Global;
import com.elvalia.nocrop.SelectImageActivity;
import com.nortario.jalverix2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class MyCreationActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private OpenMyCreationAdapter openDraftImgAdapter;
    /**
     * Indexes into allImageList of the selected tiles. It is static so the adapter can reach it
     * through the class, and an empty list means taps open images instead of selecting.
     */
    public static ArrayList<Integer> selected_pos_list = new ArrayList<>();
    File[] listFile;
    RelativeLayout rlNoimage;
    Toolbar toolbar_myCreation;
    MenuItem delete;
    MenuItem share;
    /**
     * allImageList holds absolute file paths, newest added first, in grid order. getAllImage only
     * appends to it, so it must be cleared before each reload.
     */
    public static ArrayList<String> allImageList, imageList;
    /**
     * Position waiting to be opened once the interstitial is closed.
     */
    int positionPhoto;
    private InterstitialAd interstitial;
    /**
     * Pending action code read by the ad close callback; 102 means open positionPhoto.
     */
    private int id;
    /**
     * 0 hides the delete and share menu items, 1 shows them.
     */
    public int mState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // Keeps the screen on while this screen is shown; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadAd();
        // bindview must run before init and addlistener, because both use the toolbar and views it
        // looks up.
        bindview();
        init();
        addlistener();
    }

    //UI Binding
    private void bindview() {
        recyclerView = findViewById(R.id.recycler_view);
        toolbar_myCreation = findViewById(R.id.toolbar_myCreation);
        rlNoimage = findViewById(R.id.rlNoImage);
    }

    /**
     * Relies on delete and share having been set by onCreateOptionsMenu; any nonzero state shows
     * both items.
     */
    private void changeMenuVisiability(int state) {
        if (state == 0) {
            delete.setVisible(false);
            share.setVisible(false);
        } else {
            delete.setVisible(true);
            share.setVisible(true);
        }
    }

    //initialization of variable
    private void init() {
        toolbar_myCreation.setTitle(R.string.my_creation);
        toolbar_myCreation.setTitleTextColor(getResources().getColor(R.color.white));

        // Applies the header font to each TextView child of the toolbar, which includes the title
        // set just above.
        for (int i = 0; i < toolbar_myCreation.getChildCount(); i++) {
            View view = toolbar_myCreation.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                Global.setHeaderFont(getApplicationContext(), textView);
            }
        }
        setSupportActionBar(toolbar_myCreation);
        // A fresh list is made before the task starts, since getAllImage only appends.
        allImageList = new ArrayList<>();
        new GetAllImagesFromGallery().execute();
    }

    //addlistener for widget
    private void addlistener() {

        toolbar_myCreation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.multi_select_option, menu);
        delete = menu.findItem(R.id.action_Detele);
        share = menu.findItem(R.id.action_Share);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id is the menu item id and hides the ad action field of the same name.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        boolean flag;

        if (id == (R.id.action_Detele)) {
            showDeleteDialog();
            flag = true;
        } else if (id == R.id.action_Share) {
            shareMultipleImages();
            flag = true;
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }


    /**
     * Builds a confirmation dialog from a custom layout. Only the delete button goes on to
     * manageDeleteSelection; the no and cancel buttons just dismiss it.
     */
    private void showDeleteDialog() {
        LayoutInflater li = LayoutInflater.from(MyCreationActivity.this);
        View promptsView = li.inflate(R.layout.custom_dialog, null);
        final AlertDialog deleteDialog = new AlertDialog.Builder(MyCreationActivity.this).create();
        deleteDialog.setView(promptsView);

        TextView tv_title = promptsView.findViewById(R.id.tv_title);
        tv_title.setText("Delete");
        tv_title.setVisibility(View.VISIBLE);

        TextView tv_file_name = promptsView.findViewById(R.id.tv_file_name);
        tv_file_name.setText("Are you sure you want to Delete?");


        Button btnOk = promptsView.findViewById(R.id.btn_delete);
        Button btnCancle = promptsView.findViewById(R.id.btn_cancel);
        Button btnNo = promptsView.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                deleteDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                manageDeleteSelection();
                deleteDialog.dismiss();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

    /**
     * Turns each selected index into a file URI for ACTION_SEND_MULTIPLE. With an empty selection
     * the chooser still opens, with no streams attached.
     */
    private void shareMultipleImages() {

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");

        ArrayList<Uri> files = new ArrayList<Uri>();

        for (int i = 0; i < selected_pos_list.size(); i++) {
            File file = new File(allImageList.get(selected_pos_list.get(i)));
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * For each selected index whose file still exists, deletes the file, asks for a media rescan
     * of its path, and posts work that removes the matching media store row and rebuilds the grid.
     */
    private void manageDeleteSelection() {

        Log.d("SSS", "B SIZ = " + allImageList.size());
        for (int i = 0; i < selected_pos_list.size(); i++) {
            final File deletePath = new File(allImageList.get(selected_pos_list.get(i)));
            Log.d("SSS", deletePath.getAbsolutePath());
            if (deletePath.exists()) {
                deletePath.delete();
                allImageList.remove(selected_pos_list.get(i));
                refresh(deletePath);
                Handler handler = new Handler();
                // The work is posted to this thread's queue, so it runs only after the loop
                // returns, and the loop reads every selected index before the first posted run
                // clears the selection. One run is posted per deleted file, and each run reloads
                // the list.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        String[] projection = {MediaStore.Images.Media._ID};
                        // Match on the file path
                        String selection = MediaStore.Images.Media.DATA + " = ?";
                        String[] selectionArgs = new String[]{deletePath.getAbsolutePath()};
                        // Query for the ID of the media matching the file path
                        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = getContentResolver();
                        // Looks up the row id by exact DATA path, then deletes by the content URI
                        // built from that id.
                        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                        if (c.moveToFirst()) {
                            // We found the ID; remove the media store entry
                            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            contentResolver.delete(deleteUri, null, null);
                        }
                        c.close();


                        // Clear, then reload, because getAllImage appends to the list.
                        selected_pos_list.clear();
                        allImageList.clear();
                        getAllImage();

                        openDraftImgAdapter = new OpenMyCreationAdapter(MyCreationActivity.this, allImageList);
                        recyclerView.setVisibility(View.VISIBLE);
                        // With no images, the empty view replaces the grid. With images, the empty
                        // view is hidden and the new adapter is set.
                        if ((allImageList.size() == 0) && (rlNoimage.getVisibility() == View.GONE)) {

                            rlNoimage.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        if (allImageList.size() > 0) {
                            if (rlNoimage.getVisibility() == View.VISIBLE) {
                                rlNoimage.setVisibility(View.GONE);
                            }
                            recyclerView.setAdapter(openDraftImgAdapter);
                        }

                        // Leaves selection mode, which hides the delete and share items.
                        manageDeselect();

                        Log.d("SSS", "A SIZ = " + allImageList.size());

                    }
                }, 1);
                Log.d("SSS", "DELETE");
            } else {
                Log.d("SSS", "deletePath.exists() NOT");
            }

        }
    }


    /**
     * Opens the viewer for an index directly, passing its path, the index and a flag, then
     * finishes this screen.
     */
    public void openViewer(int pos) {
        Intent intent = new Intent(MyCreationActivity.this, CreationViewerActivity.class);
        intent.putExtra("img_path", allImageList.get(pos));
        intent.putExtra("id", pos);
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        finish();
    }

    /**
     * Queries the media store for images whose path contains the app's directory name, excluding
     * paths that end with that directory followed by the temporary square image name. Results come
     * newest added first, and each path is appended to allImageList.
     */
    private void getAllImage() {
        final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.DATA + " like ? AND " + MediaStore.Images.Media.DATA
                        + " NOT like ? ", new String[]{"%" + getResources().getString(R.string.directory) + "%",
                        "%" + getResources().getString(R.string.directory) + ImageUtility.tempSquareImgName},
                MediaStore.Images.Media.DATE_ADDED + " DESC "
        );

        // The cursor starts before the first row, so the first moveToNext lands on row 0 and each
        // pass reads one row.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            String filePath = getString(cursor, MediaStore.Images.Media.DATA);
            allImageList.add(filePath);
        }
        cursor.close();

    }

    private String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Runs getAllImage off the main thread behind a non-cancelable progress dialog, then builds
     * the adapter and the grid on the main thread.
     */
    public class GetAllImagesFromGallery extends AsyncTask<Void, Void, Void> {
        ProgressDialog pDialog;

        @SuppressLint("InlinedApi")
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MyCreationActivity.this);
            pDialog.setTitle("Please wait");
            pDialog.setMessage("Preparing for Images");
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            getAllImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Log.d("Size", "=>" + allImageList.size());
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.cancel();
            }
            openDraftImgAdapter = new OpenMyCreationAdapter(MyCreationActivity.this, allImageList);
            // Two tiles per row.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MyCreationActivity.this, 2);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setVisibility(View.VISIBLE);
            if ((allImageList.size() == 0) && (rlNoimage.getVisibility() == View.GONE)) {
                rlNoimage.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }
            if (allImageList.size() > 0) {
                if (rlNoimage.getVisibility() == View.VISIBLE) {
                    rlNoimage.setVisibility(View.GONE);
                }

                recyclerView.setAdapter(openDraftImgAdapter);
            }

            super.onPostExecute(result);

        }
    }


    /**
     * The adapter calls this on a long press. It enters selection mode only once; later long
     * presses only add positions to the list.
     */
    public void itemLongPress(int pos) {
        Log.d("LLL", "Hello from Activity POS = " + pos);
        if (mState != 1) {
            mState = 1;
            changeMenuVisiability(mState);
        }
    }

    public void manageDeselect() {
        mState = 0;
        changeMenuVisiability(mState);
    }


    @Override
    public void onBackPressed() {
        // With a selection, Back clears it and redraws the tiles instead of leaving.
        if (selected_pos_list.size() > 0) {
            manageDeselect();
            selected_pos_list.clear();
            openDraftImgAdapter.notifyDataSetChanged();
        } else {
            // Without a selection, Back starts the image selection screen as a new task, clearing
            // the existing task, and finishes this one.
            Intent newIntent = new Intent(this, SelectImageActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            newIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Orders strings in reverse natural order, so "b" comes before "a".
     */
    static Comparator<String> comparator = new Comparator<String>() {
        @Override
        public int compare(String s, String t1) {
            return t1.compareTo(s);
        }
    };


    @Override
    protected void onStop() {
        // Drops the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * On KitKat and above, asks the media scanner to rescan the file. Above Jelly Bean MR1 but
     * below KitKat, it sends a media mounted broadcast for the file; at or below Jelly Bean MR1 it
     * sends nothing.
     */
    public void refresh(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            getApplicationContext().sendBroadcast(mediaScanIntent);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getApplicationContext().sendBroadcast(
                    new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.fromFile(file)));
        }
    }

    /**
     * Loads the banner and the interstitial. When the interstitial is closed, the pending action
     * in id runs and a new interstitial is requested, so a later tap can show one.
     */
    private void loadAd() {
        // Look up the AdView as a resource and load a request.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitial = new InterstitialAd(MyCreationActivity.this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));

        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest1);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Only 102 is acted on; for any other id the callback just reloads the ad.
                switch (id) {
                    case 102:
                        openPosition(positionPhoto);
                        break;

                }
                requestNewInterstial();
            }
        });
    }

    /**
     * Records the position, then shows the interstitial if one is loaded and leaves the opening to
     * onAdClosed; otherwise it opens the image at once.
     */
    public void beforeNextActivity(int pos) {
        id = 102;
        positionPhoto = pos;

        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            openPosition(positionPhoto);
        }
    }

    /**
     * Passes the same extras as openViewer and also finishes this screen.
     */
    private void openPosition(int position) {
        Intent intent = new Intent(MyCreationActivity.this, CreationViewerActivity.class);
        intent.putExtra("img_path", allImageList.get(position));
        intent.putExtra("id", position);
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        finish();
    }

    private void requestNewInterstial() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest1);
    }

}
