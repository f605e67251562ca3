/*
 * Base for the app's fragments: it creates a dialog helper on attach, puts the subclass's
 * getTitle() into the host activity's action bar on each resume, and offers getters that read
 * fragment arguments and throw IllegalArgumentException when a value is missing. The host activity
 * must be a BaseAppCompatActivity, since onResume and getBaseAppCompatActivity cast to it.
 */
package com.calriren.dailygroc.fragments.base;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.calriren.dailygroc.activities.base.BaseAppCompatActivity;
import com.calriren.dailygroc.utils.DialogUtils;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment {

    private DialogUtils dialogUtils;

    public BaseFragment() {
    }

    public abstract String getTitle();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, so getDialogUtils returns null until the fragment is attached.
        dialogUtils = new DialogUtils(getActivity());
    }

    public Serializable getSerializableOrThrow(String key) {
        final Serializable serializable = getArguments().getSerializable(key);
        if (serializable == null) {
            throw new IllegalArgumentException("No serializable found with the key " + key);
        }
        return serializable;
    }

    public DialogUtils getDialogUtils() {
        return dialogUtils;
    }

    public BaseAppCompatActivity getBaseAppCompatActivity() {
        return ((BaseAppCompatActivity) getActivity());
    }

    /**
     * Setting the title on every resume means returning to this fragment restores its own title;
     * the root view is painted white only when it exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getNotNullSupportActionBar().setTitle(getTitle());
        if (getView() != null) {
            getView().setBackgroundColor(Color.WHITE);
        }
    }

    public String getStringOrThrow(String key) {
        final String str = getArguments().getString(key);
        if (str == null) {
            throw new IllegalArgumentException("No string found with the key " + key);
        }
        return str;
    }

    public int getIntOrThrow(String key) {
        // -1 is the default for a missing key, so an argument actually stored as -1 is rejected
        // too.
        final int number = getArguments().getInt(key, -1);
        if (number == -1) {
            throw new IllegalArgumentException("Missing param : " + key);
        }
        return number;
    }
}
