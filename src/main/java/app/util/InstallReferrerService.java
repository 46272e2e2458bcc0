/*
 * Binder interface with one call, getInstallReferrer, which sends an optional Bundle and gets an
 * optional Bundle back. Stub is the receiving side: onTransact unpacks the call and forwards it to
 * the implementation, and asInterface chooses between that local object and a Proxy. Proxy is the
 * calling side, which packs the same layout into a Parcel and transacts it over a remote IBinder.
 * Both sides encode a Bundle as an int flag, 1 or 0, followed by the Bundle only when the flag is
 * non-zero.
 */
package app.util;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {

    abstract class Stub extends Binder implements InstallReferrerService {

        /**
         * Interface token written by the caller and checked by enforceInterface, so both sides
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

        /**
         * The first transaction code available for user calls.
         */
        static final int TRANSACTION_getInstallReferrer = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static InstallReferrerService asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            // A non-null local interface means the binder lives in this process, so calls go
            // straight to it without parceling.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof InstallReferrerService)) {
                return (InstallReferrerService) iface;
            }

            return new InstallReferrerService.Stub.Proxy(obj);
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {;
            switch (code) {
                // Answers the system's query for the interface descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getInstallReferrer: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle;
                    // Reads the presence flag that Proxy wrote; 0 means the caller passed null.
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        bundle = null;
                    }
                    bundle = this.getInstallReferrer(bundle);
                    // Marks success before the result, so that Proxy's readException finds no
                    // error.
                    reply.writeNoException();
                    if (bundle != null) {
                        reply.writeInt(1);
                        bundle.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        static class Proxy implements InstallReferrerService {

            private IBinder remote;

            Proxy(IBinder value) {
                remote = value;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle rval;
                try {
                    // Must be the first item written, to match enforceInterface on the receiving
                    // side.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_getInstallReferrer, data, reply, 0);
                    // Rethrows any exception the remote side recorded, before the result is read.
                    reply.readException();
                    if (0 != reply.readInt()) {
                        rval = Bundle.CREATOR.createFromParcel(reply);
                    }
                    else {
                        rval = null;
                    }
                }
                finally {
                    // Both parcels go back to the pool even when transact or unparceling throws.
                    reply.recycle();
                    data.recycle();
                }
                return rval;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

        }

    }

    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

}
