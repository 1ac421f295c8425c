/*
 * Runs the app's start screen, which asks for storage and camera permissions, lists the saved JPEG
 * images, and opens the gallery, the camera and the cropper. A crop result is sent on to
 * SquareActivity with a size limit, and this activity then finishes. The static helpers apply a
 * chosen filter to a bitmap, save it as a PNG in a private folder, and add its URI to the shared
 * LibUtility.filterUri list. Those helpers reach storage through static_context, so onCreate must
 * have run before they are called. An interstitial ad stands between the user and
 * MyCreationActivity, and the id field tells the ad's close handler where to go next.
 */
package com.elvalia.nocrop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalia.instasquare.lib.SquareActivity;
import com.elvalia.instasquare.lib.Utilities;
import com.elvalia.instasquare.lib.Utility;
import com.elvalia.lyrebirdlibrary.EffectFragment;
import com.elvalia.lyrebirdlibrary.LibUtility;
import com.elvalia.mycreation.MyCreationActivity;
import com.elvalia.photoactivity.PhotoActivity;
import com.jalverix.viewimage.MyViewPager;
import com.nortario.jalverix2018.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectImageActivity extends PhotoActivity {

	/**
	 * All three permissions are requested together under one request code, but checkPermission
	 * only tests READ_EXTERNAL_STORAGE, so a denied camera permission alone does not make it
	 * return false.
	 */
	public final static String[] NECESSARY_PERMISSIONS = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };

	/**
	 * Passed with every requestPermissions call here, so each answer reaches
	 * onRequestPermissionsResult under this code.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

	ImageView ivCreation;

	View selectContainer;
	Uri asynk_uri;
	ArrayList<String> allImageList; 

	MyViewPager viewPager;

	ProgressDialog progressDialog;

	ServiceConnection mServiceConn;

	/**
	 * Holds the most recently created instance so that the static setImageUri and
	 * setImageUriToUtils can reach app storage; it is null until onCreate has run.
	 */
	static Context static_context;

	private InterstitialAd interstitial;
	/**
	 * Read by the interstitial's close handler: loadMyCreation sets it to 101 and nothing else
	 * writes it, so that handler opens the creations screen. The local id in myClickHandler hides
	 * this field.
	 */
	int id;

	/**
	 * Both stay null until initPaints runs. Canvas.drawBitmap with a null paint draws the pixels
	 * unchanged, so calling setFilter with index 0 or 1 before initPaints gives an unfiltered
	 * image.
	 */
	public static Paint sepiaPaint;
	public static Paint grayPaint;

	/**
	 * Reverses the natural String order, so sorting paths from one folder puts "…/b.jpg" before
	 * "…/a.jpg".
	 */
	static Comparator<String> comparator = new Comparator<String>() {
		public int compare(String object1, String object2) {
			return object2.compareTo(object1);
		}
	};

	/**
	 * A missing native library is caught here, so loading the class does not fail; the flag only
	 * records the outcome.
	 */
	private static boolean libLoadIsFailed = false;
	static {
		try {
			System.loadLibrary("filter");
			libLoadIsFailed = false;
		} catch (UnsatisfiedLinkError e) {
			libLoadIsFailed = true;
		}
	}

	private static String filterBitmapTitle[] = { "None", "Gray", "Sepia", "Joey", "Sancia",
			"Blair", "Sura", "Tara", "Summer", "Penny", "Cuddy", "Cameron",
			"Lemon", "Tanya", "Lorelai", "Quinn", "Izabella", "Amber",
			"Cersei", "Debra", "Ellen", "Gabrielle", "Arya", "Lily",
			"Alexandra", "Nancy", "Daisy", "Brenda", "Sun", "Willow", "Ilina",
			"Faith", "Jess", "Cordelia" };

	class TestClass {
		TestClass() {
			FIXED = 1;
		}
		

		public final int FIXED;

		public String toString() {
			return "FIXED = " + FIXED;
		}
	}

	TestClass testObject;

	int[] showImageResArray;

	/**
	 * These hooks return 0, which Android never gives as a resource id, so they name no view or
	 * layout; onCreate sets the layout itself.
	 */
	@Override
	protected int getAdViewId() {
		return 0;
	}

	@Override
	protected int galleryFragmentContainerId() {
		return 0;
	}

	@Override
	protected int getLayoutResourceId() {
		return 0;
	}

	@Override
	protected int getToolbarId() {
		return 0;
	}

	@Override
	protected int getShowCaseImageViewId() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			testObject = new TestClass();
			Log.d("FINAL", "FIXED = " + testObject);

			// modify
			final Field f = testObject.getClass().getDeclaredField("FIXED");
			f.setAccessible(true);
			f.set(testObject, 2); // another value instead of 1

			Log.d("FINAL", "FIXED = " + testObject);
			Log.d("FINAL", "defaultFixedField.get(testObject) = " + f.get(testObject));
		} catch (Exception e) {
			Log.e("FINAL", "Can not set custom font " + "FIXED"
					+ " instead of " + "newValue");
			Log.e("FINAL", e.getMessage());
		}

		// The window feature has to be requested before any content is added, so it comes before
		// super.onCreate and setContentView, which would otherwise make Android throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Set before any static filter helper can run, because those helpers build their
		// ContextWrapper from this value.
		static_context = this;
		setContentView(R.layout.activity_select_image);

		ivCreation = findViewById(R.id.nocrop_blur);

		allImageList = new ArrayList<String>();

		// Needs the layout already set, because loadAd looks up R.id.adView.
		loadAd();

		// The earlier camera file is deleted only when storage permission is already held, and
		// not when the screen is recreated, as while the camera is open. Otherwise it is left in
		// place.
		if (checkPermission(this)) {

			File camFile = new File(getCamPath());
			if (camFile.exists() && savedInstanceState == null) {
				camFile.delete();
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The image list is rebuilt only once the permission is held. Without it, checkPermission
		// starts a request and the list stays as it is until a later resume.
		if (checkPermission(this)) {
			getAllImage();
			Collections.sort(allImageList, comparator);
		}
		
		
		
	}

	/**
	 * Below Android M this always returns true. From M on it returns true only when
	 * READ_EXTERNAL_STORAGE is already granted. Otherwise it starts an asynchronous request and
	 * returns false, and the answer comes later in onRequestPermissionsResult. The context must be
	 * an Activity, because it is cast to one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean hasPermission = false;
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                // When the system says a rationale should be shown, the request is made only after
                // the user taps the positive button. Cancelling the dialog makes no request.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage and Camera permission are necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, NECESSARY_PERMISSIONS, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else {
                    ActivityCompat.requestPermissions((Activity) context, NECESSARY_PERMISSIONS, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }

			} else {
				hasPermission = true;
			}

			// Still false after a request has started, because the grant arrives asynchronously.
			return hasPermission;
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any single denial re-runs checkPermission once, which may show the rationale or ask
        // again. An empty grantResults, as when the request is cancelled, does nothing.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                checkPermission(this);
                break;
            }
        }
    }

	void callCamGalleryHelper(View btnSelectPopUp, View btnMoreApps, int id,
							  int mode) {
		if (btnSelectPopUp == null) {
			btnSelectPopUp = this
					.findViewById(R.id.select_dialog_button_gallery);
		}
	}

	@Override
	protected void startShaderActivity() {

		// Crops the camera's output file at getCamPath with a free aspect ratio. The result comes
		// back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
		Uri selectedImage = Uri.fromFile(new File(getCamPath()));

		CropImage.activity(selectedImage)
				.setFixAspectRatio(false).start(this);
	}

	@Override
	protected boolean isShowCaseActive() {
		return true;
	}

	@Override
	protected int[] getShowCaseImageArray() {
		return showImageResArray;
	}

	@Override
	public String getAdMessage() {
		return "NO_CROP_ON_RESULT_AFTER_EDIT";
	}

	@Override
	public void onBackPressed() {

		// The clear flags drop this task's back stack, and finish() removes this screen too, so
		// back leads only to ExitActivity.
		Intent intent = new Intent(this, ExitActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@SuppressLint("ResourceAsColor")
	public void myClickHandler(View v) {

		// Maps each button id from the layout's click handler to its action, and ids not listed do
		// nothing.
		int id = v.getId();
		if (id == R.id.select_dialog_button_gallery) {
			openGallery();
		} else if (id == R.id.nocrop_camera) {
			takePhoto(54);
		} else if (id == R.id.select_dialog_button_gallery) {
			takePhoto(54);
		} else if (R.id.nocrop_blur == id) {
			// The opengalleryfrommainpage flag is cleared after loadMyCreation has already started
			// either the ad or the next screen.
			loadMyCreation();
			Utility.opengalleryfrommainpage = false;
		} else if (id == R.id.btn_home_privacy) {
			loadePrivacyPolicy();
		} else if (id == R.id.btn_home_more) {
			loadGetMore();
		} else if (id == R.id.btn_home_share) {
			loadeShare();
		} else if (id == R.id.btn_home_rate_us) {
			loadRateUs();
		}

	}

	public void exitCustomDialog() {

		LayoutInflater li = LayoutInflater.from(this);
		View deleteView = li.inflate(R.layout.exit_custom_dialog, null);

		final AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
		deleteDialog.setView(deleteView);

		TextView tvTitle = deleteView.findViewById(R.id.tv_title);
		TextView tvMessage = deleteView
				.findViewById(R.id.tv_file_name);
		tvTitle.setText(getString(R.string.alert_title));
		tvMessage.setText(getString(R.string.alert_message));

		Button btnYes = deleteView.findViewById(R.id.btn_delete);
		Button btnNo = deleteView.findViewById(R.id.btn_cancel);

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				deleteDialog.dismiss();

				// "Yes" sends the user to the home screen with an EXIT extra and dismisses the
				// dialog first, so the dialog does not outlive the switch.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// setFlags replaces everything addFlags set, so FLAG_ACTIVITY_CLEAR_TOP is the
				// only flag left.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT", "EXIT");
				startActivity(intent);

			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteDialog.dismiss();
			}
		});

		deleteDialog.show();

	}

	private void getAllImage() {

		// The folder named by R.string.directory lives under external storage. If it does not
		// exist it is created and nothing is listed on this call, so a fresh install adds no
		// paths.
		File directory = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.directory));

		if (!directory.exists()) {
			directory.mkdirs();

		} else {

			// Paths are added to whatever allImageList already holds, and onResume sorts the whole
			// list afterwards.
			File[] files = directory.listFiles();
			for (File fi : files) {
				if (isImageFile(fi)) {
					allImageList.add(fi.getAbsolutePath());
				}
			}
		}
	}

	private boolean isImageFile(File file) {

		// The match on the name is case-insensitive, so "A.JPG" and "b.jpeg" count as images but
		// "c.png" does not.
		if (file.getName().toLowerCase().endsWith(".jpg")
				|| file.getName().toLowerCase().endsWith(".jpeg"))
			return true;
		return false;
	}

	private void openGallery() {

		// For one device name, or on API 19 exactly, the picker is opened with ACTION_PICK on
		// MediaStore images. Otherwise a chooser over ACTION_GET_CONTENT is used. Both use request
		// code 1, which this class's own handling does not act on.
		if (getDeviceName().equalsIgnoreCase("Xiaomi Mi 4i")
				|| Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"), 1);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		if (imageReturnedIntent != null) {

			// Only the crop result with RESULT_OK is handled. A null intent or any other result is
			// ignored.
			if (resultCode == RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

				// Only reached for a successful crop, so the result here holds the cropped file's
				// URI, which is turned into a file path for SquareActivity.
				CropImage.ActivityResult result = CropImage
						.getActivityResult(imageReturnedIntent);
				Uri resultUri = result.getUri();

				String image = Utilities.getPath(this, resultUri);
				int width = 1500;

				// The largest size allowed for a 1500-pixel dimension, worked out from this
				// device, is passed on as MAX_SIZE so that SquareActivity can scale to it.
				int max = Utility.maxSizeForDimension(this, 1, width);

				Intent matIntent = new Intent(getApplicationContext(),
						SquareActivity.class);

				matIntent.putExtra("selectedImagePath", image);
				matIntent.putExtra("isSession", false);
				matIntent.putExtra("FLAG", false);
				matIntent.putExtra("MAX_SIZE", max);
				Utility.logFreeMemory(this);
				startActivity(matIntent);
				// This screen finishes once the editor starts, so back from the editor does not
				// return here.
				finish();

			}

		}

	}

	/**
	 * If the model already begins with the manufacturer, only the model is used, which stops the
	 * name from repeating. Manufacturer "maker" with model "maker x1" gives "Maker X1", and with
	 * model "x1" it gives "Maker x1", since the model is not capitalized in that case.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Upper-cases the first letter after each whitespace run and keeps every other character as it
	 * is, so "maker x1" becomes "Maker X1". Null or empty input is returned unchanged.
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}

	private static void filterSepia(Bitmap bmp) {
		// The copy is drawn back onto the original through the paint, so the change happens in
		// place. A Canvas needs a mutable bitmap, so bmp must be mutable or the Canvas constructor
		// throws.
		Bitmap targetBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(targetBmp, 0, 0, sepiaPaint);

	}

	private static void filterGray(Bitmap bmp) {
		Bitmap targetBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(targetBmp, 0, 0, grayPaint);
	}

	public static void initPaints() {
		sepiaPaint = new Paint();
		ColorMatrix cmValue = new ColorMatrix();
		// A 4×5 colour matrix, one row each for R, G, B and A. White (255,255,255) maps to R
		// 1.351·255 and G 1.203·255, both clamped to 255, and to B 0.937·255 ≈ 239, which gives a
		// warm tone. Alpha passes through unchanged.
		float[] mat = new float[] { .393f, .769f, .189f, 0, 0, .349f, .686f,
				.168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
				0, 1 };
		cmValue.set(mat);
		sepiaPaint.setColorFilter(new ColorMatrixColorFilter(cmValue));
		grayPaint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// A saturation of 0 turns every pixel grey, with its brightness weighted by colour
		// channel.
		cm.setSaturation(0);
		grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));

	}

	/**
	 * Index k runs the k-th branch, so 0 is grey and 1 is sepia, and the rest go to
	 * EffectFragment. Every index from 0 up to 32 then saves the bitmap and adds a URI to
	 * LibUtility.filterUri. For example, index 1 applies sepia and saves "Sepia.png".
	 */
	public static void setFilter(int index, Bitmap btm) {
		// Index -1, or API 7, returns before any filter or save, so no URI is added for that call.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1
				|| index == -1) {
			return;
		} else if ((index == 0)) {
			filterGray(btm);
		} else if ((index == 1)) {
			filterSepia(btm);
		} else if ((index == 2)) {
			EffectFragment.filterMain(btm);
		} else if ((index == 3)) {
			EffectFragment.filterAmber(btm);
		} else if ((index == 4)) {
			EffectFragment.filterAnne(btm);
		} else if ((index == 5)) {
			EffectFragment.filterPeter(btm);
		} else if ((index == 6)) {
			EffectFragment.filterSalomon(btm);
		} else if ((index == 7)) {
			EffectFragment.filterKaren(btm);
		} else if ((index == 8)) {
			EffectFragment.filterCross(btm);
		} else if ((index == 9)) {
			EffectFragment.filterCuddy(btm);
		} else if ((index == 10)) {
			EffectFragment.filterCameron(btm);
		} else if ((index == 11)) {
			EffectFragment.filterAntonio(btm);
		} else if ((index == 12)) {
			EffectFragment.filterNew1(btm);
		} else if ((index == 13)) {
			EffectFragment.filterNew2(btm);
		} else if ((index == 14)) {
			EffectFragment.filterNew3(btm);
		} else if ((index == 15)) {
			EffectFragment.filterNew4(btm);
		} else if ((index == 16)) {
			EffectFragment.filterIns10(btm);
		} else if ((index == 17)) {
			EffectFragment.filterIns1Reverse(btm);
		} else if ((index == 18)) {
			EffectFragment.filterIns1(btm);
		} else if ((index == 19)) {
			EffectFragment.filterIns2(btm);
		} else if ((index == 20)) {
			EffectFragment.filterIns3(btm);
		} else if ((index == 21)) {
			EffectFragment.filterIns4(btm);
		} else if ((index == 22)) {
			EffectFragment.filterIns5(btm);
		} else if ((index == 23)) {
			EffectFragment.filterIns6(btm);
		} else if ((index == 24)) {
			EffectFragment.filterIns7(btm);
		} else if ((index == 25)) {
			EffectFragment.filterIns8(btm);
		} else if ((index == 26)) {
			EffectFragment.filterIns9(btm);
		} else if ((index == 27)) {
			EffectFragment.filterNew5(btm);
		} else if ((index == 28)) {
			EffectFragment.filterIns11(btm);
		} else if ((index == 29)) {
			EffectFragment.filterIns12(btm);
		} else if ((index == 30)) {
			EffectFragment.filterIns13(btm);
		} else if ((index == 31)) {
			EffectFragment.filterIns14(btm);
		} else if ((index == 32)) {
			EffectFragment.filterIns15(btm);
		}
		// filterBitmapTitle starts with None, which names no filter, so index k writes
		// filterBitmapTitle[k + 1] + ".png" and the order of the titles must stay aligned with
		// these branches. Indexes 33 and above skip every filter and throw
		// ArrayIndexOutOfBoundsException here.
		LibUtility.filterUri.add(setImageUri(filterBitmapTitle[index + 1], btm));
		Log.d("FIL", "" + LibUtility.filterUri.get(LibUtility.filterUri.size()-1));
	}

	public static Uri setImageUri(String filterName, Bitmap filterBitmap) {

		// Needs onCreate to have set static_context. getDir creates the private folder when it is
		// missing, so the mkdir branch only covers its later removal.
		ContextWrapper cw = new ContextWrapper(static_context);

		File directory = cw.getDir("my_filter_folder", Context.MODE_PRIVATE);

		if (!directory.exists()) {
			directory.mkdir();

		}

		// The file name comes from the filter title, so running the same filter again overwrites
		// the earlier PNG, and the URI that was stored before points at the new pixels.
		File file = new File(directory, filterName + ".png");

		Uri imgUri = Uri.fromFile(file);

		try {
			FileOutputStream fos = new FileOutputStream(file.getAbsoluteFile());

			filterBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.close();

			Log.d("DONE SAVE_IMAGE", "" + file.getAbsoluteFile());
		} catch (Exception e) {

			Log.e("ERR SAVE_IMAGE", e.getMessage(), e);
		}

		// The URI is returned even when the write fails, since the exception is only logged, so
		// the caller may store a URI for a file that is absent or incomplete.
		return imgUri;

	}

	/**
	 * Rebuilds the URI list from what is on disk, one entry per file in the private filter folder,
	 * in the order listFiles gives. The entries are added to LibUtility.filterUri without clearing
	 * it.
	 */
	public static void setImageUriToUtils() {

		ContextWrapper cw = new ContextWrapper(static_context);

		File directory = cw.getDir("my_filter_folder", Context.MODE_PRIVATE);

		File[] file = directory.listFiles();

		// The loop needs a non-null array, so the folder must exist as a readable directory, which
		// getDir provides.
		for (int i = 0; i < file.length; i++) {
			LibUtility.filterUri.add(Uri.fromFile(file[i]));
		}
	}

	private void loadGetMore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens a store search by publisher name. When no app can handle market: URIs, the
		// ActivityNotFoundException is turned into a toast.
		intent.setData(Uri.parse("market://search?q=pub:"
				+ Utility.DEV_ACC_NAME));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app",
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadRateUs() {

		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app",
					Toast.LENGTH_LONG).show();
		}

	}

	private void loadeShare() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Get free  "
								+ getString(R.string.app_name)
								+ " at here : https://play.google.com/store/apps/details?id="
								+ getPackageName());
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	private void loadePrivacyPolicy() {
		startActivity(new Intent(this, WebActivity.class));
	}

	/**
	 * Loads the banner and the first interstitial when the screen is created. The close listener
	 * loads the next interstitial, so one is ready again after each showing.
	 */
	private void loadAd() {
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));

		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				// The field id, set to 101 only by loadMyCreation, sends the user on to the
				// creations screen after the ad closes. Any other value only reloads the ad.
				switch (id) {

				case 101:
					loadMyCreation();
					break;

				default:
					break;
				}
				requestNewInterstial();
			}
		});

	}

	private void requestNewInterstial() {

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

	}

	/**
	 * When an interstitial is ready it is shown, and the move to MyCreationActivity waits for the
	 * close handler, which calls this method again. With no ad ready, it opens the screen at once
	 * and finishes this one.
	 */
	private void loadMyCreation() {
		id = 101;

		if (interstitial != null && interstitial.isLoaded()) {

			interstitial.show();
		}

		else {
			startActivity(new Intent(this, MyCreationActivity.class));
			finish();
		}
	}

}
