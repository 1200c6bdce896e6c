/*
 * Carries what a connect call received (session id, caller, connect request and parameter bundle)
 * across a binder as one Parcelable. writeToParcel and CREATOR.createFromParcel must keep the same
 * field order: two strings, then a presence int, then the request only when that int is non-zero,
 * then the bundle.
 */
package session;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import model.ConnectRequest;

/**
 * What a connect call received, so that a start with these params runs the same session. The
 * request and the parameters may each be null.
 */
public class SessionParams implements Parcelable {
    public final String sessionId;
    public final String caller;
    public final ConnectRequest request;
    public final Bundle parameters;

    public SessionParams(String sessionId, String caller, ConnectRequest request, Bundle parameters) {
        this.sessionId = sessionId;
        this.caller = caller;
        this.request = request;
        this.parameters = parameters;
    }

    public static final Creator<SessionParams> CREATOR = new Creator<SessionParams>() {
        @Override
        public SessionParams createFromParcel(Parcel in) {
            String sessionId = in.readString();
            String caller = in.readString();
            // A 1 means a request follows and is read in place; a 0 gives a null request and reads
            // nothing more for it, so a null request takes one int on the wire.
            ConnectRequest request = in.readInt() != 0 ? ConnectRequest.CREATOR.createFromParcel(in) : null;
            // The bundle is read with this class's loader, which it uses to unparcel any
            // Parcelable values stored in it.
            return new SessionParams(sessionId, caller, request, in.readBundle(SessionParams.class.getClassLoader()));
        }

        @Override
        public SessionParams[] newArray(int size) {
            return new SessionParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(caller);
        if (request != null) {
            dest.writeInt(1);
            request.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeBundle(parameters);
    }
}
