/*
 * Shows a two-level list where each group row has a name and icon and its children come from a map
 * keyed by that name. Groups are added through addGroup, either by the public constructor from
 * QuickLinkDetail items or by a subclass through the protected one. The child map is kept as the
 * caller's own reference, so child counts and rows are read from it at each call. Group and child
 * rows both go through bind, which inflates a row only when none is passed in for reuse.
 */
package com.calroro.w10launcher.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.model.QuickLinkDetail;
import com.calroro.w10launcher.model.SubLinkDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The explorer's Quick Access list: each group with its icon and name, its children (keyed by the
 * group's name) below it.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Activity context;
    /**
     * groupNames and groupIcons are parallel lists; addGroup is their only writer and keeps index
     * i of both for the same group.
     */
    private final List<String> groupNames = new ArrayList<>();
    private final List<Drawable> groupIcons = new ArrayList<>();
    /**
     * Keyed by group name, so two groups with the same name show the same children.
     */
    private final HashMap<String, ArrayList<SubLinkDetail>> children;

    public ExpandableListAdapter(Activity context, ArrayList<QuickLinkDetail> groups,
                                 HashMap<String, ArrayList<SubLinkDetail>> children) {
        this(context, children);
        for (QuickLinkDetail group : groups) {
            addGroup(group.name, group.icon);
        }
    }

    /**
     * Leaves the group lists empty; the subclass must call addGroup itself.
     */
    protected ExpandableListAdapter(Activity context, HashMap<String, ArrayList<SubLinkDetail>> children) {
        this.context = context;
        this.children = children;
    }

    protected void addGroup(String name, Drawable icon) {
        groupNames.add(name);
        groupIcons.add(icon);
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no key in the map counts as having no children: with a map holding only
        // "Downloads" with 3 entries, groups ["Desktop", "Downloads"] give counts 0 and 3.
        ArrayList<SubLinkDetail> list = children.get(groupNames.get(groupPosition));
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bind(convertView, parent, R.layout.explorer_list_group, groupNames.get(groupPosition),
                groupIcons.get(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        SubLinkDetail child = (SubLinkDetail) getChild(groupPosition, childPosition);
        return bind(convertView, parent, R.layout.explorer_list_item, child.name, child.icon);
    }

    /**
     * Both layouts must hold views with ids explorer_link_name and explorer_link_icon; a recycled
     * row is only refilled, not inflated again.
     */
    private View bind(View row, ViewGroup parent, int layout, String name, Drawable icon) {
        if (row == null) {
            row = context.getLayoutInflater().inflate(layout, parent, false);
        }
        ((TextView) row.findViewById(R.id.explorer_link_name)).setText(name);
        ((ImageView) row.findViewById(R.id.explorer_link_icon)).setImageDrawable(icon);
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
