/*
 * VpnConfig wraps a single Bundle so it can cross a binder. The Bundle is written whole and read
 * back with this class's loader.
 */
package model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings that the running session uses: the Bundle that its connect call passed.
 */
public class VpnConfig implements Parcelable {
    public final Bundle settings;

    public VpnConfig(Bundle settings) {
        this.settings = settings;
    }

    public static final Creator<VpnConfig> CREATOR = new Creator<VpnConfig>() {
        @Override
        public VpnConfig createFromParcel(Parcel in) {
            // The class loader lets Parcelable values inside the Bundle be rebuilt when they are
            // unmarshalled.
            return new VpnConfig(in.readBundle(VpnConfig.class.getClassLoader()));
        }

        @Override
        public VpnConfig[] newArray(int size) {
            return new VpnConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Bundle is the only thing on the wire, so createFromParcel reads nothing else.
        dest.writeBundle(settings);
    }
}
