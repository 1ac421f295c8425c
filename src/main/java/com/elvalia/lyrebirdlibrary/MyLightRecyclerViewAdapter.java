/*
 * Shows one row per drawable in iconList, each drawn as a light overlay on top of one shared
 * preview bitmap, and loads both images through Glide. setBitmap scales the caller's bitmap to fit
 * 120 by 120, and every bind passes that same bitmap to the holder. The holder PNG-encodes it once
 * and feeds the bytes to Glide for the lower image. The holder is an inner class, so it reads the
 * adapter's context and iconList directly. Selection works through onClick and setSelectedView:
 * the highlighted row uses colorSelected and the rest use colorDefault, and both listeners hear of
 * each click.
 */
package com.elvalia.lyrebirdlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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

import java.io.ByteArrayOutputStream;

public class MyLightRecyclerViewAdapter extends RecyclerView.Adapter<MyLightRecyclerViewAdapter.ViewHolder> implements View.OnClickListener{
    static public interface SelectedIndexChangedListener {
        void selectedIndexChanged(int selectedIndex);
    }

    /**
     * Inner rather than static, so each holder reads the context and iconList of the adapter that
     * created it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public ImageView proImageView;

        public ImageView filter_glide_image;
        RecyclerAdapterIndexChangedListener viewHolderListener;
        /**
         * The placeholder, error image and skipped memory cache apply to both loads in setItem.
         */
        RequestOptions requestOptions = new RequestOptions();
        Bitmap holder_bitmap = null;
        /**
         * The encoded preview bytes are kept per holder, so a reused holder binds other positions
         * without encoding again.
         */
        ByteArrayOutputStream stream;
        // The preview that stream holds the bytes of.
        Bitmap streamBitmap;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            imageView = itemLayoutView.findViewById(R.id.filter_image);
            proImageView = itemLayoutView.findViewById(R.id.pro_imageview);
            filter_glide_image = itemLayoutView.findViewById(R.id.filter_glide_image);

