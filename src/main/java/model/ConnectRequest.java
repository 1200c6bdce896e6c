/*
 * ConnectRequest carries a single server string across a binder. writeToParcel writes the string
 * and CREATOR reads it back in the same slot.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server that a client asks the VPN to connect to.
 */
public class ConnectRequest implements Parcelable {
    public final String server;

    public ConnectRequest(String server) {
        this.server = server;
    }

    public static final Creator<ConnectRequest> CREATOR = new Creator<ConnectRequest>() {
        @Override
        public ConnectRequest createFromParcel(Parcel in) {
            // This reads exactly the one string that writeToParcel writes, so both must change
            // together. A null server round-trips as null.
            return new ConnectRequest(in.readString());
        }

        @Override
        public ConnectRequest[] newArray(int size) {
            return new ConnectRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read in the same order in createFromParcel.
        dest.writeString(server);
    }
}
