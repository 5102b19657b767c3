/*
 * Feeds an ExpandableListView with a two-level list of Category objects. Each group is a parent
 * Category, and the items of its getChildren() list are its rows. Group and child views show only
 * the title and reuse convertView when one is offered. Ids are simply positions within the current
 * list.
 */
package com.calmelin.sidra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calmelin.sidra.R;
import com.calmelin.sidra.models.Category;

import java.util.List;

public class CustomExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Category> parent_items;

    /**
     * Returns the live list the adapter reads from, not a copy.
     */
    public List<Category> getParent_items() {
        return parent_items;
    }

    /**
     * Swapping the list does not notify the view. The caller must call notifyDataSetChanged
     * afterwards, or the view keeps counts and rows from the old list.
     */
    public void setParent_items(List<Category> parent_items) {
        this.parent_items = parent_items;
    }

    public CustomExpandAdapter(Context context, List<Category> parent_items) {
        this.context = context;
        this.parent_items = parent_items;
    }

    @Override
    public int getGroupCount() {
        return parent_items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's getChildren() must return a non-null list. A group with an empty list
        // reports 0 children and expands to nothing.
        return parent_items.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parent_items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return parent_items.get(groupPosition).getChildren().get(childPosition);
    }

    /**
     * The group id is its index, so group 0 has id 0.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The child id is its index within its own group, so the first child of every group has id 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Category group = (Category) getGroup(groupPosition);

        // A view is inflated only when the list has none to recycle. Otherwise the offered view is
        // rebound with this group's title.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expand_list_parent, null);
        }
        TextView title_txt = convertView.findViewById(R.id.expand_list_parent_title);
        title_txt.setText(group.getTitle());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Category child = (Category) getChild(groupPosition, childPosition);

        // This follows the same reuse rule as groups but with the child layout. The title view is
        // looked up again on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expand_list_child, null);
        }
        TextView title_txt = convertView.findViewById(R.id.expand_list_child_title);
        title_txt.setText(child.getTitle());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks for every row.
        return true;
    }
}
