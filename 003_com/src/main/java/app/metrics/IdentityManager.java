/*
 * Keeps a set of device-identifier providers, loads their cached values and change history from a
 * file in the app's files directory, refreshes them at most once per interval, and writes the
 * combined result back. getInstance builds the single instance, registers each provider whose key
 * is not in the invalid-id store, then calls initialize to read the cache file and hand it to
 * every provider. update refreshes providers still under their limit, marks a key invalid once a
 * refresh pushes its provider over, then rebuilds the CachedData snapshot, saves the invalid keys
 * to preferences and persists the file.
 */
package app.metrics;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 这个类用来管理设备的ID。一个ID是设备的标识。我们会提供多种方式来创建ID。
 */
public class IdentityManager {

    /**
     * Starts at zero, so under any realistic clock the first update call after construction passes
     * the interval check.
     */
    private long lastCheckTime;

    /**
     * Set in the constructor to 24*60*60*1000 = 86,400,000 ms, one day, which fits in int
     * arithmetic before widening.
     */
    private long checkInterval;

    private File cacheFile;

    private final String cacheFileName = "umeng_it.cache";

    /**
     * Stays null until initialize reads a cache file or a rebuild runs, so getCachedData can
     * return null early on.
     */
    private CachedData cachedData = null;

    /**
     * Creation, registration and initialize all run inside this class-locked method, so a
     * concurrent caller waits and gets the loaded instance; registration must precede initialize
     * because only registered providers receive cached data.
     */
    public static synchronized IdentityManager getInstance(Context context) {
        if (instance == null) {
            instance = new IdentityManager(context);

            // 注册ID的获取方式。
            instance.registerProvider(new ImeiProvider(context));
            instance.registerProvider(new AndroidIdProvider(context));
            instance.registerProvider(new SettingsIdProvider(context));
            instance.registerProvider(new InstallIdProvider(context));
            instance.registerProvider(new AdvertisingIdProvider(context));
            instance.registerProvider(new MacProvider(context));
            instance.registerProvider(new SerialProvider());
            instance.registerProvider(new DeviceIdProvider(context));

            instance.initialize();
        }
        return instance;
    }

    /**
     * 已注册的ID获取方式。
     */
    private Set<IdProvider> providers = new HashSet<IdProvider>();

    /**
     * 不稳定的ID存储。
     */
    private InvalidIdStore invalidIds = null;

    /**
     * Invalid keys are loaded here, before any registerProvider call, because registration filters
     * on them.
     */
    IdentityManager(Context context) {
        this.cacheFile = new File(context.getFilesDir(), cacheFileName);
        this.checkInterval = 24*60*60*1000;
        this.invalidIds = new InvalidIdStore(context);
        this.invalidIds.load();
    }

    public static IdentityManager instance = null;

    /**
     * Returns false both for a key already marked invalid and when the set already holds an equal
     * provider.
     */
    public boolean registerProvider(IdProvider provider) {
        if (invalidIds.isValid(provider.getKey())) {
            return providers.add(provider);
        } else {
            return false;
        }
    }

    /**
     * 进行id的更新。
     */
    public void update() {
        long now = System.currentTimeMillis();
        // 时间<checkInterval的话，则直接忽略掉。
        if (now - lastCheckTime < checkInterval) {
            return;
        }

        boolean dataChanged = false;
        // Providers already over their limit are skipped; a refresh that returns true counts as a
        // change, and if it pushed the provider over the limit its key is stored as invalid so
        // later launches will not register it.
        for (IdProvider provider : providers) {
            if (provider.isUnderLimit()) {
                if (provider.refresh()) {
                    dataChanged = true;
                    if (!provider.isUnderLimit()) {
                        invalidIds.markInvalid(provider.getKey());
                    }
                }
            }
        }

        // The snapshot is rebuilt before persist, since persist writes whatever cachedData
        // currently holds.
        if (dataChanged) {
            rebuildCache();
            invalidIds.save();
            persist();
        }

        // Updated even when nothing changed, and only in memory, so a new process starts counting
        // from zero again.
        lastCheckTime = now;
    }

    public CachedData getCachedData() {
        return cachedData;
    }

    /**
     * 在provider的内容发生改变时，重新对id的内容进行重新的缓存。
     */
    private void rebuildCache() {
        // The snapshot is filled in a local object and swapped in under the lock, so readers of
        // the field never see a half-built one; providers over the limit and null records
        // contribute nothing.
        CachedData cachedData = new CachedData();

        // extras
        Map<String, ExtraData> extras = new HashMap<String, ExtraData>();
        List<HistoryEntry> allHistory = new ArrayList<HistoryEntry>();

        for (IdProvider provider : providers) {
            if (provider.isUnderLimit()) {
                if (provider.getRecord() != null) {
                    extras.put(provider.getKey(), provider.getRecord());
                }
                if (provider.getHistory() != null && !provider.getHistory().isEmpty()) {
                    allHistory.addAll(provider.getHistory());
                }
            }
        }

        cachedData.setHistory(allHistory);
        cachedData.setExtras(extras);

        synchronized (this) {
            this.cachedData = cachedData;
        }
    }

