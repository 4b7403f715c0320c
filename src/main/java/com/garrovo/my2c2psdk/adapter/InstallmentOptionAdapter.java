/*
 * Pick list of IppOptions labelled by getOptionLabel; isSelected is not overridden, so no row is
 * ever checked.
 */
package com.garrovo.my2c2psdk.adapter;

import android.content.Context;

import com.garrovo.my2c2psdk.model.IppOptions;

import java.util.List;

public class InstallmentOptionAdapter extends OptionListAdapter<IppOptions> {

    public InstallmentOptionAdapter(Context context, List<IppOptions> items) {
        super(context, items);
    }

    @Override
    protected String getLabel(IppOptions item) {
        return item.getOptionLabel();
    }
}
