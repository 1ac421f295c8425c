/*
 * Feeds a font picker in which each row shows sample text in one font from the assets. The row at
 * selected_itm gets a white border and every other row a black one. Each typeface is loaded from
 * its file the first time its row is shown and then reused.
 */
package com.dradalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortario.jalverix2018.R;

/**
 * Shows a text sample in each font of fonts (file names under assets/fonts); the row at
 * selected_itm gets a white border, as in FontPatternAdapter.
 */
public class FontStyleAdapter extends BaseAdapter {

    /**
     * Read on every getView, so a new value shows only when rows are bound again.
     */
    public int selected_itm = 0;
    private final String[] fonts;
    /**
     * One slot per entry of fonts, in the same order; a null slot means that font is not loaded
     * yet.
     */
    private final Typeface[] typefaces;
    private Context context;

    public FontStyleAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
        this.typefaces = new Typeface[fonts.length];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The context is cast to Activity to reach its inflater, so it must be one.
            row = ((Activity) context).getLayoutInflater().inflate(R.layout.raw_font_style, parent, false);
        }
        if (typefaces[position] == null) {
            typefaces[position] = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[position]);
        }
        ((TextView) row.findViewById(R.id.tvFontItem)).setTypeface(typefaces[position]);
        ((LinearLayout) row.findViewById(R.id.ll_style_border)).setBackgroundColor(context.getResources().getColor(
                selected_itm == position ? R.color.white : android.R.color.black));
        return row;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
