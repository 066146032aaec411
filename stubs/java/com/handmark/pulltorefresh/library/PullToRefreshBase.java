// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (the pull-to-refresh
// library, not served): a vertical box holding a scrolling view between a header and a footer
// label. Pulling the view down at its top (or up at its bottom) past a threshold and letting go
// starts a refresh and calls the listener; onRefreshComplete ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final int touchSlop;
    private final float threshold;
    private CharSequence headerPullLabel = "Pull to refresh";
    private CharSequence footerPullLabel = "Pull to load more";
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing;
    /** Set while a pull is under way: 1 from the start, -1 from the end. */
    private int pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * getResources().getDisplayMetrics().density;
        headerLabel = newLabel(context);
        footerLabel = newLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        addView(headerLabel);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerLabel);
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setMinHeight((int) (40 * context.getResources().getDisplayMetrics().density));
        label.setVisibility(GONE);
        return label;
    }

    /** Makes the scrolling view this box holds. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh from the start, as if pulled down, and calls the listener. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored here, so the label shows at once; the library first scrolls the
        // header into view when it is true.
        if (!refreshing) {
            startRefreshing(1, true);
        }
    }

    /** Ends the refresh under way and hides the labels. */
    public final void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        headerLabel.setVisibility(GONE);
        footerLabel.setVisibility(GONE);
    }

    /** Shows a refresh from the start under way, without calling the listener. */
    public final void k() {
        if (!refreshing) {
            startRefreshing(1, false);
        }
    }

    /** The labels of the header (includeStart) and of the footer (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) {
                    headerPullLabel = pullLabel;
                }
                if (includeEnd) {
                    footerPullLabel = pullLabel;
                }
            }
        };
    }

    private void startRefreshing(int from, boolean notify) {
        refreshing = true;
        pulling = 0;
        TextView label = from > 0 ? headerLabel : footerLabel;
        // The loading and release texts are fixed English here. The library's ILoadingLayout can
        // also set them, while this proxy sets only the pull label.
        label.setText("Loading...");
        label.setVisibility(VISIBLE);
        if (!notify) {
            return;
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
        // When both listeners are set, both are called here. The library calls the
        // OnRefreshListener2 only when no OnRefreshListener is set.
        if (listener2 != null) {
            if (from > 0) {
                listener2.onPullDownToRefresh(this);
            } else {
                listener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // During a refresh this lets every touch through to the scrolling view. The library, by
        // default, intercepts move events while refreshing, so the view does not scroll.
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
                    pulling = 1;
                } else if (dy < -touchSlop && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
                    pulling = -1;
                }
                break;
            default:
                break;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == 0) {
            return super.onTouchEvent(event);
        }
        TextView label = pulling > 0 ? headerLabel : footerLabel;
        boolean farEnough = (event.getY() - downY) * pulling > threshold;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                label.setText(farEnough ? "Release to refresh" : pulling > 0 ? headerPullLabel : footerPullLabel);
                label.setVisibility(VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
                if (farEnough) {
                    startRefreshing(pulling, true);
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }
}
