/*
 * Feeds the advertising ID, read through AdvertisingIdLookup, into IdProvider change tracking
 * under key "idfa".
 */
package app.metrics;

import android.content.Context;

public class AdvertisingIdProvider extends IdProvider {

    private Context context;

    public AdvertisingIdProvider(Context context) {
        super("idfa");
        this.context = context;
    }

    @Override
    public String readRawId() {
        String available = AdvertisingIdLookup.getAdvertisingId(context);
        // An empty string fails normalizeId, so a failed lookup counts as no change.
        if (available == null) return "";
        return available;
    }

}
