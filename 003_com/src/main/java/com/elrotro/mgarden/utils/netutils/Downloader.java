package com.elrotro.mgarden.utils.netutils;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * File downloads: the body goes to a ".part" file beside the target, which replaces the target
 * once complete. Progress is a fraction 0..1, or -1 while the size is unknown.
 */
public class Downloader {

    static DownloadTask download(OkHttpClient client, String url, final File target,
                                 final NetClient.DownloadListener2 listener) {
        final DownloadTask task = new DownloadTask();
        try {
            task.call = client.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            task.running = false;
            listener.onFailed(task, e.getMessage());
            return task;
        }
        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                task.running = false;
                if (call.isCanceled()) {
                    listener.onCancelled(task);
                } else {
                    listener.onFailed(task, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                File part = new File(target.getPath() + ".part");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    File dir = target.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    long total = body.contentLength(), done = 0;
                    byte[] buffer = new byte[16 * 1024];
                    try (InputStream in = body.byteStream(); OutputStream out = new java.io.FileOutputStream(part)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            listener.onProgress(task, total > 0 ? done / (float) total : -1);
                        }
                    }
                    Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    task.running = false;
                    listener.onComplete(task, target);
                } catch (IOException e) {
                    part.delete();
                    task.running = false;
                    if (call.isCanceled()) {
                        listener.onCancelled(task);
                    } else {
                        listener.onFailed(task, e.getMessage());
                    }
                }
            }
        };
        // Started on the next frame: the caller keeps the returned task in a field first, and the
        // callbacks only handle the task that the field holds (a fast reply came too early).
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                task.call.enqueue(callback);
            }
        });
        return task;
    }

    /** One running download; equal only to itself. */
    public static class DownloadTask {
        private Call call;
        private volatile boolean running = true;

        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }

        public boolean isRunning() {
            return running;
        }
    }
}
