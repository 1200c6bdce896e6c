package quaravo.control;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server of the running session; empty when no session runs.
 */
public class ServerInfo implements Parcelable {
    public final String server;

    public ServerInfo(String server) {
        this.server = server;
    }

    public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
        @Override
        public ServerInfo createFromParcel(Parcel in) {
            // Reads the one string that writeToParcel writes; an empty server means no session
            // runs.
            return new ServerInfo(in.readString());
        }

        @Override
        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(server);
    }
}
