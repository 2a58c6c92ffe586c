/*
 * Supplies the MAC address from PackageUtils under the key "mac", turning any exception into a
 * null result.
 */
package app.metrics;

import android.content.Context;

public class MacProvider extends IdProvider {

	private Context context;

	public MacProvider(Context ctx) {
		super("mac");
		this.context = ctx;
	}

	@Override
	public String readRawId() {
		try {
			return PackageUtils.getMacAddress(context);
		} catch (Exception e) {
		}
		return null;
	}

}
