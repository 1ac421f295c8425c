package com.elvalia.nocrop;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

public class TypefaceUtil {

	/**
	 * Makes the asset font the typeface of the named family ("SERIF" is the family "serif") app-wide:
	 * in the system font map that Typeface.create and android:fontFamily read, and in the static
	 * field of that name where the runtime lets it be set.
	 */
	@SuppressWarnings("unchecked")
	public static void overrideFont(Context context, String defaultFontNameToOverride,
			String customFontFileNameInAssets) {
		final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(),
				customFontFileNameInAssets);
		try {
			Field mapField = Typeface.class.getDeclaredField("sSystemFontMap");
			mapField.setAccessible(true);
			((Map<String, Typeface>) mapField.get(null)).put(
					defaultFontNameToOverride.toLowerCase(Locale.US), customFontTypeface);
		} catch (Exception e) {
			Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets
					+ " in the system font map", e);
		}
		try {
			final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
			defaultFontTypefaceField.setAccessible(true);
			defaultFontTypefaceField.set(null, customFontTypeface);
		} catch (Exception e) {
			Log.w("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of "
					+ defaultFontNameToOverride + ": " + e);
		}
	}
}
