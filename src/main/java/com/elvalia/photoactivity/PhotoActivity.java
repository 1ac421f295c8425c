/*
 * Sets up the home screen's two ways of getting a photo and routes what comes back. takePhoto
 * stores its request code in camRequestCode and starts the camera with getCamPath() as the output
 * file. onActivityResult later reads that field, so takePhoto must run before a camera result can
 * be recognised. Subclasses supply the screen's view ids and the next step through the abstract
 * members.
 */
package com.elvalia.photoactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

/**
 * Base of the home screen: the camera capture into getCamPath(), and the results of the camera
 * (on to startShaderActivity) and of the gallery, request 1 (on to the crop screen).
 */
public abstract class PhotoActivity extends AppCompatActivity {

	/**
	 * Holds -1 until takePhoto runs, so no result counts as a camera result before a capture has
	 * been started.
	 */
	private int camRequestCode = -1;

	protected abstract int getAdViewId();

	protected abstract int galleryFragmentContainerId();

	protected abstract int getLayoutResourceId();

	protected abstract int getToolbarId();

	protected abstract int getShowCaseImageViewId();

	protected abstract void startShaderActivity();

	protected abstract boolean isShowCaseActive();

	protected abstract int[] getShowCaseImageArray();

	public abstract String getAdMessage();

	public String getCamPath() {
		return new File(Environment.getExternalStorageDirectory(), "nocrop_camera.jpg").getAbsolutePath();
	}

	public void takePhoto(int requestCode) {
		camRequestCode = requestCode;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size shot to this file, so the picture is read from
		// getCamPath() and not from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCamPath())));
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera check runs first, and any cancelled or failed result has already returned
		// above.
		if (requestCode == camRequestCode) {
			startShaderActivity();
		} else if (requestCode == 1 && data != null && data.getData() != null) {
			// The aspect ratio is left free, so the user may crop to any rectangle.
			CropImage.activity(data.getData()).setFixAspectRatio(false).start(this);
		}
	}
}
