/*
 * VpnControlImpl serves VPN sessions one at a time. connect runs start on AFVpnService's
 * single-thread executor, and start, stop, restart and reset are synchronized on this object,
 * moving state through CONNECTING to CONNECTED or back to IDLE. Each state and config change is
 * pushed through broadcast to the registered StateCallbacks and ConfigListeners. ServiceCallbacks
 * hear onCompleted only when the session id they attached with matches the one started. At start
 * it records the time and the device's byte totals, so that elapsed time and traffic can later be
 * measured against them.
 */
package quaravo.control;

import android.net.VpnService;
import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.anchorfree.vpnsdk.vpnservice.AFVpnService;

import java.util.Objects;

import bolts.Task;

import model.ConnectRequest;
import model.VpnConfig;
import session.SessionParams;

/**
 * The service side of VpnControl: runs one session at a time for the VpnService that hosts it and
 * tells the registered callbacks of each change.
 */
public class VpnControlImpl extends VpnControl.Stub {
    public static final String VERSION = "1.0.0";

    /**
     * Public so that code holding this object can push events and messages to the StatusCallbacks
     * added by registerStatusCallback.
     */
    public final Dispatcher dispatcher = new Dispatcher();

    private final VpnService service;
    private final RemoteCallbackList<StateCallback> stateCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<ErrorCallback> errorCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<ConfigListener> configListeners = new RemoteCallbackList<>();
    /**
     * Each registered with the session id that it is attached to as its cookie.
     */
    private final RemoteCallbackList<ServiceCallback> serviceCallbacks = new RemoteCallbackList<>();

    /**
     * state and config are volatile so the unsynchronized getState and getConfig see values
     * written under the lock.
     */
    private volatile VpnState state = VpnState.IDLE;
    private volatile VpnConfig config;
    /**
     * The parameters of the last start. stop keeps them for restart, and only reset clears them.
     */
    private SessionParams params;
    /**
     * Counts starts, including each restart. It is separate from the string session id in params.
     */
    private int sessionId;
    /**
     * These baselines are taken at start and are what getElapsedTime and getTrafficStats subtract
     * from.
     */
    private long startTime;
    private long startRxBytes;
    private long startTxBytes;

    public VpnControlImpl(VpnService service) {
        this.service = service;
    }

    @Override
    public void connect(String sessionId, String caller, ConnectRequest request, Bundle parameters, ServiceCallback callback) {
        // start runs on the single-thread executor, so concurrent connects are served in arrival
        // order. ServiceAction then runs on the same executor once start has returned or thrown.
        // connect itself returns at once.
        Task.<Void>call(() -> {
            start(new SessionParams(sessionId, caller, request, parameters));
            return null;
        }, AFVpnService.EXECUTOR).continueWith(new ServiceAction(callback), AFVpnService.EXECUTOR);
    }

    public void connectWithBundle(String sessionId, String caller, Bundle parameters, ServiceCallback callback) {
        // There is no ConnectRequest, so getServerInfo reports an empty server for this session.
        connect(sessionId, caller, null, parameters, callback);
    }

    public synchronized void start(SessionParams params) {
        // prepare returns an Intent until the user grants VPN consent, and null after that.
        // Without consent, state is left alone and only the ErrorCallbacks hear of it.
        if (VpnService.prepare(service) != null) {
            broadcast(errorCallbacks, (callback, cookie) -> callback.onError("The user has not allowed the VPN"));
            return;
        }
        setState(VpnState.CONNECTING);
        this.params = params;
        sessionId++;
        startTime = SystemClock.elapsedRealtime();
        startRxBytes = android.net.TrafficStats.getTotalRxBytes();
        startTxBytes = android.net.TrafficStats.getTotalTxBytes();
        // CONNECTED is written after the baselines. A reader that sees CONNECTED on the volatile
        // state therefore also sees this session's baselines.
        setState(VpnState.CONNECTED);
        setConfig(new VpnConfig(params.parameters));
        // Only callbacks attached under this session's id fire. With callbacks under "a" and "b"
        // and a start for "b", only the second fires. Objects.equals also matches a null id to a
        // null cookie.
        broadcast(serviceCallbacks, (callback, cookie) -> {
            if (Objects.equals(cookie, params.sessionId)) {
                callback.onCompleted();
            }
        });
    }

    public synchronized void stop() {
        setState(VpnState.IDLE);
        setConfig(null);
    }

    public synchronized void restart() {
        // Does nothing before the first start or after reset. Otherwise the same params are
        // started again, which increments the counter and takes new baselines.
        if (params != null) {
            stop();
            start(params);
        }
    }

    @Override
    public synchronized void reset() {
        stop();
        // With params cleared, restart does nothing until the next connect.
        params = null;
    }

    @Override
    public VpnState getState() {
        return state;
    }

    public long getElapsedTime() {
        // Milliseconds since start while CONNECTED, else 0. A start at 10000 that is read at 25000
        // gives 15000.
        return state == VpnState.CONNECTED ? SystemClock.elapsedRealtime() - startTime : 0;
    }

    public int getSessionId() {
        return sessionId;
    }

