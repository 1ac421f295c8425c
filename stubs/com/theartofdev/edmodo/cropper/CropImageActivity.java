// A stand-in for com.theartofdev.edmodo.cropper (Android Image Cropper), written here: the crop
// screen. It shows the image in a CropImageView; Crop writes the framed part to a file in the cache
// and returns its Uri; Back returns RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private static final int MAX_SIDE = 2048;

    private CropImageView cropView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropImageView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        cropView.setPadding(pad, pad, pad, pad);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        root.addView(crop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        bitmap = decode(getIntent().getData());
        if (bitmap == null) {
            // Finishing without setResult gives the caller RESULT_CANCELED, while the library
            // reports load and save failures with its own error result code.
            finish();
            return;
        }
        cropView.setFixedAspectRatio(getIntent().getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false));
        cropView.setImageBitmap(bitmap);

        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect r = cropView.getCropRect();
                Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
                // Each crop overwrites this one cache file, where the library makes a new temp
                // file per crop, so a Uri from an earlier crop now shows the latest image.
                File out = new File(getCacheDir(), "cropped.jpg");
                try {
                    FileOutputStream fos = new FileOutputStream(out);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    fos.close();
                } catch (Exception e) {
                    Log.e("CropImageActivity", "cannot write " + out, e);
                    finish();
                    return;
                }
                // The Uri goes in the Intent's data, which CropImage.getActivityResult here reads;
                // the library puts a parcelled result in an extra instead.
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
                finish();
            }
        });
    }

    // Reads the image at most MAX_SIDE pixels on its longer side.
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) {
                o.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bm = BitmapFactory.decodeStream(in, null, o);
            in.close();
            return bm;
        } catch (Exception e) {
            Log.e("CropImageActivity", "cannot read " + uri, e);
            return null;
        }
    }
}
