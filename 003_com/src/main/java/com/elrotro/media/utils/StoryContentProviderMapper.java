/*
 * Keeps an in-memory map from class_id to save_path read from the app's story provider track URI
 * and announces each reload to its Observable observers. The single instance queries once in its
 * constructor and registers a ContentObserver, so every provider change starts another query.
 * Queries run on a background thread and results are swapped in on the main thread, so main-thread
 * readers see either the old or the new map in full.
 */
package com.elrotro.media.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Mapper 由本地 ContentProvider 装载
 */
public class StoryContentProviderMapper extends Observable {
    static StoryContentProviderMapper instance;
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    Context context;
    /**
     * One worker thread runs reloads one at a time in submission order, and each posts its result
     * to the main looper in that same order.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    HashMap<String, String> downloadStoryM = new HashMap<>();
    ContentObserver storyContentObserver = new ContentObserver(mainHandler) {
        @Override public void onChange(boolean selfChange) {
            queryStory();
        }
    };

    private StoryContentProviderMapper(Context context) {
        this.context = context;
        queryStory();
        context.getContentResolver().registerContentObserver(Uri.parse("content://" +
                        context.getPackageName() + ".story.provider/track"),
                true, storyContentObserver);
    }

    void queryStory() {
        executorService.execute(new Runnable() {
            @Override public void run() {
                Cursor cursor = context.getContentResolver().query(
                        Uri.parse("content://" + context.getPackageName() + ".story.provider/track"),
                        new String[] {"class_id", "save_path"},
                        null, null, null);
                // A repeated class_id keeps the last save_path read; a null cursor yields an empty
                // map, which clears every downloaded entry.
                final HashMap<String, String> loadedM = new HashMap<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        loadedM.put(cursor.getString(0), cursor.getString(1));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Moves the swap onto the main thread; setChanged is needed or notifyObservers
                // sends nothing.
                mainHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        downloadStoryM.clear();
                        downloadStoryM.putAll(loadedM);
                        setChanged();
                        notifyObservers(downloadStoryM);
                    }
                }, 0);
            }
        });
    }


    public HashMap<String, String> getDownloadStoryM() {
        // Returns the same map that each reload clears and refills on the main thread.
        return downloadStoryM;
    }

    public static StoryContentProviderMapper getInstance(Context context) {
        // Concurrent first calls build only one instance; the context passed on any later call is
        // ignored.
        synchronized (StoryContentProviderMapper.class) {
            if (instance == null) {
                instance = new StoryContentProviderMapper(context);
            }
        }
        return instance;
    }

}
