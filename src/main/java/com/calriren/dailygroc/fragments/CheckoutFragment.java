/*
 * Drives the checkout screen. It loads delivery areas, date slots, saved addresses and the
 * carry-bag charge from /get_checkout, fills the spinners and address panel, and posts the order
 * to /place_order once the user confirms. The product list, order type and delivery mode arrive as
 * fragment arguments and are read in onCreateView before any handler uses them. Address add, edit
 * and delete calls go to the server first, and the spinner changes only in their success
 * callbacks, so it follows the server's list. After an order is placed, the host activity is told
 * through Callback with the parsed Order.
 */
package com.calriren.dailygroc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.fragments.base.BaseRefreshableFragment;
import com.calriren.dailygroc.fragments.sack.BaseSackFragment;
import com.calriren.dailygroc.models.Address;
import com.calriren.dailygroc.models.Area;
import com.calriren.dailygroc.models.DateSlot;
import com.calriren.dailygroc.models.Order;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.AddressDialogUtils;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.CustomOkHttpCallback;
import com.calriren.dailygroc.utils.DialogUtils;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.SingletonToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment extends BaseRefreshableFragment implements View.OnClickListener {

    /**
     * Implemented by the host activity. It receives the order type, the Order parsed from the
     * server and the same product list that was submitted.
     */
    public interface Callback {
        void onOrderPlaced(int type, Order order, List<Product> products);
    }

    // Objects
    private Callback callback;
    /**
     * Taken from the host activity in onCreateView and used for the confirm and error dialogs.
     */
    private DialogUtils dialogUtils;
    /**
     * Supported areas from /get_checkout, grouped under string keys. It stays null until that
     * response arrives and is passed to every add or edit address dialog.
     */
    private Map<String, List<Area>> areaList;
    private List<Product> products;
    /**
     * Order type read from the arguments. It selects both the type string sent to the server and
     * which quantity of each product is sent.
     */
    private int type;
    /**
     * Null until addresses exist. The add handler appends to it when present and builds a new one
     * otherwise.
     */
    private ArrayAdapter<Address> addressAdapter;
    /**
     * Holds the last address id returned by /add_address.
     */
    String addressId;
    // Arguments
    private static final String KEY_IS_NORMAL_DELIVERY = "is_normal_delivery";
    private static final String KEY_PRODUCTS = "products";
    private static final String KEY_TYPE = "type";
    // Views
    private View root;
    private ImageView imagedelete;
    private TextView tvName, tvAddress, ctvMobile, ctvEmail, tvCarryBagCharge;
    private View rlAddress;
    private RadioGroup rgPaymentOptions;
    private CheckBox cbCarryBags;
    // Common
    private Spinner spAddresses, spDeliveryDates, spDeliveryTimes;
    private AddressDialogUtils addressDialogUtils;
    /**
     * These four strings are the values the payment_type parameter can carry, chosen from the
     * checked radio button.
     */
    private static final String PAYMENT_TYPE_SWIPING = "SWIPING";
    private static final String PAYMENT_TYPE_CASH_ON_DELIVERY = "COD";
    private static final String PAYMENT_TYPE_PAYTM = "PAYTM";
    private static final String PAYMENT_TYPE_BHIM = "BHIM";
    /**
     * True shows the date and time row. False hides it, and the order then uses the first date
     * slot.
     */
    private boolean isNormalDelivery;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback, otherwise this cast throws ClassCastException
        // during attach.
        callback = (Callback) getActivity();
    }

    public CheckoutFragment() {
        // Empty
    }

    /**
     * Packs the arguments into a Bundle so they survive fragment recreation. Products are stored
     * as Serializable, so the list passed in must be a serializable implementation such as
     * ArrayList.
     */
    public static CheckoutFragment newInstance(boolean isNormalDelivery, int type, List<Product> products) {
        CheckoutFragment checkoutFragment = new CheckoutFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_NORMAL_DELIVERY, isNormalDelivery);
        args.putSerializable(KEY_PRODUCTS, (Serializable) products);
        args.putSerializable(KEY_TYPE, type);
        checkoutFragment.setArguments(args);

        return checkoutFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_checkout, container, false);

        // The arguments are read here, so every later handler can rely on products, type and
        // isNormalDelivery being set.
        isNormalDelivery = getArguments().getBoolean(KEY_IS_NORMAL_DELIVERY, false);
        type = getIntOrThrow(KEY_TYPE);
        products = (List<Product>) getArguments().getSerializable(KEY_PRODUCTS);

        imagedelete = (ImageView) root.findViewById(R.id.imagedelete);
        tvName = (TextView)root.findViewById(R.id.tvName);
        tvAddress = (TextView) root.findViewById(R.id.tvAddress);
        ctvMobile= (TextView)root.findViewById(R.id.ctvMobile);
        ctvEmail= (TextView)root.findViewById(R.id.ctvEmail);

        tvCarryBagCharge = (TextView) root.findViewById(R.id.tvCarryBagCharge);
        spAddresses = (Spinner) root.findViewById(R.id.spAddresses);
        spDeliveryDates = (Spinner) root.findViewById(R.id.spDeliveryDates);
        spDeliveryTimes = (Spinner) root.findViewById(R.id.spDeliveryTimes);
        root.findViewById(R.id.ctvEditAddress).setOnClickListener(this);
        root.findViewById(R.id.bAddAddress).setOnClickListener(this);
        root.findViewById(R.id.bConfirmOrder).setOnClickListener(this);
        rlAddress = root.findViewById(R.id.rlAddress);
        rgPaymentOptions = (RadioGroup) root.findViewById(R.id.rgPaymentOptions);
        cbCarryBags = (CheckBox) root.findViewById(R.id.cbCarryBags);
        dialogUtils = getBaseAppCompatActivity().getDialogUtils();

        // Passes the checkout content container's id to the base class before the first load.
        onBeforeFirstContentLoad(R.id.llCheckout);
        imagedelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address currently shown in the spinner is the one whose id is sent for
                // deletion.
                String id = ((Address) spAddresses.getSelectedItem()).getId();
                Log.i("Test","......................."+id);
                APIRequestBuilder delete_address = new APIRequestBuilder("/delete_address", App.getCurrentUser().getApiKey())
                        .addParam("address_id", id);
                OkHttpUtils.getInstance().getClient().newCall(delete_address.build()).enqueue(new CustomOkHttpCallback
                        (getBaseAppCompatActivity(),delete_address, R.string.Please_wait) {
                    @Override
                    public void onResponse(APIResponse response) throws JSONException {
                        JSONObject jsonObject = response.getJSONObjectData();
                        // An is_address value other than 1 hides both the spinner and the address
                        // panel, whatever the number of addresses returned.
                        int isAddress =jsonObject.getInt("is_address");
                        if (isAddress != 1){
                            spAddresses.setVisibility(View.GONE);
                            rlAddress.setVisibility(View.GONE);
                        }
                        // The server returns the remaining addresses, and the spinner is rebuilt
                        // from that list instead of the item being removed locally.
                        List<Address> addressList = Address.parse(jsonObject.getJSONArray("addresses"));
                        Log.i("Test","......................."+isAddress);
                        if (!addressList.isEmpty()) {
                            setupAddressAdapter(addressList);
                        } else {
                            // The deleted address leaves the spinner; the next one added builds a
                            // new adapter.
                            addressAdapter = null;
                            spAddresses.setAdapter(null);
                            rlAddress.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });

        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.Checkout);
    }

    @Override
    protected View getFragmentRootLayout() {
        return root;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        // Checkout data is requested with the current user's API key. The base class sends the
        // request and hands the reply to handleAPIResponse.
        return new APIRequestBuilder("/get_checkout", App.getCurrentUser().getApiKey());
    }

    @Override
    protected void handleAPIResponse(boolean isRefresh, APIResponse response) throws JSONException {

        // The reply must hold supported_areas, date_slots, addresses and carry_bag_charge. A
        // missing key makes the getters throw JSONException before any view is updated.
        JSONObject jsonObject = response.getJSONObjectData();
        areaList = Area.parse(jsonObject.getJSONArray("supported_areas"));
        List<DateSlot> dateSlots = DateSlot.parse(jsonObject.getJSONArray("date_slots"));
        List<Address> addressList = Address.parse(jsonObject.getJSONArray("addresses"));
        int carryBagCharges = jsonObject.getInt("carry_bag_charge");

        // The integer charge is formatted into the carry-bag label string resource.
        tvCarryBagCharge.setText(getString(R.string.rs_d_00_carry_bag, carryBagCharges));
        if (!addressList.isEmpty()) {
            setupAddressAdapter(addressList);
        } else {
            // With no saved addresses, the panel stays hidden until one is added.
            rlAddress.setVisibility(View.GONE);
        }

        setupDateTimeSlotAdapter(dateSlots);

    }

    /**
     * Binds the date spinner and rebuilds the time spinner whenever a date is picked, so the
     * listed times always belong to the selected date. For example, picking the second date
     * replaces the time list with dateSlots.get(1).getTimeSlots().
     */
    private void setupDateTimeSlotAdapter(final List<DateSlot> dateSlots) {
        final ArrayAdapter<DateSlot> dateAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, dateSlots);
        dateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spDeliveryDates.setAdapter(dateAdapter);
        spDeliveryDates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,
                        dateSlots.get(position).getTimeSlots());
                timeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spDeliveryTimes.setAdapter(timeAdapter);

                System.out.println("Selected date is " + dateSlots.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Empty
            }
        });

        // Without normal delivery the date row is hidden, so the time spinner is filled straight
        // from the first slot. This relies on the server sending at least one date slot.
        if (!isNormalDelivery) {
            final ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,
                    dateSlots.get(0).getTimeSlots());
            timeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spDeliveryTimes.setAdapter(timeAdapter);
        }

        root.findViewById(R.id.llDeliveryDateAndTime).setVisibility(isNormalDelivery? View.VISIBLE : View.GONE);
    }
    /**
     * Shows the name, street address, mobile number and email of the chosen address in the panel.
     */
    private void render(final Address address) {
        tvName.setText(address.getName());
        tvAddress.setText(address.getStreetAddress());
        ctvMobile.setText( address.getMobileNo());
        ctvEmail.setText( address.getEmail());


    }

    /**
     * Each call replaces both the adapter and the selection listener. It also makes the spinner
     * and panel visible again after a delete or an empty load has hidden them.
     */
    public  void setupAddressAdapter(final List<Address> addresses) {
        addressAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, addresses);
        addressAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spAddresses.setAdapter(addressAdapter);
        spAddresses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener reads from the same list that backs the adapter, so spinner
                // positions match list indexes.
                Address address = addresses.get(position);
                render(address);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Empty
            }
        });
        spAddresses.setVisibility(View.VISIBLE);
        rlAddress.setVisibility(View.VISIBLE);
    }


    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctvEditAddress:
                showEditAddressDialog();
                break;
            case R.id.bAddAddress:
                showAddAddressDialog();
                break;
            case R.id.bConfirmOrder:
                // An empty spinner means no address exists yet, so the order cannot be submitted.
                if (spAddresses.getSelectedItem() == null) {
                    getDialogUtils().showErrorDialog("Please add an address");
                } else {
                    dialogUtils.showConfirmDialog(R.string.Confirm_Order, R.string.Do_you_really_want_to_place_this_order, new DialogUtils.ClosedQuestionCallback() {
                        @Override
                        public void onYes() {
                            try {
                                if (!isNormalDelivery) {
                                    // Forces the first date so that the date sent matches the time
                                    // slots preset for non-normal delivery.
                                    spDeliveryDates.setSelection(0);
                                }

                                String addressId = ((Address) spAddresses.getSelectedItem()).getId();
                                String deliveryDate = ((DateSlot) spDeliveryDates.getSelectedItem()).getDate();
                                String deliveryTime = (String) spDeliveryTimes.getSelectedItem();
                                // Any id other than the four payment buttons throws
                                // IllegalArgumentException. That includes the -1 a RadioGroup
                                // reports when nothing is checked.
                                String paymentType = getPaymentType(rgPaymentOptions.getCheckedRadioButtonId());

                                JSONArray jsonArray = new JSONArray();
                                // Each product becomes one JSON object, and the whole array is
                                // sent as a single string parameter.
                                for (Product product : products) {
                                    addToOrderRequest(jsonArray, product);
                                }

                                APIRequestBuilder api = new APIRequestBuilder("/place_order", App.getCurrentUser().getApiKey())
                                        .addParam("type", getTypeString(type))
                                        .addParam("address_id", addressId)
                                        .addParam("date", deliveryDate)
                                        .addParam("time", deliveryTime)
                                        .addParam("is_normal_delivery", isNormalDelivery)
                                        .addParam("payment_type", paymentType)
                                        .addParam("products", jsonArray.toString())
                                        .addParam("need_carry_bags", cbCarryBags.isChecked());

                                // The success handler runs only after the server accepts the
                                // order, and its reply must carry an "order" object.
                                OkHttpUtils.getInstance().getClient().newCall(api.build()).enqueue(new CustomOkHttpCallback((BaseAppCompatActivity) getActivity(), api, R.string.Placing_order) {
                                    @Override
                                    public void onResponse(APIResponse response) throws JSONException {
                                        Order order = Order.parse(response.getJSONObjectData().getJSONObject("order"));
                                        // The callback gets the same type and product list that
                                        // built the request, so the host can act on exactly the
                                        // items that were ordered.
                                        callback.onOrderPlaced(type, order, products);
                                    }
                                });

                            } catch (JSONException e) {
                                // Reached only when building the product JSON fails. In that case
                                // no request is sent and a server error dialog is shown.
                                e.printStackTrace();
                                dialogUtils.showErrorDialog(R.string.Server_error);
                            }
                        }

                        // Appends one entry shaped as {"product_id": id, "quantity": {"id": povId,
                        // "quantity": n}}, where n is the quantity for the current type. For
                        // example, n is the cart quantity when the type is cart or single product.
                        private void addToOrderRequest(JSONArray jsonArray, Product product) throws JSONException {
                            JSONObject productJson = new JSONObject();
                            productJson.put("product_id", product.getId());

                            JSONObject quantityJson = new JSONObject();
                            quantityJson.put("id", product.getSelectedQuantity().getPovId());
                            quantityJson.put("quantity", getTypeQuantity(type, product.getSelectedQuantity()));

                            productJson.put("quantity", quantityJson);
                            jsonArray.put(productJson);
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                }
                break;
        }
    }

    // Types: 1 = cart, 2 = favorites, 3 = reorder, 4 = single product
    private static String getTypeString(int type) {
        // Maps the order type to the string the server expects. Any other value throws
        // IllegalArgumentException.
        switch (type) {
            case BaseSackFragment.TYPE_CART:
                return "CART";
            case BaseSackFragment.TYPE_FAVORITES:
                return "FAVORITES";
            case BaseSackFragment.TYPE_PRODUCT:
                return "PRODUCT";
            case BaseSackFragment.TYPE_REORDER:
                return "REORDER";
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Picks which stored count of the product's selected Quantity is sent. A single-product order
     * uses the cart quantity, the same as a cart order.
     */
    private static int getTypeQuantity(int type, Quantity quantity) {
        switch (type) {
            case BaseSackFragment.TYPE_CART:
                return quantity.getCartQuantity();
            case BaseSackFragment.TYPE_FAVORITES:
                return quantity.getFavoriteQuantity();
            case BaseSackFragment.TYPE_PRODUCT:
                return quantity.getCartQuantity();
            case BaseSackFragment.TYPE_REORDER:
                return quantity.getReorderQuantity();
            default:
                throw new IllegalArgumentException("Undefined type: " + type);
        }
    }

    private static String getPaymentType(int radioButtonId) {
        switch (radioButtonId) {
            case R.id.rbCashOnDelivery:
                return PAYMENT_TYPE_CASH_ON_DELIVERY;
            case R.id.rbPayTm:
                return PAYMENT_TYPE_PAYTM;
            case R.id.rbBHIM:
                return PAYMENT_TYPE_BHIM;
            case R.id.rbSwiping:
                return PAYMENT_TYPE_SWIPING;
            default:
                throw new IllegalArgumentException("Undefined payment option");
        }
    }




    /**
     * Opens the address dialog with no preset address. On a valid entry it posts /add_address, and
     * after success it stores the returned id on the address and shows that address in the
     * spinner.
     */
    private void showAddAddressDialog() {
        Log.e("Home", "ADD");

        if (addressDialogUtils == null) {
            addressDialogUtils = new AddressDialogUtils(getActivity());
        }

        addressDialogUtils.showAddressDialog(App.getCurrentUser(), areaList, new AddressDialogUtils.Callback() {
            @Override
            public void onValidAddress(final Address address) {
                final APIRequestBuilder api = Address.getAddressRequestBuilder("/add_address", address);
                OkHttpUtils.getInstance().getClient().newCall(api.build()).enqueue(new CustomOkHttpCallback((BaseAppCompatActivity) getActivity(), api, R.string.Adding_address) {
                    @Override
                    public void onResponse(APIResponse response) throws JSONException {
                        SingletonToast.makeText(getActivity(),response.getMessage()).show();
                          addressId = response.getJSONObjectData().getString("address_id");
                          address.setId(addressId);
                          // An existing adapter gets the address appended and selected as the last
                          // item. Otherwise a one-item list builds a new adapter, which also makes
                          // the panel visible.
                          if(addressAdapter != null){
                              addressAdapter.add(address);
                              spAddresses.setSelection(addressAdapter.getCount() - 1);
                          }else {
                              List<Address> addressList=new ArrayList<Address>();
                              addressList.add(address);
                              setupAddressAdapter(addressList);
                          }

                    }
                });
            }
        }, null);
    }

    /**
     * Opens the same dialog prefilled with the selected address and posts the result to
     * /edit_address.
     */
    private void showEditAddressDialog() {
        Log.e("Home", "EDIT");

        if (addressDialogUtils == null) {
            addressDialogUtils = new AddressDialogUtils(getActivity());
        }

        addressDialogUtils.showAddressDialog(App.getCurrentUser(), areaList, new AddressDialogUtils.Callback() {
            @Override
            public void onValidAddress(final Address address) {
                final APIRequestBuilder api = Address.getAddressRequestBuilder("/edit_address", address);
                OkHttpUtils.getInstance().getClient().newCall(api.build()).enqueue(new CustomOkHttpCallback((BaseAppCompatActivity) getActivity(), api, R.string.Editing_address) {
                    @Override
                    public void onResponse(APIResponse response) throws JSONException {
                        SingletonToast.makeText(getActivity(),response.getMessage()).show();
                        // After the server accepts the edit, the spinner is told to redraw its
                        // rows and the panel shows the edited values.
                        addressAdapter.notifyDataSetChanged();
                        render(address);
                    }
                });
            }
        }, (Address) spAddresses.getSelectedItem());
    }
}
