/*
 * Binds each Product of an order into a row of three text views: the title with the selected
 * quantity's name, a price breakdown, and a line total. Every value is read from
 * product.getSelectedQuantity(), so each product needs a selected quantity before it is bound.
 * Both the adapter and its holder pass null callbacks to their base classes, so this adapter adds
 * no click handling to the rows.
 */
package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;

import java.util.List;

public class OrderDetailsProductsAdapter extends BaseRecyclerViewAdapter<OrderDetailsProductsAdapter.ViewHolder, Product> {

    /**
     * Filled in this order: real price, total savings, your (anona) price, reorder quantity. For
     * example, 50, 5, 45 and 2 give "(Price:50 ,Savings: 5, Your Price:45, Quantity:2)".
     */
    private static final String AMOUNT_DETAILS_FORMAT = "(Price:%s ,Savings: %s, Your Price:%s, Quantity:%s)";

    public OrderDetailsProductsAdapter(List<Product> data) {
        super(data, null);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position, Product product) {
        final Quantity selectedQuantity = product.getSelectedQuantity();
        String title = String.format("%s (%s)", product.getTitle(), selectedQuantity.getQuantityName());
        String amountDetails = String.format(AMOUNT_DETAILS_FORMAT, selectedQuantity.getRealPrice(), selectedQuantity.getTotalSavings(), selectedQuantity.getAnonaPrice(), selectedQuantity.getReorderQuantity());
        holder.tvProductTitle.setText(title);
        holder.tvProductAmountDetails.setText(amountDetails);
        // The line total is the anona price times the reorder quantity, so 45 and 2 give 90.
        // String.valueOf formats the result according to its numeric type.
        holder.tvTotalAnonaPrice.setText(String.valueOf(selectedQuantity.getAnonaPrice() * selectedQuantity.getReorderQuantity()));
    }

    @Override
    protected ViewHolder getNewRow(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected int getRowId() {
        return R.layout.order_details_products_row;
    }

    class ViewHolder extends BaseRecyclerViewHolder {

        final TextView tvProductTitle;
        final TextView tvProductAmountDetails;
        final TextView tvTotalAnonaPrice;

        public ViewHolder(View itemView) {
            super(itemView, null);
            tvProductTitle = (TextView) itemView.findViewById(R.id.tvProductTitle);
            tvProductAmountDetails = (TextView) itemView.findViewById(R.id.tvProductAmountDetails);
            tvTotalAnonaPrice = (TextView) itemView.findViewById(R.id.tvTotalAnonaPrice);
        }
    }
}
