// Stand-in for com.jwenfeng.library.pulltorefresh (PullToRefreshLayout): told when the user pulls to refresh or to load more.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
