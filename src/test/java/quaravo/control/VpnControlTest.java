/*
 * Drives the VPN service's binder under Robolectric. It goes through the VpnControl proxy where a
 * method exists and through raw transactions where none does. Before each test, bind builds the
 * service, binds it and registers a state callback that records every state.
 * ShadowVpnService.setPrepareResult(null) gives the VPN consent; without it, connect is expected
 * to report an error and stay idle. ShadowTrafficStats and ShadowSystemClock set byte counters and
 * time, so traffic and elapsed time are checked as differences from connect. A shadow of the
 * native socket protection records each protected descriptor.
 */
package quaravo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.anchorfree.vpnsdk.vpnservice.AFVpnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import model.ConnectRequest;
import model.VpnConfig;
import session.SessionParams;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnControlTest.ShadowNetworkUtilsInternal.class)
public class VpnControlTest {
    private static final String DESCRIPTOR = "com.anchorfree.vpnsdk.vpnservice.IVpnControlService";
    /**
     * Each code is an offset from FIRST_CALL_TRANSACTION and must match the position of the
     * service's interface method; a wrong offset invokes a different method with misread
     * arguments.
     */
    private static final int START = IBinder.FIRST_CALL_TRANSACTION;
    private static final int STOP = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int GET_ELAPSED_TIME = IBinder.FIRST_CALL_TRANSACTION + 14;
    private static final int DETACH_SERVICE_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 17;
    private static final int CHECK_ACCESS = IBinder.FIRST_CALL_TRANSACTION + 18;
    private static final int GET_SESSION_ID = IBinder.FIRST_CALL_TRANSACTION + 19;
    private static final int RESTART = IBinder.FIRST_CALL_TRANSACTION + 20;
    private static final int DISPATCH_EVENT = IBinder.FIRST_CALL_TRANSACTION + 24;
    private static final int DISPATCH_MESSAGE = IBinder.FIRST_CALL_TRANSACTION + 25;
    private static final int CLEAR = IBinder.FIRST_CALL_TRANSACTION + 26;
    private static final int PROTECT_SOCKET = IBinder.FIRST_CALL_TRANSACTION + 27;

    /**
     * The host's socket protection, which is native: it notes each descriptor that it protects.
     */
    @Implements(className = "com.android.internal.net.NetworkUtilsInternal", isInAndroidSdk = false)
    public static class ShadowNetworkUtilsInternal {
        /**
         * Static, so entries persist for as long as this class is loaded; the protect test
         * compares the whole list against one descriptor.
         */
        static final List<Integer> protectedFds = new CopyOnWriteArrayList<>();

        @Implementation
        protected static boolean protectFromVpn(int fd) {
            // Returning true makes the service see each protection succeed.
            protectedFds.add(fd);
            return true;
        }
    }

    private AFVpnService service;
    private IBinder binder;
    private VpnControl control;
    /**
     * Appended to by the state callback registered in bind, in the order the service reports
     * states.
     */
    private final List<VpnState> states = new CopyOnWriteArrayList<>();

    @Before
    public void bind() throws RemoteException {
        service = Robolectric.buildService(AFVpnService.class).create().get();
        binder = service.onBind(new Intent(VpnService.SERVICE_INTERFACE));
        control = new VpnControl.Stub.Proxy(binder);
        control.registerStateCallback(new StateCallback.Stub() {
            @Override
            public void onStateChanged(VpnState state) {
                states.add(state);
            }
        });
    }

    private interface Writer {
        void write(Parcel data);
    }

    /**
     * Makes a call for a code that has no Proxy method, and returns the reply after its exception
     * header.
     */
    private Parcel transact(int code, Writer writer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        writer.write(data);
        binder.transact(code, data, reply, 0);
        // writeInterfaceToken comes first because the service checks the descriptor before reading
        // arguments. readException rethrows any exception the service wrote, so the parcel
        // returned starts at the result. Neither parcel is recycled, and the caller reads the
        // reply afterwards.
        reply.readException();
        return reply;
    }

    private Parcel transact(int code) throws RemoteException {
        return transact(code, data -> { });
    }

