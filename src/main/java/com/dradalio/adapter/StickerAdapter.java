/*
 * Lists sticker images from the app's assets. Each string in stickers is a path under the assets
 * folder, getItem returns that string, and getView loads the image with Glide into the row's image
 * view.
 */
package com.dradalio.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortario.jalverix2018.R;
import com.dradalio.utils.ResizableImageView;

public class StickerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
    Context context;
    private String[] stickers;
    ImageView img_editing;
	public StickerAdapter(Context context,String[] stickers) {
		 this.context = context;
         this.stickers = stickers;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return stickers.length;
	}

	@Override
	public Object getItem(int i) {
		return stickers[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is; a new row is inflated without a parent.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.raw_sticker_item, null);
		img_editing = convertView.findViewById(R.id.imgEditing);
        Log.d("Size",stickers[position]);
        Glide.with(context).load(Uri.parse("file:///android_asset/"+stickers[position])).
                into(img_editing);

        System.gc();
		return convertView;
	}

	public class ViewHolder {
		ResizableImageView img_gallery;

    }

}
