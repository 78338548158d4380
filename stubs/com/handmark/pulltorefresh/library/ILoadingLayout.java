// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, not served by any registry
// here): the texts of a pull-to-refresh header or footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown while pulling, once releasing would refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** A second line under the label, e.g. the time of the last refresh. */
    void setLastUpdatedLabel(CharSequence label);
}
