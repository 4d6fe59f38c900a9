/*
 * RecyclerView adapter that shows a list of ComplainImage items, one image per row, loading each
 * item's URI into the row's ImageView with Glide. The list is kept by reference, so the caller
 * owns it and must notify the adapter after changing it.
 */
package com.fenvoria.selfprotect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvoria.selfprotect.R;
import com.fenvoria.selfprotect.model.ComplainImage;

import java.util.List;

public class ComplainImageAdapter extends RecyclerView.Adapter<ComplainImageAdapter.MyViewHolder> {

    private List<ComplainImage> mImageList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.complain_image_view);
        }
    }

    public ComplainImageAdapter(List<ComplainImage> imageList, Context context) {
        mImageList = imageList;
        mContext = context;
    }


    @Override
    public ComplainImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_complain_layout,parent,false);

        return new ComplainImageAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ComplainImageAdapter.MyViewHolder holder, int position) {
        ComplainImage image = mImageList.get(position);

        // Glide loads asynchronously, and binding to this holder's ImageView replaces any earlier
        // request on a recycled row, so an old image does not land in a reused view.
        Glide.with(mContext)
                .load(image.getUri())
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }


}
