/*
 * Binds the activity's image path list to grid tiles loaded with Glide and drives the multi-select
 * state held in MyCreationActivity's static selected_pos_list. A tap with no selection asks the
 * activity to open the image, and a long press adds the position and enters selection mode. The
 * select button removes the position, and emptying the list tells the activity to leave selection
 * mode. The context must be a MyCreationActivity, because the listeners cast it to that type.
 */
package com.elvalia.mycreation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortario.jalverix2018.R;

import java.util.ArrayList;

@SuppressLint({"NewApi", "InflateParams"})
public class OpenMyCreationAdapter extends RecyclerView.Adapter<OpenMyCreationAdapter.MyViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    // The constructor stores the caller's list itself, not a copy, and selectImageList refers to
    // the same instance.
    private ArrayList<String> allImageList = new ArrayList<>();
    public ArrayList<String> selectImageList = new ArrayList<>();
    MyCreationActivity creation;
    int pos = 0;

    public OpenMyCreationAdapter(Context context, ArrayList<String> allImageList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.allImageList = allImageList;
        selectImageList = allImageList;
        Log.d("tag", "adapter this.allImageList :: " + this.allImageList.size());
        // Stable ids are the positions returned by getItemId.
        setHasStableIds(true);


    }

    @Override
    public int getItemCount() {
        return allImageList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each listener below captures the position as it was at bind time.
        String path = allImageList.get(position);
        Glide.with(context).load(path).into(holder.roundedImageView);

        holder.roundedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no selection, a tap opens the image. While selecting, a tap adds the
                // position once; a position already selected stays as it is.
                if (MyCreationActivity.selected_pos_list.size() == 0) {

                    ((MyCreationActivity) context).beforeNextActivity(position);
                } else {

                    // A tap during selection shows the tick and sets a fixed highlight colour on
                    // the card.
                    holder.imgbtn_select.setVisibility(View.VISIBLE);
                    holder.cardView.setCardBackgroundColor(Color.parseColor("#F4A083"));
                    if (!MyCreationActivity.selected_pos_list.contains(position))
                        MyCreationActivity.selected_pos_list.add(position);
                }
            }
        });

        holder.imgbtn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The select button unselects its tile and sets the card back to black.
                holder.imgbtn_select.setVisibility(View.GONE);
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(android.R.color.black));

                // remove(i) with an int removes by index, so matching entries are taken out of the
                // shared list; i steps back so the entry that moves into slot i is checked too.
                for (int i = 0; i < MyCreationActivity.selected_pos_list.size(); i++) {
                    if (position == MyCreationActivity.selected_pos_list.get(i)) {
                        MyCreationActivity.selected_pos_list.remove(i--);
                    }
                }
                // Redraws every tile so each bound holder matches the updated list.
                notifyDataSetChanged();

                // The last removal ends selection mode in the activity.
                if (MyCreationActivity.selected_pos_list.size() == 0) {
                    ((MyCreationActivity) context).manageDeselect();
                }
            }
        });

        holder.roundedImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The contains check keeps a position from being added twice.
                if (!MyCreationActivity.selected_pos_list.contains(position))
                    MyCreationActivity.selected_pos_list.add(position);
                holder.imgbtn_select.setVisibility(View.VISIBLE);
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                ((MyCreationActivity) context).itemLongPress(position);

                return true;
            }
        });

        // Holders are reused, so each bind resets the tick and card colour from the shared list:
        // white with the tick when selected, black without.
        if (MyCreationActivity.selected_pos_list.contains(position)) {

            holder.imgbtn_select.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.imgbtn_select.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(android.R.color.black));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is recycled only for the same position.
        return position;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_gallery_adapter, parent, false);

        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView roundedImageView;
        public ImageButton imgbtn_select;
        public CardView cardView;
        public View v;


        public MyViewHolder(View v) {
            super(v);
            this.v = v;
            roundedImageView = v.findViewById(R.id.gallery_image_preview_item);
            imgbtn_select = v.findViewById(R.id.imgbtn_select);
            cardView = v.findViewById(R.id.cardView);
        }
    }
}
