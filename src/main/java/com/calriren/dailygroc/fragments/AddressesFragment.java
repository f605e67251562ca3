/*
 * Lists the user's saved delivery addresses and supports adding, editing and deleting them. The
 * base list fragment fetches /get_addresses and calls parseData, which also stores the supported
 * areas that the address dialog needs. Add and edit both go through the shared AddressDialogUtils
 * and post the dialog's result to the server, while delete asks for confirmation first. Each
 * successful server reply then updates the base class's full data list and notifies the adapter at
 * the affected position.
 */
package com.calriren.dailygroc.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.adapters.AddressesAdapter;
import com.calriren.dailygroc.adapters.base.BaseRecyclerViewAdapter;
import com.calriren.dailygroc.fragments.base.BaseRecyclerViewFragment;
import com.calriren.dailygroc.models.Address;
import com.calriren.dailygroc.models.Area;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.AddressDialogUtils;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.DialogUtils;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.SingletonToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressesFragment extends BaseRecyclerViewFragment<Address> implements AddressesAdapter.Callback {

    private static final String KEY_ADDRESSES = "addresses";
    private View rootLayout;
    private RecyclerView rvAddresses;
    /**
     * Supported areas keyed by string, replaced on every load; null until the first response has
     * been parsed.
     */
    private Map<String, List<Area>> supportedAreas;
    /**
     * Created on first use and then reused by both add and edit.
     */
    private AddressDialogUtils addressDialogUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_addresses, container, false);
        rvAddresses = rootLayout.findViewById(R.id.rvAddresses);
        rvAddresses.setLayoutManager(new LinearLayoutManager(getActivity()));

        rootLayout.findViewById(R.id.ctvAddAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAddressDialog();
            }
        });

        onBeforeFirstContentLoad(R.id.rvAddresses);

        return rootLayout;
    }

    /**
     * Shows the dialog with no existing address (the final null argument) and, on success, adds
     * the result to the top of the list.
     */
    private void showAddAddressDialog() {
        if (addressDialogUtils == null) {
            addressDialogUtils = new AddressDialogUtils(getContext());
        }

        addressDialogUtils.showAddressDialog(App.getCurrentUser(), supportedAreas, new AddressDialogUtils.Callback() {
            @Override
            public void onValidAddress(final Address address) {
                APIRequestBuilder requestBuilder = Address.getAddressRequestBuilder("/add_address", address);

                OkHttpUtils.getInstance().getClient().newCall(requestBuilder.build())
                        .enqueue(new CustomOkHttpCallback((BaseAppCompatActivity) getActivity(), requestBuilder, R.string.Adding_address) {
                            @Override
                            public void onResponse(APIResponse apiResponse) throws JSONException {
                                SingletonToast.makeText(getActivity(), apiResponse.getMessage()).show();
                                // The server-assigned address_id is stored on the address so later
                                // edit and delete calls can refer to it.
                                String id = apiResponse.getJSONObjectData().getString("address_id");
                                address.setId(id);

                                // If an adapter is already set, the new address goes in at index 0
                                // and the list scrolls to it. Otherwise a one-item adapter is
                                // built, registered with the base class, and the base class is
                                // told to show the list instead of its previous state.
                                if (getAdapter() != null) {
                                    getFullDataList().add(0, address);
                                    getAdapter().notifyItemInserted(0);
                                    rvAddresses.scrollToPosition(0);
                                } else {
                                    List<Address> data = new ArrayList<>();
                                    data.add(address);
                                    AddressesAdapter adapter = new AddressesAdapter(data, AddressesFragment.this);
                                    setAdapter(adapter);
                                    rvAddresses.setAdapter(adapter);
                                    getProgressMan().showMainView();
                                }
                            }
                        });
            }
        }, null);
    }

    @Override
    public String getTitle() {
        return getString(R.string.Manage_Address);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return rvAddresses;
    }

    @Override
    protected BaseRecyclerViewAdapter<? extends RecyclerView.ViewHolder, Address> getNewAdapter(List<Address> data) {
        return new AddressesAdapter(data, this);
    }

    @Override
    protected List<Address> parseData(boolean isClearList, APIResponse apiResponse) throws JSONException {
        JSONObject data = apiResponse.getJSONObjectData();
        // Read before the addresses so that the dialog opened below already has areas to offer.
        supportedAreas = Area.parse(data.getJSONArray("supported_areas"));
        // Missing or JSON-null addresses count as none: the add dialog opens at once and an empty
        // list is returned.
        if (data.has(KEY_ADDRESSES) && !data.isNull(KEY_ADDRESSES)) {
            return Address.parse(data.getJSONArray(KEY_ADDRESSES));
        } else {
            showAddAddressDialog();
            return new ArrayList<>();
        }
    }

    @Override
    protected View getFragmentRootLayout() {
        return rootLayout;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        return new APIRequestBuilder("/get_addresses", App.getCurrentUser().getApiKey());
    }

    @Override
    public void onItemClick(Address item, int position) {
        // Not implemented
    }

    @Override
    public void onEditAddress(Address address, final int position) {
        if (addressDialogUtils == null) {
            addressDialogUtils = new AddressDialogUtils(getContext());
        }

        // Unlike add, the clicked address is passed as the last argument.
        addressDialogUtils.showAddressDialog(App.getCurrentUser(), supportedAreas, new AddressDialogUtils.Callback() {
            @Override
            public void onValidAddress(Address address) {
                APIRequestBuilder requestBuilder = Address.getAddressRequestBuilder("/edit_address", address);

                OkHttpUtils.getInstance().getClient().newCall(requestBuilder.build())
                        .enqueue(new CustomOkHttpCallback((BaseAppCompatActivity) getActivity(), requestBuilder, R.string.Editing_address) {
                            @Override
                            public void onResponse(APIResponse apiResponse) throws JSONException {
                                SingletonToast.makeText(getActivity(), apiResponse.getMessage()).show();
                                getAdapter().notifyItemChanged(position);
                            }
                        });
            }
        }, address);
    }

    @Override
    public void onDeleteAddress(final Address address, final int position) {
        // position is captured when the row is clicked, so the removal after the server reply uses
        // the index the row had at that time.
        getDialogUtils().showConfirmDialog(R.string.Confirm, R.string.Do_you_really_want_to_delete_this_address, new DialogUtils.ClosedQuestionCallback() {
            @Override
            public void onYes() {
                APIRequestBuilder requestBuilder = new APIRequestBuilder("/delete_address", App.getCurrentUser().getApiKey())
                        .addParam("address_id", address.getId());

                OkHttpUtils.getInstance().getClient().newCall(requestBuilder.build())
                        .enqueue(new CustomOkHttpCallback((BaseAppCompatActivity) getActivity(), requestBuilder, R.string.Deleting_address) {
                            @Override
                            public void onResponse(APIResponse apiResponse) throws JSONException {
                                // The list entry is removed before notifyItemRemoved so the
                                // adapter's count already matches what RecyclerView expects.
                                getFullDataList().remove(position);
                                getAdapter().notifyItemRemoved(position);
                                SingletonToast.makeText(getActivity(), apiResponse.getMessage()).show();
                            }
                        });
            }

            @Override
            public void onNo() {
                // Not implemented
            }
        });
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }

    @Override
    protected boolean isSupportEmptyList() {
        // Declares empty lists as supported, which parseData returns when the user has no saved
        // addresses.
        return true;
    }
}
