/*
 * Shows a RecyclerView of FirebaseCommonParams items, each with an image fetched by Glide and a
 * name, and launches the item's package when its row is tapped. The whichScreen string given at
 * construction selects the row layout: "themeMarket" uses recycler_view_list_items, and any other
 * value uses the lock screen layout. Image URLs are baseUrl followed by each item's image path, so
 * setBaseUrl should be called before rows bind. If it is not, string concatenation puts "null" in
 * front of the path.
 */
package com.calroro.w10launcher.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calroro.w10launcher.R;
import com.calroro.w10launcher.dialogs.InstallAppDialog;
import com.calroro.w10launcher.model.firebase.FirebaseCommonParams;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private ArrayList<FirebaseCommonParams> appThems;
    private Activity context;
    private String baseUrl;
    private String whichScreen;
    @Override
    public int getItemCount() {
        return appThems.size();
    }

    public RecyclerViewAdapter(Activity context, ArrayList<FirebaseCommonParams> appThems, String whichScreen) {
        this.context = context;
        this.appThems = appThems;
        this.whichScreen = whichScreen;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Both branches make the same Glide request, showing the loading drawable as a placeholder
        // until the image arrives.
        if (whichScreen.equals("themeMarket")){
            Glide.with(context).load(baseUrl + appThems.get(position).image).placeholder(R.drawable.loading).into(holder.image);
        }
        else {
            Glide.with(context).load(baseUrl + appThems.get(position).image).placeholder(R.drawable.loading).into(holder.image);
        }
        holder.name.setText(appThems.get(position).name);
        holder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the package is not installed, getLaunchIntentForPackage returns null and
                // the Intent copy constructor throws a NullPointerException. That exception, or a
                // failing startActivity, lands in the catch, which offers an install dialog for
                // the package. A null pkg does nothing.
                try {
                    if (appThems.get(position).pkg != null) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appThems.get(position).pkg);
                        context.startActivity(new Intent(intent));
                    }
                }catch (Exception e){
                    InstallAppDialog installAppDialog = new InstallAppDialog(context, appThems.get(position).pkg, R.drawable.transparent, "");
                    installAppDialog.showDialog();
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = context.getLayoutInflater();
        View view;
        if (whichScreen.equals("themeMarket")) {
            view = inflater.inflate(R.layout.recycler_view_list_items, parent, false);
        }
        else {
            view = inflater.inflate(R.layout.recycler_view_lock_screen_list_items, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * Holds the row's container, name and icon views; rl_main is the view that receives the click
     * listener.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private RelativeLayout rl_main;

        ViewHolder(View view) {
            super(view);
            rl_main = view.findViewById(R.id.rl_main);
            name = view.findViewById(R.id.launcher_name);
            image = view.findViewById(R.id.launcher_icon);
        }
    }
}
