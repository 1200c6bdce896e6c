/*
 * StateCallback is a binder interface with one call that delivers a VpnState. Stub receives:
 * onTransact verifies the token, rebuilds the state and calls onStateChanged. Proxy sends: it
 * writes the token and the state, then transacts and waits. Unlike ConfigListener, there is no
 * presence flag, so the state must not be null.
 */
package quaravo.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the service of each change of the VPN's state.
 */
public interface StateCallback extends IInterface {
    void onStateChanged(VpnState state) throws RemoteException;

    public static abstract class Stub extends Binder implements StateCallback {
        /**
         * The interface token shared by Proxy and onTransact.
         */
        private static final String DESCRIPTOR = "quaravo.control.StateCallback";
        /**
         * The only code this interface handles.
         */
        private static final int TRANSACTION_onStateChanged = FIRST_CALL_TRANSACTION;

        public Stub() {
            // Lets asInterface return this object itself to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static StateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof StateCallback) {
                return (StateCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onStateChanged) {
                data.enforceInterface(DESCRIPTOR);
                // The state is read directly, with no null flag, matching the Proxy's direct
                // write.
                this.onStateChanged(VpnState.CREATOR.createFromParcel(data));
                // Lets the caller's readException return without throwing.
                reply.writeNoException();
                return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements StateCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStateChanged(VpnState state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Called on state without a null check, so a null state throws
                    // NullPointerException before anything is sent.
                    state.writeToParcel(_data, 0);
                    // Flags of 0 make the sender wait for the client's onStateChanged.
                    remote.transact(TRANSACTION_onStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally whether or not the call succeeded.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
