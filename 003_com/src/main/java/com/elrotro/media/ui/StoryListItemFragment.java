/*
 * Shows a pull-to-refresh list of story tracks for one phase, chosen by the fragment's "position"
 * argument plus one. On first creation a background task reads a cached JSON reply from the
 * external cache directory and shows it, then always posts a form request to the server. A reply
 * with result 1 is cached and shown, any other result shows its description, and -1 also logs out
 * and closes the activity. All UI work is posted to one shared main-thread handler, and the
 * adapter observes the content mapper only while the view exists.
 */
package com.elrotro.media.ui;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.media.R;
import com.elrotro.media.adapter.StoryAdapter;
import com.elrotro.media.network.bean.TrackListBean;
import com.elrotro.media.utils.IOUtils;
import com.elrotro.media.utils.MD5Utils;
import com.elrotro.media.utils.StoryContentProviderMapper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class StoryListItemFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private View contentView;
    StoryAdapter mStoryAdapter;
    /**
     * Main-looper handler shared by every instance; OkHttp and AsyncTask callbacks post to it with
     * zero delay so adapter and view calls run on the UI thread.
     */
    static Handler H = new Handler(Looper.getMainLooper());
    /**
     * Set once by the first fragment to create a view, then reused by every instance as the
     * directory for cached replies.
     */
    static String savePath;
    /**
     * One client shared by all instances, so every fragment reuses the same connection pool.
     */
    static OkHttpClient client = new OkHttpClient.Builder().build();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Takes the directory path plus a trailing separator, so a cache key can be appended
        // directly.
        if (TextUtils.isEmpty(savePath))
            savePath = getActivity().getExternalCacheDir().getAbsolutePath() + File.separator;
        // The inflated view is kept in a field, so a recreated view reuses it and does not start a
        // second initial load.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_story_list_item, container, false);

            mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.SwipeRefreshLayout);
            mRecyclerView = (RecyclerView) contentView.findViewById(R.id.RecyclerView);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext()));

            mStoryAdapter = new StoryAdapter(getActivity());
            mRecyclerView.setAdapter(mStoryAdapter);

            mSwipeRefreshLayout.setOnRefreshListener(this);
            // The spinner is shown before the first load; each network callback below turns it
            // off.
            mSwipeRefreshLayout.setRefreshing(true);

            getStoryList(true);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Paired with the removal in onDestroyView so the adapter receives mapper updates only
        // while its view exists.
        StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).addObserver(mStoryAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StoryContentProviderMapper.getInstance(getActivity().getApplicationContext()).deleteObserver(mStoryAdapter);
    }

    void getStoryList(final boolean isFirst) {

        // Relies on the host being StoryActivity for uid, token, host and channel; otherwise
        // nothing is loaded.
        if (getActivity() == null || !(getActivity() instanceof StoryActivity)) return;

        final StoryActivity activity = ((StoryActivity) getActivity());
        final Context context = activity.getApplicationContext();
        // Concatenates uid with the phase number, so uid "u7" at position 0 hashes "u71". Each
        // user and phase therefore gets its own cache file.
        final String key = MD5Utils.MD5(activity.uid + (getArguments().getInt("position", 0) + 1));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream stream = null;
                ByteArrayOutputStream outputStream = null;
                try {
                    // On a manual refresh the try block does nothing, and only the network request
                    // in finally runs.
                    if (isFirst) {
                        outputStream = new ByteArrayOutputStream();
                        // A missing file throws here, which skips straight to the catch and then
                        // to the request.
                        stream = new FileInputStream(savePath + key);
                        byte[] bytes = new byte[1024];
                        int len;
                        while (-1 != (len = stream.read(bytes))) {
                            outputStream.write(bytes, 0, len);
                        }
                        // The whole file is read into memory and decoded as UTF-8 before parsing;
                        // a null parse result posts nothing.
                        final TrackListBean trackListBean = JSONObject.parseObject(new String(outputStream.toByteArray(), "utf-8"), TrackListBean.class);
                        //缓存数据
                        if (trackListBean != null) H.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mStoryAdapter.refresh(trackListBean.getList());
                            }
                        }, 0);
                    }
                } catch (Exception e) {
                    // missing or unreadable cache: the list is still fetched from the server below
                } finally {
                    // Both streams are closed before the request, whether the cache read succeeded
                    // or failed.
                    IOUtils.closeQuietly(stream);
                    IOUtils.closeQuietly(outputStream);

                    // The request is built inside finally so it is sent after every cache outcome,
                    // including an exception.
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("uid", activity.uid);
                    formBuilder.add("token", activity.token);
                    formBuilder.add("client_type", "2");
                    formBuilder.add("class_type", "42");
                    formBuilder.add("currentPage", "1");
                    formBuilder.add("app_pkg_name", activity.getPackageName());
                    formBuilder.add("app_channel", activity.channel);
                    formBuilder.add("client_version", "" + activity.versionCode);
                    // Sends the same phase number that was used in the cache key.
                    formBuilder.add("phase", "" + (getArguments().getInt("position", 0)+1 ));

                    Request getTracksRequest = new Request.Builder()
                            .url(com.elrotro.mgarden.utils.netutils.ServerSetting.url(activity.host + "myt_market/clazzAction_getStoryClassListByType.do"))
                            .post(formBuilder.build())
                            .build();

                    // enqueue runs these callbacks on an OkHttp background thread, so each UI
                    // change is posted to H.
                    client.newCall(getTracksRequest).enqueue(new Callback() {
                        @Override
                        public void onFailure(final Call call, IOException e) {

                            // On a transport failure the cached list, if any, stays on screen.
                            H.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                                    if (mSwipeRefreshLayout.isRefreshing())
                                        mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 0);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The spinner is stopped for every response before the body is read,
                            // whatever the outcome.
                            H.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSwipeRefreshLayout.isRefreshing())
                                        mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 0);

                            if (response.isSuccessful()) {
                                // The body is read into a string here, so it is consumed and
                                // released.
                                final String result = response.body().string();
                                try {
                                    final TrackListBean bean = JSONObject.parseObject(result, TrackListBean.class);
                                    // A null parse result is sent to the same catch block as
                                    // malformed JSON, so both show one parse error toast.
                                    if (bean == null) throw new JSONException("empty response");
                                    // Only result 1 is written to disk, so the cache file holds
                                    // the last successful reply for this key.
                                    if (bean.getResult() == 1) {
                                        saveResponse(key, result);
                                    }
                                    H.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The same result check runs again on the UI thread to
                                            // choose between showing the list and showing the
                                            // server's description.
                                            if (bean.getResult() == 1) {
                                                mStoryAdapter.refresh(bean.getList());
                                            } else {
                                                if (getActivity() != null) {
                                                    Toast.makeText(context, bean.getDescription(), Toast.LENGTH_SHORT).show();
                                                    // A result of -1 triggers the logout path.
                                                    if (-1 == bean.getResult()) {
                                                        Application application = getActivity().getApplication();
                                                        try {
                                                            // getDeclaredMethod only finds a "logout" declared
                                                            // on the Application's own class, not an inherited
                                                            // one; failures are printed.
                                                            Method logout = application.getClass().getDeclaredMethod("logout");
                                                            logout.setAccessible(true);
                                                            logout.invoke(application);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            // In finally, so the activity closes even if the
                                                            // reflective logout fails.
                                                            getActivity().finish();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }, 0);
                                } catch (JSONException e) {
                                    H.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "解析异常", Toast.LENGTH_SHORT).show();
                                            if (mSwipeRefreshLayout.isRefreshing())
                                                mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                    }, 0);
                                }
                            } else {
                                // A non-success body is never read, so it is closed here to
                                // release the connection.
                                response.body().close();
                                H.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                                        if (mSwipeRefreshLayout.isRefreshing())
                                            mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                }, 0);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Overwrites the key's file with the raw reply in UTF-8; any error is swallowed, so a failed
     * write leaves the old file or none.
     */
    void saveResponse(String saveKey, String response) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(savePath + saveKey);
            outputStream.write(response.getBytes(Charset.forName("utf-8")));
            outputStream.flush();
        } catch (Exception e) {
            // caching is best effort
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    @Override
    public void onRefresh() {
        // A manual refresh skips the cache and fetches from the network only.
        getStoryList(false);
    }
}
