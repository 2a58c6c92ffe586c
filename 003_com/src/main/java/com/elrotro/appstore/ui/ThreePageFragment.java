/*
 * Shows a pull-to-refresh list of store apps, with a banner carousel as the list header and a
 * footer that checks for and installs updates to the store app itself. The view is inflated once
 * and cached. On that first build the banner and the app list are filled from a local cache, and
 * then a refresh fetches both from the network. Cached data is applied only while an adapter is
 * still empty. The footer's check and upgrade buttons share state through preferences: the latest
 * version and URL, plus the system DownloadManager id and URL of the last enqueued APK. That state
 * decides whether to start a new download, offer to install a finished one, or report that one is
 * still running. The nested StoreAdapter binds each row to a download, update or open action using
 * a map of installed packages, which is replaced when an AppChangeEvent arrives on the bus.
 */
package com.elrotro.appstore.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.Constant;
import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.bus.AppChangeEvent;
import com.elrotro.appstore.bus.Bus;
import com.elrotro.appstore.network.ApkDownload;
import com.elrotro.appstore.network.ClassRoomViewHolder;
import com.elrotro.appstore.network.Network;
import com.elrotro.appstore.network.TextResponceCallback;
import com.elrotro.appstore.network.bean.BResponceBean;
import com.elrotro.appstore.network.bean.BannerListResponceBean;
import com.elrotro.appstore.network.bean.StoreBean;
import com.elrotro.appstore.network.bean.StoreResponceBean;
import com.elrotro.appstore.network.bean.VersionInfoResponceBean;
import com.elrotro.appstore.ui.viewpagerindicator.LinePageIndicator;
import com.elrotro.appstore.utils.CacheRequestUtils;
import com.elrotro.appstore.utils.ConnectiveUtils;
import com.elrotro.appstore.utils.MD5Utils;
import com.elrotro.appstore.utils.PreferencesUtils;
import com.elrotro.appstore.utils.SystemUtils;
import com.elrotro.appstore.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the refresh listener so that a pull-down, or the autoRefresh call in init, runs
 * onRefresh.
 */
public class ThreePageFragment extends Fragment implements CanRefreshLayout.OnRefreshListener {

