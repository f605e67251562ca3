/*
 * Builds and shows a dialog for adding a delivery address or editing one, where the area is picked
 * from a spinner and the PIN code is looked up from the area map. showAddressDialog flattens the
 * PIN-to-areas map into one spinner list, fills the fields in edit mode, and keeps the current
 * pick in area_id, area_name and selectedArea for the SAVE handler. On SAVE, a valid form either
 * builds a new Address or edits the given one in place, passes it to the callback and closes the
 * dialog; otherwise the dialog stays open.
 */
package com.calriren.dailygroc.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.models.Address;
import com.calriren.dailygroc.models.Area;
import com.calriren.dailygroc.models.User;
import com.calriren.dailygroc.widgets.CustomEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressDialogUtils implements AdapterView.OnItemSelectedListener {
    /**
     * area_id and area_name carry the current pick from the spinner listener to the SAVE handler,
     * which builds the saved Area from them.
     */
    String area_id;
    String area_name;
    private LayoutInflater inflater;
    private final Context context;
    private static final String TAG = AddressDialogUtils.class.getSimpleName();
    private Object selectedArea;

    public AddressDialogUtils(Context context) {
        this.context = context;
    }

    /**
     * areaMap maps a PIN code to the areas it covers. A null oldAddress means add mode; a non-null
     * one means edit mode, where that object is changed in place. callback runs only after the
     * checks on SAVE pass.
     */
    public void showAddressDialog(final User user, final Map<String, List<Area>> areaMap, final Callback callback, final Address oldAddress) {
        // Each dialog starts with no area chosen; an instance is reused for many dialogs.
        area_id = null; area_name = null; selectedArea = null;
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        final View dialogLayout = inflater.inflate(R.layout.address_add_edit_dialog_layout, null);
        final View tvPinLl = dialogLayout.findViewById(R.id.llPin);
        final CustomEditText cetName = dialogLayout.findViewById(R.id.cetName);
        final CustomEditText cetAddress = dialogLayout.findViewById(R.id.cetAddress);
        final CustomEditText cetLandmark = dialogLayout.findViewById(R.id.cetLandmark);
        final TextView tvPIN = dialogLayout.findViewById(R.id.tvPIN);
        final TextView tv_area = dialogLayout.findViewById(R.id.tv_area);
        final Spinner spinner = dialogLayout.findViewById(R.id.spinner);
        RelativeLayout ll_area = dialogLayout.findViewById(R.id.ll_area);
        List<Area> areas = new ArrayList<>();

        // Areas of every PIN code go into one flat list in map iteration order, so the spinner
        // shows all areas without grouping; the PIN is found again on selection.
        for (Map.Entry<String, List<Area>> pinEntry : areaMap.entrySet()) {
            final List<Area> areaList = pinEntry.getValue();
            areas.addAll(areaList);
        }

        // Tapping the area label hides it and reveals the spinner in its place, after the label
        // text is reset to the old area or to the choose-area prompt.
        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (oldAddress != null) {
                    String old_area =oldAddress.getArea().getName();

                Log.e("Address", "old_area= " + old_area);
                tv_area.setText("Selected Area: "+ old_area);}else {
                    tv_area.setText(R.string.Please_choose_area);
                }
                tv_area.setVisibility(View.INVISIBLE);
                spinner.setVisibility(View.VISIBLE);

            }
        });
        // Creating adapter for spinner
        ArrayAdapter<Area> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, areas);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt("Pick your Area");

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The name is the item's toString(), the same text the default ArrayAdapter shows
                // in the spinner row.
                area_name = adapterView.getItemAtPosition(i).toString();
                Log.e("Address", "clicked pin= " + area_name);

                Area area = (Area) adapterView.getItemAtPosition(i);
                area_id = area.getId();
                Log.e("Address", "ID= " + area_id);

                // A non-null selectedArea is what lets SAVE proceed.
                selectedArea = area;

                tvPinLl.setVisibility(View.VISIBLE);

                String tempPinCode = null;

                // Finds the PIN by scanning each map entry for an area with the same id; the inner
                // break leaves the list and the null check leaves the map at the first hit.
                // Example: {"560001": [id 1, id 2], "560002": [id 3]} with id 3 picked gives
                // "560002". If no entry matches, tempPinCode stays null and the PIN text is set to
                // null.
                for (Map.Entry<String, List<Area>> pinEntry : areaMap.entrySet()) {

                    final List<Area> areaList = pinEntry.getValue();
                    for (Area area_i : areaList) {
                        if (area_i.getId().equals(area.getId())) {
                            tempPinCode = pinEntry.getKey();
                            Log.e("Address", "PIN=" + tempPinCode);
                            break;
                        }
                    }

                    if (tempPinCode != null) {
                        break;
                    }
                }


                tvPIN.setText(tempPinCode);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final TextView tvMobile = dialogLayout.findViewById(R.id.tvMobile);
        // In edit mode the mobile shown is the one saved on the address, otherwise the user's; a
        // null or blank value hides both the number and its label.
        final String mobile;
        if (oldAddress != null) {
            mobile = oldAddress.getMobileNo();
        } else {
            mobile = user.getMobile();
        }
        tvMobile.setText(mobile);

        if (mobile == null || mobile.trim().isEmpty()) {
            tvMobile.setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.tvMobileLabel).setVisibility(View.GONE);
        }

        final CustomEditText cetLandlineNo = dialogLayout.findViewById(R.id.cetLandlineNo);
        // The landline field gets an error message but no pattern here, and neither phone field is
        // passed to the validator built below.
        cetLandlineNo.setErrorMessage(R.string.Invalid_landline_number);

        final CustomEditText cetAlternateNo = dialogLayout.findViewById(R.id.cetAlternateNo);
        cetAlternateNo.setRegEx(BaseAppCompatActivity.INDIAN_MOBILE_REGEX);
        cetAlternateNo.setErrorMessage(R.string.Invalid_mobile_number);

        final TextView tvEmail = dialogLayout.findViewById(R.id.tvEmail);
        // The email row appears only when the user's email is non-null and matches Android's email
        // pattern.
        if (user.getEmail() == null || !Patterns.EMAIL_ADDRESS.matcher(user.getEmail()).matches()) {
            tvEmail.setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.tvEmailLabel).setVisibility(View.GONE);
        } else {
            tvEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(user.getEmail());
        }

        if (oldAddress != null) {
            cetName.setText(oldAddress.getName());
            cetAddress.setText(oldAddress.getStreetAddress());
            cetLandmark.setText(oldAddress.getLandmark());
            cetLandlineNo.setText(oldAddress.getLandlineNo());
            cetAlternateNo.setText(oldAddress.getAlternateNo());
            tv_area.setText("Selected Area: " + oldAddress.getArea().getName());
            tv_area.setTag(oldAddress.getArea().getId());

            tvPinLl.setVisibility(View.VISIBLE);
            tvPIN.setText(oldAddress.getZipCode());

            // Keeps the old area, so SAVE passes in edit mode without picking an area again. The
            // spinner starts on it, so its first selection callback does not replace it.
            selectedArea = oldAddress.getArea();
            area_id = oldAddress.getArea().getId(); area_name = oldAddress.getArea().getName();
            // Selects the spinner row whose id equals the old area's; the loop does not stop, so
            // if several match, the last one is selected.
            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i).getId().equals(area_id)) spinner.setSelection(i);
            }
        }

        // On SAVE, isAllValid covers only the name, street address and landmark fields.
        final CustomEditText.EditTextValidator editTextValidator = new CustomEditText.EditTextValidator(cetName, cetAddress, cetLandmark);

        // The positive button gets an empty listener here and its real handler after show().
        // setCancelable(false) keeps back presses and outside taps from closing it, so only Cancel
        // or a successful SAVE does.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(oldAddress == null ? R.string.Add_new_address : R.string.Edit_address)
                .setCancelable(false)
                .setView(dialogLayout)
                .setPositiveButton(R.string.SAVE, (dialogInterface, i) -> {

                }).setNegativeButton(android.R.string.cancel, null).create();

        dialog.show();
        // getButton returns the button only once the dialog is shown, so this must follow show().
        // Replacing its click listener skips the dialog's automatic dismiss, so failed checks
        // leave it open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (editTextValidator.isAllValid()) {
                // A valid form with no area picked shows a toast and keeps the dialog open.
                if (selectedArea == null) {
                    Toast.makeText(context, R.string.Please_select_area_from_suggestion, Toast.LENGTH_SHORT).show();
                } else {
                    Address addressToSend;
                    if (oldAddress == null) {
                        // A new address has a null id and takes its mobile and email from the user
                        // object rather than from the shown fields.
                        addressToSend = new Address(null,
                                cetName.getString(),
                                cetAddress.getString(),
                                cetLandmark.getString(),
                                new Area(area_id, area_name),
                                tvPIN.getText().toString(),
                                user.getMobile(),
                                cetLandlineNo.getString(),
                                cetAlternateNo.getString(),
                                user.getEmail());
                        callback.onValidAddress(addressToSend);
                    } else {
                        // Editing changes oldAddress itself and then hands that same object to the
                        // callback; its mobile and email are reset to the user's.
                        oldAddress.edit(
                                cetName.getString(),
                                cetAddress.getString(),
                                cetLandmark.getString(),
                                new Area(area_id, area_name),
                                user.getMobile(),
                                cetLandlineNo.getString(),
                                cetAlternateNo.getString(),
                                user.getEmail()
                        );
                        // The PIN shown is that of the area, old or newly picked.
                        oldAddress.setZipCode(tvPIN.getText().toString());
                        addressToSend = oldAddress;
                        callback.onValidAddress(addressToSend);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Receives the finished address, new or edited, once SAVE passes validation with an area set.
     */
    public interface Callback {
        void onValidAddress(Address address);
    }
}
