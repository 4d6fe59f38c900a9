/*
 * RecyclerView adapter that renders a list of Feature items as rows with a title and an icon. Each
 * bind sets the title, tints the ImageView with the default navigation item color, and has Glide
 * load the feature's image into it.
 */
package com.fenvoria.selfprotect.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvoria.selfprotect.R;
import com.fenvoria.selfprotect.model.Feature;

import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.MyViewHolder> {

    private List<Feature> featureList;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_text_view);
            image = itemView.findViewById(R.id.item_image_view);
        }
    }

    /**
     * Stores the caller's list by reference, so changes to it need an adapter notification before
     * they show.
     */
    public FeatureAdapter(List<Feature> featureList, Context context) {
        this.featureList = featureList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_item_layout,parent,false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Feature feature = featureList.get(position);
        holder.title.setText(feature.getTitle());
        // The SRC_IN filter belongs to the ImageView, not to the drawable, so it also tints the
        // image Glide sets afterwards; every row gets the same color.
        holder.image.setColorFilter(ContextCompat.getColor(context,R.color.colorDefaultNavigationViewItem),
                PorterDuff.Mode.SRC_IN);
        Glide.with(context)
                .load(feature.getImage())
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return featureList.size();
    }
}