    /**
     * The latch counts down once on onCompleted. heard waits up to 5 seconds and returns false on
     * timeout. Tests also read latch.getCount directly to check, without waiting, that a callback
     * never fired.
     */
    private static class Completion extends ServiceCallback.Stub {
        final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public void onCompleted() {
            latch.countDown();
        }

        boolean heard() throws InterruptedException {
            return latch.await(5, TimeUnit.SECONDS);
        }
    }

    private void connect(String sessionId, ConnectRequest request, Bundle parameters) throws Exception {
        Completion completion = new Completion();
        // Uses caller "test" and fails the test unless completion arrives within 5 seconds, so the
        // asserts that follow see a finished connect.
        control.connect(sessionId, "test", request, parameters, completion);
        assertTrue(completion.heard());
    }

    @Test
    public void connectRunsASessionAndReportsIt() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        List<VpnConfig> configs = new CopyOnWriteArrayList<>();
        control.setConfigListener(new ConfigListener.Stub() {
            @Override
            public void onConfigChanged(VpnConfig config) {
                configs.add(config);
            }
        });
        // The counters before connect are the baseline: 1,000 received and 500 sent. After connect
        // they become 4,000 and 700, so the expected traffic is 3,000 bytes in and 200 out.
        ShadowTrafficStats.setTotalRxBytes(1_000);
        ShadowTrafficStats.setTotalTxBytes(500);
        Bundle parameters = new Bundle();
        parameters.putString("protocol", "wireguard");

        connect("s1", new ConnectRequest("vpn.example.net"), parameters);
        ShadowTrafficStats.setTotalRxBytes(4_000);
        ShadowTrafficStats.setTotalTxBytes(700);
        // Moving the clock 3 seconds past connect gives the expected elapsed time of 3,000
        // milliseconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));

