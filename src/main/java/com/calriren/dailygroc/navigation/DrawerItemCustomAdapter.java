/*
 * Binds an array of drawer entries to list rows. For each position it inflates the given row
 * layout, then fills the row's icon and name from the DataModel at that index. The array is passed
 * to ArrayAdapter and also kept in data, which getView reads by position.
 */
package com.calriren.dailygroc.navigation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriren.dailygroc.R;

public class DrawerItemCustomAdapter extends ArrayAdapter<DataModel> {
      int layoutResourceId;
    Context mContext;
    DataModel data[] = null;

    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, DataModel[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects the adapter to have been built with an Activity; any other Context type
        // throws ClassCastException here.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View listItem = inflater.inflate(layoutResourceId, parent, false);

        ImageView imageViewIcon = listItem.findViewById(R.id.imageViewIcon);
        TextView textViewName = listItem.findViewById(R.id.textViewName);

        DataModel folder = data[position];

        imageViewIcon.setImageResource(folder.icon);
        textViewName.setText(folder.name);

        return listItem;
    }

}
