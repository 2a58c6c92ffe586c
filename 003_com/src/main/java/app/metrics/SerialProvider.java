/*
 * Reports the hardware serial from Build as the "serial" id, needing no Context.
 */
package app.metrics;

import android.os.Build;

/**
 * 硬件序列号的生成。值只有在api>=9的时候才有。
 *
 */
public class SerialProvider extends IdProvider {

	public SerialProvider() {
		super("serial");
	}

	@Override
	public String readRawId() {
		// Build.SERIAL exists from API level 9 on, so older releases report null instead of
		// reading it.
		if (Build.VERSION.SDK_INT >= 9) {
			return Build.SERIAL;
		}
		return null;
	}

}
