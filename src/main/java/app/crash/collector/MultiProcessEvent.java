/*
 * Defines one cross-process call, dispatch(what, bundle), which carries an int and an optional
 * Bundle and returns an optional Bundle, in the usual AIDL shape. Stub is the receiving Binder:
 * its onTransact unpacks transaction 1 and calls the subclass's dispatch. Proxy2 is the calling
 * side: it writes the same layout into a Parcel, sends it through the remote IBinder and reads the
 * reply. Both sides must keep the same descriptor string and field order.
 */
package app.crash.collector;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MultiProcessEvent extends IInterface {
    Bundle dispatch(int what, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements MultiProcessEvent {
        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this object, so
            // asInterface can skip the proxy inside one process.
            this.attachInterface(this, "com.renvozo.library.appcia.crash.IMultiProcessEventInterface");
        }

        public static MultiProcessEvent asInterface(IBinder iBinder) {
            IInterface result;
            if (iBinder == null) {
                result = null;
            } else {
                // A matching local interface means the binder lives in this process, so calls go
                // straight to it; otherwise Proxy2 marshals them.
                IInterface local = iBinder.queryLocalInterface("com.renvozo.library.appcia.crash.IMultiProcessEventInterface");
                if (local != null && local instanceof MultiProcessEvent) {
                    result = (MultiProcessEvent) local;
                } else {
                    result = new Proxy2(iBinder);
                }
            }

            return (MultiProcessEvent) result;
        }

        public static MultiProcessEvent getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            Bundle bundle;
            switch (code) {
                case 1:
                    data.enforceInterface("com.renvozo.library.appcia.crash.IMultiProcessEventInterface");
                    // The variable code is reused to hold what. The read order, what, then a
                    // presence flag, then the Bundle, must mirror the writes in Proxy2.dispatch.
                    code = data.readInt();
                    if (data.readInt() != 0) {
                        bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }

                    bundle = this.dispatch(code, bundle);
                    // The exception header must come before the payload, because the proxy calls
                    // readException before reading the flag.
                    reply.writeNoException();
                    if (bundle != null) {
                        reply.writeInt(1);
                        bundle.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                // For this code the reply holds only the descriptor string, with no exception
                // header.
                case 1598968902:
                    reply.writeString("com.renvozo.library.appcia.crash.IMultiProcessEventInterface");
                    break;
                default:
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy2 implements MultiProcessEvent {
            /**
             * Used only when transact returns false; while it is null, the proxy goes on to read
             * the reply as usual.
             */
            public static MultiProcessEvent defaultImpl;
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public Bundle dispatch(int what, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.renvozo.library.appcia.crash.IMultiProcessEventInterface");
                    data.writeInt(what);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // With flags 0 the call waits for the reply. If transact fails and a fallback
                    // is set, the same arguments go to the fallback.
                    if (!this.remote.transact(1, data, reply, 0) && MultiProcessEvent.Stub.getDefaultImpl() != null) {
                        result = MultiProcessEvent.Stub.getDefaultImpl().dispatch(what, bundle);
                        return result;
                    }

                    // Rethrows an exception sent back by the remote side before any payload is
                    // read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    // Both parcels are recycled on every path, including the early fallback return
                    // and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
