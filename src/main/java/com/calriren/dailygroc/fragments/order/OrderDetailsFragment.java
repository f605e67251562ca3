/*
 * Loads one order from the "/get_order" endpoint and shows the delivery address plus three lists:
 * order facts, the bought products, and an amount breakdown, with two buttons switching which of
 * the last two is visible. The fragment is created either from an Order or from a bare order id,
 * and getRequestBuilder sends whichever it has. handleAPIResponse parses the "order" object,
 * builds the row lists and adapters, and resets the view to the products tab. onClick and the two
 * show methods only toggle visibility and button styling of views bound in onCreateView.
 */
package com.calriren.dailygroc.fragments.order;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.adapters.KeyValueHorizontalAdapter;
import com.calriren.dailygroc.adapters.OrderDetailsProductsAdapter;
import com.calriren.dailygroc.fragments.base.BaseRefreshableFragment;
import com.calriren.dailygroc.models.KeyValue;
import com.calriren.dailygroc.models.Order;
import com.calriren.dailygroc.models.Product;
import com.calriren.dailygroc.models.Quantity;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.App;
import com.calriren.dailygroc.utils.JSONArrayParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsFragment extends BaseRefreshableFragment implements View.OnClickListener {
    private static final String KEY_ORDER_ID = "order_id";

    private TextView tvNameAndAddress;
    private RecyclerView rvOrderDetails, rvProducts, rvAmountDetails;
    private Button bProducts, bAmountDetails;

    private Order order;
    private String orderId;

    private View root;

    /**
     * Stores the whole Order under "order"; only its id is used, to build the request.
     */
    public static OrderDetailsFragment newInstance(Order order){
        OrderDetailsFragment f = new OrderDetailsFragment();
        Bundle b = new Bundle();
        b.putSerializable("order", order);
        f.setArguments(b);

        return f;
    }
    /**
     * Stores only the id under KEY_ORDER_ID; the value is a String, so getString in onCreateView
     * reads it back.
     */
    public static OrderDetailsFragment newInstance(String orderId){
        OrderDetailsFragment f = new OrderDetailsFragment();
        Bundle b = new Bundle();
        b.putSerializable(KEY_ORDER_ID, orderId);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Depending on which newInstance created the fragment, one of these two lookups gives
        // null.
        this.order =(Order) getArguments().getSerializable("order");
        this.orderId = getArguments().getString(KEY_ORDER_ID);
        root = inflater.inflate(R.layout.fragment_order_details, container, false);

        tvNameAndAddress = (TextView)root.findViewById(R.id.tvNameAndAddress);

        rvOrderDetails = (RecyclerView)root.findViewById(R.id.rvOrderDetails);
        rvProducts = (RecyclerView)root.findViewById(R.id.rvProducts);
        rvAmountDetails = (RecyclerView)root.findViewById(R.id.rvAmountDetails);

        rvOrderDetails.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvAmountDetails.setLayoutManager(new LinearLayoutManager(getActivity()));

        bProducts = (Button) root.findViewById(R.id.bProducts);
        bAmountDetails = (Button) root.findViewById(R.id.bAmountDetails);

        bProducts.setOnClickListener(this);
        bAmountDetails.setOnClickListener(this);

        onBeforeFirstContentLoad(R.id.llOrderDetails);

        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.Order_Details);
    }

    @Override
    protected View getFragmentRootLayout() {
        return root;
    }

    @Override
    protected APIRequestBuilder getRequestBuilder() {
        // Needs the signed-in user's API key; when an Order was given its id is sent, otherwise
        // orderId.
        return new APIRequestBuilder("/get_order", App.getCurrentUser().getApiKey())
                .addParam("order_id", order!=null?order.getId():orderId);
    }

    @Override
    protected void handleAPIResponse(boolean refresh, APIResponse response) throws JSONException {
        JSONObject jo_order = response.getJSONObjectData().getJSONObject("order");

        String address = jo_order.getString("address");
        String order_no = jo_order.getString("order_no");
        String order_date_time = jo_order.getString("order_date_time");
        int delivery_charge = jo_order.getInt("delivery_charge");
        // The delivery type is not read from the response but derived from the charge: 30 gives
        // Express, while 0 or less gives Normal.
        String delivery_type = getString(delivery_charge>0?R.string.Express_Delivery:R.string.Normal_Delivery);
        String delivery_date_time = jo_order.getString("delivery_date_time");
        String delivered_date_time = jo_order.getString("delivered_date_time");
        String status = jo_order.getString("status");
        String payment_method = jo_order.getString("payment_method");
        int net_payment_amount = jo_order.getInt("net_payment_amount");

        JSONArray ja_products = jo_order.getJSONArray("products");

        // Each product gets a single Quantity built from its "quantity" object, used as both its
        // only option and its selected one, so getAmountDetails can read getSelectedQuantity
        // directly. Constructor arguments not filled from the response are passed as null or -1.
        List<Product> products = new JSONArrayParser<Product>(ja_products) {
            @Override
            public Product get(JSONObject jo) throws JSONException {
                String title = jo.getString("title");

                JSONObject jo_quantity = jo.getJSONObject("quantity");
                int real_price = jo_quantity.getInt("real_price");
                int anona_price = jo_quantity.getInt("anona_price");
                String name = jo_quantity.getString("quantity_name");
                int reorder_quantity = jo_quantity.getInt("quantity_count");
                int rewards_needed = jo_quantity.getInt("rewards_needed");

                Quantity quantity = new Quantity(null, name, null, anona_price, real_price, -1, -1, reorder_quantity, rewards_needed);
                List<Quantity> quantities = new ArrayList<>(1);
                quantities.add(quantity);

                return new Product(null, title, quantities, quantity, null);
            }
        }.parse();
        //END parsing products
        List<KeyValue> orderDetails = new ArrayList<>(8);
        orderDetails.add(new KeyValue(R.string.Order_No, order_no));
        orderDetails.add(new KeyValue(R.string.Order_date_and_time, order_date_time));
        orderDetails.add(new KeyValue(R.string.Delivery_type, delivery_type));
        orderDetails.add(new KeyValue(R.string.Delivery_Charge, delivery_charge));
        orderDetails.add(new KeyValue(R.string.Delivery_date_and_time, delivery_date_time));
        orderDetails.add(new KeyValue(R.string.Delivered_date_and_time, delivered_date_time));
        orderDetails.add(new KeyValue(R.string.Order_status, status));
        orderDetails.add(new KeyValue(R.string.Payment_method, payment_method));
        orderDetails.add(new KeyValue(R.string.Net_Payment_Amount, net_payment_amount));
        //END preparing orderDetails

        List<KeyValue> amountDetails = getAmountDetails(products);
        // getAmountDetails returns [Total, Saved, Quantity]; this insert gives [Total, Delivery,
        // Saved, Quantity], and the next insert at 3 yields [Total, Delivery, Saved, Net,
        // Quantity]. Both indices depend on that three-row order.
        amountDetails.add(1, new KeyValue(R.string.Delivery_Charge, delivery_charge));    //add delivery charge on index 1
        amountDetails.add(3, new KeyValue(R.string.Net_Payment_Amount, net_payment_amount));   //add netPaymentAmount on index 3
        //END preparing amountDetails

        //setting adapters
        KeyValueHorizontalAdapter orderDetailsAdapter = new KeyValueHorizontalAdapter(orderDetails);
        OrderDetailsProductsAdapter productsAdapter = new OrderDetailsProductsAdapter(products);
        // Unlike the order details list, every value in this list is shown with a "Rs: " prefix,
        // so 150 appears as "Rs: 150".
        KeyValueHorizontalAdapter amountDetailsAdapter = new KeyValueHorizontalAdapter(amountDetails){
            @Override
            public void onBindViewHolder(ViewHolder holder, int position, KeyValue item) {
                holder.tvKey.setText(item.getKey());
                holder.tvValue.setText(String.format("Rs: %s", item.getValue()));
            }
        };

        //END setting adapters

        //update UI
        tvNameAndAddress.setText(address);
        rvOrderDetails.setAdapter(orderDetailsAdapter);
        rvProducts.setAdapter(productsAdapter);
        rvAmountDetails.setAdapter(amountDetailsAdapter);

        // Each successful load resets the tabs so the products list is visible and its button
        // styled active.
        showProducts();
    }

    /**
     * Sums over each product's selected quantity: real price, real minus anona price, and quantity
     * count. Each price is added once per product, not multiplied by the count. Example: (real
     * 100, anona 80, count 2) and (real 50, anona 50, count 1) give total 150, saved 20, quantity
     * 3. An empty list gives three zeros, and the three-row order is what handleAPIResponse's
     * inserts rely on.
     */
    private List<KeyValue> getAmountDetails(List<Product> products){
        int total_rate = 0;
        int your_saving = 0;
        int total_quantity = 0;

        for(Product product: products){
            total_rate += product.getSelectedQuantity().getRealPrice();
            your_saving += product.getSelectedQuantity().getRealPrice() - product.getSelectedQuantity().getAnonaPrice();
            total_quantity += product.getSelectedQuantity().getReorderQuantity();
        }

        List<KeyValue> amountDetails = new ArrayList<>(3);
        amountDetails.add(new KeyValue(R.string.Total_Amount, total_rate));
        amountDetails.add(new KeyValue(R.string.You_Saved, your_saving));
        amountDetails.add(new KeyValue(R.string.Total_Quatity, total_quantity));

        return amountDetails;
    }

    @Override
    public void onClick(View v) {
        // Only the two tab buttons are registered with this listener; any other id does nothing.
        switch (v.getId()){
            case R.id.bProducts:
                showProducts();
                break;
            case R.id.bAmountDetails:
                showAmountDetails();
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE leaves the hidden list still taking its layout space.
     */
    private void showProducts(){
        bProducts.setBackgroundResource(R.drawable.button_active);
        bProducts.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        bAmountDetails.setBackgroundResource(R.drawable.button_inactive);
        bAmountDetails.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

        rvProducts.setVisibility(View.VISIBLE);
        rvAmountDetails.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of showProducts; the two must stay in step so one list and one active-styled button
     * show at a time.
     */
    private void showAmountDetails(){
        bAmountDetails.setBackgroundResource(R.drawable.button_active);
        bAmountDetails.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        bProducts.setBackgroundResource(R.drawable.button_inactive);
        bProducts.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_500));

        rvAmountDetails.setVisibility(View.VISIBLE);
        rvProducts.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getFragmentHolder() {
        return R.id.flMain;
    }
}