            requestOptions.placeholder(R.drawable.loading);
            requestOptions.skipMemoryCache(true);
            requestOptions.error(R.drawable.ic_error);

        }

        public void setRecyclerAdapterIndexChangedListener(RecyclerAdapterIndexChangedListener listener){
            viewHolderListener = listener;
        }


        @SuppressLint("NewApi")
        public void setItem(Bitmap local_bitmap, int item, boolean setPro){
            // The PNG bytes of the preview bitmap are encoded again only when the preview changes
            if(stream == null || streamBitmap != local_bitmap) {
                stream = new ByteArrayOutputStream();
                streamBitmap = local_bitmap;
                // local_bitmap must be non-null, so setBitmap has to run before the first bind.
                // PNG is lossless, so the quality of 100 is ignored.
                local_bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }

            Log.d("NNN", "CONTRXT = " + (context == null ? "Null" : "NotNull"));

            Log.d("NNN", "Stream = " + (stream == null ? "Null" : "NotNull"));

            // Clearing first cancels the load this reused holder began for its previous position.
            RequestManager glideRequests = Glide.with(context);
            glideRequests.clear(imageView);
            // toByteArray copies the buffer, so each bind hands Glide a fresh array.
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(stream.toByteArray())
                    .into(imageView);
            // Clears the overlay view the same way; iconList[item] is then loaded as a resource
            // id, so item must be below iconList.length.
            glideRequests.clear(filter_glide_image);

            // The light overlay is drawn on top of the preview
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(iconList[item])
                    .into(filter_glide_image);

        }


    }

    public interface RecyclerAdapterIndexChangedListener {
        void onIndexChanged(int newIndex);
    }

    /**
     * Read by the holders and by clearGlideCache.
     */
    private Context context;
    public int[] iconList;
    RecyclerAdapterIndexChangedListener listener;
    int colorDefault;
    int colorSelected;

    View selectedListItem;
    RecyclerView recylceView;
    SelectedIndexChangedListener selectedIndexChangedListener;
    int proIndex;
    boolean showAds;

    /**
     * The scaled preview shared by every row; null until setBitmap runs.
     */
    Bitmap bitmap;
    private int selectedIndex;
    public MyLightRecyclerViewAdapter(Context context, int[] dataList, RecyclerAdapterIndexChangedListener listener, int colorDefault, int colorSelected, int proIndex, boolean showAds){

        this.proIndex = 100;
        this.showAds = false;
        this.context = context;
        this.iconList = dataList;
        this.listener = listener;
        this.colorDefault = colorDefault;
        this.colorSelected = colorSelected;
        this.proIndex = proIndex;
        this.showAds = showAds;
    }

    /**
     * Bound rows are not refreshed here; a holder encodes again at its next bind, when it sees a
     * different bitmap object.
     */
    public void setBitmap (Bitmap bm) {
        bitmap = resizeImage2(bm,120,120);
    }

    /**
     * The smaller of the two ratios is used for both axes, so the result fits inside new_width by
     * new_height and keeps its aspect ratio. For example, 400 by 200 into 120 by 120 gives ratios
     * 0.3 and 0.6; 0.3 is picked, which yields 120 by 60. It also enlarges: 60 by 30 gives 2.0 and
     * 4.0, so 2.0 is used and the result is also 120 by 60.
     */
    public static Bitmap resizeImage2(Bitmap img, int new_width, int new_height)//change the bitmap to without changing scale
    {
        int mWidth = img.getWidth();
        int mHeight = img.getHeight();

        float scaleWidth1 = (float) new_width / mWidth;

        float scaleHeight1 = (float) new_height / mHeight;

        float scale;
        if (scaleWidth1 > (scaleHeight1))
            scale = scaleHeight1;
        else
            scale = scaleWidth1;

        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // Resize the bitmap
        matrix.postScale(scale, scale);
        // The last argument turns on filtering, so the scaled pixels are smoothed; img itself is
        // not changed.
        return Bitmap.createBitmap(img, 0, 0, mWidth, mHeight, matrix, true);
    }

    public void setSelectedIndexChangedListener(SelectedIndexChangedListener listener){
        selectedIndexChangedListener = listener;
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    public void setSelectedIndex(int index){
        selectedIndex = index;
        // Called without a null check, so the listener must be set before any selection change.
        selectedIndexChangedListener.selectedIndexChanged(selectedIndex);
    }

    public void setData(int[] data){
        // Replaces the array without a notify call; the caller must notify the RecyclerView
        // itself.
        iconList = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent the root's layout params from the XML are dropped.
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lyrebird_library_viewitem, null);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // Makes the first setItem for this holder encode the preview.
        viewHolder.stream = null;
        // Clears both Glide caches each time a holder is created; the disk part runs on a
        // background thread because Glide forbids it on the main thread.
        clearGlideCache();

        viewHolder.setRecyclerAdapterIndexChangedListener(listener);
        itemLayoutView.setOnClickListener(MyLightRecyclerViewAdapter.this);
        return viewHolder;
    }
    void clearGlideCache(){
        new Thread() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }.start();
        Glide.get(context).clearMemory();
}
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        boolean setPro = false;
        // Strictly greater: with proIndex 10, positions 11 and up are marked.
        if((showAds == true) && (position > proIndex)) {
            setPro = true;
        }
        // Every position passes the same bitmap, so a holder's cached bytes stay valid across
        // binds until setBitmap replaces it.
        viewHolder.setItem(bitmap, position, setPro);
        // Set on every bind because a recycled row may still carry an old highlight.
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

        // The adapter position of the clicked row, found through the RecyclerView stored at attach
        // time.
        int position = recylceView.getChildPosition(view);
        // Null when the previously selected row is off screen; its background is reset at its next
        // bind instead.
        RecyclerView.ViewHolder holder = recylceView.findViewHolderForPosition(selectedIndex);
        if(holder != null) {
            View v = holder.itemView;
            if(v != null) {
                v.setBackgroundResource(colorDefault);
            }
        }

        if(selectedListItem != null){
            // The index is stored before the listeners run, so callbacks see the new selection.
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
     * The old highlight is removed through selectedListItem, so a view that has since been rebound
     * to another position loses its background colour here.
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
        if (holder.holder_bitmap != null  && !holder.holder_bitmap.isRecycled()) {
            holder.holder_bitmap.recycle();
            holder.holder_bitmap = null;
        }
        if (holder.imageView != null ) {
            holder.imageView.setImageBitmap(null);
        }

        // Both images are released, so the pooled row holds neither the preview nor the overlay.
        if (holder.filter_glide_image != null) {
            holder.filter_glide_image.setImageBitmap(null);
        }

        System.gc();
    }
}
