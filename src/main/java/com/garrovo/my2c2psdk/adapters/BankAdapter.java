/*
 * Pick list of 123-channel banks labelled by getName; it never checks a row, since isSelected
 * keeps the base's false.
 */
package com.garrovo.my2c2psdk.adapters;

import android.content.Context;

import com.garrovo.my2c2psdk.adapter.OptionListAdapter;
import com.garrovo.my2c2psdk.model.Bank;

import java.util.ArrayList;

public class BankAdapter extends OptionListAdapter<Bank> {

    public BankAdapter(Context context, ArrayList<Bank> items) {
        super(context, items);
    }

    @Override
    protected String getLabel(Bank item) {
        return item.getName();
    }
}
