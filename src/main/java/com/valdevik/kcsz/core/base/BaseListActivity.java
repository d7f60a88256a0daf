package com.valdevik.kcsz.core.base;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdevik.kcsz.core.R;
import com.valdevik.kcsz.core.widget.ViewStatusManager;
import com.valdevik.kcsz.widget.DividerDecoration;

/**
 * A screen that is one paged list (layout_base_list: status views around a SmartRefreshLayout
 * and a RecyclerView). The first load runs loadData(true) at page 1; pull-to-refresh resets the
 * page to 1 and calls loadData(true); load-more moves to the next page and calls
 * loadData(false). The subclass ends every load with {@link #loadFinished(boolean)}.
 * <p>
 * Written in Java so Kotlin subclasses may use both forms of its members: {@code currentPage}
 * and {@code getCurrentPage()}, {@code recyclerView} and {@code getRecyclerView()},
 * {@code adapter} and {@code getAdapter()}.
 */
public abstract class BaseListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private int currentPage = 1;
    private boolean openRefresh = true;
    private boolean openloadMore = true;
    private RecyclerView recyclerView;
    private ViewStatusManager viewStatusManager;
    private SmartRefreshLayout smartRefreshLayout;

    /** The list's adapter: the same instance on every call. */
    @NonNull
    public abstract BaseQuickAdapter<?, ?> getAdapter();

    @NonNull
    public abstract RecyclerView.LayoutManager layoutManager();

    /**
     * Loads page {@link #getCurrentPage()}; refresh means the rows shown are to be replaced.
     */
    public abstract void loadData(boolean refresh);

    /** Runs once the list is set up and before the first load. */
    public void initViewAfterView() {
    }

    @Override
    protected Object getContentView() {
        return R.layout.layout_base_list;
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView = findViewById(R.id.recyclerView);
        viewStatusManager = findViewById(R.id.mViewStatusManager);
        smartRefreshLayout = findViewById(R.id.mSmartRefreshLayout);
        recyclerView.setLayoutManager(layoutManager());
        recyclerView.setAdapter(getAdapter());
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        // The error view retries the first page.
        viewStatusManager.setStatusChangeListener(this::refresh);
        initViewAfterView();
        // Read after initViewAfterView, so a subclass may still change them there.
        smartRefreshLayout.setEnableRefresh(getOpenRefresh());
        smartRefreshLayout.setEnableLoadMore(getOpenloadMore());
    }

    @Override
    protected void initData() {
        super.initData();
        viewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading);
        currentPage = 1;
        loadData(true);
    }

    private void refresh() {
        currentPage = 1;
        smartRefreshLayout.resetNoMoreData();
        loadData(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        currentPage++;
        loadData(false);
    }

    /**
     * Ends a load: shows the list, ends the refresh and the load-more, and with hasMore false
     * marks that there is no more data (load-more then stays off until the next refresh).
     */
    public void loadFinished(boolean hasMore) {
        viewStatusManager.setStatus(ViewStatusManager.ViewStatus.success);
        smartRefreshLayout.finishRefresh();
        if (hasMore) {
            smartRefreshLayout.finishLoadMore();
        } else {
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /** Grey behind the rows. */
    public void setGrayBackground() {
        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_gray));
    }

    /** A 12dp grey gap between rows. */
    public void set12ItemDecoration() {
        recyclerView.addItemDecoration(new DividerDecoration(
                ContextCompat.getColor(this, R.color.bg_gray), SizeUtils.dp2px(12f), 0, 0));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** Pull-to-refresh; on by default. */
    public boolean getOpenRefresh() {
        return openRefresh;
    }

    public void setOpenRefresh(boolean openRefresh) {
        this.openRefresh = openRefresh;
        if (smartRefreshLayout != null) smartRefreshLayout.setEnableRefresh(openRefresh);
    }

    /** Load-more; on by default. */
    public boolean getOpenloadMore() {
        return openloadMore;
    }

    public void setOpenloadMore(boolean openloadMore) {
        this.openloadMore = openloadMore;
        if (smartRefreshLayout != null) smartRefreshLayout.setEnableLoadMore(openloadMore);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ViewStatusManager getViewStatusManager() {
        return viewStatusManager;
    }
}
