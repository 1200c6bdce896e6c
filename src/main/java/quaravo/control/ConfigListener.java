/*
 * ConfigListener is a binder interface with one call that delivers a VpnConfig or null. Stub is
 * the receiving side: a subclass implements onConfigChanged, and onTransact unpacks each incoming
 * parcel and calls it. Proxy is the sending side: it writes the interface token, a presence flag
 * and the config, then transacts and waits for the reply. asInterface picks between the local
 * object and a Proxy.
 */
package quaravo.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import model.VpnConfig;

/**
 * Told by the service of the settings of each new session, and of null when the session ends.
 */
public interface ConfigListener extends IInterface {
    void onConfigChanged(VpnConfig config) throws RemoteException;

    public static abstract class Stub extends Binder implements ConfigListener {
        /**
         * Proxy writes this string first and onTransact checks it first, so both sides must agree
         * on it.
         */
        private static final String DESCRIPTOR = "quaravo.control.ConfigListener";
        /**
         * The first app-defined transaction code. It is this interface's only code.
         */
        private static final int TRANSACTION_onConfigChanged = FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static ConfigListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This is non-null only for a local Stub. Calls then go straight to the object without
            // parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ConfigListener) {
                return (ConfigListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onConfigChanged) {
                // Throws SecurityException when the parcel's token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                VpnConfig _arg0;
                // Flag 0 means the sender passed null. Flag 1 means a VpnConfig follows in the
                // parcel.
                if ((data.readInt() != 0)) {
                    _arg0 = VpnConfig.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                this.onConfigChanged(_arg0);
                // Tells the caller's readException that the call ended without an exception.
                reply.writeNoException();
                return true;
            }
            // Codes other than onConfigChanged fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ConfigListener {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConfigChanged(VpnConfig config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This flag must match the one onTransact reads: 1 followed by the config, or
                    // 0 for null.
                    if ((config != null)) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call that blocks until the remote onTransact
                    // returns.
                    remote.transact(TRANSACTION_onConfigChanged, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool whether transact succeeded or threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
