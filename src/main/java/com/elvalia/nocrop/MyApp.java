/*
 * At application start, passes the SERIF name and a bundled font asset to TypefaceUtil.
 */
package com.elvalia.nocrop;

import android.app.Application;

public class MyApp extends Application {

    @Override
    public void onCreate() {
 TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/OpenSans-Regular.ttf");
 
    }
}