        assertEquals(List.of(VpnState.CONNECTING, VpnState.CONNECTED), states);
        assertEquals(VpnState.CONNECTED, control.getState());
        assertEquals("wireguard", configs.get(0).settings.getString("protocol"));
        assertEquals("wireguard", control.getConfig().settings.getString("protocol"));
        assertEquals("vpn.example.net", control.getServerInfo().server);
        // The first session this service starts is expected to have id 1.
        assertEquals(1, transact(GET_SESSION_ID).readInt());
        assertEquals(3_000, transact(GET_ELAPSED_TIME).readLong());
        TrafficStats traffic = control.getTrafficStats();
        assertEquals(3_000, traffic.inBytes);
        assertEquals(200, traffic.outBytes);
    }

    @Test
    public void connectWithoutConsentIsRefused() throws Exception {
        List<String> errors = new CopyOnWriteArrayList<>();
        control.registerErrorCallback(new ErrorCallback.Stub() {
            @Override
            public void onError(String error) {
                errors.add(error);
            }
        });

        // No consent was given in this test. The service is expected to send one error, report no
        // state, keep no config and leave the session id at 0.
        connect("s1", new ConnectRequest("vpn.example.net"), null);

        assertEquals(1, errors.size());
        assertTrue(states.isEmpty());
        assertEquals(VpnState.IDLE, control.getState());
        assertNull(control.getConfig());
        assertEquals(0, transact(GET_SESSION_ID).readInt());
    }

    @Test
    public void stopRestartAndReset() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        SessionParams params = new SessionParams("s1", "test", new ConnectRequest("vpn.example.net"), null);
        // A nullable Parcelable argument goes as a presence int of 1 followed by its fields. This
        // starts the session with no completion callback.
        transact(START, data -> {
            data.writeInt(1);
            params.writeToParcel(data, 0);
        });
        assertEquals("vpn.example.net", control.getServerInfo().server);

        // STOP is expected to clear the state, config, server name, traffic and elapsed time.
        transact(STOP);
        assertEquals(VpnState.IDLE, control.getState());
        assertNull(control.getConfig());
        assertEquals("", control.getServerInfo().server);
        assertEquals(0, control.getTrafficStats().inBytes);
        assertEquals(0, transact(GET_ELAPSED_TIME).readLong());

        // RESTART reuses the last params, and the test expects CONNECTED again with a new session
        // id of 2.
        transact(RESTART);
        assertEquals(VpnState.CONNECTED, control.getState());
        assertEquals("vpn.example.net", control.getServerInfo().server);
        assertEquals(2, transact(GET_SESSION_ID).readInt());

        control.reset();
        // After reset, RESTART has no params to reuse: the state stays IDLE and the session id
        // stays at 2.
        transact(RESTART);
        assertEquals(VpnState.IDLE, control.getState());
        assertEquals(2, transact(GET_SESSION_ID).readInt());
    }

    @Test
    public void dispatcherReachesStatusCallbacksUntilCleared() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        control.registerStatusCallback(new StatusCallback.Stub() {
            @Override
            public void onEvent(int event, Bundle data) {
                heard.add(event + ":" + data.getString("key"));
            }

            @Override
            public void onMessage(String tag, String message) {
                heard.add(tag + ":" + message);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");

        // The event is the int 7, then a presence 1 and the bundle. The listener calls
        // data.getString, so the bundle must be present.
        transact(DISPATCH_EVENT, data -> {
            data.writeInt(7);
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        });
        transact(DISPATCH_MESSAGE, data -> {
            data.writeString("tag");
            data.writeString("hello");
        });
        // After CLEAR, the status callback is expected to hear nothing more, so "after clear" is
        // absent from heard.
        transact(CLEAR);
        transact(DISPATCH_MESSAGE, data -> {
            data.writeString("tag");
            data.writeString("after clear");
        });

        assertEquals(List.of("7:value", "tag:hello"), heard);
    }

    @Test
    public void attachedCallbacksHearTheirSessionUntilDetached() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        Completion before = new Completion();
        Completion other = new Completion();
        // Callbacks are keyed by session id. Connecting s1 completes before and leaves other's
        // latch at 1.
        control.attachServiceCallback("s1", before);
        control.attachServiceCallback("s2", other);

        connect("s1", null, null);
        assertTrue(before.heard());
        assertEquals(1, other.latch.getCount());

        Completion after = new Completion();
        // Attaching to a session that has already completed is expected to fire at once, so the
        // count is 0 without any wait.
        control.attachServiceCallback("s1", after);
        assertEquals(0, after.latch.getCount());

        Completion detached = new Completion();
        control.attachServiceCallback("s3", detached);
        // DETACH takes the callback's binder. Once detached, the connect for its session must
        // leave its latch at 1.
        transact(DETACH_SERVICE_CALLBACK, data -> data.writeStrongBinder(detached));
        connect("s3", null, null);
        assertEquals(1, detached.latch.getCount());
    }

    @Test
    public void checkAccessAnswersThePermission() throws Exception {
        // Only INTERNET is granted, so CHECK_ACCESS is expected to reply PERMISSION_GRANTED for it
        // and PERMISSION_DENIED for CAMERA.
        shadowOf(service.getApplication()).grantPermissions("android.permission.INTERNET");

        assertEquals(PackageManager.PERMISSION_GRANTED,
                transact(CHECK_ACCESS, data -> data.writeString("android.permission.INTERNET")).readInt());
        assertEquals(PackageManager.PERMISSION_DENIED,
                transact(CHECK_ACCESS, data -> data.writeString("android.permission.CAMERA")).readInt());
    }

    @Test
    public void protectSocketProtectsItsDescriptor() throws Exception {
        ParcelFileDescriptor socket = ParcelFileDescriptor.createPipe()[0];
        // A pipe's read end gives a real descriptor. Its number is kept to compare with what the
        // shadow recorded.
        int fd = socket.getFd();

        // Written as a return value, the original is closed, which lets Robolectric use the copy
        // that the service reads.
        Parcel reply = transact(PROTECT_SOCKET, data -> {
            data.writeInt(1);
            socket.writeToParcel(data, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        });

        // The reply's int 1 is the service reporting that protection succeeded.
        assertEquals(1, reply.readInt());
        assertEquals(List.of(fd), ShadowNetworkUtilsInternal.protectedFds);
    }
}
