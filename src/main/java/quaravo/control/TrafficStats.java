/*
 * TrafficStats carries two byte counts across a binder as two longs. CREATOR reads them in the
 * order writeToParcel writes them.
 */
package quaravo.control;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bytes received and sent since the session started, in that order on the wire.
 */
public class TrafficStats implements Parcelable {
    public final long inBytes;
    public final long outBytes;

    public TrafficStats(long inBytes, long outBytes) {
        this.inBytes = inBytes;
        this.outBytes = outBytes;
    }

    public static final Creator<TrafficStats> CREATOR = new Creator<TrafficStats>() {
        @Override
        public TrafficStats createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readLong becomes inBytes. For
            // example, 800000 and 120000 written in that order come back as in 800000 and out
            // 120000.
            return new TrafficStats(in.readLong(), in.readLong());
        }

        @Override
        public TrafficStats[] newArray(int size) {
            return new TrafficStats[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes would swap the counts on the receiving side.
        dest.writeLong(inBytes);
        dest.writeLong(outBytes);
    }
}