    @Override
    public synchronized TrafficStats getTrafficStats() {
        if (state != VpnState.CONNECTED) {
            return new TrafficStats(0, 0);
        }
        // Fully qualified to reach Android's device-wide counters rather than this package's
        // class. For example, 5000000 bytes received now against 4200000 at start reports 800000
        // in.
        return new TrafficStats(android.net.TrafficStats.getTotalRxBytes() - startRxBytes,
                android.net.TrafficStats.getTotalTxBytes() - startTxBytes);
    }

    @Override
    public synchronized ServerInfo getServerInfo() {
        // params is set whenever state is CONNECTED, because start assigns it first and only reset
        // clears it.
        boolean running = state == VpnState.CONNECTED && params.request != null;
        return new ServerInfo(running ? params.request.server : "");
    }

    @Override
    public VpnConfig getConfig() {
        return config;
    }

    public String getVersion() {
        return VERSION;
    }

    public int checkAccess(String permission) {
        // Returns PackageManager's PERMISSION_GRANTED or PERMISSION_DENIED for the calling
        // process, or for this process when no IPC is in progress.
        return service.checkCallingOrSelfPermission(permission);
    }

    @Override
    public boolean protectSocket(ParcelFileDescriptor socket) {
        // VpnService.protect keeps this socket's traffic outside the VPN tunnel and returns true
        // on success.
        return service.protect(socket.getFd());
    }

    @Override
    public synchronized void attachServiceCallback(String sessionId, ServiceCallback callback) {
        // The session id becomes the cookie that start compares against.
        serviceCallbacks.register(callback, sessionId);
        // A callback attached after its session has already connected has missed the broadcast, so
        // it is called here directly.
        if (state == VpnState.CONNECTED && Objects.equals(sessionId, params.sessionId)) {
            callback.onCompleted();
        }
    }

    public void detachServiceCallback(ServiceCallback callback) {
        serviceCallbacks.unregister(callback);
    }

    @Override
    public void registerStateCallback(StateCallback callback) {
        stateCallbacks.register(callback);
    }

    @Override
    public void unregisterStateCallback(StateCallback callback) {
        stateCallbacks.unregister(callback);
    }

    @Override
    public void registerStatusCallback(StatusCallback callback) {
        // StatusCallbacks live in the Dispatcher's list, so dispatchEvent and dispatchMessage
        // reach them.
        dispatcher.callbacks.register(callback);
    }

    @Override
    public void unregisterStatusCallback(StatusCallback callback) {
        dispatcher.callbacks.unregister(callback);
    }

    @Override
    public void registerErrorCallback(ErrorCallback callback) {
        errorCallbacks.register(callback);
    }

    @Override
    public void unregisterErrorCallback(ErrorCallback callback) {
        errorCallbacks.unregister(callback);
    }

    @Override
    public void setConfigListener(ConfigListener listener) {
        configListeners.register(listener);
    }

    @Override
    public void removeConfigListener(ConfigListener listener) {
        configListeners.unregister(listener);
    }

    private void setState(VpnState state) {
        this.state = state;
        // The lambda captures this call's argument, so each callback receives the state set here.
        broadcast(stateCallbacks, (callback, cookie) -> callback.onStateChanged(state));
    }

    private void setConfig(VpnConfig config) {
        this.config = config;
        // stop passes null, which each listener receives as a null config.
        broadcast(configListeners, (listener, cookie) -> listener.onConfigChanged(config));
    }

    /**
     * A call on one registered callback, with the cookie that it was registered with.
     */
    private interface Call<E> {
        void on(E callback, Object cookie) throws RemoteException;
    }

    private static <E extends IInterface> void broadcast(RemoteCallbackList<E> callbacks, Call<E> call) {
        // A list takes one broadcast at a time.
        synchronized (callbacks) {
            // beginBroadcast snapshots the registered callbacks and returns their count.
            // Registrations made during the loop wait for the next broadcast.
            int count = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        // Each callback is called with the cookie it was registered with. A
                        // RemoteException from one client does not stop the loop for the others.
                        call.on(callbacks.getBroadcastItem(i), callbacks.getBroadcastCookie(i));
                    } catch (RemoteException e) {
                        // A client that died is dropped by the list itself.
                    }
                }
            } finally {
                // In finally so the list can begin its next broadcast even after an unchecked
                // exception.
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Passes each event and message to every registered StatusCallback.
     */
    public static class Dispatcher {
        final RemoteCallbackList<StatusCallback> callbacks = new RemoteCallbackList<>();

        public void dispatchEvent(int event, Bundle data) {
            broadcast(callbacks, (callback, cookie) -> callback.onEvent(event, data));
        }

        public void dispatchMessage(String tag, String message) {
            broadcast(callbacks, (callback, cookie) -> callback.onMessage(tag, message));
        }

        public void clear() {
            // Walks from the last index down because each unregister shrinks the list. With three
            // callbacks it visits indices 2, 1 and 0, whereas counting up would skip some.
            for (int i = callbacks.getRegisteredCallbackCount() - 1; i >= 0; i--) {
                callbacks.unregister(callbacks.getRegisteredCallbackItem(i));
            }
        }
    }
}
