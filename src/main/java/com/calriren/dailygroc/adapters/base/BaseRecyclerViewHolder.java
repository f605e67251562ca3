/*
 * Row holder that makes the whole row view clickable and reports taps as positions to an optional
 * callback.
 */
package com.calriren.dailygroc.adapters.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder
{
    public BaseRecyclerViewHolder(View v, final BaseViewHolderCallback callback)
    {
        super(v);
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null callback leaves the row clickable but ignores taps; the position is the
                // layout position at tap time.
                if (callback != null) callback.onItemClick(getLayoutPosition());
            }
        });
    }

    public static BaseRecyclerViewHolder newInstance(View v, final BaseViewHolderCallback callback)
    {
        return new BaseRecyclerViewHolder(v,callback);
    }
    public interface BaseViewHolderCallback
    {
        void onItemClick(int position);
    }
}
