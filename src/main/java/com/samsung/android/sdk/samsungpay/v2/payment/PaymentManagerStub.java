/*
 * Gives callers an ISPaymentManager through a StubConnector callback, built from a binder to a
 * payment service. connectStub passes on the cached stub, or builds one from a binder that is
 * already available; failing both, it stores the connector and calls createService with
 * serviceCallback and the service name. serviceCallback then builds the stub, or reports failure,
 * to the stored connector. disConnectStub drops the cached stub and unbinds.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.ServiceHelper;
import com.samsung.android.sdk.samsungpay.v2.ServiceStub;
import com.samsung.android.sdk.samsungpay.v2.StubConnector;

public final class PaymentManagerStub
        extends ServiceHelper
        implements ServiceStub {

    private static final String TAG = "SPAYSDK:PayManagerStub";
    private ISPaymentManager paymentManagerStub = null;
    public StubConnector callerStubConnector;


    public PaymentManagerStub(Context context) {
        super(context);
    }

    private ISPaymentManager createStub(IBinder binder) {
        // Only logs; the stub is still built from whatever binder was given.
        if (!isValidServiceBinder()) {
            Log.w(TAG, "service binder is null.");
        }
        this.paymentManagerStub = ISPaymentManager.Stub.asInterface(binder);

        return this.paymentManagerStub;
    }

    private void releaseStub() {
        this.paymentManagerStub = null;
    }

    public ServiceHelper.ServiceCallback serviceCallback = new ServiceHelper.ServiceCallback()
    {
        public void onFailed(ServiceHelper.BindingResult result)
        {
            // callerStubConnector is set only by the last branch of connectStub, before the bind
            // is requested.
            callerStubConnector.onFailed(result);
        }

        public void onReceived(IBinder binder)
        {
            createStub(binder);
            callerStubConnector.onReceivedStub(paymentManagerStub);
        }
    };

    public void connectStub(StubConnector stubConnector)
    {
        if (isValidStub())
        {
            stubConnector.onReceivedStub(this.paymentManagerStub);
            return;
        }
        if (isValidServiceBinder())
        {
            stubConnector.onReceivedStub(createStub(getServiceBinder()));
            return;
        }
        // Only one waiting connector is held, so a second call made while binding replaces the
        // first.
        this.callerStubConnector = stubConnector;
        createService(this.serviceCallback, "com.samsung.android.spay.sdk.v2.service.InAppService");
    }



    public void disConnectStub()
    {
        releaseStub();
        // The stub is cleared before unbinding, so isValidStub reports false from then on.
        unbindService();
    }


    public ISPaymentManager getStub()
    {
        if (this.paymentManagerStub == null) {
            Log.w(TAG, "ISPaymentManager is null.");
        }
        return this.paymentManagerStub;
    }


    public boolean isValidStub()
    {
        return this.paymentManagerStub != null;
    }
}
