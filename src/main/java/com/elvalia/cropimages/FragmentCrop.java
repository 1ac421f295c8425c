/*
 * Wraps a CropImageView with Cancel and Apply buttons. The host supplies the bitmap and a
 * CropListener, and each button forwards its result to the listener.
 */
package com.elvalia.cropimages;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortario.jalverix2018.R;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Shows the bitmap with a crop frame the user moves and sizes; Apply hands the frame, in the
 * bitmap's pixels, to the listener, and Cancel tells it so.
 */
public class FragmentCrop extends Fragment {

    public interface CropListener {
        void cropCancelled();

        void cropApply(int left, int top, int right, int bottom);
    }

    /**
     * Must be set before either button is pressed, since both click handlers call it without a
     * check.
     */
    CropListener cropListener;
    Bitmap bitmap;
    CropImageView cropImageView;

    public void setCropListener(CropListener listener) {
        cropListener = listener;
    }

    /**
     * Works before or after the view exists: before, the bitmap is kept for onCreateView to show;
     * after, it is shown at once.
     */
    public void setBitmap(Bitmap bm) {
        bitmap = bm;
        if (cropImageView != null) {
            cropImageView.setImageBitmap(bm);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        cropImageView = view.findViewById(R.id.crop_image_view);
        // Lets the crop frame take any ratio of width to height.
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setImageBitmap(bitmap);
        view.findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropListener.cropCancelled();
            }
        });
        view.findViewById(R.id.btn_crop_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect r = cropImageView.getCropRect();
                // Hands the rectangle over as four ints, in left, top, right, bottom order.
                cropListener.cropApply(r.left, r.top, r.right, r.bottom);
            }
        });
        return view;
    }
}
