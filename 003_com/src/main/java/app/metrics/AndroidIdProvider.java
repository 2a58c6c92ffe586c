package app.metrics;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdProvider extends IdProvider {

    private Context context;

    public AndroidIdProvider(Context context) {
        super("android_id");
        this.context = context;
    }

    @Override
    public String readRawId() {
        String id = null;
        // Any failure is swallowed and yields null, which normalizeId rejects, so refresh reports
        // no change.
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return id;
    }

}
