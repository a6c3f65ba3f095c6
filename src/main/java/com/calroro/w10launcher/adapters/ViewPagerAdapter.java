/*
 * Pages through a list of image path strings, inflating one viewpager_item per page and handing
 * its path to a SubsamplingScaleImageView, which can zoom and pan large images. instantiateItem
 * adds each page view to the container, and destroyItem removes that same view once the pager
 * drops the page. The page count follows the size of the list passed in.
 */
package com.calroro.w10launcher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calroro.w10launcher.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    Context context;

    private ArrayList<String> image_paths;

    public ViewPagerAdapter(Context context, ArrayList<String> path) {

        this.context = context;

        this.image_paths = path;

    }

    @Override

    public int getCount() {

        return image_paths.size();

    }

    @Override

    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison finds
        // it.
        return view == object;
    }

    @NonNull
    @Override

    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // The inflater is fetched from the stored context on each call. Because inflation uses
        // attachToRoot false, the view is added to the container once, by the explicit addView
        // below.
        LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutinflater.inflate(R.layout.viewpager_item, container, false);

        SubsamplingScaleImageView imageView = view.findViewById(R.id.iv_image);

        imageView.setImage(ImageSource.uri(image_paths.get(position)));

        container.addView(view);

        return view;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

}
