/*
 * Shows the images listed in MyCreationActivity.allImageList as full-screen, zoomable pages in a
 * ViewPager, and lets the user delete the image on screen or share it. onCreate copies the list
 * into data before building the layout, then loads the banner and interstitial ads, binds views,
 * opens the pager at the page given by the "id" extra, and wires the buttons and page listener.
 * The shared state is data plus the 1-based pageNumber, which the page listener, the delete
 * handler and the share actions all use to find the current image. Pressing back, or deleting the
 * last image, starts MyCreationActivity and finishes this one.
 */
package com.elvalia.mycreation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dradalio.utils.Global;
import com.jalverix.viewimage.MyViewPager;
import com.nortario.jalverix2018.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CreationViewerActivity extends AppCompatActivity implements View.OnClickListener {
	private InterstitialAd interstitial;
	private Toolbar toolbar;
	/**
	 * Working copy of image paths, one per page; deletes remove entries here, and the pager's page
	 * count reads this list's size.
	 */
	ArrayList<String> data;
	OpenMyCreationAdapter imageAdapter;
	int id;
	/**
	 * 1-based number of the page on screen; the matching index into data is pageNumber - 1.
	 */
	int pageNumber = 1;
	ViewPager viewpager;
	MenuItem pageIndicatorItem;
	/**
	 * Holds the "page/total" text so onCreateOptionsMenu can apply it even when the menu is built
	 * after init or after a page change.
	 */
	String pageIndicator="0/0";
	private ImageView  imgWhatsAppShare,imgInstashare,imgTwtterAppShare,imgFbShare,imgMoreShare;
    File file;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, because the pager's count reads data.size() and data is null until
		// this call fills it.
		getAllImage();
		setContentView(R.layout.view_pager);
		// Runs after setContentView because it looks up the banner view in the layout.
		loadAd();
		bindview();
		init();
		addlistener();
	}
	
	private void loadAd()
	{
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);
		
		interstitial.setAdListener(new AdListener() {
			public void onAdClosed() {
				// The switch has only a default branch, so every close of the interstitial loads a
				// fresh ad whatever id holds.
				switch (id) {
				default:
					requestNewInterstial();
					break;
				
				
				}
			}
		});
	}
	/**
	 * Request New Interstitial Ad.
	 */
	private void requestNewInterstial() {
		// Create an ad request.
		AdRequest adRequest1 = new AdRequest.Builder().build();
		// Start loading the ad.
		interstitial.loadAd(adRequest1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_image_preview, menu);
		// The first item of the inflated menu serves as the page indicator and takes the text
		// prepared before the menu existed.
		pageIndicatorItem =  menu.getItem(0);
		pageIndicatorItem.setTitle(pageIndicator);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		
		switch (item.getItemId()){
		case R.id.action_delete:
			showDeleteDialog();
			
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}
	/**
	 * Pages are built from data, so after data changes the pager has to be given this adapter
	 * again, as the delete handler does.
	 */
	PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own inflated view, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			((ViewPager) container).removeView(view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Inflated without a parent and then added to the pager by hand; destroyItem removes
			// the same view.
			View view = LayoutInflater.from(CreationViewerActivity.this)
					.inflate(R.layout.photo, null);
			view.setTag(data.get(position));
			((ViewPager) container).addView(view);

			ImageViewTouch imageView = view
					.findViewById(R.id.photo);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

			// Glide loads the image from its file path and shows the loading drawable as a
			// thumbnail until the full image arrives.
			Glide.with(CreationViewerActivity.this)
					.load(data.get(position))
					.thumbnail(
							Glide.with(CreationViewerActivity.this)
									.load(R.drawable.loading))
					.into(imageView);

			return view;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// The pager is handed the image of the page shown, so a zoomed image pans before the
			// page turns. With no page left there is none.
			if (object != null)
				((MyViewPager) container).setImage((ImageViewTouch) ((View) object).findViewById(R.id.photo));
		}

	};


	private void bindview() {
		toolbar = findViewById(R.id.toolbar_viewPager);
		imageAdapter = new OpenMyCreationAdapter(CreationViewerActivity.this, MyCreationActivity.allImageList);
		viewpager = findViewById(R.id.pager);
		
		imgFbShare = findViewById(R.id.imgFbShare);
		imgWhatsAppShare = findViewById(R.id.imgWhatsAppShare);
		imgInstashare = findViewById(R.id.imgInstashare);
		imgMoreShare = findViewById(R.id.imgMoreShare);
		imgTwtterAppShare = findViewById(R.id.imgTwtterAppShare);
		

	}

	private void init() {
		// The "id" extra is a zero-based index, while pageNumber counts from 1. For example, id 0
		// gives pageNumber 1, page 0 and the indicator "1/N".
		pageNumber = this.getIntent().getExtras().getInt("id") + 1;
		// Keeps two pages on each side of the current one alive, so nearby images are not reloaded
		// on every swipe.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setAdapter(mAdapter);
		viewpager.setCurrentItem(pageNumber - 1);
		toolbar.setTitle("Share Image");
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		// Built before the menu exists; setPageIndicator later keeps it in step.
		pageIndicator=String.valueOf(pageNumber) + "/" +mAdapter.getCount();
		

		// Gives each TextView child of the toolbar, which includes the title view after setTitle,
		// the app's header font.
		for(int i = 0; i < toolbar.getChildCount(); i++)
		{
		    View v = toolbar.getChildAt(i);
		    if (v instanceof TextView)
		    {
		        TextView title = (TextView)v;
		        Global.setHeaderFont(getApplicationContext(), title);
		    }   
		}
        setSupportActionBar(toolbar);

	}

	private void getAllImage()
	{
		data = new ArrayList<String>();
		// Copied element by element, so deleting from data leaves the shared list untouched.
		for(int i=0;i<MyCreationActivity.allImageList.size();i++)
		{
			data.add(MyCreationActivity.allImageList.get(i));
		}
		
	}
	private void addlistener() {
		imgFbShare.setOnClickListener(this);
		imgInstashare.setOnClickListener(this);
		imgMoreShare.setOnClickListener(this);
		imgWhatsAppShare.setOnClickListener(this);
		imgTwtterAppShare.setOnClickListener(this);
		
		// Only page selection matters: it turns the zero-based position into pageNumber and
		// refreshes the indicator.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int pos) {
				pageNumber = pos+1;
				setPageIndicator();
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			
			
		});
		
		// The toolbar's navigation button behaves the same as the back key.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
	}
	/**
	 * Builds a confirmation dialog from a custom layout; btn_delete deletes the current image,
	 * while btn_no and btn_cancel only dismiss it.
	 */
	private void showDeleteDialog() {
        
		View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
    	AlertDialog deleteDialog=new AlertDialog.Builder(this).create();
    	deleteDialog.setView(view);
    	
    	TextView tv_title = view.findViewById(R.id.tv_title);
    	tv_title.setText("Delete");
    	tv_title.setVisibility(View.VISIBLE);
    	TextView filenameText = view.findViewById(R.id.tv_file_name);
    	filenameText.setText("Are you sure you want to Delete?");
		
                    Button btnOk = view.findViewById(R.id.btn_delete);
                    Button btnCancle = view.findViewById(R.id.btn_cancel);
                    Button btnNo = view.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Kept in a field so the path is still known for the media scan after its entry
				// leaves data.
				file = new File(data.get(pageNumber - 1));
				file.delete();
				
				data.remove(pageNumber - 1);
				// Setting the adapter again rebuilds the pages for the shorter list.
				viewpager.setAdapter(mAdapter);
				// Moves to the previous image. Deleting page 3 of 5 leaves pageNumber 2 and shows
				// "2/4". Deleting page 1 gives 0, which is raised back to 1 below.
				pageNumber = pageNumber - 1;
				// Only when the last image has been deleted. The method does not return here, so
				// the steps below still run with pageNumber raised to 1 and an empty list.
				if (pageNumber == 0 && data.size()<1) {
					deleteDialog.dismiss();
					try {
						Thread.sleep(50);
						Intent i = new Intent(CreationViewerActivity.this,MyCreationActivity.class);
						startActivity(i);
						CreationViewerActivity.this.finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				if (pageNumber == 0)
					pageNumber = 1;
				setPageIndicator();
				viewpager.setCurrentItem(pageNumber - 1);
				deleteDialog.dismiss();
				
				// Asks the media scanner to re-check the deleted path, so the device's media index
				// is updated for the removed file.
				MediaScannerConnection.scanFile(CreationViewerActivity.this,
						new String[] { file.getPath() }, new String[] { "image/jpeg" }, null);
				
				deleteDialog.dismiss();
				Toast.makeText(CreationViewerActivity.this, "Your image is deleted", Toast.LENGTH_SHORT).show();
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.show();
	}
	
	private void setPageIndicator()
	{
		// Counts from data rather than the adapter; both give the same number because getCount
		// reads data.size().
		pageIndicator=String.valueOf(pageNumber) + "/" + data.size();
		// pageIndicatorItem stays null until onCreateOptionsMenu runs, so early calls only update the
		// string.
		if(pageIndicatorItem!=null)
		pageIndicatorItem.setTitle(pageIndicator);
	}
	
	
	/**
	 * Instead of returning to whatever screen came before, back opens MyCreationActivity and
	 * closes this one.
	 */
	@Override
	public void onBackPressed() {

Intent intent=new Intent(this,MyCreationActivity.class);
startActivity(intent);
		finish();		
	}

	@Override
	public void onClick(View v) {
		// Four buttons share through a named app; imgMoreShare offers every app that accepts the
		// image.
		switch(v.getId())
		{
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
			String appnameString=getResources().getString(R.string.app_name);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appnameString);
			// pageNumber - 1 is the index of the image now on screen.
			Uri screenshotUri = Uri.fromFile(new File(data.get(pageNumber - 1)));
			sharingIntent.setType("image/jpg");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			CreationViewerActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share Image"));
						
			break;
		case R.id.imgTwtterAppShare:
			shareImage("com.twitter.android", "Twitter");
			break;
			
		}
		
	}
	 /**
	  * Builds an ACTION_SEND intent carrying a file Uri of the image on screen; if the given
	  * package is installed, the intent is limited to it and shown through a chooser, otherwise a
	  * toast asks the user to install appName.
	  */
	 public void shareImage(String pkg,String appName) {
		 
		 String appnameString=getResources().getString(R.string.app_name);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, appnameString);
			Uri screenshotUri = Uri.fromFile(new File(data.get(pageNumber - 1)));
			share.setType("image/jpg");
			share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			if (isPackageInstalled(pkg, CreationViewerActivity.this)) {
				share.setPackage(pkg);
				CreationViewerActivity.this.startActivity(Intent.createChooser(share, "Share Image"));
			} else {
				
				Toast.makeText(getApplicationContext(), "Please Install "+appName,
						Toast.LENGTH_LONG).show();
			}
		}
	 /**
	  * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	  * is turned into false.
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
