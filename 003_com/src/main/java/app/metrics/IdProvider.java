package app.metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class IdProvider {

    private final String key;
    private final int maxHistory = 10;
    private final int maxUses = 20;

    private ExtraData record;
    private List<HistoryEntry> history;

    public IdProvider(String key) {
        this.key = key;
    }

    public boolean refresh() {
        return updateIfChanged();
    }

    public String getKey() {
        return key;
    }

    /**
     * Count is the number of changes seen, so counts 0 to 20 pass and the 21st change makes this
     * false; refresh itself never checks it.
     */
    public boolean isUnderLimit() {
        return this.record == null || this.record.getCount() <= maxUses;
    }

    private boolean updateIfChanged() {
        ExtraData record = this.record;
        boolean updated = false;
        String oldValue = (record == null) ? null : record.getValue();
        int count = record == null ? 0 : record.getCount();

        String rawValue = readRawId();
        String current = normalizeId(rawValue);

        // An invalid read never overwrites a stored value. Example: stored "abc" with count 2,
        // then read "xyz", gives count 3 and an entry whose previous value is "abc".
        if (current != null && !current.equals(oldValue)) {
            if (record == null) {
                record = new ExtraData();
            }

            record.setValue(current);
            record.setTime(System.currentTimeMillis());
            count += 1;
            record.setCount(count);

            HistoryEntry entry = new HistoryEntry();
            entry.setKey(key);
            entry.setValue(current);
            entry.setPreviousValue(oldValue);
            entry.setTime(record.getTime());

            if (history == null) {
                history = new ArrayList<HistoryEntry>(2);
            }

            history.add(entry);

            // Drops the oldest entry once the list exceeds 10; only one is removed per change.
            if (history.size() > maxHistory) {
                history.remove(0);
            }

            updated = true;
            // The field is assigned only here, so a new record appears only after a real change.
            this.record = record;
        }

        return updated;
    }

    public ExtraData getRecord() {
        return record;
    }

    public List<HistoryEntry> getHistory() {
        return history;
    }

    public void setHistory(List<HistoryEntry> history) {
        this.history = history;
    }

    /**
     * Normalizes an extracted identifier by ensuring it is valid, otherwise
     * returning null
     *
     * @param extractedId The id to normalize
     * @return A normalized id or null upon failure.
     */
    public String normalizeId(String extractedId) {
        String normalized = null;
        if (extractedId != null) {
            String trimmed = extractedId.trim();
            // Example: " 0 " trims to "0" and " Unknown" lowers to "unknown", so both give null.
            if (trimmed.length() != 0
                    && !"0".equals(trimmed)
                    && !"unknown".equals(trimmed.toLowerCase(Locale.US))
                    ) {
                normalized = trimmed;
            }
        }
        return normalized;
    }

    public abstract String readRawId();

    /**
     * Loads this provider's record and history from cached data
     */
    public void loadFrom(CachedData cached) {
        // Replaces the current record with whatever the cache holds for this key.
        this.record = (ExtraData) cached.getRecords().get(this.key);

        List<HistoryEntry> oldHistory = cached.getHistory();
        if (oldHistory != null && oldHistory.size() > 0) {
            // Matching entries are appended to any existing history, and the 10-entry cap is not
            // applied here.
            if (history == null) {
                history = new ArrayList<HistoryEntry>();
            }
            for (HistoryEntry entry : oldHistory) {
                if (this.key.equals(entry.key)) {
                    history.add(entry);
                }
            }
        }
    }

}
