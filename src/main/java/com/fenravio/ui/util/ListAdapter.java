/*
 * Base adapter for AdapterView lists backed by a List. It counts and fetches items from the list,
 * inflates or reuses a row view, and leaves filling the row to bindView.
 */
package com.fenravio.ui.util;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows are inflated from one layout and bound by the subclass.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

    private final List<T> items;
    private final int layout;

    protected ListAdapter(List<T> items, @LayoutRes int layout) {
        this.items = items;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is rebound as it is, so bindView must set every field it uses,
        // not only the ones that changed.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        bindView(view, getItem(position));
        return view;
    }

    protected abstract void bindView(View view, T item);
}
