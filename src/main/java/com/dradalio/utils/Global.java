/*
 * Holds shared static helpers: a folder path under external storage, the asset path of the app
 * font, methods that apply that font to text views, and a dp-to-pixel conversion.
 */
package com.dradalio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

public class Global {
	public static String FOLDER_PATH = Environment.getExternalStorageDirectory()
			+ "/Sticker Demo";

	public static String FONT_PATH = "fonts/OpenSans-Regular.ttf";

	/**
	 * Each font helper creates a new Typeface from the asset on every call rather than reusing
	 * one.
	 */
	public static void setFont(Activity mContext, TextView tv) {
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
				FONT_PATH);
		tv.setTypeface(typeFace);
	}

    public static void setFont(Context mContext, TextView tv) {
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
                FONT_PATH);
        tv.setTypeface(typeFace);
    }

    public static Typeface getTypeface(Activity mContext){
        return  Typeface.createFromAsset(mContext.getAssets(),
                FONT_PATH);
    }

	public static void setHeaderFont(Activity mContext, int textViewId) {
		// The id must name a TextView in the activity's current layout; a missing view leaves tv
		// null, and setTypeface then throws.
		TextView tv = mContext.findViewById(textViewId);
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
				FONT_PATH);
		tv.setTypeface(typeFace);
	}

    public static void setHeaderFont(Context mContext, TextView tv) {
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
                FONT_PATH);
        tv.setTypeface(typeFace);
        Log.d("QQQ","setHeaderFont done : TXT = " + tv.getText());
    }

	public static int dpToPx(Context context, int dp) {
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// The product is truncated, not rounded: density 2.75 and 10 dp give 27.5, which is
		// returned as 27.
		return (int) (d.density * dp);
	}
}
