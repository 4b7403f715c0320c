/*
 * Shows the allowed payment types as a vertical list of buttons built in code, and a tap opens the
 * matching form with its own copy of the request. The types come from the MerchantPaymentOption
 * stored in My3DSActivity when the fragment is created, or later from showPaymentOptions or
 * updatePaymentTypes. render can run before the view exists; it then does nothing, and
 * onCreateView later renders the list kept so far.
 */
package com.garrovo.my2c2psdk.payment;

import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.PaymentTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the merchant's payment types, one button each; choosing one opens its form.
 */
public class PaymentOptionFragment extends Fragment {

    /**
     * Kept in the fragment so the list survives until the view is built and can be redrawn on each
     * update.
     */
    private final ArrayList<PaymentTypeInfo> paymentTypes = new ArrayList<>();
    private LinearLayout listLayout;
    private My2c2pSDK sdk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sdk = getArguments().getParcelable("My2c2pSDK");
        }
        // Back from a form: the options loaded before are listed again.
        if (getActivity() instanceof My3DSActivity && ((My3DSActivity) getActivity()).getPaymentOption() != null) {
            paymentTypes.addAll(((My3DSActivity) getActivity()).getPaymentOption().getPaymentOptionList());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listLayout = new LinearLayout(inflater.getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // Draws whatever onCreate or an earlier update stored, since render returned early while
        // listLayout was still null.
        render();
        return listLayout;
    }

    /**
     * With openSingle, a merchant offering one payment type goes straight to its form.
     */
    public void showPaymentOptions(List<PaymentTypeInfo> types, boolean openSingle) {
        // A copy is passed, so later changes to the caller's list do not affect the buttons.
        updatePaymentTypes(new ArrayList<>(types), false);
        // With one type, for example only CC, the form opens at once; with two or more types the
        // list stays on screen.
        if (openSingle && types.size() == 1) {
            openPaymentType(types.get(0));
        }
    }

    public void updatePaymentTypes(ArrayList<PaymentTypeInfo> types, boolean openSingle) {
        // Replaces rather than appends, so loading the types again leaves no duplicate buttons.
        paymentTypes.clear();
        paymentTypes.addAll(types);
        render();
    }

    private void render() {
        if (listLayout == null) {
            return;
        }
        // All buttons are rebuilt on each call, so the view always matches paymentTypes.
        listLayout.removeAllViews();
        for (final PaymentTypeInfo type : paymentTypes) {
            Button button = new Button(listLayout.getContext());
            button.setText(type.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPaymentType(type);
                }
            });
            listLayout.addView(button);
        }
    }

    public void openPaymentType(PaymentTypeInfo type) {
        Fragment fragment;
        // Each form fills in its own copy of the request, so no form's values reach another.
        Parcel parcel = Parcel.obtain();
        // A round trip through a Parcel gives a separate My2c2pSDK; it depends on writeToParcel
        // and CREATOR handling the fields in the same order, and the rewind to position 0 lets
        // reading start where writing began.
        sdk.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        My2c2pSDK request = My2c2pSDK.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Bundle args = new Bundle();
        args.putParcelable("My2c2pSDK", request);
        // A null code becomes "" and, like any code not listed, such as CC, falls through to the
        // card form in default.
        String code = type.getCode() == null ? "" : type.getCode();
        switch (code) {
            case "IPP":
            case "LOAN":
                fragment = new InstallmentFragment();
                // IPP uses InstallmentFragment's defaults; LOAN adds the loan-card installment
                // type and the closed-loop card type as arguments.
                if ("LOAN".equals(code)) {
                    args.putSerializable("InstallmentType", My2c2pSDK.InstallmentType.LOAN_CARD);
                    args.putSerializable("CardType", My2c2pSDK.CardType.CLOSED_LOOP);
                }
                break;
            case "BANK":
                fragment = new BankFragment();
                break;
            case "COUNTER":
                fragment = new CounterFragment();
                break;
            case "WALLET":
                // args is swapped for the bundle newInstance built, so the setArguments call below
                // keeps that bundle instead of overwriting it.
                fragment = ThirdPartyRedirectFragment.newInstance(request, type.getName(), type.getChannel());
                args = fragment.getArguments();
                break;
            default:
                fragment = new CreditCardPaymentFragment();
                // Only the card form gets the type's channel as an argument.
                args.putSerializable("PaymentChannel", type.getChannel());
                break;
        }
        // Every branch except WALLET passes the copied request under My2c2pSDK, the key
        // BaseFragment.onCreate reads.
        fragment.setArguments(args);
        ((My3DSActivity) requireActivity()).replaceFragmentSlideRight(fragment);
    }
}
