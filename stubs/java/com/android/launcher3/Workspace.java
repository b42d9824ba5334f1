// Stand-in for Launcher3's Workspace (com.android.launcher3): the home screen pages.
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.model.data.ItemInfo;
import com.util.function.Predicate;
import com.welrovan.smart.android.beta.widget.IContentLeftPage;
import com.welrovan.smart.androidx.callbacks.CustomContentCallbacks;
import com.welrovan.smart.androidx.callbacks.WidgetContentCallback;
import com.welrovan.smart.androidx.utils.TransitionEffect;
import com.welrovan.smart.androidx.view.CustomLeftPage;
import com.welrovan.smart.androidx.widget.CustomWidgetInterface;

import java.util.ArrayList;

public class Workspace<T extends View & PageIndicator> extends PagedView<T> {

    public static final int CUSTOM_CONTENT_SCREEN_ID = -301;

    private final Launcher mLauncher;
    private final IntArray mScreenOrder = new IntArray();
    private final ArrayList<WidgetContentCallback> mWidgetCallbacks = new ArrayList<>();
    private CustomContentCallbacks mCustomContentCallbacks;
    private View mCustomContentLayer;
    private boolean mCustomContentShowing;
    private boolean mIsSwitchingState;
    private float mLastTouchX;
    private float mLastTouchY;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
        initEdgeEffect();
        setPageSpacing(0);
    }

    public void bindScreens(IntArray orderedScreenIds) {
        boolean hadCustomContent = hasCustomContent();
        View customContent = hadCustomContent ? getChildAt(0) : null;
        removeAllViews();
        mScreenOrder.clear();
        if (customContent != null) {
            mScreenOrder.add(CUSTOM_CONTENT_SCREEN_ID);
            addView(customContent);
        }
        InvariantDeviceProfile idp = LauncherAppState.getIDP(getContext());
        for (int i = 0; i < orderedScreenIds.size(); i++) {
            CellLayout page = (CellLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.workspace_screen, this, false);
            page.setGridSize(idp.numColumns, idp.numRows);
            page.setOnLongClickListener(v -> {
                if (!canTouchIcons()) return false;
                mLauncher.showDefaultOptions(mLastTouchX, mLastTouchY);
                return true;
            });
            mScreenOrder.add(orderedScreenIds.get(i));
            addView(page);
        }
    }

    public CellLayout getScreenWithId(int screenId) {
        int index = mScreenOrder.indexOf(screenId);
        return index < 0 ? null : (CellLayout) getChildAt(index);
    }

    public int getScreenIdForPageIndex(int index) {
        return index >= 0 && index < mScreenOrder.size() ? mScreenOrder.get(index) : -1;
    }

    public void addInScreen(View child, int screenId, int x, int y, int spanX, int spanY) {
        CellLayout layout = getScreenWithId(screenId);
        if (layout == null) return;
        com.android.launcher3.celllayout.CellLayoutLayoutParams lp =
                new com.android.launcher3.celllayout.CellLayoutLayoutParams(x, y, spanX, spanY);
        if (child instanceof CustomWidgetInterface) {
            ((CustomWidgetInterface) child).setScreenId(screenId);
        }
        layout.addViewToCellLayout(child, -1, View.generateViewId(), lp, true);
    }

    public void createCustomContentContainer() {
        if (hasCustomContent()) return;
        CellLayout customScreen = (CellLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.custom_content_screen, this, false);
        int[] screenIds = mScreenOrder.toArray();
        mScreenOrder.clear();
        mScreenOrder.add(CUSTOM_CONTENT_SCREEN_ID);
        for (int id : screenIds) {
            mScreenOrder.add(id);
        }
        addView(customScreen, 0);
        mCurrentPage++;
    }

    public boolean hasCustomContent() {
        return mScreenOrder.size() > 0 && mScreenOrder.get(0) == CUSTOM_CONTENT_SCREEN_ID;
    }

    public int getDefaultPage() {
        return hasCustomContent() ? 1 : 0;
    }

    public boolean isOnOrMovingToCustomContent() {
        return hasCustomContent() && getNextPage() == 0;
    }

    public void moveToDefaultScreen() {
        if (getNextPage() != getDefaultPage()) {
            snapToPage(getDefaultPage());
        }
    }

    public void moveToDefaultScreenNoAmin() {
        setCurrentPage(getDefaultPage());
    }

    void setSwitchingState(boolean switching) {
        mIsSwitchingState = switching;
    }

    public boolean isSwitchingState() {
        return mIsSwitchingState;
    }

    public boolean canTouchIcons() {
        return !mIsSwitchingState && !isPageInTransition();
    }

    public void resetTouchState() {
        cancelLongPress();
    }

    /**
     * A fixed share of the height, unlike Launcher3, which works this out from the device profile.
     */
    public int getOverviewModeTranslationY() {
        return -getMeasuredHeight() / 20;
    }

    public void addWidgetContentCallback(WidgetContentCallback callback) {
        if (!mWidgetCallbacks.contains(callback)) mWidgetCallbacks.add(callback);
    }

    public void removeWidgetContentCallback(WidgetContentCallback callback) {
        mWidgetCallbacks.remove(callback);
    }

    /**
     * Only BubbleTextView icons get their dots refreshed and folder icons are skipped, unlike
     * Launcher3, which also updates folder icon dots.
     */
    public void updateNotificationDots(Predicate<PackageUserKey> updatedDots) {
        PackageUserKey key = new PackageUserKey(null, null);
        ArrayList<CellLayout> layouts = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            layouts.add((CellLayout) getChildAt(i));
        }
        if (mLauncher.getHotseat() != null) layouts.add(mLauncher.getHotseat());
        for (CellLayout layout : layouts) {
            ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
            for (int j = 0; j < container.getChildCount(); j++) {
                View v = container.getChildAt(j);
                if (v instanceof BubbleTextView && v.getTag() instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) v.getTag();
                    if (key.updateFromItemInfo(info) && updatedDots.test(key)) {
                        ((BubbleTextView) v).applyDotState(info, true);
                    }
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mLastTouchX = ev.getX();
        mLastTouchY = ev.getY();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean isScrollingAllowed() {
        if (hasCustomContent() && getCurrentPage() == 0 && mCustomContentCallbacks != null
                && !mCustomContentCallbacks.isScrollingAllowed()) {
            return false;
        }
        return super.isScrollingAllowed() && !mIsSwitchingState;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mPageIndicator != null) {
            mPageIndicator.setScroll(l, mMaxScroll);
        }
        int screenCenter = getScrollX() + getMeasuredWidth() / 2;
        TransitionEffect effect = getTransitionEffect();
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            float progress = getScrollProgress(screenCenter, page, i);
            if (effect != null && !(hasCustomContent() && i == 0)) {
                effect.screenScrolled(page, i, progress);
            }
            for (WidgetContentCallback cb : new ArrayList<>(mWidgetCallbacks)) {
                cb.onScrollProgressChanged(i, progress);
            }
        }
        if (hasCustomContent() && mCustomContentCallbacks != null && getChildCount() > 1) {
            int pageScroll = getScrollForPage(1);
            float progress = pageScroll == 0 ? 0 : 1f - Math.min(1f, Math.max(0f, l / (float) pageScroll));
            mCustomContentCallbacks.onScrollProgressChanged(progress);
            if (mLauncher.isInState(LauncherState.NORMAL)) mLauncher.fadeHotseat(1f - progress);
        }
    }

    @Override
    public void setTransitionEffect(TransitionEffect effect) {
        super.setTransitionEffect(effect);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setRotation(0f);
            v.setRotationX(0f);
            v.setRotationY(0f);
            v.setScaleX(1f);
            v.setScaleY(1f);
            v.setTranslationX(0f);
            v.setTranslationY(0f);
            v.setAlpha(1f);
            v.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void notifyPageSwitchListener(int prevPage) {
        super.notifyPageSwitchListener(prevPage);
        onPageShown();
    }

    private void onPageShown() {
        boolean onCustom = hasCustomContent() && mCurrentPage == 0;
        if (mCustomContentCallbacks != null) {
            if (onCustom && !mCustomContentShowing) {
                mCustomContentShowing = true;
                mCustomContentCallbacks.onShow(false);
            } else if (!onCustom && mCustomContentShowing) {
                mCustomContentShowing = false;
                mCustomContentCallbacks.onHide();
            }
        }
        long screenId = getScreenIdForPageIndex(mCurrentPage);
        for (WidgetContentCallback cb : new ArrayList<>(mWidgetCallbacks)) {
            cb.onShow(screenId);
        }
    }

    public IContentLeftPage addToCustomContentPage(CustomContentCallbacks callbacks, String description) {
        CustomLeftPage page = (CustomLeftPage) getCustomContentScreen();
        if (page == null) return null;
        if (mCustomContentLayer != null) {
            page.removeView(mCustomContentLayer);
            if (mCustomContentLayer instanceof IContentLeftPage) {
                ((IContentLeftPage) mCustomContentLayer).destroy();
            }
        }
        View layer = page.getLayer(mLauncher);
        layer.setContentDescription(description);
        page.addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCustomContentLayer = layer;
        mCustomContentCallbacks = callbacks;
        mCustomContentShowing = false;
        return layer instanceof IContentLeftPage ? (IContentLeftPage) layer : null;
    }

    @Override
    protected boolean isFullScreenPage(View page) {
        return page == getCustomContentScreen();
    }

    protected CellLayout getCustomContentScreen() {
        return hasCustomContent() ? (CellLayout) getChildAt(0) : null;
    }
}
