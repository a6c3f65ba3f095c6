/*
 * Supplies pages to an auto image slider from a HeaderObj, loading each header entry's image with
 * Glide and making the image tappable. A tap launches the entry's package if it can, and otherwise
 * shows an install dialog for it. With a null HeaderObj the slider has zero pages.
 */
package com.calroro.w10launcher.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calroro.w10launcher.R;
import com.calroro.w10launcher.dialogs.InstallAppDialog;
import com.calroro.w10launcher.model.firebase.HeaderObj;
import com.smarteist.autoimageslider.SliderViewAdapter;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.ViewHolder> {
    private Activity context;
    private HeaderObj headerObj;

    public SliderAdapter(Activity context, HeaderObj headerObj) {
        this.context = context;
        this.headerObj = headerObj;
    }

    @Override
    public SliderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null root, so the root of the item layout gets no layout params from a
        // parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapter.ViewHolder viewHolder, final int position) {
        // The URL is baseUrl plus the image path, joined with no separator added.
        Glide.with(context)
                .load(headerObj.getBaseUrl() + headerObj.getHeader().get(position).image)
                .into(viewHolder.imageViewBackground);
        viewHolder.imageViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For an uninstalled package the launch intent is null and new Intent(null)
                // throws, which sends control to the install dialog in the catch. A null pkg does
                // nothing.
                try {
                    if (headerObj.getHeader().get(position).pkg != null) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(headerObj.getHeader().get(position).pkg);
                        context.startActivity(new Intent(intent));
                    }
                }catch (Exception e){
                    InstallAppDialog installAppDialog = new InstallAppDialog(context, headerObj.getHeader().get(position).pkg, R.drawable.transparent, "");
                    installAppDialog.showDialog();
                }
            }
        });
    }

    @Override
    public int getCount() {
        // getHeader() is read without a null check, so a non-null HeaderObj must carry a non-null
        // header list.
        if (headerObj != null) {
            return headerObj.getHeader().size();
        } else {
            return 0;
        }
    }

    static class ViewHolder extends SliderViewAdapter.ViewHolder {

        ImageView imageViewBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
        }
    }
}
