/*
 * Binds a list of Address objects into recycler rows showing name, street address, email and
 * mobile number, and routes three kinds of taps to one Callback. A tap on the whole row goes
 * through the base holder callback to onItemClick. The edit and delete controls inside each row
 * share the holder's own onClick, which picks the Address under the row and calls onEditAddress or
 * onDeleteAddress. The callback given to the constructor is both handed to the base adapter and
 * kept here, so the same object receives all three events.
 */
package com.calriren.dailygroc.adapters;

import android.view.View;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewHolder;
import com.calriren.dailygroc.models.Address;

import java.util.List;

public class AddressesAdapter extends BaseRecyclerViewAdapter<AddressesAdapter.ViewHolder, Address> {

    /**
     * Kept with its narrower type so the edit and delete methods can be called without a cast,
     * since the base adapter only knows it as the generic item callback.
     */
    private final Callback addressCallback;

    /**
     * Customized onclicklisteners to let the adapter provide the click response control to the consumer
     */
    public interface Callback extends BaseRecyclerViewAdapter.Callback<Address> {
        void onEditAddress(Address address, int position);

        void onDeleteAddress(Address address, int position);
    }

    public AddressesAdapter(List<Address> addressList, Callback addressCallback) {
        super(addressList, addressCallback);
        this.addressCallback = addressCallback;
    }

    @Override
    protected int getRowId() {
        return R.layout.addresses_row;
    }

    @Override
    protected ViewHolder getNewRow(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, Address address) {
        viewHolder.tvName.setText(address.getName());
        viewHolder.tvAddress.setText(address.getStreetAddress());
        viewHolder.ctvEmail.setText(address.getEmail());
        viewHolder.ctvMobile.setText(address.getMobileNo());
    }

    /**
     * The main view holder class for the addresses layout
     */
    class ViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener {
        final TextView tvName;
        final TextView tvAddress;
        final TextView ctvMobile;
        final TextView ctvEmail;

        public ViewHolder(final View view) {
            super(view, new BaseViewHolderCallback() {
                @Override
                public void onItemClick(int position) {
                    Address address = getData().get(position);
                    addressCallback.onItemClick(address, position);
                }
            });
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            ctvMobile = (TextView) view.findViewById(R.id.ctvMobile);
            ctvEmail = (TextView) view.findViewById(R.id.ctvEmail);
            // Both controls share this holder as their listener, and onClick tells them apart by
            // view id; taps on any other view id fall through the switch and do nothing.
            view.findViewById(R.id.ctvEditAddress).setOnClickListener(this);
            view.findViewById(R.id.ctvDeleteAddress).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the layout position at click time rather than caching it at bind time, so the
            // Address matches the row as it is currently laid out; edit and delete then receive
            // that same position.
            Address address = getData().get(getLayoutPosition());
            switch (view.getId()) {
                case R.id.ctvEditAddress:
                    addressCallback.onEditAddress(address, getLayoutPosition());
                    break;
                case R.id.ctvDeleteAddress:
                    addressCallback.onDeleteAddress(address, getLayoutPosition());
                    break;
            }
        }
    }
}
