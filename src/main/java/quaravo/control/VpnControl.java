/*
 * Defines a Binder contract for controlling a VPN service from another process: connecting a
 * session, registering state, status and error callbacks, reading state, traffic, server and
 * config data, and protecting sockets. Stub is the receiving side, and onTransact verifies the
 * interface token, reads arguments in a fixed order per transaction code, calls the implementation
 * and writes a no-exception header before any result. Proxy is the calling side; it writes the
 * same token and arguments in the same order, makes a blocking transact and decodes the reply.
 * Both sides rely on the shared DESCRIPTOR and code constants, so their layouts must stay in step.
 */
package quaravo.control;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import model.ConnectRequest;
import model.VpnConfig;
import session.SessionParams;

/**
 * Methods that declare RemoteException can fail with it across the Binder. getConfig,
 * getServerInfo, getState, getTrafficStats and reset do not declare it, so Proxy rethrows remote
 * failures from them as unchecked throws.
 */
public interface VpnControl extends IInterface {
    void attachServiceCallback(String sessionId, ServiceCallback callback) throws RemoteException;

    /**
     * Proxy sends these in declaration order: two strings, then request and parameters each behind
     * a 1 or 0 presence int, then the callback binder. onTransact reads them back in exactly that
     * order.
     */
    void connect(String sessionId, String caller, ConnectRequest request, Bundle parameters, ServiceCallback callback) throws RemoteException;

    VpnConfig getConfig();

    ServerInfo getServerInfo();

    VpnState getState();

    TrafficStats getTrafficStats();

    void registerErrorCallback(ErrorCallback callback) throws RemoteException;

    void registerStateCallback(StateCallback callback) throws RemoteException;

    void registerStatusCallback(StatusCallback callback) throws RemoteException;

    void removeConfigListener(ConfigListener listener) throws RemoteException;

    void reset();

    /**
     * The boolean result crosses the Binder as an int, 1 for true and 0 for false. A null socket
     * is sent as a single 0 presence int.
     */
    boolean protectSocket(ParcelFileDescriptor socket) throws RemoteException;

    void setConfigListener(ConfigListener listener) throws RemoteException;

    void unregisterErrorCallback(ErrorCallback callback) throws RemoteException;

    void unregisterStateCallback(StateCallback callback) throws RemoteException;

    void unregisterStatusCallback(StatusCallback callback) throws RemoteException;

