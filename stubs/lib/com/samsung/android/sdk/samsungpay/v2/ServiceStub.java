// Stand-in for the wallet SDK's ServiceStub (the wallet app and its SDK can't be had here):
// what a class that hands a service's stub to a StubConnector offers.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.IInterface;

public interface ServiceStub {
    void connectStub(StubConnector stubConnector);

    void disConnectStub();

    IInterface getStub();

    boolean isValidStub();
}
