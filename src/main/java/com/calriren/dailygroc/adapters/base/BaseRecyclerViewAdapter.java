/*
 * Base RecyclerView adapter over a replaceable item list. Subclasses give the row layout, a holder
 * factory and an item-level bind, and this class inflates rows and resolves each position to its
 * item before binding.
 */
package com.calriren.dailygroc.adapters.base;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<V extends BaseRecyclerViewHolder, M> extends RecyclerView.Adapter<V>
{
    protected final Callback<M> callback;
    private List<M> data;
    private LayoutInflater inflater;

    public BaseRecyclerViewAdapter(List<M> data, Callback<M> callback)
    {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(final V holder, final int position)
    {
        Log.i("Responce ", "Base fragemet bind viee holder" + position);
        // The item is read from the current list at bind time, so that list must still hold
        // position + 1 items.
        onBindViewHolder(holder, position, getData().get(position));
    }

    public abstract void onBindViewHolder(final V holder, final int position, final M item);

    protected abstract int getRowId();

    protected abstract V getNewRow(View v);

    public final List<M> getData()
    {
        return data;
    }

    public final void setData(List<M> data)
    {
        // Only swaps the reference; the adapter does not notify the RecyclerView itself.
        this.data = data;
    }
    public Callback<M> getCallback()
    {
        return callback;
    }

    @Override
    public int getItemCount()
    {
        return getData().size();
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The inflater is made once from the first parent's context and reused for every later
        // row.
        if (inflater == null)
        {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return getNewRow(inflater.inflate(getRowId(), parent, false));
    }

    public interface Callback<M>
    {
        void onItemClick(M item, int position);
    }
}
