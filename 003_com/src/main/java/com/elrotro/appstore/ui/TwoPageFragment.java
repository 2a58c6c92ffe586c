/*
 * Shows a two-column grid of apps for the current Constant.TYPE_ID, with pull-to-refresh and
 * load-more paging, and lets installed apps be multi-selected and uninstalled. When the view is
 * built, the list is first filled from the cached first-page response, then autoRefresh starts a
 * network fetch. The RecyclerView's tag holds the last loaded page number: onRefresh resets it to
 * 1 and onLoadMore asks for the page after it. Otto bus events drive the nested adapter for
 * install changes, new downloads, leaving edit mode, select-all and delete. The adapter picks each
 * row's button action from the installed-version map and hands downloads to DownloadManager under
 * a book-id@version tag.
 */
package com.elrotro.appstore.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.elrotro.appstore.Constant;
import com.elrotro.appstore.MainActivity;
import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.bus.AppChangeEvent;
import com.elrotro.appstore.bus.Bus;
import com.elrotro.appstore.bus.CheckAllEvent;
import com.elrotro.appstore.bus.DeleteAppEvent;
import com.elrotro.appstore.bus.LeaveEditModelEvent;
import com.elrotro.appstore.bus.NewDownloadEvnent;
import com.elrotro.appstore.bus.PostSelectNumberEvent;
import com.elrotro.appstore.network.ApkDownload;
import com.elrotro.appstore.network.DownloadManager;
import com.elrotro.appstore.network.LibraryViewHolder;
import com.elrotro.appstore.network.Network;
import com.elrotro.appstore.network.TextResponceCallback;
import com.elrotro.appstore.network.bean.ApkBean;
import com.elrotro.appstore.network.bean.ApkListResponceBean;
import com.elrotro.appstore.network.bean.BResponceBean;
import com.elrotro.appstore.network.bean.DownloadResponceBean;
import com.elrotro.appstore.utils.CacheRequestUtils;
import com.elrotro.appstore.utils.ConnectiveUtils;
import com.elrotro.appstore.utils.MD5Utils;
import com.elrotro.appstore.utils.SystemUtils;
import com.elrotro.appstore.utils.ToastUtils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoPageFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    /**
     * Set to true when a long press enters edit mode; the adapter keeps its own copy, which
     * leaveEditModelEvent switches off.
     */
    boolean isEditModel;
    CanRefreshLayout mCanRefreshLayout;
    RecyclerView mRecyclerView;
    /**
     * Cached root view, so inflation and init run once per fragment instance and later
     * onCreateView calls return the same tree.
     */
    View mContentView;
    ImageView title;

    LibraryAdapter mLibraryAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_two_page, container, false);
            init(mContentView);
        }

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the @Subscribe handlers below only
        // run while the view and adapter exist.
        Bus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bus.unregister(this);
    }

    void init(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.can_content_view);
        title=(ImageView)view.findViewById(R.id.title);
        setTitle();
        // Two columns; the divider decoration follows the grid's orientation.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mRecyclerView.getContext(),2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), mLayoutManager.getOrientation()));
        // The empty view is handed to the adapter, which shows or hides it after each refresh or
        // loadMore.
        mLibraryAdapter = new LibraryAdapter((BaseActivity) getActivity(), view.findViewById(R.id.empty));
        mLibraryAdapter.setOnItemLongClickListener(new LibraryAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(ApkBean bean) {
                // A non-null bean switches the adapter into edit mode, which shows checkboxes on
                // installed apps, and asks MainActivity to show its delete menu; returning true
                // consumes the press.
                if (bean != null) {
                    isEditModel = true;
                    mLibraryAdapter.beginEdit(isEditModel);
                    ((MainActivity)(getActivity())).showDeleteMenu();
                }

                return true;
            }
        });
        mRecyclerView.setAdapter(mLibraryAdapter);

        mCanRefreshLayout = (CanRefreshLayout) view.findViewById(R.id.refresh);
        mCanRefreshLayout.setOnRefreshListener(this);
        mCanRefreshLayout.setOnLoadMoreListener(this);
        // Page counter kept in the view tag; 1 means only the first page has been loaded.
        mRecyclerView.setTag(1);
        // Cached data goes in first so the grid is not blank while autoRefresh fetches page 1 from
        // the network.
        localGetLibrary();
        mCanRefreshLayout.autoRefresh();

    }
    void setTitle() {
        // TextUtils.equals tolerates a null TYPE_ID, which, like any unmatched value, falls
        // through to the default pic_course image.
        if(TextUtils.equals(Constant.TYPE_ID, "10001")){

            title.setImageResource(R.drawable.pic_course);
        }
        else if(TextUtils.equals(Constant.TYPE_ID,"10002")){
            title.setImageResource(R.drawable.pic_course_literacy);
        }
        else if(TextUtils.equals(Constant.TYPE_ID,"10003")){

            title.setImageResource(R.drawable.pic_course_enlish);
        }
        else if(TextUtils.equals(Constant.TYPE_ID,"10004")){

            title.setImageResource(R.drawable.pic_course);
        }

        else {
            title.setImageResource(R.drawable.pic_course);
        }
    }
    @Override
    public void onRefresh() {
        // Resetting to 1 makes the next load-more ask for page 2 again after a refresh.
        mRecyclerView.setTag(1);
        getLibrary((Integer) mRecyclerView.getTag());

    }

    @Override
    public void onLoadMore() {
        // The tag only advances after a successful page, e.g. tag 3 requests page 4, and if that
        // fails the tag stays 3 so the next load-more retries page 4.
        getLibrary((Integer) mRecyclerView.getTag() + 1);
    }

    void localGetLibrary() {
        String url = Constant.UrlConstant.URL_APK_LIST;

        CacheRequestUtils.fromCacheGetRequest(StoreApplication.getApplication(), MD5Utils.MD5(url), new CacheRequestUtils.OnCacheCallback() {
            @Override
            public void onSucceed(BResponceBean bean) {
                // The cached list is applied only while the adapter is empty, so a network result
                // that arrived first is not overwritten.
                if (mLibraryAdapter.getItemCount() <= 0) {
                    ApkListResponceBean mApkListResponceBean = (ApkListResponceBean) bean;
                    // A result of 1 marks a successful response; anything else is ignored for the
                    // cache.
                    if (mApkListResponceBean.getResult() == 1) {
                        mLibraryAdapter.refresh(mApkListResponceBean.getBook_list());
                    }
                }
            }

            @Override
            public void onFail() {
            }
        }, ApkListResponceBean.class);
    }

    void getLibrary(final int page) {
        String url = Constant.UrlConstant.URL_APK_LIST;
        Map<String, String> params = new HashMap<>();
        params.put("type_id", Constant.TYPE_ID);
        params.put("currentPage", "" + page);
        // Only the first page is cached, keyed by the MD5 of the URL
        Network.getInstance(StoreApplication.getApplication()).doPost(url, params, new TextResponceCallback(ApkListResponceBean.class, 1 == page ? MD5Utils.MD5(url) : "") {
            @Override
            public void onResponse(BResponceBean bean) {
                ApkListResponceBean mApkListResponceBean = (ApkListResponceBean) bean;
                if (mApkListResponceBean.getResult() == 1) {
                    // Page 1 replaces the whole list, while later pages append and then bump the
                    // page counter.
                    if (1 == page) {
                        mLibraryAdapter.refresh(mApkListResponceBean.getBook_list());
                    } else {
                        mLibraryAdapter.loadMore(mApkListResponceBean.getBook_list());
                        mRecyclerView.setTag((Integer) mRecyclerView.getTag() + 1);
                    }
                } else {
                    // A failed result shows the server's description and leaves the list and page
                    // counter unchanged.
                    ToastUtils.show(bean.getDescription());
                }
                // Called on every outcome so the refresh or load-more indicator never stays
                // spinning.
                complete();
            }

            @Override
            public void onFailure(IOException e) {
                complete();
            }
        });
    }

    /**
     * Both indicators are ended because getLibrary serves refresh and load-more alike and does not
     * track which one started it.
     */
    void complete() {
        mCanRefreshLayout.loadMoreComplete();
        mCanRefreshLayout.refreshComplete();
    }

    @Subscribe
    public void appChangeEvent(AppChangeEvent event) {
        // The adapter adopts the event's installed-app data, drops selections for apps no longer
        // installed and rebinds every row.
        mLibraryAdapter.appChange(event.M);
    }

    @Subscribe
    public void newDownloadEvent(NewDownloadEvnent event) {
        // Rebinding lets handleButton recheck DownloadManager.isDownloading and attach progress to
        // the matching rows.
        mLibraryAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void leaveEditModelEvent(LeaveEditModelEvent event) {
        // Leaving edit mode clears the selection, posts a count of 0 and hides checkboxes.
        mLibraryAdapter.beginEdit(false);
    }

    @Subscribe
    public void checkAllEvent(CheckAllEvent event) {
        // Selects every installed app currently in the list.
        mLibraryAdapter.checkAll();
    }


    @Subscribe
    public void deleteAppEvent(DeleteAppEvent event){
        // Asks for confirmation, then uninstalls the selected apps.
        mLibraryAdapter.delete();
    }


    /**
     * Binds ApkBean rows and holds the edit-mode state: whether checkboxes show and which
     * installed apps are selected, keyed by book id.
     */
    static class LibraryAdapter extends RecyclerView.Adapter<LibraryViewHolder> {
        private List<ApkBean> datas;
        BaseActivity activity;
        private View empty;
        /**
         * Package name to installed version code, compared against each bean's version to choose
         * update, open or download; appChange replaces it.
         */
        Map<String, Integer> installedApps = StoreApplication.getApplication().installedAppMap;
        /**
         * Keyed by book id, so one book is selected once; only installed packages are ever added.
         */
        HashMap<String, ApkBean> selectMaps = new HashMap<>();
        boolean isEditModel;


        OnItemLongClickListener onItemLongClickListener;

        public LibraryAdapter(BaseActivity activity, View empty) {
            this.empty = empty;
            this.activity = activity;
        }

        @Override
        public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LibraryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_library_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final LibraryViewHolder holder, int position) {
            final ApkBean bean = datas.get(position);
            // Every visual state is reset first because holders are recycled and would otherwise
            // keep another row's price, progress or checkbox.
            holder.setPrice(0);
            holder.mCheckBox.setVisibility(isEditModel && installedApps.containsKey(bean.getPkg_name()) ? View.VISIBLE : View.GONE);
            holder.mCheckBox.setChecked(false);

            holder.view.setVisibility(View.INVISIBLE);
            holder.mProgressBar.setProgress(0);
            holder.mProgressBar.setVisibility(View.INVISIBLE);
            holder.setTag("");
            holder.name.setText(bean.getApk_name());
            holder.company.setText(bean.getBook_name());
            holder.cover.setImageURI(bean.getApk_cover());
            holder.superscript.setImageResource(bean.getFree() == 1 ? R.drawable.superscript_free : R.drawable.superscript_pay);

            // Old listeners are cleared so a recycled holder cannot trigger actions for the bean
            // it showed before.
            holder.button.setOnClickListener(null);
            holder.cover.setOnLongClickListener(null);
            holder.cover.setOnClickListener(null);

            // Installed with a lower version gets an update button on the download flow; installed
            // and current opens the app; not installed shows the price when getFree() is 0 or a
            // download button otherwise.
            if (installedApps.containsKey(bean.getPkg_name())) {
                // For example installed version 3 against bean version 5 takes the update branch;
                // 5 against 5 takes the open branch.
                if (installedApps.get(bean.getPkg_name()) < bean.getVersion()) {
                    holder.button.setText("更新");
                    handleButton(bean, holder, position);
                    holder.cover.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (onItemLongClickListener != null) {
                                onItemLongClickListener.onItemLongClick(bean);
                            }

                            return true;
                        }
                    });
                } else {
                    holder.button.setText("打开");
                    handleButton(bean, holder);
                }
            } else {
                if (bean.getFree() == 0) {
                    holder.setPrice(bean.getPrice());
                    holder.button.setText("￥" + bean.getPrice());
                } else {
                    holder.button.setText("下载");
                }

                handleButton(bean, holder, position);
            }

            // Every row's cover reports long presses, which is how the fragment enters edit mode.
            holder.cover.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(bean);
                    }

                    return true;
                }
            });
            // In edit mode a cover tap toggles selection, but only for installed apps, and posts
            // the new selection count.
            if (isEditModel) {
                holder.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (installedApps.containsKey(bean.getPkg_name())) {
                            holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());
                            if (holder.mCheckBox.isChecked()) {
                                selectMaps.put(bean.getBook_id(), bean);
                            } else {
                                selectMaps.remove(bean.getBook_id());
                            }

                            Bus.post(new PostSelectNumberEvent(selectMaps.size()));
                        }
                    }
                });

                // Restores the checkbox from selectMaps after the reset above, so selections
                // survive scrolling and rebinding.
                holder.mCheckBox.setChecked(selectMaps.containsKey(bean.getBook_id()));
            }
        }

        /**
         * Prepares the download flow for a row: tags the holder, reattaches a running download,
         * and wires the button to cancel, refuse a paid app, or fetch the APK URL and start
         * downloading.
         */
        void handleButton(@NonNull final ApkBean bean, @NonNull final LibraryViewHolder holder, int position) {
            // Download tag: book id plus version
            final String tag = bean.getBook_id() + "@" + bean.getVersion();
            // For example book id 12 at version 3 gives the tag 12@3, so a newer version of the
            // same book is looked up under a different tag.
            holder.setTag(tag);
            final ApkDownload download = new ApkDownload();
            download.setName(bean.getApk_name());
            if (installedApps.containsKey(bean.getPkg_name()) && installedApps.get(bean.getPkg_name()) < bean.getVersion()) {
                // Only the update case sets a begin status, with the value 6; fresh downloads keep
                // the default.
                download.setBeginStatus(6);
            }
            download.setTag(tag);
            final DownloadManager manager = DownloadManager.getInstance(StoreApplication.getApplication());
            // A running download is re-bound to this holder so its progress shows after the row is
            // rebound or recycled.
            if (manager.isDownloading(tag)) {
                manager.put(download).bindView(holder);
            }
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping during a download cancels it instead of starting another.
                    if (manager.isDownloading(tag)) {
                        manager.cancelByTag(tag);
                    } else {
                        // Paid apps (getFree() of 0) only show a message and never reach the
                        // download request.
                        if (bean.getFree() == 0) {
                            ToastUtils.show("支付功能正在开发中···");
                        } else {
                            if (activity != null) {
                                // The loading indicator is hidden in both onResponse and
                                // onFailure, so each request ends it once.
                                activity.showLoading();
                            }
                            Map<String, String> params = new HashMap<>();
                            params.put("book_id", bean.getBook_id());
                            // The APK URL is fetched per click by book id rather than stored in
                            // the list data.
                            Network.getInstance(StoreApplication.getApplication()).doPost(Constant.UrlConstant.URL_GET_BOOK_DOWNLOAD_URL, params, new TextResponceCallback(DownloadResponceBean.class) {
                                @Override
                                public void onResponse(BResponceBean b) {
                                    if (activity != null) {
                                        activity.hideLoading();
                                    }

                                    if (b.getResult() == 1) {
                                        final DownloadResponceBean mDownloadResponceBean = (DownloadResponceBean) b;
                                        // On a mobile connection the download starts only after
                                        // the user confirms; the cancel button just closes the
                                        // dialog.
                                        if (ConnectiveUtils.isMobileConnectivity(StoreApplication.getApplication())) {
                                            AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("你是否要使用移动网络进行下载！").setNegativeButton("取消", null).setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    download.setUrl(mDownloadResponceBean.getInfo().getApk_url());
                                                    // The view is bound only when the manager accepts
                                                    // the download and put returns non-null.
                                                    if (manager.put(download) != null) {
                                                        download.bindView(holder);
                                                    }
                                                }
                                            }).create();

                                            dialog.show();
                                        } else {
                                            download.setUrl(mDownloadResponceBean.getInfo().getApk_url());
                                            if (manager.put(download) != null) {
                                                download.bindView(holder);
                                            }
                                        }
                                    } else {
                                        ToastUtils.show(b.getDescription());
                                    }
                                }

                                @Override
                                public void onFailure(IOException e) {
                                    if (activity != null) {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Variant for installed, up-to-date apps: it still tags the holder, but the button
         * launches the package through SystemUtils.RunApp.
         */
        void handleButton(@NonNull final ApkBean bean, @NonNull LibraryViewHolder holder) {
            final String tag = bean.getBook_id() + "@" + bean.getVersion();
            holder.setTag(tag);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemUtils.RunApp(StoreApplication.getApplication(), bean.getPkg_name());
                }
            });
        }


        @Override
        public int getItemCount() {
            // Before the first refresh or loadMore the list is null and the grid reports zero
            // items.
            return datas == null ? 0 : datas.size();
        }

        /**
         * With no list yet the incoming list is adopted as is; otherwise its items are appended to
         * the existing list, which is the list last passed to refresh.
         */
        public void loadMore(List<ApkBean> datas) {
            if (this.datas == null) {
                this.datas = datas;
            } else {
                this.datas.addAll(datas);
            }

            notifyDataSetChanged();

            // The empty view is shown exactly when no items remain after the update.
            empty.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }

        public void refresh(List<ApkBean> datas) {
            this.datas = datas;
            notifyDataSetChanged();

            empty.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Selections for packages missing from the new map are removed; the count is posted only
         * when the list has items, and every row is rebound either way.
         */
        public void appChange(Map<String, Integer> installedApps) {
            this.installedApps = installedApps;

            if (getItemCount() > 0) {
                for (ApkBean bean : datas) {
                    if (!installedApps.containsKey(bean.getPkg_name())) {
                        selectMaps.remove(bean.getBook_id());
                    }
                }

                Bus.post(new PostSelectNumberEvent(selectMaps.size()));
            }
            notifyDataSetChanged();
        }

        /**
         * Entering edit mode keeps any existing selection, leaving clears it; the count is posted
         * in both cases so listeners stay in step.
         */
        public void beginEdit(boolean isEditModel) {
            this.isEditModel = isEditModel;

            if (!isEditModel) {
                selectMaps.clear();
            }

            Bus.post(new PostSelectNumberEvent(selectMaps.size()));

            notifyDataSetChanged();
        }

        /**
         * Does nothing on an empty list; otherwise it adds every installed app, leaving existing
         * selections in place.
         */
        public void checkAll() {
            if (getItemCount() > 0) {
                for (ApkBean bean : datas) {
                    if (installedApps.containsKey(bean.getPkg_name())) {
                        selectMaps.put(bean.getBook_id(), bean);
                    }
                }
                Bus.post(new PostSelectNumberEvent(selectMaps.size()));
                notifyDataSetChanged();
            }
        }

        public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
            this.onItemLongClickListener = onItemLongClickListener;
        }

        /**
         * With no selection nothing is shown; confirming calls SystemUtils.deleteApp for each
         * selected package, and the selection is not cleared here but pruned later by appChange.
         */
        public void delete() {
            if (selectMaps.size() > 0) {
                new AlertDialog.Builder(activity).setMessage("是否要删除这" + selectMaps.size() + "应用").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Collection<ApkBean> beans = selectMaps.values();
                        for (ApkBean bean : beans) {
                            SystemUtils.deleteApp(bean.getPkg_name());
                        }
                    }
                }).setNegativeButton("取消", null).show();
            }
        }

        /**
         * The adapter ignores the returned boolean; its own long-click handlers return true
         * regardless.
         */
        interface OnItemLongClickListener {
            boolean onItemLongClick(ApkBean bean);
        }
    }
}
