package quaravo.control;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the VPN. It travels as its ordinal, so the order of the constants is part of the wire
 * format.
 */
public enum VpnState implements Parcelable {
    IDLE,
    CONNECTING,
    CONNECTED;

    public static final Creator<VpnState> CREATOR = new Creator<VpnState>() {
        @Override
        public VpnState createFromParcel(Parcel in) {
            // An int outside 0 to 2 throws ArrayIndexOutOfBoundsException here, so writer and
            // reader need the same constants.
            return values()[in.readInt()];
        }

        @Override
        public VpnState[] newArray(int size) {
            return new VpnState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
