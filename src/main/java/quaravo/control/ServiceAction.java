package quaravo.control;

import com.anchorfree.vpnsdk.vpnservice.AFVpnService;

import java.util.concurrent.Executor;

import bolts.Continuation;
import bolts.Task;

/**
 * Completion step that notifies the client's ServiceCallback once the action runs.
 */
public final class ServiceAction
        implements Continuation<Void, Object> {
    public final ServiceCallback callback;

    public ServiceAction(ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object then(Task<Void> result) {
        ServiceCallback callback = this.callback;
        Executor executor = AFVpnService.EXECUTOR;
        callback.onCompleted();
        return null;
    }
}
