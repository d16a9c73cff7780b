// Stand-in for SmartRefreshLayout (not served): the refresh container as its listener sees it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishRefresh(int delayed);
}
