// Stand-in for Google Play services (play-services-wearable): Asset, binary data sent with a
// data item.
package com.google.android.gms.wearable;

public final class Asset {

    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        return new Asset(assetData);
    }

    public byte[] getData() {
        return data;
    }
}
