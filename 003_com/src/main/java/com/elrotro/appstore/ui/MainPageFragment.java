/*
 * Shows a home list page: a paged list of books with a header holding a sign image and a swipeable
 * banner with a line indicator. On first view creation it fills the list and banner from cached
 * responses, then starts an automatic refresh. Refresh reloads page one and the banner from the
 * network, and load-more asks for the next page. The ListView's tag holds the number of the last
 * page loaded, and getBooks and the refresh and load-more callbacks share it. Page start and end
 * are reported to the analytics agent on resume and pause.
 */
package com.elrotro.appstore.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.elrotro.appstore.Constant;
import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.network.Network;
import com.elrotro.appstore.network.TextResponceCallback;
import com.elrotro.appstore.network.bean.BResponceBean;
import com.elrotro.appstore.network.bean.BannerListResponceBean;
import com.elrotro.appstore.network.bean.BookResponceBean;
import com.elrotro.appstore.ui.viewpagerindicator.LinePageIndicator;
import com.elrotro.appstore.utils.CacheRequestUtils;
import com.elrotro.appstore.utils.MD5Utils;
import com.elrotro.appstore.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MainPageFragment extends BaseFragment implements CanRefreshLayout.OnLoadMoreListener, CanRefreshLayout.OnRefreshListener {

    /**
     * Kept across calls to onCreateView so the view tree, adapters and listeners are built once
     * and reused when the fragment's view is asked for again.
     */
    View mContentView;
    View empty;

    CanRefreshLayout mCanRefreshLayout;
    ListView mainListView;
    BannerViewPager bannerPager;

    ImageView sign;

    MainPageAdapter mAdapter;
    BannerAdapter mBannerAdapter;
    LinePageIndicator mLinePageIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_main_page, container, false);
            mCanRefreshLayout = (CanRefreshLayout) mContentView.findViewById(R.id.refresh);
            empty = mContentView.findViewById(R.id.empty);

            localGetAdBanner();
            localGetBooks();
            initRefreshLayout();
            mainListView = (ListView) mContentView.findViewById(R.id.can_content_view);
            // The tag is the page counter, starting at 1; onLoadMore reads it and getBooks
            // advances it.
            mainListView.setTag(1);
            mainListView.setHeaderDividersEnabled(false);
            mAdapter = new MainPageAdapter(getActivity(), empty, mainListView);
            mainListView.setAdapter(mAdapter);
            mainListView.addHeaderView(createHeaderView(getActivity()));
        }
        return mContentView;
    }

    void initRefreshLayout() {
        mCanRefreshLayout.setOnRefreshListener(this);
        mCanRefreshLayout.setOnLoadMoreListener(this);
        // Triggers onRefresh, so the network load of page one and the banner starts without user
        // action.
        mCanRefreshLayout.autoRefresh();
    }

    /**
     * Picks the sign drawable from Constant.TYPE_ID; "10004" and any unmatched ID get the same
     * image as "10001".
     */
    void setSign() {
        if (TextUtils.equals(Constant.TYPE_ID, "10001")) {
            sign.setImageResource(R.drawable.library_sign);
        } else if (TextUtils.equals(Constant.TYPE_ID, "10002")) {
            sign.setImageResource(R.drawable.library_sign_literacy);
        } else if (TextUtils.equals(Constant.TYPE_ID, "10003")) {
            sign.setImageResource(R.drawable.library_sign_english);
        } else if (TextUtils.equals(Constant.TYPE_ID, "10004")) {
            sign.setImageResource(R.drawable.library_sign);
        } else {
            sign.setImageResource(R.drawable.library_sign);

        }
    }

    /**
     * Builds the list header and keeps references to the sign, pager and indicator in fields so
     * the banner callbacks can update them later.
     */
    View createHeaderView(Context context) {
        View view = View.inflate(context, R.layout.layout_main_head_view, null);
        sign = (ImageView) view.findViewById(R.id.icon_library_sign);
        setSign();
        bannerPager = (BannerViewPager) view.findViewById(R.id.headViewPager);
        mBannerAdapter = new BannerAdapter(context);
        bannerPager.setAdapter(mBannerAdapter);

        mLinePageIndicator = (LinePageIndicator) view.findViewById(R.id.viewpagerindicator);
        mLinePageIndicator.setViewPager(bannerPager);
        return view;
    }

    /**
     * Requests the page after the current tag. For example, with tag 3 this asks for page 4, and
     * the tag becomes 4 only if that response succeeds.
     */
    @Override
    public void onLoadMore() {
        getBooks((Integer) mainListView.getTag() + 1);
    }

    /**
     * Resets the counter before loading so a refresh always restarts from page one, then reloads
     * the banner as well.
     */
    @Override
    public void onRefresh() {

        mainListView.setTag(1);
        getBooks((Integer) mainListView.getTag());
        getAdBanner();
    }

    /**
     * Posts the type ID and page number. Page one replaces the adapter's contents, while later
     * pages are appended and advance the tag. A failed or unsuccessful later page leaves the tag
     * unchanged, so the next load-more asks for the same page again.
     */
    void getBooks(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type_id", Constant.TYPE_ID);
        params.put("currentPage", "" + page);
        Network network = Network.getInstance(StoreApplication.getApplication());
        String url = Constant.UrlConstant.URL_MAIN_BOOK_LIST;
        // Only the first page is cached
        String cacheKey = (1 == page) ? MD5Utils.MD5(url) : "";
        network.doPost(url, params, new TextResponceCallback(BookResponceBean.class, cacheKey) {
            @Override
            public void onResponse(BResponceBean bean) {
                if (bean.getResult() == 1) {
                    if (1 == page) {
                        mAdapter.refresh(((BookResponceBean) bean).getBook_list());
                    } else {
                        mAdapter.loadMore(((BookResponceBean) bean).getBook_list());
                        mainListView.setTag((Integer) mainListView.getTag() + 1);
                    }
                } else {
                    ToastUtils.show(bean.getDescription());
                }
                // Called whether or not the result code was 1, so the refresh or load-more
                // indicator stops in both cases.
                complete();
            }

            @Override
            public void onFailure(IOException e) {
                MainPageFragment.this.complete();
            }
        });
    }

    /**
     * Both finish calls are made because one callback serves both refresh and load-more, and it
     * does not track which one started the request.
     */
    void complete() {
        mCanRefreshLayout.loadMoreComplete();
        mCanRefreshLayout.refreshComplete();
    }

    /**
     * Reads the cached page-one response stored under the same MD5 key that getBooks uses for page
     * one.
     */
    void localGetBooks() {
        CacheRequestUtils.fromCacheGetRequest(StoreApplication.getApplication(), MD5Utils.MD5(Constant.UrlConstant.URL_MAIN_BOOK_LIST), new CacheRequestUtils.OnCacheCallback() {
            @Override
            public void onSucceed(BResponceBean responceBean) {
                BookResponceBean mBookResponceBean = (BookResponceBean) responceBean;
                if (mBookResponceBean.getResult() == 1) {
                    // Cached data is applied only while the list is empty, so it cannot replace
                    // rows a network response has already loaded.
                    if (mAdapter.getCount() <= 0) {
                        mAdapter.refresh(mBookResponceBean.getBook_list());
                    }
                }
            }

            @Override
            public void onFail() {

            }
        }, BookResponceBean.class);
    }

    void localGetAdBanner() {
        CacheRequestUtils.fromCacheGetRequest(StoreApplication.getApplication(), MD5Utils.MD5(Constant.UrlConstant.URL_MAIN_AD), new CacheRequestUtils.OnCacheCallback() {
            @Override
            public void onSucceed(BResponceBean responceBean) {
                final BannerListResponceBean mBannerListResponceBean = (BannerListResponceBean) responceBean;
                if (mBannerListResponceBean.getResult() == 1) {
                    // Same rule as the book cache: cached banners only fill an empty pager. After
                    // the adapter changes, the pager and indicator are both notified so the page
                    // count and indicator stay in step.
                    if (mBannerAdapter.getCount() <= 0) {
                        mBannerAdapter.notifyDataSetChanged(mBannerListResponceBean.getBanner_list());
                        bannerPager.notifyDataSetChanged();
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
     * Unlike the book list, the banner response is always cached under its URL's key, and a good
     * result replaces the banner list without checking whether it is empty. Network failure is
     * ignored and leaves the current banners.
     */
    void getAdBanner() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        Network network = Network.getInstance(StoreApplication.getApplication());
        String url = Constant.UrlConstant.URL_MAIN_AD;
        network.doPost(url, params, new TextResponceCallback(BannerListResponceBean.class, MD5Utils.MD5(Constant.UrlConstant.URL_MAIN_AD)) {
            @Override
            public void onResponse(BResponceBean bean) {
                final BannerListResponceBean mBannerListResponceBean = (BannerListResponceBean) bean;
                if (mBannerListResponceBean.getResult() == 1) {
                    mBannerAdapter.notifyDataSetChanged(mBannerListResponceBean.getBanner_list());
                    bannerPager.notifyDataSetChanged();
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

    @Override
    public void onResume() {
        super.onResume();
        // The page name joins the type ID and class name; for example, type "10002" gives
        // "10002@MainPageFragment".
        MobclickAgent.onPageStart(Constant.TYPE_ID + "@" + MainPageFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same name as onPageStart so the analytics agent can pair the start and end.
        MobclickAgent.onPageEnd(Constant.TYPE_ID + "@" + MainPageFragment.class.getSimpleName());
    }

}
