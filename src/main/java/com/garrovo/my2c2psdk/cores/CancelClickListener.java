/*
 * Forwards taps on a view to OTPActivity.onCancelClicked for the activity given at construction.
 */
package com.garrovo.my2c2psdk.cores;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    public final OTPActivity activity;

    public CancelClickListener(OTPActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View v) {
        OTPActivity.onCancelClicked(activity);
    }
}
