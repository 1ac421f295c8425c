/*
 * Builds a square preview from a photo path and lets the user restyle it before saving. onCreate
 * sizes the container to the screen width and reads MAX_SIZE. setPhoto then decodes and fits the
 * photo, blurs a backdrop, resets the light and texture layers and starts a thread that fills
 * LibUtility.filterUri with previews. showFilters attaches the filter strip once that list is
 * complete. A crop result runs setPhoto again on the cropped file, and Next draws the stacked
 * image views into a JPEG whose path and size go to AddTextAndStickerActivity.
 */
package com.elvalia.instasquare.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradalio.activity.AddTextAndStickerActivity;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.lyrebirdlibrary.BlurBuilderNormal;
import com.elvalia.lyrebirdlibrary.LibUtility;
import com.elvalia.lyrebirdlibrary.MyFilterRecyclerViewAdapter;
import com.elvalia.lyrebirdlibrary.MyLightRecyclerViewAdapter;
import com.elvalia.lyrebirdlibrary.MyTextureRecyclerViewAdapter;
import com.elvalia.nocrop.CropActivity;
import com.elvalia.nocrop.SelectImageActivity;
import com.nortario.jalverix2018.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The square editor: the photo fitted whole on a square (the screen's width) over a blurred copy
 * of itself, strips of filters, lights and textures, a crop, and Next, which saves the square and
 * opens the text and sticker editor.
 */
public class SquareActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to pick out the crop result.
     */
    static final int REQUEST_CROP = 11;
    /** SelectImageActivity.setFilter's indexes 0..32. */
    static final int FILTER_COUNT = 33;

    /**
     * Index 0 is the no-overlay drawable; the strip's index maps straight into this array, as it
     * does for textures below.
     */
    int[] lights = { R.drawable.overlay_none, R.drawable.light_01, R.drawable.light_02 };
    int[] textures = { R.drawable.overlay_none, R.drawable.texture_01, R.drawable.texture_02 };

    FrameLayout squareContainer;
    ImageView ivBackground, ivPhoto, ivLight, ivTexture;
    RecyclerView rvFilter, rvLight, rvTexture;
    String selectedImagePath;
    int maxSize;
    int side;
    /** The photo scaled to fit the square; the filters work on copies of it. */
    Bitmap fitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);

        squareContainer = findViewById(R.id.square_container);
        ivBackground = findViewById(R.id.square_background);
        ivPhoto = findViewById(R.id.square_photo);
        ivLight = findViewById(R.id.square_light);
        ivTexture = findViewById(R.id.square_texture);
        rvFilter = findViewById(R.id.rv_filter);
        rvLight = findViewById(R.id.rv_light);
        rvTexture = findViewById(R.id.rv_texture);
        rvFilter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvLight.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTexture.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Both sides of the square equal the screen width in pixels, and the photo is fitted to
        // this value.
        side = getResources().getDisplayMetrics().widthPixels;
        squareContainer.setLayoutParams(new LinearLayout.LayoutParams(side, side));
        // Falls back to the square's side when the launching intent has no MAX_SIZE; the same
        // limit goes to the decoder and to the crop screen.
        maxSize = getIntent().getIntExtra("MAX_SIZE", side);

        findViewById(R.id.btn_square_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop screen gets the photo now shown and the same size limit; its result
                // comes back in onActivityResult.
                Intent intent = new Intent(SquareActivity.this, CropActivity.class);
                intent.putExtra("FLAG", false);
                intent.putExtra("selectedImagePath", selectedImagePath);
                intent.putExtra("MAX_SIZE", maxSize);
                startActivityForResult(intent, REQUEST_CROP);
            }
        });
        findViewById(R.id.btn_square_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSquareAndNext();
            }
        });

        // Runs last because setPhoto needs side, maxSize and the views found above.
        setPhoto(getIntent().getStringExtra("selectedImagePath"));
    }

    void setPhoto(String path) {
        selectedImagePath = path;
        // Decodes with neither side larger than maxSize before the photo is fitted to the square.
        Bitmap photo = ImageUtility.decodeBitmapFromFile(path, maxSize);
        // The smaller ratio makes the whole photo fit: with a side of 1080, a 1600 by 1200 photo
        // gives min(0.675, 0.9) = 0.675, so 1080 by 810.
        float scale = Math.min((float) side / photo.getWidth(), (float) side / photo.getHeight());
        fitted = Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale),
                Math.round(photo.getHeight() * scale), true);
        // The backdrop comes from the decoded photo rather than the fitted one and fills the whole
        // square.
        ivBackground.setImageBitmap(BlurBuilderNormal.blur(photo, side));
        ivPhoto.setImageBitmap(fitted);
        // Each new photo, including a cropped one, starts with no light or texture layer.
        ivLight.setImageResource(lights[0]);
        ivTexture.setImageResource(textures[0]);

        MyLightRecyclerViewAdapter lightAdapter = new MyLightRecyclerViewAdapter(this, lights,
                new MyLightRecyclerViewAdapter.RecyclerAdapterIndexChangedListener() {
                    @Override
                    public void onIndexChanged(int newIndex) {
                        ivLight.setImageResource(lights[newIndex]);
                    }
                }, R.color.square_footer_button_color_normal, R.color.square_footer_button_color_pressed, 100, false);
        lightAdapter.setSelectedIndexChangedListener(new MyLightRecyclerViewAdapter.SelectedIndexChangedListener() {
            @Override
            public void selectedIndexChanged(int selectedIndex) {
            }
        });
        lightAdapter.setBitmap(fitted);
        rvLight.setAdapter(lightAdapter);

        MyTextureRecyclerViewAdapter textureAdapter = new MyTextureRecyclerViewAdapter(this, textures,
                new MyTextureRecyclerViewAdapter.RecyclerAdapterIndexChangedListener() {
                    @Override
                    public void onIndexChanged(int newIndex) {
                        ivTexture.setImageResource(textures[newIndex]);
                    }
                }, R.color.square_footer_button_color_normal, R.color.square_footer_button_color_pressed, 100, false);
        textureAdapter.setSelectedIndexChangedListener(new MyTextureRecyclerViewAdapter.SelectedIndexChangedListener() {
            @Override
            public void selectedIndexChanged(int selectedIndex) {
            }
        });
        textureAdapter.setBitmap(fitted);
        rvTexture.setAdapter(textureAdapter);

        // The filter strip reads LibUtility.filterUri, so it is detached while the thread refills it.
        rvFilter.setAdapter(null);
        // Drops the previews of any earlier photo before the thread adds new ones.
        LibUtility.filterUri.clear();
        // The thread works from this reference, so a later setPhoto that replaces fitted does not
        // change what this thread filters.
        final Bitmap source = fitted;
        new Thread() {
            @Override
            public void run() {
                // Entry 0 is the photo unfiltered; entry i + 1 is filter index i.
                LibUtility.filterUri.add(SelectImageActivity.setImageUri("Original", source));
                SelectImageActivity.initPaints();
                for (int i = 0; i < FILTER_COUNT; i++) {
                    // Each filter gets its own mutable copy, so source stays unfiltered for the
                    // next index; after the loop the list holds 1 + 33 = 34 entries.
                    SelectImageActivity.setFilter(i, source.copy(Bitmap.Config.ARGB_8888, true));
                }
                // The strip is built back on the UI thread, since views may only be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFilters();
                    }
                });
            }
        }.start();
    }

    void showFilters() {
        // Sized from filterUri after the thread has filled it, so there is one slot per preview.
        MyFilterRecyclerViewAdapter filterAdapter = new MyFilterRecyclerViewAdapter(this,
                new int[LibUtility.filterUri.size()],
                new MyFilterRecyclerViewAdapter.RecyclerAdapterIndexChangedListener() {
                    @Override
                    public void onIndexChanged(int newIndex) {
                        // Index 0 shows the unfiltered preview, and any other index shows the file
                        // of filter index - 1.
                        ivPhoto.setImageBitmap(BitmapFactory.decodeFile(LibUtility.filterUri.get(newIndex).getPath()));
                    }
                }, R.color.square_footer_button_color_normal, R.color.square_footer_button_color_pressed, 100, false);
        filterAdapter.setSelectedIndexChangedListener(new MyFilterRecyclerViewAdapter.SelectedIndexChangedListener() {
            @Override
            public void selectedIndexChanged(int selectedIndex) {
            }
        });
        // Clears Glide's caches: the preview files keep their names from one photo to the next.
        filterAdapter.setBitmap(fitted);
        rvFilter.setAdapter(filterAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled crop, and the returned Uri's path is used as a file path.
        if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            setPhoto(data.getData().getPath());
        }
    }

    void saveSquareAndNext() {
        // A bitmap as large as the container, into which draw renders the backdrop, photo, light
        // and texture in their stacking order.
        Bitmap square = Bitmap.createBitmap(squareContainer.getWidth(), squareContainer.getHeight(),
                Bitmap.Config.ARGB_8888);
        squareContainer.draw(new Canvas(square));
        // The file name is fixed, so each save replaces the previous square.
        File file = new File(Environment.getExternalStorageDirectory().toString()
                + getString(R.string.directory) + ImageUtility.tempSquareImgName);
        // Creates the folder if it is not there yet.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100.
            square.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            // On a write failure it logs, shows a toast and stays on this screen without opening
            // the next one.
            Log.e("SquareActivity", "saving the square", e);
            Toast.makeText(this, R.string.error_did_not_found_sdcard_to_save_image, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AddTextAndStickerActivity.class);
        intent.putExtra("imagePath", file.getAbsolutePath());
        // The array holds height first, then width.
        intent.putExtra("hw", new int[] { squareContainer.getHeight(), squareContainer.getWidth() });
        startActivity(intent);
    }
}
