/*
 * Country pick list that labels rows by country name and checks the row whose code equals the code
 * passed to the constructor.
 */
package com.garrovo.my2c2psdk.adapter;

import android.content.Context;

import com.garrovo.my2c2psdk.model.Country;

import java.util.ArrayList;

/**
 * The issuing-country list; the country whose code was chosen before is checked.
 */
public class CountryListAdapter extends OptionListAdapter<Country> {
    private final String selectedCode;

    public CountryListAdapter(Context context, ArrayList<Country> countries, String selectedCode) {
        super(context, countries);
        this.selectedCode = selectedCode;
    }

    @Override
    protected String getLabel(Country item) {
        return item.getName();
    }

    @Override
    protected boolean isSelected(Country item) {
        // Exact, case-sensitive comparison on code: "th" does not check "TH". A null selectedCode
        // checks no row, and duplicate codes in the list would check every match.
        return selectedCode != null && selectedCode.equals(item.getCode());
    }
}
