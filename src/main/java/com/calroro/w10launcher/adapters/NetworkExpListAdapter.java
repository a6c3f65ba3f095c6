/*
 * Builds the same two-level list as its parent from NetworkDetail groups, taking each group's name
 * and icon through addGroup; children are looked up by group name as in the parent.
 */
package com.calroro.w10launcher.adapters;

import android.app.Activity;

import com.calroro.w10launcher.model.NetworkDetail;
import com.calroro.w10launcher.model.SubLinkDetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The explorer's Network list (FTP, LAN), shown like the Quick Access list.
 */
public class NetworkExpListAdapter extends ExpandableListAdapter {

    public NetworkExpListAdapter(Activity context, ArrayList<NetworkDetail> groups,
                                 HashMap<String, ArrayList<SubLinkDetail>> children) {
        super(context, children);
        for (NetworkDetail group : groups) {
            addGroup(group.name, group.icon);
        }
    }
}
