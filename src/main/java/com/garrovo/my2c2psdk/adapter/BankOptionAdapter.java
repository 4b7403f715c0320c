/*
 * Pick list of IppBankOptions labelled by getBankName; it keeps the base isSelected, so no row is
 * ever shown checked.
 */
package com.garrovo.my2c2psdk.adapter;

import android.content.Context;

import com.garrovo.my2c2psdk.model.IppBankOptions;

import java.util.ArrayList;

public class BankOptionAdapter extends OptionListAdapter<IppBankOptions> {

    public BankOptionAdapter(Context context, ArrayList<IppBankOptions> items) {
        super(context, items);
    }

    @Override
    protected String getLabel(IppBankOptions item) {
        return item.getBankName();
    }
}
