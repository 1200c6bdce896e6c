/*
 * Adapts a ServiceCallback into a Bolts continuation: when the awaited Task finishes, then calls
 * onCompleted and returns null, without looking at the task's result or error.
 */
package quaravo.control;

import bolts.Continuation;
import bolts.Task;

public final class ServiceAction
        implements Continuation<Void, Object> {
    public final ServiceCallback callback;

    public ServiceAction(ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object then(Task<Void> result) {
        callback.onCompleted();
        return null;
    }
}
