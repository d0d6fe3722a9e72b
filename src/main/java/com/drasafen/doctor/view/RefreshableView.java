/*
 * Adds pull-to-refresh to a ListView. A header, inserted as the first child, is hidden by a
 * negative top margin, and touches on the list (the second child) drag that margin down. pullState
 * drives the header: 0 is pulling, 1 is pulled far enough to release, 2 is refreshing and 3 is
 * idle. On release, ResetTask or RefreshTask animate the margin from a background thread, and
 * RefreshTask calls the listener. The host then calls onRefreshComplete, which hides the header
 * and stores the refresh time under a key built from refreshKey.
 */
package com.drasafen.doctor.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasafen.doctor.R;

/**
 * 下拉刷新Layout
 * 在此控件中嵌入ListView作为第二个子View,并为其设置OnRefreshListener事件.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	private float startY;
	private View header;
	private ListView listView;
	private ImageView arrowImage;
	private TextView descriptionText;
	private TextView updatedAtText;
	private ProgressBar progressBar;
	private ViewGroup.MarginLayoutParams headerParams;
	private boolean ableToPull;
	private OnRefreshListener refreshListener;
	private int touchSlop;
	private int restingTopMargin;
	private boolean initialized;
	private long lastUpdateTime;
	/**
	 * Stays -1 until setOnRefreshListener runs, so the constructor reads the time stored under
	 * updated_at-1.
	 */
	private int refreshKey = -1;
	private SharedPreferences prefs;
	private int pullState = 3;
	/**
	 * The state the header last showed; updateHeaderState redraws only when pullState differs from
	 * it.
	 */
	private int previousState = pullState;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(
				R.layout.expandable_listview_pull_to_refresh, null, true);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		arrowImage = (ImageView) header.findViewById(R.id.arrow);
		descriptionText = (TextView) header.findViewById(R.id.description);
		updatedAtText = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		updateUpdatedAtText();
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	/**
	 * 线程暂停指定毫秒
	 * 
	 * @param millis
	 */
	private void sleepMillis(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新头部
	 */
	private void updateHeaderState() {
		// Runs on every touch and progress update, so it does nothing while the state is
		// unchanged; state 3 matches no branch and only refreshes the updated-at text.
		if (previousState != pullState) {
			if (pullState == 0) {
				descriptionText.setText(getResources().getString(
						R.string.pull_to_refresh));
				arrowImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (pullState == 1) {
				descriptionText.setText(getResources().getString(
						R.string.release_to_refresh));
				arrowImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (pullState == 2) {
				descriptionText.setText(getResources().getString(
						R.string.refreshing));
				progressBar.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.GONE);
			}
			updateUpdatedAtText();
		}
	}

	/**
	 * 箭头旋转 180度
	 */
	private void rotateArrow() {
		// The arrow turns about its centre: state 0 turns it from 180 to 360 degrees and state 1
		// from 0 to 180, and setFillAfter keeps the final angle after the 100 ms run.
		float pivotX = arrowImage.getWidth() / 2f;
		float pivotY = arrowImage.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (pullState == 0) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (pullState == 1) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrowImage.startAnimation(animation);
	}

	/**
	 * 更新header更新时间UI文本
	 */
	private void updateUpdatedAtText() {
		// A missing entry reads as -1 and shows the not-updated text. Elapsed time is truncated
		// into buckets that use 30-day months and 360-day years; for example, 5,400,000 ms (90
		// minutes) is below 86,400,000, and 5,400,000 / 3,600,000 gives 1 hour.
		lastUpdateTime = prefs.getLong("updated_at" + refreshKey, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		long timeIntoFormat;
		String updatedAtValue;
		if (lastUpdateTime == -1) {
			updatedAtValue = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			updatedAtValue = getResources().getString(R.string.time_error);
		} else if (timePassed < 60000) {
			updatedAtValue = getResources().getString(R.string.updated_just_now);
		} else if (timePassed < 3600000) {
			timeIntoFormat = timePassed / 60000;
			String value = timeIntoFormat + "分钟";
			updatedAtValue = String.format(getResources().getString(
					R.string.updated_at), value);
		} else if (timePassed < 86400000) {
			timeIntoFormat = timePassed / 3600000;
			String value = timeIntoFormat + "小时";
			updatedAtValue = String.format(getResources().getString(
					R.string.updated_at), value);
		} else if (timePassed < 2592000000L) {
			timeIntoFormat = timePassed / 86400000;
			String value = timeIntoFormat + "天";
			updatedAtValue = String.format(getResources().getString(
					R.string.updated_at), value);
		} else if (timePassed < 31104000000L) {
			timeIntoFormat = timePassed / 2592000000L;
			String value = timeIntoFormat + "个月";
			updatedAtValue = String.format(getResources().getString(
					R.string.updated_at), value);
		} else {
			timeIntoFormat = timePassed / 31104000000L;
			String value = timeIntoFormat + "年";
			updatedAtValue = String.format(getResources().getString(
					R.string.updated_at), value);
		}
		updatedAtText.setText(updatedAtValue);
	}

	/**
	 * 是否可以下拉刷新
	 */
	private void setIsAbleToPull(MotionEvent event) {
		// An empty list has no child and always allows pulling. Otherwise the first item must be
		// at position 0 with its top at 0. When pulling becomes allowed, startY is reset so the
		// drag counts from where the list reached the top. When it is not allowed, a displaced
		// header snaps back to rest.
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			int firstVisiblePos = listView.getFirstVisiblePosition();
			if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
				if (!ableToPull) {
					startY = event.getRawY();
				}
				ableToPull = true;
			} else {
				if (headerParams.topMargin != restingTopMargin) {
					headerParams.topMargin = restingTopMargin;
					header.setLayoutParams(headerParams);
				}
				ableToPull = false;
			}
		} else {
			ableToPull = true;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consumed = false;
		setIsAbleToPull(event);
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float rawY = event.getRawY();
				int distanceY = (int) (rawY - startY);
				// && binds tighter than ||, so any move shorter than touchSlop, and any upward
				// move while the header is hidden, is left to the list untouched.
				if (distanceY <= 0 && headerParams.topMargin <= restingTopMargin
						|| distanceY < touchSlop) {
					return consumed;
				}
				// While refreshing, dragging no longer moves the header. The state is read from
				// the margin before this move applies, and the header moves by half the finger
				// distance: a 300 px drag on a 120 px header gives 150 - 120 = 30.
				if (pullState != 2) {
					if (headerParams.topMargin > 0) {
						pullState = 1;
					} else {
						pullState = 0;
					}
					headerParams.topMargin = (distanceY / 2)
							+ restingTopMargin;
					header.setLayoutParams(headerParams);
				}
				break;
			// Up, cancel and any other action end the gesture: a released header refreshes, and a
			// partly pulled one slides back.
			default:
				if (pullState == 1) {
					new RefreshTask().execute();
				} else if (pullState == 0) {
					new ResetTask().execute();
				}
				break;
			}
			// Both tasks run asynchronously, so right after release pullState is still 0 or 1 and
			// this block still runs, consuming the event and clearing the list's pressed and focus
			// state.
			if (pullState == 0 || pullState == 1) {
				updateHeaderState();
				listView.setPressed(false);
				listView.setFocusable(false);
				listView.setFocusableInTouchMode(false);
				previousState = pullState;
				consumed = true;
			}
		}
		return consumed;
	}

	/**
	 * 执行头部重置
	 */
	class ResetTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Moves the margin up 20 px every 10 ms. The step that would pass the rest value is
			// not published; onPostExecute sets the exact value and marks the state idle. From 30
			// with rest -120 it publishes 10, -10 ... -110, then lands on -120.
			int topMargin = headerParams.topMargin;
			while (true) {
				topMargin -= 20;
				if (topMargin <= restingTopMargin) {
					break;
				}
				publishProgress(topMargin);
				sleepMillis(10);
			}
			return restingTopMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			headerParams.topMargin = topMargin[0];
			header.setLayoutParams(headerParams);
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			headerParams.topMargin = topMargin;
			header.setLayoutParams(headerParams);
			pullState = 3;
		}
	}

	/**
	 * 执行更新刷新
	 */
	class RefreshTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Slides the header up in 20 px steps until it is fully shown at margin 0, then
			// switches to refreshing; publishProgress(0) makes the UI thread show the progress
			// bar. onRefresh runs on the background thread.
			int topMargin = headerParams.topMargin;
			while (true) {
				topMargin -= 20;
				if (topMargin <= 0) {
					break;
				}
				publishProgress(topMargin);
				sleepMillis(10);
			}
			pullState = 2;
			publishProgress(0);
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			updateHeaderState();
			headerParams.topMargin = topMargin[0];
			header.setLayoutParams(headerParams);
		}
	}

	/**
	 * 刷新完成后需要调用此方法进行头部重置,并记录本次更新时间
	 */
	public void onRefreshComplete() {
		// The time is saved before the header slides away, so the next updated-at text counts from
		// this refresh; commit writes synchronously.
		pullState = 3;
		prefs.edit().putLong("updated_at" + refreshKey, System.currentTimeMillis())
				.commit();
		// Before the first layout the header has no params yet, and onLayout hides it anyway.
		if (headerParams != null) {
			new ResetTask().execute();
		}
	}

	/**
	 * 刷新用的回调接口
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 首次布局时隐藏头部,并为第二个子View(ListView)设置触摸监听
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once, on the first layout that changes size, because the header height is known
		// only after layout. The cast fails unless the second child is a ListView.
		if (changed && !initialized) {
			restingTopMargin = -header.getHeight();
			headerParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
			headerParams.topMargin = restingTopMargin;
			listView = (ListView) getChildAt(1);
			listView.setOnTouchListener(this);
			initialized = true;
		}
	}

	/**
	 * 设置刷新监听事件,同时指定刷新事件的Key值
	 * 
	 * @param listener
	 *            用户的回调动作
	 * @param refreshKey
	 *            Key标识,便于区分不同页面的更新时间
	 */
	public void setOnRefreshListener(OnRefreshListener listener,
			int refreshKey) {
		this.refreshListener = listener;
		this.refreshKey = refreshKey;
	}
}
