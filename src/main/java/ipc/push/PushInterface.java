/*
 * Binder interface that hands a Bundle to a push service and gets back a boolean. asInterface
 * returns a same-process implementation directly or wraps the binder in Proxy2, which marshals
 * calls as transaction 2. A static default implementation answers instead when the remote side
 * does not handle the transaction.
 */
package ipc.push;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushInterface extends IInterface {
    boolean processBundle(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements PushInterface {
        public static PushInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null binder yields null, and the descriptor must match the one written in
            // processBundle.
            IInterface iin = obj.queryLocalInterface("com.igexin.push.GtPushInterface");
            if (iin == null || !(iin instanceof PushInterface)) {
                return new Proxy2(obj);
            } else {
                return (PushInterface) iin;
            }
        }

        public static PushInterface getDefault() {
            return Proxy2.sDefaultImpl;
        }

        public static class Proxy2 implements PushInterface {
            public static PushInterface sDefaultImpl;
            public IBinder remote;

            public Proxy2(IBinder remote2) {
                remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean processBundle(Bundle bdl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Starts as false and stays false unless the reply or the default implementation
                // says otherwise.
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("com.igexin.push.GtPushInterface");
                    // A leading 1 means a bundle follows, and a leading 0 means the bundle is
                    // null.
                    if (bdl != null) {
                        _data.writeInt(1);
                        bdl.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // If transact returns false and a default exists, the default's answer is
                    // used. Otherwise any exception the service wrote is rethrown, and then a
                    // non-zero reply int means true: 1 gives true and 0 gives false.
                    if (remote.transact(2, _data, _reply, 0) || Stub.getDefault() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                    } else {
                        _result = Stub.getDefault().processBundle(bdl);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
