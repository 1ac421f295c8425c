/*
 * Shows one row per entry of iconList and loads each row's preview with Glide from the path of
 * LibUtility.filterUri at the same position, so filterUri needs at least getItemCount() entries.
 * The context lives in a static field that the static ViewHolder reads, so an adapter must be
 * constructed before any row binds, and the most recently constructed adapter's context is the one
 * used. Every row's clicks go to the adapter's onClick. It finds the position through the
 * RecyclerView captured in onAttachedToRecyclerView, moves the highlight, stores selectedIndex and
 * notifies both listeners. selectedIndexChangedListener must be set before the first click or
 * setSelectedIndex call.
 */
package com.elvalia.lyrebirdlibrary;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.nortario.jalverix2018.R;

/**
 * Covers the inflate with a null parent in onCreateViewHolder.
 */
@SuppressLint("InflateParams")
public class MyFilterRecyclerViewAdapter extends RecyclerView.Adapter<MyFilterRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * onClick and setSelectedIndex both call this without a null check.
     */
    static public interface SelectedIndexChangedListener {
        void selectedIndexChanged(int selectedIndex);
    }

    /**
     * Being static, the holder has no adapter reference and reaches the context only through
     * static_context.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView proImageView;
        public ImageView filter_glide_image;

        RecyclerAdapterIndexChangedListener viewHolderListener;
        RequestOptions requestOptions = new RequestOptions();
        private static final String TAG = ViewHolder.class.getSimpleName();

        Bitmap bitmap;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            imageView = itemLayoutView.findViewById(R.id.filter_image);
            proImageView = itemLayoutView.findViewById(R.id.pro_imageview);
            filter_glide_image = itemLayoutView.findViewById(R.id.filter_glide_image);

            // GONE also removes the overlay view from layout, so only the preview takes space in
            // this row.
            filter_glide_image.setVisibility(View.GONE);

           requestOptions.placeholder(R.drawable.loading);
           // Previews skip Glide's memory cache, so each bind decodes the file again.
           requestOptions.skipMemoryCache(true);
           requestOptions.error(R.drawable.ic_error);

        }

        public void setRecyclerAdapterIndexChangedListener(RecyclerAdapterIndexChangedListener listener){
            viewHolderListener = listener;
        }

        /**
         * item is the adapter position and indexes LibUtility.filterUri directly.
         */
        public void setItem(int item, boolean setPro){
            Log.d("NNN", "CONTRXT = " + (static_context == null ? "Null" : "NotNull"));

            RequestManager glideRequests = Glide
                    .with(static_context);
            // Cancels the load this reused holder started for its previous position, so a late
            // result cannot land in the wrong row.
            glideRequests
                    .clear(imageView);

            // Load the filter preview from its file path
            Glide.with(static_context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(LibUtility.filterUri.get(item).getPath())
                    .into(imageView);

        }


    }

    // Clears Glide's disk cache in the background and its memory cache on the calling thread
    void clearGlideCache(){
        // Glide allows clearDiskCache only off the main thread and clearMemory only on it, hence
        // the split; the disk clear may still be running when this method returns.
        new Thread() {
            @Override
            public void run() {
                Glide.get(static_context).clearDiskCache();
            }
        }.start();
        Glide.get(static_context).clearMemory();
    }



    public interface RecyclerAdapterIndexChangedListener {
        void onIndexChanged(int newIndex);
    }

    /**
     * Static, so every instance shares it and each constructor overwrites it.
     */
    private static Context static_context;
    public int[] iconList;
    RecyclerAdapterIndexChangedListener listener;
    int colorDefault;
    int colorSelected;
    /**
     * The row view last highlighted by a click or setSelectedView; after scrolling it may show
     * another position.
     */
    View selectedListItem;
    /**
     * Set in onAttachedToRecyclerView; onClick and setSelectedView dereference it, so the adapter
     * must be attached first.
     */
    RecyclerView recylceView;
    /**
     * Starts at 0, so the first row is drawn selected until something changes it.
     */
    private int selectedIndex;
    SelectedIndexChangedListener selectedIndexChangedListener;
    ProgressDialog progressDialog;
    /**
     * With showAds on, positions above proIndex get setPro true in onBindViewHolder.
     */
    int proIndex;
    boolean showAds;

    Bitmap adaptor_bitmap;

    public MyFilterRecyclerViewAdapter(Context context, int[] dataList, RecyclerAdapterIndexChangedListener listener, int colorDefault, int colorSelected, int proIndex, boolean showAds){
        this.proIndex = 100;
        this.showAds = false;
        this.iconList = dataList;
        this.listener = listener;
        this.colorDefault = colorDefault;
        this.colorSelected = colorSelected;
        this.proIndex = proIndex;
        this.showAds = showAds;
        static_context = context;

    }

    /**
     * Also clears both Glide caches, so the next loads read the files again.
     */
    public void setBitmap (Bitmap bm) {
        adaptor_bitmap = bm;
        clearGlideCache();
    }

    public void setSelectedIndexChangedListener(SelectedIndexChangedListener listener){
        selectedIndexChangedListener = listener;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    /**
     * Changes only the index and notifies the listener; row backgrounds follow at the next bind or
     * through setSelectedView.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
        selectedIndexChangedListener.selectedIndexChanged(selectedIndex);
    }

    /**
     * Replaces the array without notifying the RecyclerView, so the caller must call a notify
     * method for a new count to show.
     */
    public void setData(int[] data){
        iconList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent the root's layout params from the XML are dropped.
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lyrebird_library_viewitem, null);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // Runs on every holder creation, so each new row starts with both caches cleared.
        clearGlideCache();

        viewHolder.setRecyclerAdapterIndexChangedListener(listener);
        itemLayoutView.setOnClickListener(MyFilterRecyclerViewAdapter.this);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        boolean setPro = false;
        // Strictly greater: with proIndex 5, positions 6 and up are marked and position 5 is not.
        if((showAds == true) && (position > proIndex)) {
            setPro = true;
        }
        viewHolder.setItem(position, setPro);
        // Set on every bind because a recycled row may still carry the highlight of its earlier
        // position.
        if(selectedIndex == position)
            viewHolder.itemView.setBackgroundResource(colorSelected);
        else
            viewHolder.itemView.setBackgroundResource(colorDefault);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recylceView) {
        this.recylceView = recylceView;
    }
    @Override//implementation of OnClickListener
    public void onClick(View view) {

        int position = recylceView.getChildPosition(view);
        // Null when the previously selected row is not laid out; onBindViewHolder then resets its
        // background when it is bound again.
        RecyclerView.ViewHolder holder = recylceView.findViewHolderForPosition(selectedIndex);
        if(holder != null) {
            View v = holder.itemView;
            if(v != null) {
                v.setBackgroundResource(colorDefault);
            }
        }

        if(selectedListItem != null){
            // selectedIndex is stored before the listeners run, so getSelectedIndex inside a
            // callback already returns the new position.
            selectedIndex = position;
            selectedIndexChangedListener.selectedIndexChanged(selectedIndex);
            view.setBackgroundResource(colorSelected);
            selectedListItem = view;
            listener.onIndexChanged(position);
        }else {
            selectedIndex = position;
            selectedIndexChangedListener.selectedIndexChanged(selectedIndex);
            view.setBackgroundResource(colorSelected);
            selectedListItem = view;
            listener.onIndexChanged(position);
        }
    }

    /**
     * The old highlight is cleared through selectedListItem, not through the row at selectedIndex,
     * so this relies on selectedListItem still showing that row.
     */
    public void setSelectedView(int index){
        if(selectedListItem != null) {
            selectedListItem.setBackgroundResource(colorDefault);
        }
        // index is the adapter position; a row that is not laid out is skipped.
        selectedListItem = recylceView.getLayoutManager().findViewByPosition(index);
        if(selectedListItem != null) {
            selectedListItem.setBackgroundResource(colorSelected);
        }
        setSelectedIndex(index);
    }

    @Override
    public int getItemCount() {
        // iconList must not be null, or the RecyclerView's first count query throws.
        return iconList.length;
    }


    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // The isRecycled check keeps a bitmap from being recycled twice.
        if (holder.bitmap != null  && !holder.bitmap.isRecycled()) {
            holder.bitmap.recycle();
            holder.bitmap = null;
        }
        if (holder.imageView != null ) {
            // Drops the view's bitmap reference so the pooled row keeps no image alive.
            holder.imageView.setImageBitmap(null);
        }

        System.gc();
    }
}
