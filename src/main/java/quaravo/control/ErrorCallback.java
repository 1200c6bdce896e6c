/*
 * ErrorCallback is a binder interface with one call that carries an error string. Stub receives:
 * onTransact checks the token, reads the string and calls onError. Proxy sends: it writes the
 * token and the string, then transacts. asInterface returns the local object for a binder in the
 * same process and a Proxy otherwise.
 */
package quaravo.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the service why it refused or lost a session.
 */
public interface ErrorCallback extends IInterface {
    void onError(String error) throws RemoteException;

    public static abstract class Stub extends Binder implements ErrorCallback {
        /**
         * Both sides use this string as the interface token, so it must not differ between them.
         */
        private static final String DESCRIPTOR = "quaravo.control.ErrorCallback";
        private static final int TRANSACTION_onError = FIRST_CALL_TRANSACTION;

        public Stub() {
            // Without this registration, asInterface would wrap even a local object in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ErrorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ErrorCallback) {
                return (ErrorCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onError) {
                data.enforceInterface(DESCRIPTOR);
                // writeString and readString carry null, so a null error reaches onError as null.
                this.onError(data.readString());
                // This lets the Proxy's readException return normally.
                reply.writeNoException();
                return true;
            }
            // Unknown codes are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ErrorCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onError(String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(error);
                    // Flags of 0 make this call wait for the remote side to finish onError.
                    remote.transact(TRANSACTION_onError, _data, _reply, 0);
                    // Rethrows an exception that the remote side reported.
                    _reply.readException();
                } finally {
                    // Recycled in finally so that a failed transact does not leak pooled parcels.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
