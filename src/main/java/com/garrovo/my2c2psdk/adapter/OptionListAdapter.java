/*
 * Base adapter for the SDK's single-line pick lists. Subclasses supply the label and, if they need
 * it, the selection test, and getView binds both into a layout_my2c2p_option_row. The list is kept
 * by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.garrovo.my2c2psdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garrovo.my2c2psdk.R;

import java.util.List;

/**
 * The rows of the SDK's pick lists: one line of text per item, checked when it is the current choice.
 */
public abstract class OptionListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;

    public OptionListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    protected abstract String getLabel(T item);

    protected boolean isSelected(T item) {
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem on a null list would still throw.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay the same when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A given convertView is reused. Text and checked state are both set on every bind,
        // because a recycled row still carries the previous item's state.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_my2c2p_option_row, parent, false);
        CheckedTextView text = row.findViewById(R.id.tv_option_name);
        text.setText(getLabel(getItem(position)));
        text.setChecked(isSelected(getItem(position)));
        return row;
    }
}
