// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library, not served by any registry
// here): a vertical LinearLayout holding a header label, one refreshable view and a footer label. Dragging down
// while the refreshable view is at its top (or up while it is at its bottom) further than PULL_DISTANCE_DP and
// releasing starts a refresh: the label shows the refreshing text and the listener's onPullDownToRefresh /
// onPullUpToRefresh is called; onRefreshComplete() hides the label again. setRefreshing() starts a refresh from
// the start (the end when the mode is PULL_FROM_END) as if pulled. XML children of the widget go into the
// refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** How far (in dp) the view must be pulled before releasing refreshes. */
    public static final int PULL_DISTANCE_DP = 60;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean scrollingWhileRefreshingEnabled;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private float downY;
    private boolean readyForStart;
    private boolean readyForEnd;
    private LoadingLayout pulled;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        pullDistance = (int) (PULL_DISTANCE_DP * density);
        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...", density);
        footerLayout = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载...", density);
        refreshableView = createRefreshableView(context, attrs);
        // the widget keeps the id from the XML; the inner view has none, so findViewById finds the widget
        refreshableView.setId(View.NO_ID);
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Makes the view that is refreshed (the XML attributes of the widget are passed on). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Children added from XML are put into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final LoadingLayout start = includeStart ? headerLayout : null;
        final LoadingLayout end = includeEnd ? footerLayout : null;
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (start != null) start.setPullLabel(pullLabel);
                if (end != null) end.setPullLabel(pullLabel);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (start != null) start.setRefreshingLabel(refreshingLabel);
                if (end != null) end.setRefreshingLabel(refreshingLabel);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (start != null) start.setReleaseLabel(releaseLabel);
                if (end != null) end.setReleaseLabel(releaseLabel);
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                if (start != null) start.setLastUpdatedLabel(label);
                if (end != null) end.setLastUpdatedLabel(label);
            }
        };
    }

    /** Whether touches still reach the refreshable view while it refreshes. */
    public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        this.scrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as if the user had pulled (from the start, or the end when the mode is PULL_FROM_END). */
    public final void setRefreshing() {
        if (!refreshing) {
            startRefreshing(mode == Mode.PULL_FROM_END ? footerLayout : headerLayout);
        }
    }

    /** Ends the refresh: the header / footer label is hidden. */
    public final void onRefreshComplete() {
        refreshing = false;
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (refreshing && !scrollingWhileRefreshingEnabled) {
            return true;
        }
        if (!refreshing) {
            float dy = event.getY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    readyForStart = mode.permitsPullFromStart() && isReadyForPullStart();
                    readyForEnd = mode.permitsPullFromEnd() && isReadyForPullEnd();
                    pulled = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    LoadingLayout now = null;
                    if (dy > 0 && readyForStart) {
                        now = headerLayout;
                    } else if (dy < 0 && readyForEnd) {
                        now = footerLayout;
                    }
                    if (pulled != null && pulled != now) {
                        pulled.setVisibility(GONE);
                    }
                    pulled = now;
                    if (pulled != null) {
                        pulled.show(Math.abs(dy) >= pullDistance ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pulled != null) {
                        if (Math.abs(dy) >= pullDistance) {
                            startRefreshing(pulled);
                        } else {
                            pulled.setVisibility(GONE);
                        }
                        pulled = null;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (pulled != null) {
                        pulled.setVisibility(GONE);
                        pulled = null;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void startRefreshing(LoadingLayout layout) {
        refreshing = true;
        layout.show(LoadingLayout.REFRESHING);
        if (onRefreshListener != null) {
            if (layout == headerLayout) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /** The header or footer: one line with the label of its state, plus the last-updated line if set. */
    private static class LoadingLayout extends TextView implements ILoadingLayout {
        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;

        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;
        private CharSequence lastUpdatedLabel;
        private int state = PULL;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
                      CharSequence refreshingLabel, float density) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * density);
            setPadding(0, padding, 0, padding);
            setVisibility(GONE);
            update();
        }

        void show(int state) {
            this.state = state;
            update();
            setVisibility(VISIBLE);
        }

        private void update() {
            CharSequence label = state == REFRESHING ? refreshingLabel : state == RELEASE ? releaseLabel : pullLabel;
            setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
            update();
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
            update();
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
            update();
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            this.lastUpdatedLabel = label;
            update();
        }
    }
}
