/*
 * Binder interface that sends one Bundle to a service. asInterface returns the local
 * implementation when the binder lives in this process and otherwise wraps it in Proxy2, which
 * marshals calls as transaction 1. A static default implementation, when one is set, takes the
 * call if the remote side does not handle the transaction.
 */
package ipc.mcs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface McsInterface extends IInterface {
    void sendToService(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements McsInterface {
        public static McsInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The descriptor must match the one the proxy writes and the service checks, and a
            // null binder yields null.
            IInterface iin = obj.queryLocalInterface("com.mcs.aidl.IMcsSdkService");
            if (iin == null || !(iin instanceof McsInterface)) {
                return new Proxy2(obj);
            } else {
                return (McsInterface) iin;
            }
        }

        public static McsInterface getDefault() {
            return Proxy2.sDefaultImpl;
        }

        public static class Proxy2 implements McsInterface {
            public static McsInterface sDefaultImpl;
            public IBinder remote;

            public Proxy2(IBinder remote2) {
                remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendToService(Bundle bdl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.mcs.aidl.IMcsSdkService");
                    // Writes 1 followed by the bundle, or just 0 for a null bundle, so the
                    // receiver knows whether a bundle follows.
                    if (bdl != null) {
                        _data.writeInt(1);
                        bdl.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // When transact returns false and a default implementation exists, the call
                    // goes to the default. Otherwise readException rethrows any exception the
                    // service wrote. Both parcels are recycled in the finally block either way.
                    if (remote.transact(1, _data, _reply, 0) || Stub.getDefault() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefault().sendToService(bdl);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
