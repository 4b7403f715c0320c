/*
 * Builds a Dialog from layout_my2c2p_dialog_info, fills its message with the CVV help string and
 * wires the close button to dismiss it. All setup happens in the constructor, so a caller only
 * needs show().
 */
package com.garrovo.my2c2psdk.cores;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;

/**
 * The card form's info dialog: where to find the CVV on a card. Closed by its button.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_my2c2p_dialog_info);
        TextView message = findViewById(R.id.tv_info_message);
        message.setText(R.string.my2c2pSDK_cvv_info);
        Button close = findViewById(R.id.btn_info_close);
        // dismiss only hides the dialog; nothing is reset, so the same instance can be shown
        // again.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
