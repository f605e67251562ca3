/*
 * Feeds an expandable list in which each top-level Category is a group and its sub-categories are
 * that group's children. Group rows show the title plus an up or down angle icon that tracks the
 * expanded state, and child rows show only the sub-category title. Rows are inflated once and then
 * reused through convertView. IDs are plain positions, which is why hasStableIds reports false.
 */
package com.calriren.dailygroc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.models.Category;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.List;

/**
 * Adapter for managing the data between the categoryListView and the raw data
 */
public class DetailedCategoriesAdapter extends BaseExpandableListAdapter {
    private final List<Category> detailedCategories;
    private final LayoutInflater inflater;

    public DetailedCategoriesAdapter(Context context, List<Category> detailedCategories) {
        inflater = LayoutInflater.from(context);
        this.detailedCategories = detailedCategories;
    }

    @Override
    public int getGroupCount() {
        return detailedCategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null sub-category list is treated as zero children, so such a group expands to
        // nothing.
        List<Category> subCategories = detailedCategories.get(groupPosition).getSubCategories();
        return subCategories != null ? subCategories.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return detailedCategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return detailedCategories.get(groupPosition).getSubCategories().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs are just their indexes, so a child ID is only unique within its
        // group, and IDs shift whenever the data changes.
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
        final Category category = (Category) getGroup(groupPosition);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.detailed_categories_header, parent, false);
        TextView tvMainCategoryTitle = (TextView) convertView.findViewById(R.id.tvMainCategoryTitle);
        tvMainCategoryTitle.setText(category.getTitle());
        IconTextView itvExpandOrFold = (IconTextView) convertView.findViewById(R.id.itvExpandOrFold);
        // Wraps the Font Awesome key in braces, the markup IconTextView turns into a glyph: an
        // expanded group shows the up angle, and a collapsed one shows the down angle.
        String icon = "{" + (isExpanded ? FontAwesomeIcons.fa_angle_up.key() : FontAwesomeIcons.fa_angle_down.key()) + "}";
        itvExpandOrFold.setText(icon, TextView.BufferType.NORMAL);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Category category = (Category) getChild(groupPosition, childPosition);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.detailed_categories_body, parent, false);
        TextView tvSubCategoryTitle = (TextView) convertView.findViewById(R.id.tvSubCategoryTitle);
        tvSubCategoryTitle.setText(category.getTitle());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
