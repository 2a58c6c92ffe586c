package app.metrics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UsageTracker implements Serializable {

    private Map<String, HitRecord> entries = new HashMap<String, HitRecord>();

    public void recordUsage(UsageListener listener, String placementId) {
        if (entries.containsKey(placementId)) {
            incrementEntry(placementId);
        } else {
            createEntry(placementId);
        }
        // The listener receives this tracker after the map has changed, with false as its flag.
        listener.onUsageUpdated(this, false);
    }

    public Map<String, HitRecord> getEntries() {
        return entries;
    }

    public void clear() {
        entries.clear();
    }

    private void createEntry(String placementId) {
        long now = System.currentTimeMillis();
        // A new placement starts at count 1, stamped with the time of its first use.
        HitRecord entry = new HitRecord(placementId, now, 1L);
        entries.put(placementId, entry);
    }

    private void incrementEntry(String placementId) {
        HitRecord entry = this.entries.get(placementId);
        // The value that increment() returns is stored back into the map.
        entry = entry.increment();
        this.entries.put(placementId, entry);
    }

}