    /**
     * 清理掉那些没有超过限制，并且有history的id
     */
    public void clearStaleData() {
        // Only providers under their limit lose their history; rebuildCache always assigns a new
        // non-null snapshot, so the setDirty call that follows has an object to act on.
        boolean dataChanged = false;
        for (IdProvider provider : providers) {
            if (provider.isUnderLimit()) {
                if (provider.getHistory() != null && !provider.getHistory().isEmpty()) {
                    dataChanged = true;
                    provider.setHistory(null);
                }
            }
        }

        if (dataChanged) {
            rebuildCache();
            this.cachedData.setDirty(false);
            persist();
        }
    }

    /**
     * 初始化缓存数据。
     */
    public void initialize() {
        // A null result means no file or a read or decode failure; then the providers keep their
        // own state and cachedData stays null.
        CachedData data = readFromFile();

        if (data != null) {
            // 加载到对应的provider之中，并清理掉超过限制的providers
            // 更新加载的过程中加锁。
            List<IdProvider> invalidProviders = new ArrayList<IdProvider>(providers.size());
            synchronized (this) {
                this.cachedData = data;
                for (IdProvider provider : providers) {
                    // cachedData here is the field just set to the decoded data.
                    provider.loadFrom(cachedData);
                    if (!provider.isUnderLimit()) {
                        invalidProviders.add(provider);
                    }
                }

                // 加载完成以后，处理那些超过限制的provider。
                for (IdProvider provider : invalidProviders) {
                    providers.remove(provider);
                }
            }

            // Replaces the decoded data with a snapshot built only from the providers that
            // survived.
            rebuildCache();
        }
    }

    /**
     * 将更新的内容写入到文件之中。
     */
    public void persist() {
        // The field is read once into a local so the null check and the write use the same
        // snapshot even if rebuildCache swaps it meanwhile.
        CachedData cachedData = this.cachedData;
        if (cachedData != null) {
            writeToFile(cachedData);
        }
    }

    /**
     * 从对应的文件之中读取对应的内容。
     */
    private CachedData readFromFile() {
        // Any exception while reading or decoding is printed and yields null, the same as a
        // missing file; the stream is closed in finally either way.
        if (cacheFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cacheFile);
                byte[] content = IoUtils.readAll(fis);
                CachedData data = new CachedData();
                new CacheDecoder().decode(data, content);
                return data;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(fis);
            }
        }

        return null;
    }

    private void writeToFile(CachedData data) {
        try {
            if (data != null) {
                byte[] content = null;
                // Encoding runs under the instance lock so it does not interleave with the swap in
                // rebuildCache or the loading in initialize; the file write itself happens outside
                // the lock.
                synchronized (this) {
                    content = new CacheEncoder().encode(data);
                }

                // A null encoding skips the write, leaving the previous file in place.
                if (content != null) {
                    IoUtils.writeBytes(cacheFile, content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用来保存所有不稳定生成的ID。一个ID生成以后，则会不断的判断它的变化情况，如果超过一定的数量，则在本地将它的状态标记为无效。
     */
    public static class InvalidIdStore {
        /**
         * Keys of providers whose ids changed too often; entries are only added, never removed.
         */
        private Set<String> invalidIds = new HashSet<String>();

        private Context context;

        public InvalidIdStore(Context ctx) {
            this.context = ctx;
        }

        /**
         * 验证此ID是否仍然有效
         */
        public boolean isValid(String key) {
            return !this.invalidIds.contains(key);
        }

        /**
         * 标记一个ID，说明不要再使用此ID。
         */
        public void markInvalid(String key) {
            invalidIds.add(key);
        }

        /**
         * 将最新的结果存储起来
         */
        public void save() {
            // An empty set writes nothing, leaving any earlier stored value as it was. Example:
            // keys mac and imei give "mac,imei," and deleteCharAt drops the trailing comma; order
            // follows HashSet iteration.
            if (!invalidIds.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (String key : invalidIds) {
                    builder.append(key).append(',');
                }
                builder.deleteCharAt(builder.length() - 1);
                PrefsUtil.getGeneralPrefs(context).edit().putString("invld_id", builder.toString()).commit();
            }
        }

        /**
         * 读取已经失效的ID值。
         */
        public void load() {
            // Reverses save by splitting on commas and skipping empty pieces, so "mac,,imei"
            // yields two keys, added to whatever the set already holds.
            String idString = PrefsUtil.getGeneralPrefs(context).getString("invld_id", null);
            if (!TextUtils.isEmpty(idString)) {
                String[] ids = idString.split(",");
                if (ids != null) {
                    for (String id : ids) {
                        if (!TextUtils.isEmpty(id)) {
                            this.invalidIds.add(id);
                        }
                    }
                }
            }
        }
    }
}
