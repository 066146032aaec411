/*
 * Hosts a ListView with a hidden header that the user can drag down to ask for a refresh. The
 * scroll callback records the first visible item, and touch events are tracked only while the list
 * is at its top. Each move converts the drag distance into header padding and header state. When
 * the finger lifts past the threshold, the listener runs. The header display is set only in
 * updateHeaderByState, and it reads the shared state field.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mm.android.direct.qseeplus.R;

public class PullToRefreshListView extends ListView implements OnScrollListener {

	// header states
	private static final int RELEASE = 0;
	/**
	 * RELEASE means the drag has reached the header's full height, so lifting refreshes. PULL
	 * means the header is partly shown below that height. NONE means the header is hidden.
	 * REFRESHING is held only while the listener runs.
	 */
	private static final int PULL = 1;
	private static final int REFRESHING = 2;
	private static final int NONE = 3;
	private static final int LOADING = 4;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	/**
	 * Measured once in init. It serves both as the negative top padding that hides the header and
	 * as the scaled drag distance needed to reach RELEASE.
	 */
	private int headContentHeight;

	/**
	 * Y of the touch where tracking began. Every drag distance is the current Y minus this value.
	 */
	private int startY;
	private int firstVisibleItem;
	private int state;
	/**
	 * Set on entering RELEASE, so that a later drop back to PULL plays the arrow's rotate-down
	 * animation once and clears the flag.
	 */
	private boolean isBack;

	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;

	private OnRefreshListener refreshListener;

	private LayoutInflater inflater;

	/**
	 * True once a gesture has started at the top of the list. Cleared on ACTION_UP, so each
	 * gesture records startY at most once.
	 */
	private boolean isRecording;
	/**
	 * Stays false until a listener is set, and while false every touch goes straight to ListView.
	 */
	private boolean isRefreshable;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		// With a null parent the inflated header has no layout params, so measureView falls back
		// to MATCH_PARENT width and WRAP_CONTENT height.
		headView = (LinearLayout) inflater.inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A top padding equal to minus the header's height pushes its content fully out of view
		// while it stays in the list.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);

		headView.invalidate();

		// Added as a non-selectable header, so it sits at adapter position 0. The touch logic
		// relies on that position when it checks firstVisibleItem == 0.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		rotateUpAnimation = new RotateAnimation(0.0f,
				-180f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180f,
				0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);

		state = NONE;
		isRefreshable = false;
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisiableItem,
			int arg2, int arg3) {
		this.firstVisibleItem = firstVisiableItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Drag tracking begins only when the header row is the first visible item, so
				// pulling from the middle of the list just scrolls.
				if (firstVisibleItem == 0 && !isRecording) {
					isRecording = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:

				if (state != REFRESHING && state != LOADING) {
					if (state == NONE) {
					}
					if (state == PULL) {
						state = NONE;
						updateHeaderByState();
					}
					// onRefresh runs synchronously on the UI thread, and the header is hidden
					// again as soon as it returns.
					if (state == RELEASE) {
						state = REFRESHING;
						updateHeaderByState();
						callRefresh();
						state = NONE;
						updateHeaderByState();
					}
				}
				isRecording = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				// Tracking can also begin on a move, for a gesture that began lower down and
				// scrolled the list to its top.
				if (!isRecording && firstVisibleItem == 0) {
					isRecording = true;
					startY = tempY;
				}

				if (state != REFRESHING && isRecording && state != LOADING) {
					if (state == RELEASE) {
						setSelection(0);
						// The drag is scaled by 1/3 with integer division. With headContentHeight
						// 60, a 150 px drag gives 50, which is below 60, so the state returns to
						// PULL. A non-positive drag hides the header.
						if ((tempY - startY) / 3 < headContentHeight
								&& (tempY - startY) > 0) {
							state = PULL;
							updateHeaderByState();
						} else if (tempY - startY <= 0) {
							state = NONE;
							updateHeaderByState();
						}
					}

					if (state == PULL) {
						setSelection(0);
						// With a 60 px header, a 180 px drag gives 60 ≥ 60, so the state enters
						// RELEASE and the arrow flips up.
						if ((tempY - startY) / 3 >= headContentHeight) {
							state = RELEASE;
							isBack = true;
							updateHeaderByState();
						} else if (tempY - startY <= 0) {
							state = NONE;
							updateHeaderByState();
						}
					}

					if (state == NONE) {
						if (tempY - startY > 0) {
							state = PULL;
							updateHeaderByState();
						}
					}

					// These run after the state changes above, so the padding matches the state
					// set by this same event. A 150 px drag in PULL gives -60 + 50 = -10.
					if (state == PULL) {
						headView.setPadding(0,
								-1 * headContentHeight + (tempY - startY) / 3, 0, 0);
					}

					if (state == RELEASE) {
						headView.setPadding(0,
								(tempY - startY) / 3 - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Registering a listener also turns on pull handling. Before this call the header stays
	 * hidden.
	 */
	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private void callRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void updateHeaderByState() {
		switch (state) {
		case RELEASE:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(rotateUpAnimation);
			break;

		case PULL:
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateDownAnimation);
			}

			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			break;

		case NONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.arrow_down);
			break;
		}
	}

	/**
	 * Measures the header before any layout pass, so its natural height is known in init. A width
	 * spec built from a zero, unspecified parent leaves the width unconstrained.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		// A positive explicit height is measured exactly. MATCH_PARENT, WRAP_CONTENT and zero are
		// all measured without a height limit.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
