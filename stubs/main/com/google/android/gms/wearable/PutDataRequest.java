// Stand-in for Google Play services (play-services-wearable): PutDataRequest, the data item
// handed to DataApi.putDataItem (path, and a DataMap holding its values and assets).
package com.google.android.gms.wearable;

public class PutDataRequest {

    private final String path;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    /** The stand-in delivers every item at once, so urgency changes nothing here. */
    public PutDataRequest setUrgent() {
        return this;
    }

    /** The asset under this key, or null when the key holds no asset. */
    public Asset getAsset(String key) {
        Object value = dataMap.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    public String getPath() {
        return path;
    }

    /** The item's values and assets as the watch reads them (there: DataMapItem.getDataMap()). */
    public DataMap getDataMap() {
        return dataMap;
    }
}
