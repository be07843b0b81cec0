/*
 * Pages horizontally through its children, each laid out at the view's full width. onLayout places
 * them in a row and scrolls to mCurScreen. A drag moves the scroll offset, and on release a page
 * is chosen by fling speed or by nearest position. snapToScreen animates to that page through the
 * Scroller, and computeScroll advances it each frame. mPageSize can cap how many children count as
 * pages, and in projection mode drawing is mirrored while drag direction and velocity are negated
 * to match.
 */
package cn.obtezo.driverassister.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side, one full-width page each, and pages between them by swipe,
 * fling or snapToScreen. A tap is reported as a click; in projection mode the pages are drawn
 * mirrored for a head-up display.
 */
public class MyScrollLayout extends ViewGroup {
	/**
	 * In pixels per second, because velocity is computed over 1000 ms; a slower release snaps to
	 * the nearest page instead.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private int mPageSize = 0;
	private float mLastMotionX;
	private float mDownX;
	private boolean mIsDragging = false;
	private int mTouchSlop;
	private boolean mProjection = false;
	private OnViewChangeListener mOnViewChangeListener;
	private OnScrollViewClickListener mOnScrollViewClickListener;

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// GONE children take no slot, and the closing scrollTo realigns the current page after
		// every layout, which is also when setPosition takes effect.
		int left = 0;
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, b - t);
				left += width;
			}
		}
		scrollTo(mCurScreen * width, 0);
	}

	public void setPageSize(int size) {
		mPageSize = size;
	}

	private int getPageCount() {
		// For example, 5 children with mPageSize 3 give 3 pages, so dragging and snapping stop at
		// page 2.
		return mPageSize > 0 ? Math.min(mPageSize, getChildCount()) : getChildCount();
	}

	public void setPosition(int index) {
		// Only records the page, and the view moves at the next layout; with no pages the clamp
		// gives 0.
		mCurScreen = Math.max(0, Math.min(index, getPageCount() - 1));
	}

	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getPageCount() - 1));
		// The duration in ms equals the distance in pixels, so 480 px takes 480 ms; the listener
		// is called even when no scroll is needed.
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		}
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest page: with width 480, scrollX 250 gives 490/480 = 1 and scrollX
		// 230 gives 470/480 = 0; a width of 0 keeps the current page instead of dividing by zero.
		snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			// A touch-down during a running snap is taken at once so the page can be caught;
			// otherwise children keep the touch until it passes the slop.
			mIsDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
			}
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		// 投影模式下画面左右镜像，手势方向随之相反
		float x = mProjection ? -event.getX() : event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = event.getX();
			mLastMotionX = x;
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
			}
			// A finger moving left lowers x, so the delta is positive and scrolls toward the next
			// page; the result is clamped to the first and last page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = (getPageCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release that never passed the slop counts as a tap, and a cancel reports nothing.
			if (!mIsDragging) {
				if (event.getAction() == MotionEvent.ACTION_UP && mOnScrollViewClickListener != null) {
					mOnScrollViewClickListener.OnScrollViewClick();
				}
			} else {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				if (mProjection) {
					velocityX = -velocityX;
				}
				// Positive velocity means the finger moved right, so a fast fling goes back one
				// page.
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getPageCount() - 1) {
					snapToScreen(mCurScreen + 1);
				} else {
					snapToDestination();
				}
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsDragging = false;
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mProjection) {
			// 抬头显示: 以当前页中心为轴左右镜像
			canvas.save();
			// The canvas is already offset by the scroll, so this point is the centre of the
			// visible page; restore removes the mirror afterwards.
			canvas.scale(-1, 1, getScrollX() + getWidth() / 2f, 0);
			super.dispatchDraw(canvas);
			canvas.restore();
		} else {
			super.dispatchDraw(canvas);
		}
	}

	public void SetProjection(boolean bProjection) {
		mProjection = bProjection;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public void SetOnScrollViewClickListener(OnScrollViewClickListener listener) {
		mOnScrollViewClickListener = listener;
	}
}
