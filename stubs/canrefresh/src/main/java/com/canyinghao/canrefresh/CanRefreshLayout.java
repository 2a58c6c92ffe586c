package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the CanRefreshLayout pull-to-refresh library (not served by Maven Central).
 * Children are found by id name: {@code can_refresh_header} (optional), {@code can_content_view}
 * (required) and {@code can_refresh_footer} (optional), stacked top to bottom. Pulling down at the
 * top of the content, or {@link #autoRefresh()}, shows the header and calls the refresh listener;
 * pulling up at its bottom shows the footer and calls the load-more listener. The complete calls
 * hide them again.
 */
public class CanRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int PULL_DISTANCE_DP = 48;

    private View header;
    private View content;
    private View footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findChild("can_refresh_header");
        content = findChild("can_content_view");
        footer = findChild("can_refresh_footer");
        if (content == null) {
            throw new IllegalStateException("CanRefreshLayout needs a child with id can_content_view");
        }
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        content.setLayoutParams(lp);
        if (header != null) header.setVisibility(GONE);
        if (footer != null) footer.setVisibility(GONE);
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /** Starts a refresh as if the user had pulled down; the listener runs on the next frame. */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    public void refreshComplete() {
        refreshing = false;
        if (header != null) header.setVisibility(GONE);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        if (footer != null) footer.setVisibility(GONE);
    }

    private void startRefresh() {
        if (refreshing || loadingMore || header == null) {
            return;
        }
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (refreshing || loadingMore || footer == null || !loadMoreEnabled) {
            return;
        }
        loadingMore = true;
        footer.setVisibility(VISIBLE);
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
            if (dy > distance && !content.canScrollVertically(-1)) {
                startRefresh();
                return true;
            }
            if (-dy > distance && !content.canScrollVertically(1)) {
                startLoadMore();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
