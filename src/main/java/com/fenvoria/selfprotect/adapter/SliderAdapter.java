/*
 * ViewPager adapter for a fixed onboarding slider, where each page is built from the image,
 * headline and description at the same index of three parallel arrays. The page view itself serves
 * as the key object, which isViewFromObject and destroyItem rely on.
 */
package com.fenvoria.selfprotect.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.selfprotect.R;

public class SliderAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public SliderAdapter(Context context) {
        mContext = context;
    }

    /**
     * Three parallel arrays indexed by page position. They must stay the same length, because
     * getCount reads only the headlines while instantiateItem indexes all three with the same
     * position.
     */
    private int[] sliderImages = {
            R.drawable.ic_undraw_confirmed_81ex,
            R.drawable.ic_undraw_accept_terms_4in8,
            R.drawable.ic_undraw_map_light_6ttm,
            R.drawable.ic_undraw_new_message_2gfk,
            R.drawable.ic_undraw_security_on_6e8f
    };

    private String[] sliderHeadLines = {
            "Send Help Request",
            "Send SMS if sim changed",
            "Find Emergency Place",
            "Secret Messages",
            "Enable App In Background"
    };

    private String[] sliderDescriptions = {
            "Press Power button 3-4 times to send your emergency help request to nearest police station.",
            "Enable sending sms if your sim card gets changed so that you can find your device if it's lost.",
            "Find nearest emergency place at home screen of the app easily, make call to that place if you want to.",
            "In help request, we send secretly message to your FNF numbers and local Police Station.",
            "Always enable app in background so that we can help you when you need any emergency solution."
    };

    @Override
    public int getCount() {
        // Five pages; adding a headline without an image and a description would make
        // instantiateItem throw ArrayIndexOutOfBoundsException at that position.
        return sliderHeadLines.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added by hand below, because a PagerAdapter
        // must add the page to the container itself.
        View view = mLayoutInflater.inflate(R.layout.slider_item_layout, container, false);

        ImageView sliderImage = view.findViewById(R.id.slider_item_image_view);
        TextView sliderHeadLine = view.findViewById(R.id.slider_item_headline_text_view);
        TextView sliderDescription = view.findViewById(R.id.slider_item_description_text_view);

        sliderImage.setImageResource(sliderImages[position]);
        sliderHeadLine.setText(sliderHeadLines[position]);
        sliderDescription.setText(sliderDescriptions[position]);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast assumes the root of slider_item_layout is a RelativeLayout; any other root
        // would make this throw ClassCastException.
        container.removeView((RelativeLayout) object);
    }
}
