/*
 * Shows an account settings screen with two tab-like buttons that swap the fragment in the flMain
 * container between account information and address management. Both buttons go through the single
 * onClick. Each show method restyles both buttons so that exactly one looks active, then replaces
 * the fragment. onCreate ends by simulating a click on the account information button, so that tab
 * is showing when the screen opens.
 */
package com.calriren.dailygroc.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.calriren.dailygroc.R;
import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.fragments.AccountInformationFragment;
import com.calriren.dailygroc.fragments.AddressesFragment;

public class AccountSettingsActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private Button bAccountInformation;
    private Button bManageAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        configSupportActionBar();

        bAccountInformation = (Button) findViewById(R.id.bAccountInformation);
        bManageAddress = (Button) findViewById(R.id.bManageAddress);

        bAccountInformation.setOnClickListener(this);
        bManageAddress.setOnClickListener(this);

        // performClick runs the same path as a real tap, so the first styling and fragment come
        // from showAccountInformation. It has to come after the listeners are set, or the click
        // would do nothing.
        bAccountInformation.performClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bAccountInformation:
                showAccountInformation();
                break;
            case R.id.bManageAddress:
                showManageAddress();
                break;
        }
    }

    /**
     * Marks this button active and the other inactive, then puts a new AccountInformationFragment
     * into flMain. A fresh instance is built on every tap, even when that tab is already showing.
     */
    private void showAccountInformation() {
        bAccountInformation.setBackgroundResource(R.drawable.button_active);
        bAccountInformation.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        bManageAddress.setBackgroundResource(R.drawable.button_inactive);
        bManageAddress.setTextColor(ContextCompat.getColor(this, R.color.blackGrey));

        // replace removes the current fragment first, so switching tabs never stacks fragments. No
        // back stack entry is added, so Back leaves the screen instead of going to the previous
        // tab.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flMain, new AccountInformationFragment(), null)
                .commit();
    }

    /**
     * Mirror of showAccountInformation: the address button becomes active and an AddressesFragment
     * takes over flMain.
     */
    private void showManageAddress() {
        bManageAddress.setBackgroundResource(R.drawable.button_active);
        bManageAddress.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        bAccountInformation.setBackgroundResource(R.drawable.button_inactive);
        bAccountInformation.setTextColor(ContextCompat.getColor(this, R.color.blackGrey));

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flMain, new AddressesFragment(), null)
                .commit();
    }
}
