// Stand-in for the wallet SDK's StubConnector (the wallet app and its SDK can't be had here):
// receives the stub of a connected service, or why the binding failed.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.IInterface;

public interface StubConnector {
    void onReceivedStub(IInterface stub);

    void onFailed(ServiceHelper.BindingResult result);
}
