package com.calriren.dailygroc.adapters.base;

import java.util.List;

public abstract class BaseRecyclerViewFragmentAdapter<V extends BaseRecyclerViewHolder, M, C> extends BaseRecyclerViewAdapter<V, M>
{
    private final C callback;
    public BaseRecyclerViewFragmentAdapter(List<M> data, C callback)
    {
        // The base callback is always null. Subclasses reach their own callback type C through
        // getFragmentCallback().
        super(data, null);
        this.callback = callback;
    }

    public C getFragmentCallback()
    {
        return callback;
    }
}
