/*
 * Shows subcategories as icon-and-title rows whose background reflects each SubCategory's selected
 * flag. A row click passes the SubCategory at that position to Callback.onSubCategoryOneClicked.
 * The adapter keeps its own callback and gives the base class null. The highlight changes only
 * when a row is rebound, so callers must update the selected flags and notify the adapter before a
 * new background appears.
 */
package com.calriren.dailygroc.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewFragmentAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.models.Category;
import com.calriren.dailygroc.models.SubCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubCategoriesAdapter1 extends BaseRecyclerViewFragmentAdapter<SubCategoriesAdapter1.ViewHolder, SubCategory, SubCategoriesAdapter1.Callback> {

  private final Context context;
  private final Callback callback;

  public SubCategoriesAdapter1(Context context, List<SubCategory> data,
                               Callback callback) {
    super(data, null);
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position, SubCategory subCategory) {
    ImageLoader.getInstance().displayImage(subCategory.getImageUrl(), holder.ivSubCategoryIcon);
    holder.tvSubCategoryTitle.setText(subCategory.getTitle());
    // Both backgrounds are assigned explicitly on every bind, so a recycled row never keeps a
    // highlight from a previously selected subcategory.
    holder.row.setBackgroundResource(subCategory.isSelected() ? R.drawable.category_bg_selected : R.drawable.category_bg);
  }

  @Override
  protected ViewHolder getNewRow(View row) {
    return new ViewHolder(row);
  }

  @Override
  protected int getRowId() {
    return R.layout.sub_categories_row_1;
  }

  class ViewHolder extends BaseRecyclerViewHolder {

    /**
     * Kept so that onBindViewHolder can change the background of the whole row.
     */
    private final View row;
    final ImageView ivSubCategoryIcon;
    final TextView tvSubCategoryTitle;

    ViewHolder(final View row) {
      super(row, new BaseViewHolderCallback() {

        @Override
        public void onItemClick(int position) {
          // The SubCategory is fetched from the adapter's data by the position reported by the
          // base holder.
          callback.onSubCategoryOneClicked(getData().get(position));
        }
      });
      this.row = row;
      ivSubCategoryIcon = (ImageView) row
          .findViewById(R.id.ivSubCategoryIcon);
      tvSubCategoryTitle = (TextView) row
          .findViewById(R.id.tvSubCategoryTitle);
    }
  }

  /**
   * Implemented by the screen that hosts the list. Row clicks from this adapter arrive through
   * onSubCategoryOneClicked.
   */
  public interface Callback {
    public void onSubCategoryOneClicked(SubCategory subCategory);

    public void onCategoryClicked(Category category);
  }
}
