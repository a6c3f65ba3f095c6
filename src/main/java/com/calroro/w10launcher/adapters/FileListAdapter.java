/*
 * Backs a list of file entries for an explorer screen, inflating one explorer_item row per
 * FileListEntry and reusing rows through a holder stored as the view's tag. getView picks the row
 * icon by checking the path in a fixed order: picture first, then a .apk archive, then video, and
 * otherwise a type icon from Util. The public isSelectable flag decides whether the row checkboxes
 * show. Each checkbox writes its state straight back into its entry's selected flag, so the
 * entries in files carry the selection that callers read through getItems. The list is held by
 * reference as passed to the constructor.
 */
package com.calroro.w10launcher.adapters;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calroro.w10launcher.R;
import com.calroro.w10launcher.model.FileListEntry;
import com.calroro.w10launcher.util.Util;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
    private static final String TAG = FileListAdapter.class.getName();
    /**
     * Public and shared with callers. A null list reads as empty in getCount and getItem, while
     * getView does no null check and relies on getCount returning 0 for a null list.
     */
    public List<FileListEntry> files;
    /**
     * Read only in getView, so a change shows only on rows that are bound again after it.
     */
    public boolean isSelectable = false;
    public boolean selectAll = false;
    private LayoutInflater mInflater;
    private Activity mContext;

    public FileListAdapter(Activity context, List<FileListEntry> files) {
        this.mContext = context;
        this.files = files;
        mInflater = context.getLayoutInflater();
    }


    @Override
    public int getCount() {
        if (files == null) {
            return 0;
        } else {
            return files.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (files == null) {
            return null;
        } else {
            return files.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<FileListEntry> getItems() {
        return files;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is given. Otherwise the holder stored as
        // the view's tag is reused, so the findViewById lookups run once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.explorer_item, parent, false);
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FileListEntry currentFile = files.get(position);
        holder.resName.setText(currentFile.getName());
        if (Util.isPicture(currentFile.getPath())) {
            holder.resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // thumbnail(0.1f) first shows a copy at a tenth of the full size while the full image
            // loads.
            Glide.with(mContext).load(Uri.fromFile(currentFile.getPath())).thumbnail(0.1f).into(holder.resIcon);
        } else if (currentFile.getPath().getAbsolutePath().endsWith(".apk")) {
            holder.resIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(currentFile.getPath().getAbsolutePath(), 0);
            if (packageInfo != null) {
                // The archive's application info is pointed at the .apk file itself so loadIcon
                // can read the icon from that archive. If the archive cannot be parsed,
                // packageInfo is null and the stock apk drawable is used instead.
                packageInfo.applicationInfo.sourceDir = currentFile.getPath().getAbsolutePath();
                packageInfo.applicationInfo.publicSourceDir = currentFile.getPath().getAbsolutePath();
                holder.resIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
            } else holder.resIcon.setImageResource(R.drawable.filetype_apk);
        } else if (Util.isVideo(mContext,currentFile.getPath())) {
            holder.resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(Uri.fromFile(currentFile.getPath())).thumbnail(0.1f).into(holder.resIcon);
        } else {
            holder.resIcon.setImageDrawable(Util.getIcon(mContext, currentFile.getPath()));
        }
        String meta = Util.prepareMeta(currentFile, mContext);
        holder.resMeta.setText(meta);
        if (isSelectable) {
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }
        // The listener is replaced before setChecked runs. On a recycled row, the old listener
        // still refers to the previously bound entry, and setting the checked state first could
        // fire it and overwrite that entry's selection. In this order, setChecked can only fire
        // the new listener, which writes back the value just read from the current entry.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentFile.setIsSelected(isChecked);
            }
        });
        holder.checkbox.setChecked(currentFile.isSelected());
        return convertView;
    }

    /**
     * Caches the child views of one inflated explorer_item row so that rebinding skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        int position;
        TextView resName;
        TextView resMeta;
        ImageView resIcon;
        public RelativeLayout layout;
        CheckBox checkbox;

        ViewHolder(View view, int position) {
            resName = view.findViewById(R.id.explorer_resName);
            resMeta = view.findViewById(R.id.explorer_resMeta);
            resIcon = view.findViewById(R.id.explorer_resIcon);
            layout = view.findViewById(R.id.rowbg);
            checkbox = view.findViewById(R.id.file_checkbox);
            this.position = position;
        }
    }
}
