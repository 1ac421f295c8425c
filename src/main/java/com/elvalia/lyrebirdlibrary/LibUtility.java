package com.elvalia.lyrebirdlibrary;

import android.net.Uri;

import java.util.ArrayList;

public class LibUtility {
    /** The filtered previews in strip order; SelectImageActivity.setFilter appends to it. */
    public static ArrayList<Uri> filterUri = new ArrayList<Uri>();
}
