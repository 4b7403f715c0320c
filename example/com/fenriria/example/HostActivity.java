/*
 * Builds the host screen in code, a vertical layout with the energy widget above a pay button, and
 * connects it to My3DSActivity. The button starts that activity with the current payment request
 * under request code PAY_REQUEST, and onActivityResult keeps the parcelled answer in
 * paymentResult.
 */
package com.fenriria.example;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenriria.energysdk.widget.MEAEnergyWidget;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;

/**
 * Example host app: one screen whose layout holds the energy widget and a pay button. The button
 * hands the payment request that the host prepared to My3DSActivity and keeps its answer.
 */
public class HostActivity extends AppCompatActivity {
    public static final int PAY_REQUEST = 1;

    public MEAEnergyWidget widget;
    public Button payButton;
    public My2c2pSDK payment;
    public My2c2pResponse paymentResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        widget = new MEAEnergyWidget(this, null);
        payButton = new Button(this);
        payButton.setText("Pay");
        // The lambda reads payment when the button is clicked, not when the listener is set, so
        // the request must be assigned before the click; an unset field starts the activity with a
        // null extra.
        payButton.setOnClickListener(v -> startActivityForResult(
                new Intent(this, My3DSActivity.class).putExtra("My2c2pSDK", payment), PAY_REQUEST));
        layout.addView(widget);
        layout.addView(payButton);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a null data intent leave paymentResult as it was, so a run that
        // returns no data keeps null or an earlier answer.
        if (requestCode == PAY_REQUEST && data != null) {
            paymentResult = data.getParcelableExtra("Response");
        }
    }
}
