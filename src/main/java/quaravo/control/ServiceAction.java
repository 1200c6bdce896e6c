package quaravo.control;

import com.anchorfree.vpnsdk.vpnservice.AFVpnService;

import java.util.concurrent.Executor;

import m2.h_2;
import m2.j_2;

/**
 * Completion step that notifies the client's ServiceCallback once the action runs.
 */
public final class ServiceAction
        implements h_2 {
    public final ServiceCallback callback;

    public ServiceAction(ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object a(j_2 result) {
        ServiceCallback callback = this.callback;
        Executor executor = AFVpnService.EXECUTOR;
        callback.onCompleted();
        return null;
    }
}
