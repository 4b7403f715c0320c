/*
 * Pick list of a bank's payment channels labelled by getName; it never checks a row, since
 * isSelected keeps the base's false.
 */
package com.garrovo.my2c2psdk.adapters;

import android.content.Context;

import com.garrovo.my2c2psdk.adapter.OptionListAdapter;
import com.garrovo.my2c2psdk.model.Channels;

import java.util.ArrayList;

public class ChannelAdapter extends OptionListAdapter<Channels> {

    public ChannelAdapter(Context context, ArrayList<Channels> items) {
        super(context, items);
    }

    @Override
    protected String getLabel(Channels item) {
        return item.getName();
    }
}
