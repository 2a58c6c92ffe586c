/*
 * Decides whether a session report is due from the time since the tracker's last report, using an
 * upload interval and latency window taken from configuration. getInstance builds one shared
 * instance and applies the current config at once; onLogEvent can reapply config later.
 * shouldReport sets pendingCount and elapsedTime as side effects, so read getPendingCount after
 * calling it.
 */
package app.metrics;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

public class SessionUploadPolicy implements LogListener {

	private static SessionUploadPolicy instance = null;

	private final long defaultUploadInterval = 15 * 24 * 60 * 60 * 1000L;	// 15 days
	private final long shortUploadInterval = 36 * 60 * 60 * 1000L;			// 1.5 day
	private final int maxLatencyWindow = 30 * 60 * 1000;					// 30 minutes
	private final int defaultLatencyWindow = 10000;			//10 seconds

	private long uploadInterval = 15 * 24 * 60 * 60 * 1000L;
	private int latentWindow = 10000;

	private Context context = null;
	private SessionTracker sessionInfo = null;
	private com.umeng.analytics.h analyticsStore = null;
	private long pendingCount = 0L;
	private long elapsedTime = 0L;

	private SessionUploadPolicy(Context context, SessionTracker sessionInfo) {
		this.context = context;

		analyticsStore = com.umeng.analytics.h.a(context);
		this.sessionInfo = sessionInfo;

	}

	/**
	 * Synchronized so only one instance is created; later calls ignore their arguments.
	 */
	public synchronized static SessionUploadPolicy getInstance(Context context, SessionTracker sessionInfo) {
		if (instance == null) {
			instance = new SessionUploadPolicy(context, sessionInfo);
			ConfigManager.ConfigReader reader = ConfigManager.getInstance(context)
					.getConfig();
			instance.onLogEvent(reader);
		}
		return instance;
	}

	public boolean shouldReport() {
		boolean up = false;

		// Returns false without touching pendingCount or elapsedTime, so earlier values remain.
		if (analyticsStore.i() || sessionInfo.isBlocked()) {
			return up;
		}

		long currTime = System.currentTimeMillis();
		long previousTime = sessionInfo.getLastReportTime();
		long interval = currTime - previousTime;

		// A gap of 2 days (172,800,000 ms) passes the 1.5-day check but not the 15-day default, so
		// pendingCount becomes 0 and the report is still due.
		if (interval > uploadInterval) {
			String key = DeviceInfo.getDeviceId(context);
			pendingCount = com.umeng.analytics.b.a(latentWindow, key);
			elapsedTime = interval;
			up = true;
		} else if (interval > shortUploadInterval) {
			pendingCount = 0;
			elapsedTime = interval;
			up = true;
		}

		return up;
	}

	public long getPendingCount() {
		return pendingCount;
	}

	@Override
	public void onLogEvent(ConfigManager.ConfigReader reader) {
		long interval = reader
				.getUploadInterval(defaultUploadInterval);
		uploadInterval = interval;
		
		int window = reader.getLatentWindow(0);
		// Zero means the config set no window; fall back to the AnalyticsConfig value if in (0, 30
		// min], else 10 s.
		if (window == 0) {
			if (AnalyticsConfig.sLatentWindow > 0 && AnalyticsConfig.sLatentWindow <= maxLatencyWindow) {
				latentWindow = AnalyticsConfig.sLatentWindow;
			} else {
				latentWindow = defaultLatencyWindow;
			}
		} else {
			latentWindow = window;
		}

	}

}
