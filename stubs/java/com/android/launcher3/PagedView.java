// Stand-in for Launcher3's PagedView (com.android.launcher3): horizontally paged container.
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.android.launcher3.pageindicators.PageIndicator;
import com.welrovan.smart.androidx.utils.TransitionEffect;

/**
 * Only turns overscroll off, unlike Launcher3's PagedView, which creates edge effects for
 * overscroll.
 */
public abstract class PagedView<T extends View & PageIndicator> extends ViewGroup {

    public static final int INVALID_PAGE = -1;
    protected static final int PAGE_SNAP_ANIMATION_DURATION = 750;

    protected OverScroller mScroller;
    protected int mCurrentPage;
    protected int mNextPage = INVALID_PAGE;
    protected boolean mIsLayoutValid;
    protected T mPageIndicator;
    protected int mMaxScroll;
    protected final Rect mInsets = new Rect();
    protected int mPageSpacing = 0;
    private TransitionEffect mTransitionEffect;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownMotionX;
    private float mLastMotionX;
    private float mDownMotionY;
    private boolean mIsBeingDragged;
    private boolean mAllowScroll = true;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledPagingTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        setWillNotDraw(false);
    }

    protected void initEdgeEffect() {
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void initParentViews(View parent) {
        View indicator = parent.findViewById(R.id.page_indicator);
        if (indicator instanceof PageIndicator) {
            setPageIndicator(indicator);
        }
    }

    @SuppressWarnings("unchecked")
    protected void setPageIndicator(View indicator) {
        mPageIndicator = (T) indicator;
        mPageIndicator.setMarkersCount(getPageCount());
        mPageIndicator.setActiveMarker(mCurrentPage);
    }

    public T getPageIndicator() {
        return mPageIndicator;
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mTransitionEffect = effect;
    }

    public TransitionEffect getTransitionEffect() {
        return mTransitionEffect;
    }

    public void setChildAlpha(View v, float alpha) {
        v.setAlpha(alpha);
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getNextPage() {
        return (mNextPage != INVALID_PAGE) ? mNextPage : mCurrentPage;
    }

    public void setPageSpacing(int pageSpacing) {
        mPageSpacing = pageSpacing;
        requestLayout();
    }

    protected int getPageWidth() {
        return Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
    }

    /**
     * Pages sit left to right at a fixed stride with no right-to-left handling, unlike Launcher3,
     * which works out each page's scroll during layout and reverses the order for RTL.
     */
    public int getScrollForPage(int index) {
        return index * (getPageWidth() + mPageSpacing);
    }

    protected int validateNewPage(int newPage) {
        return Utilities.boundToRange(newPage, 0, Math.max(0, getPageCount() - 1));
    }

    public void setCurrentPage(int currentPage) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (getChildCount() == 0) {
            mCurrentPage = 0;
            return;
        }
        int prevPage = mCurrentPage;
        mCurrentPage = validateNewPage(currentPage);
        mNextPage = INVALID_PAGE;
        scrollTo(getScrollForPage(mCurrentPage), 0);
        updatePageIndicator();
        if (prevPage != mCurrentPage) {
            notifyPageSwitchListener(prevPage);
        }
        invalidate();
    }

    public boolean isPageInTransition() {
        return mIsBeingDragged || !mScroller.isFinished();
    }

    public void snapToPage(int whichPage) {
        snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION, false);
    }

    public void snapToPage(int whichPage, int duration) {
        snapToPage(whichPage, duration, false);
    }

    public boolean snapToPage(int whichPage, int duration, boolean immediate) {
        whichPage = validateNewPage(whichPage);
        if (immediate || getMeasuredWidth() == 0) {
            setCurrentPage(whichPage);
            return false;
        }
        mNextPage = whichPage;
        int delta = getScrollForPage(whichPage) - getScrollX();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        onPageBeginTransition();
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        updatePageIndicator();
        invalidate();
        return true;
    }

    public void snapToDestination() {
        int pageWidth = getPageWidth() + mPageSpacing;
        snapToPage(pageWidth == 0 ? 0 : Math.round(getScrollX() / (float) pageWidth));
    }

    public void scrollLeft() {
        if (getNextPage() > 0) snapToPage(getNextPage() - 1);
    }

    public void scrollRight() {
        if (getNextPage() < getChildCount() - 1) snapToPage(getNextPage() + 1);
    }

    protected void onPageBeginTransition() {
    }

    protected void onPageEndTransition() {
    }

    protected void notifyPageSwitchListener(int prevPage) {
    }

    private void updatePageIndicator() {
        if (mPageIndicator != null) {
            mPageIndicator.setMarkersCount(getPageCount());
            mPageIndicator.setActiveMarker(getNextPage());
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (mNextPage != INVALID_PAGE) {
            int prevPage = mCurrentPage;
            mCurrentPage = validateNewPage(mNextPage);
            mNextPage = INVALID_PAGE;
            updatePageIndicator();
            if (prevPage != mCurrentPage) {
                notifyPageSwitchListener(prevPage);
            }
            onPageEndTransition();
        }
    }

    public int[] getVisibleChildrenRange() {
        int count = getChildCount();
        if (count == 0) return new int[]{-1, -1};
        int left = getScrollX();
        int right = left + getMeasuredWidth();
        int first = -1;
        int last = -1;
        for (int i = 0; i < count; i++) {
            View child = getPageAt(i);
            if (child.getRight() > left && child.getLeft() < right) {
                if (first == -1) first = i;
                last = i;
            }
        }
        if (first == -1) {
            first = last = Utilities.boundToRange(mCurrentPage, 0, count - 1);
        }
        return new int[]{first, last};
    }

    public float getScrollProgress(int screenCenter, View v, int page) {
        int halfScreen = getMeasuredWidth() / 2;
        int delta = screenCenter - (getScrollForPage(page) + halfScreen);
        int totalDistance = getPageWidth() + mPageSpacing;
        if (totalDistance == 0) return 0;
        float progress = delta / (float) totalDistance;
        return Math.max(-1f, Math.min(1f, progress));
    }

    public int getOverviewModeTranslationY() {
        return -getMeasuredHeight() / 20;
    }

    protected void enableHwLayersOnVisiblePages() {
    }

    public void setAllowScroll(boolean allowScroll) {
        mAllowScroll = allowScroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(isFullScreenPage(child) ? height : childHeight, MeasureSpec.EXACTLY));
        }
    }

    protected boolean isFullScreenPage(View page) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = isFullScreenPage(child) ? 0 : top;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            childLeft += getPageWidth() + mPageSpacing;
        }
        mMaxScroll = getScrollForPage(Math.max(0, getChildCount() - 1));
        mIsLayoutValid = true;
        if (mScroller.isFinished() && mNextPage == INVALID_PAGE) {
            mCurrentPage = validateNewPage(mCurrentPage);
            scrollTo(getScrollForPage(mCurrentPage), 0);
        }
        updatePageIndicator();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        mIsLayoutValid = false;
        updatePageIndicator();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mIsLayoutValid = false;
        mCurrentPage = validateNewPage(mCurrentPage);
        updatePageIndicator();
    }

    protected boolean isScrollingAllowed() {
        return mAllowScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 0 || !isScrollingAllowed()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = mLastMotionX = ev.getX();
                mDownMotionY = ev.getY();
                mIsBeingDragged = !mScroller.isFinished();
                if (mIsBeingDragged) mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownMotionX);
                float dy = Math.abs(ev.getY() - mDownMotionY);
                if (dx > mTouchSlop && dx > dy) {
                    mIsBeingDragged = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * Only the first pointer is tracked, and a drag is clamped to the page range with no
     * overscroll glow, unlike Launcher3, which also handles secondary pointers and draws edge
     * effects.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 0 || !isScrollingAllowed()) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = mLastMotionX = ev.getX();
                if (!mScroller.isFinished()) mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    int delta = (int) (mLastMotionX - ev.getX());
                    mLastMotionX = ev.getX();
                    int x = Utilities.boundToRange(getScrollX() + delta, 0, mMaxScroll);
                    scrollTo(x, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    int pageWidth = getPageWidth() + mPageSpacing;
                    int page = pageWidth == 0 ? 0 : Math.round(getScrollX() / (float) pageWidth);
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        int base = pageWidth == 0 ? 0 : getScrollX() / pageWidth;
                        page = velocity < 0 ? base + 1 : base;
                    }
                    mIsBeingDragged = false;
                    snapToPage(page);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) snapToDestination();
                mIsBeingDragged = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }
}
