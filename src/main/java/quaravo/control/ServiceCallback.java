/*
 * ServiceCallback is a binder interface with one call that takes no arguments and signals that a
 * session's connect completed. Stub receives: onTransact verifies the token and calls onCompleted.
 * Proxy sends: it transacts an empty call and waits. onCompleted declares no RemoteException, so
 * the Proxy converts a failed transact into an unchecked exception. Callers therefore see a dead
 * client as a RuntimeException.
 */
package quaravo.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by the service when a session's connect has completed.
 */
public interface ServiceCallback extends IInterface {
    void onCompleted();

    public static abstract class Stub extends Binder implements ServiceCallback {
        /**
         * The interface token that Proxy writes and onTransact verifies.
         */
        private static final String DESCRIPTOR = "quaravo.control.ServiceCallback";
        /**
         * The only code this interface handles.
         */
        private static final int TRANSACTION_onCompleted = FIRST_CALL_TRANSACTION;

        public Stub() {
            // Lets queryLocalInterface in this process find this object by DESCRIPTOR.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, else a Proxy for it.
         */
        public static ServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ServiceCallback) {
                return (ServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onCompleted) {
                // A parcel with another interface's token is rejected with SecurityException.
                data.enforceInterface(DESCRIPTOR);
                this.onCompleted();
                // Marks the reply as exception-free for the caller's readException.
                reply.writeNoException();
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ServiceCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCompleted() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token is the whole payload; onCompleted has no arguments.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A two-way call: the caller waits until the client's onCompleted returns.
                    remote.transact(TRANSACTION_onCompleted, _data, _reply, 0);
                    _reply.readException();
                } catch (RemoteException e) {
                    // onCompleted declares no RemoteException, so a dead client surfaces unchecked.
                    throw e.rethrowAsRuntimeException();
                } finally {
                    // Runs after the rethrow too, so the parcels are recycled on every path.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
