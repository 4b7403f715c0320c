/*
 * Scrolls a list to the country index that CreditCardPaymentFragment reports as selected. The
 * index is read when run, not when the runnable is created.
 */
package com.garrovo.my2c2psdk.payment;

import android.widget.ListView;

public class ScrollToSelectionRunnable implements Runnable
{
    public final CreditCardPaymentFragment fragment;
    public final ListView listView;

    public ScrollToSelectionRunnable(CreditCardPaymentFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void run() {
        this.listView.setSelection(CreditCardPaymentFragment.getSelectedCountryIndex(this.fragment));
    }
}
