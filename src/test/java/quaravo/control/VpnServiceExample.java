/*
 * Runs a client session from start to stop under Robolectric and prints what the service reports.
 * Consent is given with setPrepareResult(null) before binding, and the state callback prints each
 * change. connect waits up to 10 seconds for completion. The traffic counters move from 10,000 and
 * 4,000 to 75,000 and 9,000, so the printed traffic should be 65,000 bytes in and 5,000 out. The
 * stop at the end is a raw binder transaction, as the proxy offers no stop method.
 */
package quaravo.control;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.anchorfree.vpnsdk.vpnservice.AFVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import model.ConnectRequest;

/**
 * Does the host's part (binds the service once the user has allowed the VPN), then drives the
 * service over its binder as a client would. Run it with: mvn -B -q test -Dtest=VpnServiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class VpnServiceExample {
    @Test
    public void run() throws Exception {
        AFVpnService service = Robolectric.buildService(AFVpnService.class).create().get();
        ShadowVpnService.setPrepareResult(null);
        IBinder binder = service.onBind(new Intent(VpnService.SERVICE_INTERFACE));
        VpnControl control = new VpnControl.Stub.Proxy(binder);

        control.registerStateCallback(new StateCallback.Stub() {
            @Override
            public void onStateChanged(VpnState state) {
                System.out.println("state changed: " + state);
            }
        });
        ShadowTrafficStats.setTotalRxBytes(10_000);
        ShadowTrafficStats.setTotalTxBytes(4_000);
        Bundle settings = new Bundle();
        settings.putString("protocol", "wireguard");
        CountDownLatch completed = new CountDownLatch(1);
        control.connect("session-1", "example", new ConnectRequest("vpn.example.net"), settings, new ServiceCallback.Stub() {
            @Override
            public void onCompleted() {
                System.out.println("connect completed");
                completed.countDown();
            }
        });
        // The await's result is ignored, so after a timeout the prints still run with whatever
        // state the service has.
        completed.await(10, TimeUnit.SECONDS);
        ShadowTrafficStats.setTotalRxBytes(75_000);
        ShadowTrafficStats.setTotalTxBytes(9_000);

        System.out.println("state: " + control.getState());
        System.out.println("server: " + control.getServerInfo().server);
        // getConfig is null when no session runs, so this line throws if the connect never
        // finished.
        System.out.println("config: protocol " + control.getConfig().settings.getString("protocol"));
        TrafficStats traffic = control.getTrafficStats();
        System.out.println("traffic: " + traffic.inBytes + " bytes in, " + traffic.outBytes + " bytes out");

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.anchorfree.vpnsdk.vpnservice.IVpnControlService");
        // FIRST_CALL_TRANSACTION + 2 is the STOP code that VpnControlTest uses. The interface
        // token written above must match the service's descriptor, or the call fails.
        binder.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, reply, 0);
        reply.readException();
        System.out.println("after stop: " + control.getState() + ", config " + control.getConfig());
    }
}