    /**
     * Created in init and used by the bus handler and by both list-loading callbacks.
     */
    StoreAdapter mStoreAdapter;
    View mBanner;
    View mContentView;
    BannerAdapter mBannerAdapter;
    LinePageIndicator mLinePageIndicator;
    BannerViewPager mBannerViewPage;
    CanRefreshLayout mCanRefreshLayout;
    ListView content;
    TextView cAppVersion;
    ImageView check;
    Button upgrade;
    /**
     * Handed to StoreAdapter, which shows it whenever the list has no rows.
     */
    View empty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and every field wired in init are created only on the first call. Later calls
        // return the same view, so the cache loads and the auto refresh are not repeated.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_three_page, container, false);
            init(mContentView);
        }
        return mContentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Registration waits until the view exists. It is paired with the unregister in
        // onDestroyView so that AppChangeEvent is delivered only while the view is alive.
        Bus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bus.unregister(this);
    }

    @Subscribe
    public void appChangeEvent(AppChangeEvent event) {
        // Passes the event's M to the adapter's matching notifyDataSetChanged overload, which
        // redraws the rows so their buttons reflect the new state.
        mStoreAdapter.notifyDataSetChanged(event.M);
    }

    /**
     * Order matters here. The adapter needs the empty view before any data arrives. The footer
     * buttons must be found before setAppVersion toggles them. Cached data is loaded before the
     * refresh starts, so the list can show something while the network request runs.
     */
    void init(View view) {

        empty = view.findViewById(R.id.empty);
        mStoreAdapter = new StoreAdapter(empty, StoreApplication.getApplication().installedAppMap, getActivity());
        mCanRefreshLayout = (CanRefreshLayout) view.findViewById(R.id.refresh);
        // Only pull-down refresh is used; there is no paging.
        mCanRefreshLayout.setLoadMoreEnabled(false);
        mCanRefreshLayout.setOnRefreshListener(this);
        content = (ListView) view.findViewById(R.id.can_content_view);

        mBanner = createBanner();
        mBannerViewPage = (BannerViewPager) mBanner.findViewById(R.id.bannerViewPager);
        mLinePageIndicator = (LinePageIndicator) mBanner.findViewById(R.id.viewpagerindicator);
        mBannerAdapter = new BannerAdapter(getActivity().getApplicationContext());
        mBannerViewPage.setAdapter(mBannerAdapter);
        mLinePageIndicator.setViewPager(mBannerViewPage);
        // As a header, the banner scrolls with the list rather than staying fixed above it.
        content.addHeaderView(mBanner);
        content.setHeaderDividersEnabled(false);
        content.setAdapter(mStoreAdapter);

        View footer = createFooter();
        cAppVersion = (TextView) footer.findViewById(R.id.c_app_version);
        check = (ImageView) footer.findViewById(R.id.check_update);
        check.setOnClickListener(mCheckClickListener);
        upgrade = (Button) footer.findViewById(R.id.button);
        upgrade.setOnClickListener(mUpgradeClickListener);
        // Must run after check and upgrade are assigned, because setAppVersion sets their
        // visibility without null checks.
        setAppVersion();

        content.addFooterView(footer);

        localGetBanners();
        localGetGameList();

        // Starts a refresh programmatically, so onRefresh fetches fresh data without the user
        // pulling.
        mCanRefreshLayout.autoRefresh();

    }

    /**
     * Asks the server for the latest version code and compares it with the installed one. The
     * outcome drives the footer buttons, the stored version state and the download or install
     * dialog.
     */
    View.OnClickListener mCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((BaseActivity) getActivity()).showLoading();
            Map<String, String> params = new HashMap<String, String>();
            params.put("type_id", Constant.TYPE_ID);
            Network.getInstance(StoreApplication.getApplication()).doPost(Constant.UrlConstant.URL_CHECK_VERSION_UPDATE, params, new TextResponceCallback(VersionInfoResponceBean.class) {
                @Override
                public void onResponse(BResponceBean bean) {
                    // The response can arrive after the fragment has left its activity. In that
                    // case no UI is touched.
                    if (getActivity() == null) {
                        return;
                    }
                    ((BaseActivity) getActivity()).hideLoading();
                    if (bean.getResult() == 1) {
                        final VersionInfoResponceBean mVersionInfoResponceBean = (VersionInfoResponceBean) bean;
                        int cVersion = SystemUtils.getAppVersionCode(StoreApplication.getApplication());
                        // A newer version exists. Storing its code and URL lets the upgrade button
                        // and setAppVersion act later without another request.
                        if (cVersion < mVersionInfoResponceBean.getInfo().getVersion()) {
                            check.setVisibility(View.GONE);
                            upgrade.setVisibility(View.VISIBLE);
                            PreferencesUtils.putInt(StoreApplication.getApplication(), "latest_version", mVersionInfoResponceBean.getInfo().getVersion());
                            PreferencesUtils.putString(StoreApplication.getApplication(), "latest_version_url", mVersionInfoResponceBean.getInfo().getUrl());
                            String downUrl = PreferencesUtils.getString(StoreApplication.getApplication(), "download_url", "");
                            // download_url holds the URL of the last enqueued download. If it
                            // differs from the new URL, that older download is removed and the
                            // dialog offers to download the new one.
                            if (!TextUtils.equals(downUrl, mVersionInfoResponceBean.getInfo().getUrl())) {
                                DownloadManager manager = (DownloadManager) StoreApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                                long downId = PreferencesUtils.getLong(StoreApplication.getApplication(), "download_id", -1);
                                if (-1 != downId) {
                                    manager.remove(downId);
                                }
                                showUpdateDialog(mVersionInfoResponceBean.getInfo().getUrl());
                            } else {
                                DownloadManager manager = (DownloadManager) StoreApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                                long downId = PreferencesUtils.getLong(StoreApplication.getApplication(), "download_id", -1);
                                if (-1 != downId) {
                                    Uri uri = manager.getUriForDownloadedFile(downId);
                                    if (uri != null) {
                                        showUpdateDialog(uri);
                                    } else {
                                        ToastUtils.show("正在下载···");
                                    }
                                }
                            }
                        } else {
                            ToastUtils.show("已是最新版本");
                            // Already up to date, so any leftover APK download is removed and its
                            // stored id dropped.
                            DownloadManager manager = (DownloadManager) StoreApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                            long downId = PreferencesUtils.getLong(StoreApplication.getApplication(), "download_id", -1);
                            if (-1 != downId) {
                                manager.remove(downId);
                                PreferencesUtils.remove(StoreApplication.getApplication(), "download_id");
                            }
                            PreferencesUtils.remove(StoreApplication.getApplication(), "download_id");
                        }
                    } else {
                        // Any result other than 1 shows the server's description text.
                        ToastUtils.show(bean.getDescription());
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    ((BaseActivity) getActivity()).hideLoading();
                }
            });
        }
    };


    /**
     * Works from the version and URL stored by the last successful check, with no network call. If
     * either is missing (a version of 0 or an empty URL), it runs the check listener instead.
     */
    View.OnClickListener mUpgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int latestV = PreferencesUtils.getInt(StoreApplication.getApplication(), "latest_version", 0);
            String latestUrl = PreferencesUtils.getString(StoreApplication.getApplication(), "latest_version_url", "");
            if (!TextUtils.isEmpty(latestUrl) && latestV!= 0) {
                String downUrl = PreferencesUtils.getString(StoreApplication.getApplication(), "download_url", "");
                if (!TextUtils.equals(downUrl, latestUrl)) {
                    DownloadManager manager = (DownloadManager) StoreApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                    // In this listener a stored id of 0 is treated as meaning no download.
                    long downId = PreferencesUtils.getLong(StoreApplication.getApplication(), "download_id", 0);
                    if (0 != downId) {
                        manager.remove(downId);
                    }
                    showUpdateDialog(latestUrl);
                } else {
                    DownloadManager manager = (DownloadManager) StoreApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                    long downId = PreferencesUtils.getLong(StoreApplication.getApplication(), "download_id", 0);
                    if (0 != downId) {
                        Uri uri = manager.getUriForDownloadedFile(downId);
                        // Queries the download's row. found is true only when the row exists and
                        // its status is not STATUS_FAILED. For example, a failed download gives
                        // found as false, so it is removed and re-offered. A running download
                        // gives found as true with a null URI, so the progress toast is shown.
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downId);
                        Cursor cursor = manager.query(query);
                        boolean found = cursor.moveToNext()
                                && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_FAILED;
                        cursor.close();
                        if(found){
                            if (uri != null) {
                                showUpdateDialog(uri);
                            } else {
                                ToastUtils.show("正在下载···");
                            }
                        } else {
                            manager.remove(downId);
                            showUpdateDialog(latestUrl);
                        }
                    }

                }
            } else {
                // Falls back to a full version check, passing the same clicked view.
                mCheckClickListener.onClick(v);
            }
        }
    };

    /**
     * Offers to install an already downloaded APK. ACTION_VIEW with the APK MIME type opens the
     * package installer. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
     * application context rather than an activity.
     */
    void showUpdateDialog(@NonNull final Uri uri) {
        new AlertDialog.Builder(getActivity())
                .setTitle("o((≧▽≦o)新版本发布")
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        StoreApplication.getApplication().startActivity(intent);
                    }
                }).show();
    }

    /**
     * On confirmation, enqueues a system download of the APK at downUrl. The id and URL are
     * recorded so that later clicks can tell whether this URL is already downloading or finished.
     */
    void showUpdateDialog(@NonNull final String downUrl) {
        new AlertDialog.Builder(getActivity())
                .setTitle("o((≧▽≦o)新版本发布")
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any exception thrown while building or enqueuing the request is logged
                        // and reported with a toast, and no preferences are written.
                        try {
                            DownloadManager manager = (DownloadManager) StoreApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
                            ApplicationInfo mApplicationInfo = StoreApplication.getApplication().getApplicationInfo();
                            Uri uri = Uri.parse(downUrl);
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            // The description is the app's own label followed by a fixed suffix.
                            request.setDescription(StoreApplication.getApplication().getString(mApplicationInfo.labelRes) + "，新版本下载");
                            // The file is named after the URL's last path segment, so a URL ending
                            // in "store.apk" is saved as Downloads/store.apk.
                            request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setMimeType("application/vnd.android.package-archive");
                            request.allowScanningByMediaScanner();
                            request.setVisibleInDownloadsUi(true);
                            // The download is restricted to Wi-Fi, so on mobile data it waits
                            // until Wi-Fi is available.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            long id = manager.enqueue(request);
                            // Written only after enqueue returns, so a failed enqueue leaves the
                            // previous id and URL in place.
                            PreferencesUtils.putLong(StoreApplication.getApplication(), "download_id", id);
                            PreferencesUtils.putString(StoreApplication.getApplication(), "download_url", downUrl);
                        } catch (Exception ex) {
                            Logger.e("下载APK错误：%s", ex.getMessage());
                            ToastUtils.show("下载失败");
                        }
                    }
                }).show();
    }

    /**
     * Shows the version name and chooses which footer button is visible. For example, installed
     * code 12 with stored latest 13 shows the upgrade button. With no stored value, latest
     * defaults to 0, so the check button is shown.
     */
    public void setAppVersion() {
        if (cAppVersion != null) {
            cAppVersion.setText("当前版本 " + SystemUtils.getAppVersionName(StoreApplication.getApplication()));
        }

        int cVersion = SystemUtils.getAppVersionCode(StoreApplication.getApplication());
        int latestVersion = PreferencesUtils.getInt(StoreApplication.getApplication(), "latest_version", 0);
        if (cVersion < latestVersion) {
            check.setVisibility(View.GONE);
            upgrade.setVisibility(View.VISIBLE);
        } else {
            upgrade.setVisibility(View.GONE);
            check.setVisibility(View.VISIBLE);
        }
    }

    View createFooter() {
        return View.inflate(getActivity(), R.layout.layout_footer, null);
    }

    View createBanner() {
        return View.inflate(getActivity(), R.layout.layout_more_banner, null);
    }

    /**
     * Both requests start together. Only the game list response ends the refresh animation; the
     * banner request does not touch it.
     */
    @Override
    public void onRefresh() {
        getGameList();
        getBanners();
    }

    /**
     * Reads a cached response stored under the MD5 of the list URL. getGameList passes the same
     * key to its callback, so both refer to one cache entry.
     */
    void localGetGameList() {
        CacheRequestUtils.fromCacheGetRequest(StoreApplication.getApplication(), MD5Utils.MD5(Constant.UrlConstant.URL_GAME_LIST), new CacheRequestUtils.OnCacheCallback() {
            @Override
            public void onSucceed(BResponceBean bean) {
                // Applies cached data only while the adapter is empty, so a cache result that
                // arrives after network data cannot overwrite it.
                if (mStoreAdapter.getCount() <= 0) {
                    StoreResponceBean mStoreResponceBean = (StoreResponceBean) bean;
                    if (1 == mStoreResponceBean.getResult()) {
                        mStoreAdapter.notifyDataSetChanged(mStoreResponceBean.getList());
                    }
                }
            }

            @Override
            public void onFail() {

            }
        }, StoreResponceBean.class);
    }

    /**
     * Posts the store type id. A result of 1 replaces the whole list; any other result shows the
     * server's description.
     */
    void getGameList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type_id", Constant.TYPE_ID);
        Network.getInstance(StoreApplication.getApplication()).doPost(Constant.UrlConstant.URL_GAME_LIST, params, new TextResponceCallback(StoreResponceBean.class, MD5Utils.MD5(Constant.UrlConstant.URL_GAME_LIST)) {
            @Override
            public void onResponse(BResponceBean bean) {

                StoreResponceBean mStoreResponceBean = (StoreResponceBean) bean;
                if (1 == mStoreResponceBean.getResult()) {
                    mStoreAdapter.notifyDataSetChanged(mStoreResponceBean.getList());
                } else {
                    ToastUtils.show(bean.getDescription());
                }

                // The refresh is completed on success, on a server error and on failure alike, so
                // the spinner always stops once a response or failure arrives.
                mCanRefreshLayout.refreshComplete();
            }

            @Override
            public void onFailure(IOException e) {
                mCanRefreshLayout.refreshComplete();
            }
        });
    }

    /**
     * Same cache pattern as localGetBanners' list counterpart, keyed by the MD5 of the banner URL,
     * and applied only while no banners are shown.
     */
    void localGetBanners() {
        CacheRequestUtils.fromCacheGetRequest(StoreApplication.getApplication(), MD5Utils.MD5(Constant.UrlConstant.URL_GAME_BANNER), new CacheRequestUtils.OnCacheCallback() {
            @Override
            public void onSucceed(BResponceBean bean) {
                if (mBannerAdapter.getCount() <= 0) {

                    BannerListResponceBean mBannerListResponceBean = (BannerListResponceBean) bean;
                    if (1 == mBannerListResponceBean.getResult()) {
                        mBannerAdapter.notifyDataSetChanged(mBannerListResponceBean.getBanner_list());
                        // The pager and the indicator are both notified so the page count and the
                        // indicator match the new banner list.
                        mBannerViewPage.notifyDataSetChanged();
                        mLinePageIndicator.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail() {

            }
        }, BannerListResponceBean.class);
    }

    /**
     * Requests banners with type "-1". A network failure is ignored and the current banners stay.
     */
    void getBanners() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "-1");
        Network.getInstance(StoreApplication.getApplication()).doPost(Constant.UrlConstant.URL_GAME_BANNER, params, new TextResponceCallback(BannerListResponceBean.class, MD5Utils.MD5(Constant.UrlConstant.URL_GAME_BANNER)) {
            @Override
            public void onResponse(BResponceBean bean) {
                BannerListResponceBean mBannerListResponceBean = (BannerListResponceBean) bean;

                if (1 == mBannerListResponceBean.getResult()) {
                    mBannerAdapter.notifyDataSetChanged(mBannerListResponceBean.getBanner_list());
                    mBannerViewPage.notifyDataSetChanged();
                    mLinePageIndicator.notifyDataSetChanged();
                } else {
                    ToastUtils.show(bean.getDescription());
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * Static, so it keeps no reference to the fragment. It receives the empty view, the
     * installed-package map and the activity used for its dialogs.
     */
    static class StoreAdapter extends BaseAdapter {
        private List<StoreBean> datas;
        View empty;
        /**
         * Maps a package name to an installed version number, which bindView compares with each
         * bean's version.
         */
        Map<String, Integer> installedApps;
        Activity activity;

        public StoreAdapter(View empty, Map<String, Integer> installedApps, Activity activity) {
            this.empty = empty;
            this.installedApps = installedApps;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // No data yet, or null data, counts as zero rows.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public StoreBean getItem(int position) {
            // Assumes datas is set. The list only asks for positions below getCount, which is 0
            // while datas is null.
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ClassRoomViewHolder holder;

            // Rows are recycled. The holder is created once per inflated row and fetched from the
            // tag afterwards.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.layout_classroom_item, null);
                holder = new ClassRoomViewHolder();
                holder.button = (Button) convertView.findViewById(R.id.button);
                holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                holder.progressText = (TextView) convertView.findViewById(R.id.progress_text);
                holder.maxText = (TextView) convertView.findViewById(R.id.max_text);
                holder.view = convertView.findViewById(R.id.progress_layout);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.des = (TextView) convertView.findViewById(R.id.des);
                holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ClassRoomViewHolder) convertView.getTag();
            }

            bindView(getItem(position), holder);

            return convertView;
        }

        /**
         * Every bound field is reset, because a recycled holder may still show another app's
         * progress. The download tag combines package and version, for example
         * "com.example.game@7", so each version of an app tracks its own download.
         */
        void bindView(final StoreBean bean, final ClassRoomViewHolder holder) {
            holder.view.setVisibility(View.INVISIBLE);
            holder.mProgressBar.setProgress(0);
            holder.mProgressBar.setVisibility(View.INVISIBLE);

            holder.name.setText(bean.getName());
            holder.des.setText(bean.getContent());
            holder.icon.setImageURI(bean.getImg_url());

            final String tag = bean.getPkg_name() + "@" + bean.getVersion();

            holder.setTag(tag);
            // Clears any listener left from a previously bound app; each branch below then sets
            // its own.
            holder.button.setOnClickListener(null);
            final com.elrotro.appstore.network.DownloadManager manager = com.elrotro.appstore.network.DownloadManager.getInstance(StoreApplication.getApplication());
            final ApkDownload download = new ApkDownload();
            download.setName(bean.getName());
            download.setTag(tag);
            // If this tag is already downloading, the manager's entry is bound to the holder so
            // the progress shows on the recycled row.
            if (manager.isDownloading(download.getTag())) {
                manager.put(download).bindView(holder);
            }

            // There are three states. An installed version below the bean's version shows an
            // update button, for example installed 3 against 5. An equal or newer installed
            // version shows an open button. A package not in the map shows a download button.
            if (installedApps.containsKey(bean.getPkg_name())) {
                if (installedApps.get(bean.getPkg_name()) < bean.getVersion()) {
                    holder.button.setText("更新");
                    download.setBeginStatus(6);
                    download.setUrl(bean.getUrl());
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While a download is running, a click cancels it. Otherwise a click
                            // on mobile data asks for confirmation first, and any other connection
                            // starts the download directly.
                            if (manager.isDownloading(download.getTag())) {
                                manager.cancelByTag(download.getTag());
                            } else {
                                if (ConnectiveUtils.isMobileConnectivity(StoreApplication.getApplication())) {
                                    AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("你是否要使用移动网络进行下载！").setNegativeButton("取消", null).setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Progress is bound only when put returns a download.
                                            if (manager.put(download) != null) {
                                                download.bindView(holder);
                                            }
                                        }
                                    }).create();
                                    dialog.show();
                                } else {
                                    if (manager.put(download) != null) {
                                        download.bindView(holder);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    holder.button.setText("打开");
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemUtils.RunApp(StoreApplication.getApplication(), bean.getPkg_name());
                        }
                    });
                }
            } else {
                holder.button.setText("下载");
                download.setUrl(bean.getUrl());
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (manager.isDownloading(download.getTag())) {
                            manager.cancelByTag(download.getTag());
                        } else {
                            if (ConnectiveUtils.isMobileConnectivity(StoreApplication.getApplication())) {
                                AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("你是否要使用移动网络进行下载！").setNegativeButton("取消", null).setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (manager.put(download) != null) {
                                            download.bindView(holder);
                                        }
                                    }
                                }).create();
                                dialog.show();
                            } else {
                                if (manager.put(download) != null) {
                                    download.bindView(holder);
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * Replaces the rows and goes through the overridden notifyDataSetChanged, so the empty
         * view is updated too.
         */
        public void notifyDataSetChanged(List<StoreBean> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The empty view is shown exactly when there are no rows.
            empty.setVisibility(getCount() > 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Swaps the installed map and redraws. It calls super directly, so the empty view's
         * visibility is left as it was.
         */
        public void notifyDataSetChanged(Map<String, Integer> installedApps) {
            this.installedApps = installedApps;
            super.notifyDataSetChanged();
        }
    }
}
