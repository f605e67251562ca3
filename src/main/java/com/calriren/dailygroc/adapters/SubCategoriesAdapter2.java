/*
 * Shows Category items as rows with an image and a title, inflating sub_categories_row_2 for each
 * row. Each holder reports a click as a position, and that position is turned back into the
 * Category at that index of the current data list before onCategoryClicked is called.
 */
package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewFragmentAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.models.Category;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists sub-categories with the callback type of SubCategoriesAdapter1. The base getCallback() is
 * null here, so clicks go through getFragmentCallback().
 */
public class SubCategoriesAdapter2 extends BaseRecyclerViewFragmentAdapter<SubCategoriesAdapter2.ViewHolder, Category, SubCategoriesAdapter1.Callback>
{
    public SubCategoriesAdapter2(List<Category> data, SubCategoriesAdapter1.Callback callback)
    {
        super(data, callback);
    }

    @Override
    protected ViewHolder getNewRow(View v)
    {
        return new ViewHolder(v, new BaseRecyclerViewHolder.BaseViewHolderCallback()
        {
            @Override
            public void onItemClick(int position)
            {
                // The position is the holder's layout position at click time, so it indexes the
                // list as it is currently shown.
                getFragmentCallback().onCategoryClicked(getData().get(position));
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, Category item)
    {
        // The shared ImageLoader fills the icon from the URL, and a recycled holder simply gets
        // the new URL for the same ImageView.
        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.ivSubCategory2Icon);
        holder.tvSubCategory2Title.setText(item.getTitle());
    }

    @Override
    protected int getRowId()
    {
        return R.layout.sub_categories_row_2;
    }

    class ViewHolder extends BaseRecyclerViewHolder
    {
        TextView tvSubCategory2Title;
        ImageView ivSubCategory2Icon;

        public ViewHolder(View v, BaseViewHolderCallback callback)
        {
            super(v, callback);
            // Binding fills the two view fields after the base constructor has already set up the
            // row click.
            ButterKnife.bind(this, v);
        }
    }
}
