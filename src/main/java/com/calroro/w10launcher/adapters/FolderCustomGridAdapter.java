/*
 * Fills a grid of folder shortcuts from a list of Attributes, showing each entry's name and image
 * resource, and turns a tap on a tile into navigation inside a FileListFragment. A click maps the
 * tile's name to one of four codes. For that code it hides the shortcut scroll view, shows the
 * list layout and asks the fragment to list the matching folder. It then sets the title bar image,
 * title text and path label that were passed in at construction. Tiles whose names match none of
 * the four cases do nothing when tapped.
 */
package com.calroro.w10launcher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.FileListFragment;
import com.calroro.w10launcher.model.Attributes;
import com.calroro.w10launcher.util.Util;

import java.util.ArrayList;

public class FolderCustomGridAdapter extends BaseAdapter {

    /**
     * Static, so one inflater is shared by all instances. Each constructor call replaces it with
     * one obtained from the fragment's mcontext.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<Attributes> attributes;
    private FileListFragment context;
    private LinearLayout ListViewLayout;
    private TextView folderpath;
    private ImageView TitleBarImage;
    private TextView TitleBarName;
    private NestedScrollView nestedScrollView;

    public FolderCustomGridAdapter(FileListFragment context, ArrayList<Attributes> data, LinearLayout listViewLayout, NestedScrollView nestedScrollView, ImageView titleBarImage, TextView folderpath, TextView titleBarName) {
        attributes = data;
        this.context = context;
        this.ListViewLayout = listViewLayout;
        this.nestedScrollView = nestedScrollView;
        this.TitleBarImage = titleBarImage;
        this.folderpath = folderpath;
        this.TitleBarName = titleBarName;
        inflater = (LayoutInflater) context.mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return attributes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Attributes entry, so callers of getItem
        // receive an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        // A fresh Holder is built on every call and is not stored on the view, so the findViewById
        // lookups repeat even when a recycled view is passed in.
        final Holder holder = new Holder();
        View rowView;

        if (vi == null)
            rowView = inflater.inflate(R.layout.this_pc_grid_items, parent, false);

        else rowView = vi;

        holder.tv = (TextView) rowView.findViewById(R.id.textView1);
        holder.img = (ImageView) rowView.findViewById(R.id.imageView1);

        holder.tv.setText(attributes.get(position).name);
        holder.img.setImageResource(attributes.get(position).imageid);

        // A new listener is set on each bind, replacing the one from the row's previous position,
        // and it captures the position of this call.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                int code = -1;
                // Matching is on the exact displayed name and is case sensitive. For example, a
                // tile named "Pictures" yields code 2 and lists Util.getPicturesFolder(), while
                // "pictures" leaves code at -1 and no case of the second switch runs.
                switch (attributes.get(position).name) {
                    case "Downloads":
                        code = 0;
                        break;
                    case "Documents":
                        code = 1;
                        break;
                    case "Pictures":
                        code = 2;
                        break;
                    case "Videos":
                        code = 3;
                        break;
                }
                switch (code) {
                    case 0:
                        // Each case swaps the grid's scroll view for the list layout before
                        // listing and then updates the title bar. The four cases differ only in
                        // the folder and the title text.
                        nestedScrollView.setVisibility(View.GONE);
                        ListViewLayout.setVisibility(View.VISIBLE);
                        context.listContents(Util.getDownloadsFolder());

                        TitleBarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_file_folder));
                        TitleBarName.setText("Downloads");
                        folderpath.setText(Util.getDownloadsFolder().getAbsolutePath());
                        break;
                    case 1:
                        nestedScrollView.setVisibility(View.GONE);
                        ListViewLayout.setVisibility(View.VISIBLE);
                        context.listContents(Util.getDocumentsFolder());

                        TitleBarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_file_folder));
                        TitleBarName.setText("Documents");
                        folderpath.setText(Util.getDocumentsFolder().getAbsolutePath());
                        break;
                    case 2:
                        nestedScrollView.setVisibility(View.GONE);
                        ListViewLayout.setVisibility(View.VISIBLE);
                        context.listContents(Util.getPicturesFolder());

                        TitleBarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_file_folder));
                        TitleBarName.setText("Pictures");
                        folderpath.setText(Util.getPicturesFolder().getAbsolutePath());
                        break;
                    // The tile named "Videos" lists the DCIM folder and sets the title to "DCIM".
                    case 3:
                        nestedScrollView.setVisibility(View.GONE);
                        ListViewLayout.setVisibility(View.VISIBLE);
                        context.listContents(Util.getDCIMFolder());

                        TitleBarImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_file_folder));
                        TitleBarName.setText("DCIM");
                        folderpath.setText(Util.getDCIMFolder().getAbsolutePath());
                        break;
                }
            }
        });
        return rowView;
    }

    public static class Holder {
        TextView tv;
        ImageView img;
    }
}
