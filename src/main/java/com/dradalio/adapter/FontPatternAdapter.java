/*
 * Shows pattern thumbnails as a grid or list. getCount takes its size from the drawable-id array.
 * getView inflates or reuses a row, shows that position's image, and paints its border white when
 * the position equals selected_itm and black otherwise. Callers set selected_itm directly, and the
 * highlight only moves when getView next runs for the affected rows.
 */
package com.dradalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortario.jalverix2018.R;

/**
 * Shows one drawable resource id per cell from patternThumbs; selected_itm starts at 0, so the
 * first cell is highlighted until it changes.
 */
public class FontPatternAdapter extends BaseAdapter {

    public int selected_itm = 0;
	private final int[] patternThumbs;
	private Context context;

    public FontPatternAdapter(Context context, int[] patternThumbs) {
		this.context = context;
		this.patternThumbs = patternThumbs;
	}
    public int getSelectedItem(){
        return selected_itm;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			// The context must be an Activity, because its inflater is reached through this cast;
			// any other Context throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.raw_font_pattern, parent, false);
			holder = new RecordHolder();

			holder.imgItem = row.findViewById(R.id.imgItem);
			holder.ll_pattern_border = row
					.findViewById(R.id.ll_pattern_border);
			// The holder is stored as the row's tag so that a recycled row skips the findViewById
			// lookups.
			row.setTag(holder);

		} else {
			holder = (RecordHolder) row.getTag();
		}
		holder.imgItem.setImageResource(patternThumbs[position]);

        // Both branches set a colour because a recycled row may still show an earlier highlight;
        // with selected_itm 2, row 2 is white and all other rows are black.
        if(selected_itm == position)
            holder.ll_pattern_border.setBackgroundColor(context.getResources().getColor(R.color.white));
        else
            holder.ll_pattern_border.setBackgroundColor(context.getResources().getColor(
                    android.R.color.black));

		return row;

	}

	static class RecordHolder {
		ImageView imgItem;
		LinearLayout ll_pattern_border;
	}

	@Override
	public int getCount() {
		return patternThumbs.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
