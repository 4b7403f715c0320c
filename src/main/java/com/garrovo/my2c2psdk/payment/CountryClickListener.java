/*
 * Handles a tap in CreditCardPaymentFragment's bank-country picker. It looks up the country at the
 * tapped position in that fragment's list, writes the name into bankCountryField and stores the
 * code through setCountryCode. A null entry changes neither, but the dialog is still dismissed.
 */
package com.garrovo.my2c2psdk.payment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.garrovo.my2c2psdk.model.Country;

public class CountryClickListener implements AdapterView.OnItemClickListener {
    public final CreditCardPaymentFragment fragment;
    public final AlertDialog dialog;

    public CountryClickListener(CreditCardPaymentFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        Country country = (Country) CreditCardPaymentFragment.getCountryList(this.fragment).get(position);
        if (country != null) {
            this.fragment.bankCountryField.setText(country.getName());
            CreditCardPaymentFragment.setCountryCode(this.fragment, country.getCode());
        }

        this.dialog.dismiss();
    }
}
