// Stand-in for the wallet SDK's ISPaymentManager (the wallet app and its SDK can't be had here):
// the payment service's binder interface, with only Stub.asInterface.
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISPaymentManager extends IInterface {

    abstract class Stub extends Binder implements ISPaymentManager {
        private static final String DESCRIPTOR = ISPaymentManager.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The local stub when the binder is one, else a proxy that talks to the remote binder. */
        public static ISPaymentManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISPaymentManager) {
                return (ISPaymentManager) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy implements ISPaymentManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
