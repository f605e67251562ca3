/*
 * Shows the static contact-us layout with no behavior of its own; it extends AppCompatActivity
 * directly rather than the base activity.
 */
package com.calriren.dailygroc.activities.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calriren.dailygroc.R;

public class Contact_Us_Activity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact__us_);
    }
}
