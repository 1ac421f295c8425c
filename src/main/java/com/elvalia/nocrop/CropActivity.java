/*
 * Loads a source bitmap named by the launching intent's extras, hands it to a crop fragment, and
 * turns the rectangle the fragment reports into a cropped PNG on external storage. The file's URI
 * goes back to the caller as the result. onCreate must assign sourceBitmap before init runs,
 * because addCropFragment passes that field to the fragment. A cancel from the fragment is handled
 * as a back press.
 */
package com.elvalia.nocrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.elvalia.cropimages.FragmentCrop;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.lyrebirdlibrary.BlurBuilderNormal;
import com.nortario.jalverix2018.R;

import java.io.File;
import java.io.FileOutputStream;

public class CropActivity extends AppCompatActivity   {
    FragmentCrop cropFragment;
    FragmentCrop.CropListener cropListener;
    Bitmap sourceBitmap;
    float bitmapWidth, bitmapHeight;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Bundle extras = getIntent().getExtras();
        // FLAG picks the source: true decodes the drawable resource id under "BITMAP"; false
        // decodes the file at "selectedImagePath", passing "MAX_SIZE" to the decoder.
        boolean isCheck = extras.getBoolean("FLAG");
        if (isCheck) {
            sourceBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    extras.getInt("BITMAP"));
            Log.i("SelectPhoto", "Activity :: " + extras.getString("selectedImagePath"));
            Log.i("Source", "" + sourceBitmap);
        } else {
            sourceBitmap = ImageUtility.decodeBitmapFromFile(extras.getString("selectedImagePath"), extras.getInt("MAX_SIZE"));
            Log.i("SelectPhoto", "Activity :: " + extras.getString("selectedImagePath"));
            Log.i("Source", "" + sourceBitmap);
        }

        // Order matters: the bitmap is decoded first, so init can give it to the fragment.
        bindView();
        init();
        addListener();
    }

    void addCropFragment() {
        cropListener = new FragmentCrop.CropListener() {

            @Override
            public void cropCancelled() {
                CropActivity.this.onBackPressed();
            }

            @Override
            public void cropApply(int leftPos, int topPos, int rightPos, int bottomPos) {
                cropAndSaveBitmap(leftPos, topPos, rightPos, bottomPos);


            }
        };


        // A fragment already held under this tag is reused and only gets the listener and bitmap
        // again, since the listener captures this activity instance; adding only when none exists
        // avoids stacking a second fragment in the container.
        cropFragment = (FragmentCrop) getSupportFragmentManager().findFragmentByTag("crop_fragment");

        if (cropFragment == null) {
            cropFragment = new FragmentCrop();
            cropFragment.setCropListener(cropListener);
            cropFragment.setBitmap(sourceBitmap);
            cropFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
        } else {
            cropFragment.setCropListener(cropListener);
            cropFragment.setBitmap(sourceBitmap);
        }
    }


    public void init() {
        addCropFragment();
    }

    public void bindView() {

    }

    public void addListener() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void cropAndSaveBitmap(int leftPos, int topPos, int rightPos, int bottomPos) {

        Bitmap originalBitmap = sourceBitmap;
        // Clamping example: width 400, rightPos 450 becomes 400, so leftPos 100 gives a crop width
        // of 300; leftPos and topPos are used as given.
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        // Keep the crop rectangle inside the bitmap bounds
        if (rightPos > bitmapWidth) {
            rightPos = (int) bitmapWidth;
        }
        if (bottomPos > bitmapHeight) {
            bottomPos = (int) bitmapHeight;
        }
        // Only a rectangle with positive width and height is cropped; otherwise the method returns
        // without setting a result or finishing.
        if ((rightPos - leftPos) > 0 && (bottomPos - topPos) > 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                sourceBitmap = BlurBuilderNormal.createCroppedBitmap(originalBitmap, leftPos, topPos, rightPos - leftPos, bottomPos - topPos, false);
            } else {
                sourceBitmap = Bitmap.createBitmap(originalBitmap, leftPos, topPos, rightPos - leftPos, bottomPos - topPos);
            }
            // The file name is fixed, so each crop overwrites the previous file.
            File croppedFile = new File(Environment.getExternalStorageDirectory(), "PE_Cropped_img_path.png");

            try (FileOutputStream out = new FileOutputStream(croppedFile)) {
                // PNG is lossless, so Android ignores the quality value of 80.
                sourceBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A crop that could not be written is no result.
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // Bitmap.createBitmap can return the same instance when the region covers the whole
            // bitmap, so the original is recycled only when a new bitmap was made.
            if (originalBitmap != sourceBitmap) {
                originalBitmap.recycle();
            }
            Uri resultUri = Uri.fromFile(croppedFile);
            Intent result = new Intent();
            result.setData(resultUri);
            setResult(RESULT_OK, result);
            finish();

        }
    }

}