    /**
     * Abstract receiving side: subclasses supply the interface methods, and onTransact turns each
     * incoming code and parcel into a call on them.
     */
    public static abstract class Stub extends Binder implements VpnControl {
        /**
         * Passed as transact flags, where 0 means a blocking two-way call rather than one-way, and
         * as writeToParcel flags for outgoing arguments.
         */
        public static final int NO_FLAGS = 0;
        /**
         * Interface token that each Proxy call writes first and each Stub case checks with
         * enforceInterface. Client and service must hold the identical string, or enforceInterface
         * throws SecurityException.
         */
        private static final String DESCRIPTOR = "com.anchorfree.vpnsdk.vpnservice.IVpnControlService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so start is 1, connect is 1 +
         * 3 = 4 and protectSocket is 1 + 27 = 28. These numbers are the wire contract: if one side
         * changes an offset, calls land in the wrong case.
         */
        private static final int TRANSACTION_start = FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_reset = (FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_stop = (FIRST_CALL_TRANSACTION + 2);
        private static final int TRANSACTION_connect = (FIRST_CALL_TRANSACTION + 3);
        private static final int TRANSACTION_attachServiceCallback = (FIRST_CALL_TRANSACTION + 4);
        private static final int TRANSACTION_unregisterStatusCallback = (FIRST_CALL_TRANSACTION + 5);
        private static final int TRANSACTION_unregisterStateCallback = (FIRST_CALL_TRANSACTION + 6);
        private static final int TRANSACTION_registerErrorCallback = (FIRST_CALL_TRANSACTION + 7);
        private static final int TRANSACTION_setConfigListener = (FIRST_CALL_TRANSACTION + 8);
        private static final int TRANSACTION_registerStatusCallback = (FIRST_CALL_TRANSACTION + 9);
        private static final int TRANSACTION_registerStateCallback = (FIRST_CALL_TRANSACTION + 10);
        private static final int TRANSACTION_unregisterErrorCallback = (FIRST_CALL_TRANSACTION + 11);
        private static final int TRANSACTION_removeConfigListener = (FIRST_CALL_TRANSACTION + 12);
        private static final int TRANSACTION_getState = (FIRST_CALL_TRANSACTION + 13);
        private static final int TRANSACTION_getElapsedTime = (FIRST_CALL_TRANSACTION + 14);
        private static final int TRANSACTION_getTrafficStats = (FIRST_CALL_TRANSACTION + 15);
        private static final int TRANSACTION_getServerInfo = (FIRST_CALL_TRANSACTION + 16);
        private static final int TRANSACTION_detachServiceCallback = (FIRST_CALL_TRANSACTION + 17);
        private static final int TRANSACTION_checkAccess = (FIRST_CALL_TRANSACTION + 18);
        private static final int TRANSACTION_getSessionId = (FIRST_CALL_TRANSACTION + 19);
        private static final int TRANSACTION_restart = (FIRST_CALL_TRANSACTION + 20);
        private static final int TRANSACTION_connectWithBundle = (FIRST_CALL_TRANSACTION + 21);
        private static final int TRANSACTION_getVersion = (FIRST_CALL_TRANSACTION + 22);
        private static final int TRANSACTION_getConfig = (FIRST_CALL_TRANSACTION + 23);
        private static final int TRANSACTION_dispatchEvent = (FIRST_CALL_TRANSACTION + 24);
        private static final int TRANSACTION_dispatchMessage = (FIRST_CALL_TRANSACTION + 25);
        private static final int TRANSACTION_clear = (FIRST_CALL_TRANSACTION + 26);
        private static final int TRANSACTION_protectSocket = (FIRST_CALL_TRANSACTION + 27);

        /**
         * attachInterface stores this object under DESCRIPTOR, so queryLocalInterface on it
         * returns the implementation directly and callers in the same process can skip parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The Stub is itself the Binder object that other processes hold.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a Binder thread for each incoming call. Every matched case returns true to mark
         * the code as handled. Reply layout is always the no-exception header first, then the
         * result, if there is one.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Binder's built-in query for the interface name. It carries no token, so it is
                // answered without an enforceInterface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                // Every case from here on calls enforceInterface first, which reads and checks the
                // token Proxy wrote. Reading arguments before it would start at the token and
                // misalign every later read.
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    // start, stop, restart, getElapsedTime, detachServiceCallback, checkAccess,
                    // getSessionId, connectWithBundle, getVersion and the three dispatcher cases
                    // reach their methods through a cast to VpnControlImpl, because those methods
                    // are not on VpnControl. A Stub subclass of another type throws
                    // ClassCastException on these codes.
                    SessionParams _arg0;
                    // A leading int marks presence: nonzero means a parcelled SessionParams
                    // follows, and zero stands for null with nothing after it.
                    if ((data.readInt() != 0)) {
                        _arg0 = SessionParams.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    ((VpnControlImpl) this).start(_arg0);
                    // The success header is written only after start returns, so the caller's
                    // readException returns only once the call has run.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    // reset takes no arguments, so after the token check the parcel holds nothing
                    // more to read.
                    this.reset();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    ((VpnControlImpl) this).stop();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Strings need no presence flag, because writeString encodes null itself and
                    // readString gives it back as null.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    ConnectRequest _arg2;
                    // ConnectRequest and Bundle each follow the presence-int rule, so either may
                    // arrive as null.
                    if ((data.readInt() != 0)) {
                        _arg2 = ConnectRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    Bundle _arg3;
                    if ((data.readInt() != 0)) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    ServiceCallback _arg4;
                    // The callback arrives as a strong binder and is turned back into a
                    // ServiceCallback through ServiceCallback.Stub.asInterface before connect
                    // receives all five values.
                    _arg4 = ServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.connect(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_attachServiceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    ServiceCallback _arg1;
                    // A session id string followed by a callback binder, in the order
                    // Proxy.attachServiceCallback writes them.
                    _arg1 = ServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.attachServiceCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unregisterStatusCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    StatusCallback _arg0;
                    // The register and unregister cases share one shape: a single binder argument,
                    // wrapped with the matching Stub.asInterface, passed on, then an empty success
                    // reply.
                    _arg0 = StatusCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterStatusCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unregisterStateCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    StateCallback _arg0;
                    _arg0 = StateCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterStateCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerErrorCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ErrorCallback _arg0;
                    _arg0 = ErrorCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerErrorCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setConfigListener: {
                    data.enforceInterface(DESCRIPTOR);
                    ConfigListener _arg0;
                    // The listener binder is wrapped through ConfigListener.Stub.asInterface, like
                    // the callbacks in the cases around it.
                    _arg0 = ConfigListener.Stub.asInterface(data.readStrongBinder());
                    this.setConfigListener(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerStatusCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    StatusCallback _arg0;
                    _arg0 = StatusCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerStatusCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerStateCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    StateCallback _arg0;
                    _arg0 = StateCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerStateCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unregisterErrorCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ErrorCallback _arg0;
                    _arg0 = ErrorCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterErrorCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_removeConfigListener: {
                    data.enforceInterface(DESCRIPTOR);
                    ConfigListener _arg0;
                    _arg0 = ConfigListener.Stub.asInterface(data.readStrongBinder());
                    this.removeConfigListener(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    // getState must not return null here, because ordinal() is called on the
                    // result unguarded and would throw NullPointerException. The reply is 1 then
                    // the ordinal, so the third enum constant goes out as 1 followed by 2.
                    VpnState _result = this.getState();
                    reply.writeNoException();
                    reply.writeInt(1);
                    reply.writeInt(_result.ordinal());
                    return true;
                }

                case TRANSACTION_getElapsedTime: {
                    data.enforceInterface(DESCRIPTOR);
                    // The elapsed time is sent as a bare long with no presence flag, since a
                    // primitive cannot be null.
                    long _result = ((VpnControlImpl) this).getElapsedTime();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_getTrafficStats: {
                    data.enforceInterface(DESCRIPTOR);
                    // The stats go out as flag 1, then inBytes and outBytes as two longs in that
                    // order. A null result would throw NullPointerException on the field reads.
                    TrafficStats _result = this.getTrafficStats();
                    reply.writeNoException();
                    reply.writeInt(1);
                    reply.writeLong(_result.inBytes);
                    reply.writeLong(_result.outBytes);
                    return true;
                }

                case TRANSACTION_getServerInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is a return
                    // value, so it may release resources it holds. A null result would fail on the
                    // writeToParcel call.
                    ServerInfo _result = this.getServerInfo();
                    reply.writeNoException();
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_detachServiceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ServiceCallback _arg0;
                    // Detach takes only the callback binder, without the session id that attach
                    // takes.
                    _arg0 = ServiceCallback.Stub.asInterface(data.readStrongBinder());
                    ((VpnControlImpl) this).detachServiceCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_checkAccess: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // The int that VpnControlImpl.checkAccess computes for the given string is
                    // written back unchanged, after the success header.
                    int _result = ((VpnControlImpl) this).checkAccess(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    // getSessionId returns an int here, written raw without a presence flag.
                    int _result = ((VpnControlImpl) this).getSessionId();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_restart: {
                    data.enforceInterface(DESCRIPTOR);
                    ((VpnControlImpl) this).restart();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_connectWithBundle: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    Bundle _arg2;
                    // Same layout as connect without the ConnectRequest: two strings, a Bundle
                    // behind a presence int, then the callback binder.
                    if ((data.readInt() != 0)) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    ServiceCallback _arg3;
                    _arg3 = ServiceCallback.Stub.asInterface(data.readStrongBinder());
                    ((VpnControlImpl) this).connectWithBundle(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null version string is carried by writeString itself, so no flag is
                    // written.
                    String _result = ((VpnControlImpl) this).getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    VpnConfig _result = this.getConfig();
                    reply.writeNoException();
                    // Unlike the other object results, a null config is allowed here. It is
                    // encoded as a 0 flag, and Proxy.getConfig turns that back into null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_dispatchEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // An int event code and an optional Bundle go to the dispatcher field of
                    // VpnControlImpl rather than to any VpnControl method.
                    _arg0 = data.readInt();
                    Bundle _arg1;
                    if ((data.readInt() != 0)) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    ((VpnControlImpl) this).dispatcher.dispatchEvent(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_dispatchMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Two strings, read in the order written, are passed to the dispatcher's
                    // dispatchMessage.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    ((VpnControlImpl) this).dispatcher.dispatchMessage(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_clear: {
                    // Takes no arguments and hands the call to the dispatcher's clear.
                    data.enforceInterface(DESCRIPTOR);
                    ((VpnControlImpl) this).dispatcher.clear();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_protectSocket: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _arg0;
                    // The descriptor arrives behind a presence flag; a 0 flag hands null to
                    // protectSocket.
                    if ((data.readInt() != 0)) {
                        _arg0 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = this.protectSocket(_arg0);
                    reply.writeNoException();
                    // The boolean is encoded as 1 or 0, which Proxy.protectSocket decodes as
                    // nonzero means true.
                    reply.writeInt(((_result)) ? (1) : (0));
                    return true;
                }
            }
            // Codes not matched above go to Binder.onTransact, which handles Binder's own system
            // transactions such as dump and returns false for anything unknown.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Calling side wrapped around a remote IBinder. Each method writes the token and its
         * arguments in the order the matching onTransact case reads them, calls transact, then
         * decodes the reply.
         */
        public static class Proxy implements VpnControl {
            /**
             * The service's Binder; every call on this Proxy is a transact on it.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * reset does not declare RemoteException, so the whole exchange sits inside a catch of
             * Throwable that rethrows through sneakyThrow. A RemoteException from transact or
             * readException therefore reaches the caller as is, without a wrapper.
             */
            @Override
            public void reset() {
                try {
                    // Parcels come from a shared pool. The finally block returns both even when
                    // transact or readException throws.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        // With NO_FLAGS, transact blocks until the service's onTransact has filled
                        // _reply.
                        remote.transact(TRANSACTION_reset, _data, _reply, NO_FLAGS);
                        // readException reads the status header: if the service side wrote an
                        // exception it is rethrown here, otherwise the reply is left positioned at
                        // the result.
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public void attachServiceCallback(String sessionId, ServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionId);
                    // The cast requires callback to be a ServiceCallback.Stub, that is, a local
                    // Binder. Any other ServiceCallback implementation throws ClassCastException,
                    // while null passes the cast and is sent as a null binder.
                    _data.writeStrongBinder((ServiceCallback.Stub) callback);
                    remote.transact(TRANSACTION_attachServiceCallback, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connect(String sessionId, String caller, ConnectRequest request, Bundle parameters, ServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionId);
                    _data.writeString(caller);
                    // Each optional Parcelable is preceded by a presence int: 1 followed by its
                    // contents, or a lone 0 for null. This mirrors the readInt checks in
                    // onTransact.
                    if ((request != null)) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, NO_FLAGS);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((parameters != null)) {
                        _data.writeInt(1);
                        parameters.writeToParcel(_data, NO_FLAGS);
                    } else {
                        _data.writeInt(0);
                    }
                    // Same cast rule as attachServiceCallback: the callback must be a
                    // ServiceCallback.Stub or null.
                    _data.writeStrongBinder((ServiceCallback.Stub) cb);
                    remote.transact(TRANSACTION_connect, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerStatusCallback(StatusCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Here any implementation is accepted: asBinder supplies its binder, and null
                    // is sent as a null binder.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    remote.transact(TRANSACTION_registerStatusCallback, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerStateCallback(StateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    remote.transact(TRANSACTION_registerStateCallback, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterErrorCallback(ErrorCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    remote.transact(TRANSACTION_unregisterErrorCallback, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterStatusCallback(StatusCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    remote.transact(TRANSACTION_unregisterStatusCallback, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterStateCallback(StateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    remote.transact(TRANSACTION_unregisterStateCallback, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerErrorCallback(ErrorCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    remote.transact(TRANSACTION_registerErrorCallback, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConfigListener(ConfigListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A non-null listener must be a ConfigListener.Stub or the cast throws
                    // ClassCastException. Null is sent as a null binder.
                    _data.writeStrongBinder((((listener != null)) ? ((ConfigListener.Stub) listener) : (null)));
                    remote.transact(TRANSACTION_setConfigListener, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeConfigListener(ConfigListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ? ((ConfigListener.Stub) listener) : (null)));
                    remote.transact(TRANSACTION_removeConfigListener, _data, _reply, NO_FLAGS);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VpnState getState() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    VpnState _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        remote.transact(TRANSACTION_getState, _data, _reply, NO_FLAGS);
                        _reply.readException();
                        // The reply holds a presence int; zero yields null, otherwise
                        // VpnState.CREATOR reads the value from the rest of the reply.
                        if ((_reply.readInt() != 0)) {
                            _result = VpnState.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public TrafficStats getTrafficStats() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    TrafficStats _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        remote.transact(TRANSACTION_getTrafficStats, _data, _reply, NO_FLAGS);
                        _reply.readException();
                        // A zero presence int yields null; otherwise TrafficStats.CREATOR reads
                        // the value from the rest of the reply.
                        if ((_reply.readInt() != 0)) {
                            _result = TrafficStats.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public ServerInfo getServerInfo() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    ServerInfo _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        remote.transact(TRANSACTION_getServerInfo, _data, _reply, NO_FLAGS);
                        _reply.readException();
                        // Same presence-int decoding as getState, reading through
                        // ServerInfo.CREATOR.
                        if ((_reply.readInt() != 0)) {
                            _result = ServerInfo.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public VpnConfig getConfig() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    VpnConfig _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        remote.transact(TRANSACTION_getConfig, _data, _reply, NO_FLAGS);
                        _reply.readException();
                        // This is where the 0 flag that onTransact writes for a null config
                        // becomes a null return value.
                        if ((_reply.readInt() != 0)) {
                            _result = VpnConfig.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            /**
             * Declares RemoteException, so unlike the getters it needs no sneakyThrow wrapper, and
             * failures reach the caller as checked exceptions.
             */
            @Override
            public boolean protectSocket(ParcelFileDescriptor socket) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((socket != null)) {
                        _data.writeInt(1);
                        // Writing with NO_FLAGS rather than PARCELABLE_WRITE_RETURN_VALUE leaves
                        // the caller's own descriptor open after it is parcelled.
                        socket.writeToParcel(_data, NO_FLAGS);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_protectSocket, _data, _reply, NO_FLAGS);
                    _reply.readException();
                    // Any nonzero int decodes as true, matching the 1 or 0 written by onTransact.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            // Rethrows a checked exception from a method that does not declare it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased, so nothing is checked at runtime, and the Throwable,
                // checked or not, is thrown as it is. Callers write throw sneakyThrow(...) only so
                // the compiler sees that path end; no RuntimeException is ever returned.
                throw (T) thrown;
            }
        }
    }
}
