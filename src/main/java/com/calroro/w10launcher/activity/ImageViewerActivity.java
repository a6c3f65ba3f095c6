/*
 * Shows the picture named by the "image_path" extra in a swipeable pager together with the other
 * pictures in its folder, with share and properties buttons for whichever page is showing.
 * onCreate builds image_paths from the folder listing, finds the opened file's index in it and
 * hands the list to ViewPagerAdapter. Both click handlers read image_paths at
 * viewPager.getCurrentItem(), so the list order must match the pager's page order. Without the
 * extra a toast is shown and image_paths stays null, so both buttons do nothing.
 */
package com.calroro.w10launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.adapters.ViewPagerAdapter;
import com.calroro.w10launcher.model.FileListEntry;
import com.calroro.w10launcher.util.FileActionsHelper;
import com.calroro.w10launcher.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImageViewerActivity extends Activity {

    /**
     * Null until onCreate receives a path; each click handler checks it for null and emptiness
     * before indexing into it.
     */
    ArrayList<String> image_paths = null;
    ViewPager viewPager;
    PagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity);

        String filePath = getIntent().getStringExtra("image_path");

        if (filePath != null) {

            File path = new File(filePath);
            File[] files = path.getParentFile().listFiles();
            // A folder that can't be listed leaves the opened picture alone in the pager.
            if (files == null) {
                files = new File[]{path};
            }

            image_paths = new ArrayList<>();

            // Only files that Util.isPicture accepts are kept, in whatever order listFiles
            // returned them, and that order becomes the page order.
            for (File f : files) {
                if (Util.isPicture(f)) {
                    image_paths.add(f.getAbsolutePath());

                }
            }
            // The extra is matched against absolute paths by plain string equality; with no match
            // the pager opens on page 0. Example: extra "/sdcard/DCIM/b.jpg" and pictures [a.jpg,
            // b.jpg, c.jpg] in that folder give curPos 1.
            int curPos = 0;
            for (int i = 0; i < image_paths.size(); i++) {
                if (image_paths.get(i).equals(filePath)) {
                    curPos = i;
                }
            }

            viewPager = (ViewPager) findViewById(R.id.pager);
            adapter = new ViewPagerAdapter(this, image_paths);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(curPos);
            // Keeps one page on each side of the current one built, so a swipe to a neighbour does
            // not have to rebuild it.
            viewPager.setOffscreenPageLimit(1);
        } else {
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }

        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileProvider.getUriForFile throws IllegalArgumentException when the file lies
                // outside the provider's configured paths; the catch turns that into a toast.
                try {
                    if (image_paths != null && image_paths.size() > 0) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        Uri uri = null;
                        // Before Android N a plain file Uri is used; later versions share through
                        // the FileProvider registered under the package name plus ".fileprovider".
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            uri = Uri.fromFile(new File(image_paths.get(viewPager.getCurrentItem())));
                        } else {
                            uri = FileProvider.getUriForFile(ImageViewerActivity.this, getPackageName() + ".fileprovider", new File(image_paths.get(viewPager.getCurrentItem())));
                        }
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, "Share image using"));
                    }
                } catch (IllegalArgumentException e) {
                    Toast.makeText(ImageViewerActivity.this, "Unable to share image.!", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.iv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image_paths != null && image_paths.size() > 0) {
                    // The properties come from the current page's file: the size is File.length()
                    // in bytes and the date is its last-modified time, both read from the File
                    // that entry.getPath() returns.
                    FileListEntry entry = new FileListEntry(image_paths.get(viewPager.getCurrentItem()));
                    entry.setSize(entry.getPath().length());
                    entry.setLastModified(new Date(entry.getPath().lastModified()));
                    FileActionsHelper.showProperties(entry, ImageViewerActivity.this);
                }
            }
        });


    }


}
