/*
 * StatusCallback is a binder interface with two calls. onEvent carries an int and an optional
 * Bundle; onMessage carries a tag and a message. Stub receives: onTransact switches on the code,
 * reads the arguments in the order Proxy wrote them, and calls the matching method. Proxy sends:
 * each method writes the token and then its arguments, transacts the call's code and waits for the
 * reply. asInterface returns the local object in the same process and a Proxy otherwise.
 */
package quaravo.control;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the service's dispatcher of each event and message it passes on.
 */
public interface StatusCallback extends IInterface {
    void onEvent(int event, Bundle data) throws RemoteException;

    void onMessage(String tag, String message) throws RemoteException;

    public static abstract class Stub extends Binder implements StatusCallback {
        /**
         * The interface token that both Proxy methods write and both onTransact cases check.
         */
        private static final String DESCRIPTOR = "quaravo.control.StatusCallback";
        /**
         * Codes are numbered in method order: onEvent is FIRST_CALL_TRANSACTION and onMessage is
         * the next code. A Proxy and Stub must agree on this numbering.
         */
        private static final int TRANSACTION_onEvent = FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_onMessage = (FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can return it locally.
            attachInterface(this, DESCRIPTOR);
        }

        public static StatusCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof StatusCallback) {
                return (StatusCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onEvent: {
                    // Throws SecurityException if the parcel's token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The event int comes first, then the Bundle's presence flag.
                    int _arg0 = data.readInt();
                    Bundle _arg1;
                    // Flag 0 means onEvent was sent with a null Bundle; flag 1 means a Bundle
                    // follows.
                    if ((data.readInt() != 0)) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onEvent(_arg0, _arg1);
                    // Each handled case writes no exception and returns true to mark the code as
                    // handled.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Tag before message, matching the order onMessage writes them; swapping
                    // either side swaps the two strings.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.onMessage(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two above get Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements StatusCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(int event, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(event);
                    // The null flag here must match the read in onTransact: 1 followed by the
                    // Bundle, or 0 alone.
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make a blocking two-way call.
                    remote.transact(TRANSACTION_onEvent, _data, _reply, 0);
                    // Rethrows any exception that the client's onEvent reported.
                    _reply.readException();
                } finally {
                    // Recycled in finally on both success and failure.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMessage(String tag, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);
                    _data.writeString(message);
                    // Also a two-way call, so the sender waits for the client's onMessage.
                    remote.transact(TRANSACTION_onMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels are released whether or not the transact threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
