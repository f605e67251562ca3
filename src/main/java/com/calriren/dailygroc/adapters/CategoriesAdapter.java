package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.fragments.MainFragment;
import com.calriren.dailygroc.models.Category;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The adapter class for displaying categories in the gridview. It handles creation of the layout, initializes and represents the data for the user to see
 */
class CategoriesAdapter extends BaseRecyclerViewAdapter<CategoriesAdapter.ViewHolder, Category> {
    /**
     * Clicks go to the main fragment's callback. The base adapter is given null instead.
     */
    private final MainFragment.Callback callback;

    /**
     * Class constructor
     *
     * @param categories the raw data from the server to display
     * @param callback   fetches the callbacks for the main context to be used here(usually the fragment itself). This is used to receive the click callbacks
     */
    CategoriesAdapter(List<Category> categories, MainFragment.Callback callback) {
        // No base callback is passed, so item clicks are routed through this.callback in the view
        // holder.
        super(categories, null);
        this.callback = callback;
    }

    @Override
    protected int getRowId() {
        return R.layout.category_grid_row;
    }

    @Override
    protected ViewHolder getNewRow(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, Category category) {
        viewHolder.tvCategoryTitle.setText(category.getTitle());
        // Universal Image Loader loads the image asynchronously into the icon view.
        ImageLoader.getInstance().displayImage(category.getImageUrl(), viewHolder.ivCategoryIcon);
    }

    /**
     * Class that defines the view holder(that which represents the grid items)
     */
    class ViewHolder extends BaseRecyclerViewHolder {
        final TextView tvCategoryTitle;
        final ImageView ivCategoryIcon;

        /**
         * Class constructor
         *
         * @param itemView the view to bind the received view to
         */
        ViewHolder(View itemView) {
            super(itemView, new BaseViewHolderCallback() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes the list directly, with no offset, because this adapter
                    // has no header rows.
                    callback.onCategoryClicked(getData().get(position));
                }
            });
            tvCategoryTitle = (TextView) itemView.findViewById(R.id.tvCategoryTitle);
            ivCategoryIcon = (ImageView) itemView.findViewById(R.id.ivCategoryIcon);
        }
    }
}
