// Stand-in for the wallet SDK's ServiceStub (the wallet app and its SDK can't be had here):
// the type of a class that hands a service's stub to a StubConnector.
package com.samsung.android.sdk.samsungpay.v2;

public interface ServiceStub {
}
