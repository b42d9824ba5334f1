/*
 * Mirrors status-bar notifications into a swipeable list on the lock screen.
 * onNewNotificationPosted turns each StatusBarNotification into an NTBean, holding either plain
 * text fields or a RemoteViews, and puts it at the top of InfoListAdapter. groupMap keeps one
 * notification per key, or per group key for app groups, so a newer post replaces the older row.
 * initList must run first: it builds the list, sets isAttached and asks the service to update
 * everything, and until then, or after unregister, adapter adds and removes are skipped. Swipes,
 * taps and clear-all go to the INotificationService from ScreenLock, and update then refreshes the
 * list and the visibility of the container and the clear button.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.widget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationViewController extends INotificationController {
    /**
     * Static, so every instance of the controller shares this one lock around adapter changes.
     */
    private static final Object mLock = new Object();
    /**
     * Keyed by the notification key, or by the group key for app-grouped notifications on Android
     * R and later; the value is the latest notification posted under that key and decides whether
     * a new post replaces an existing row.
     */
    private final Map<String, StatusBarNotification> groupMap = new HashMap<>();
    private final InfoListAdapter mAdapter;
    /**
     * Null until initList inflates the layout, which is why invalidateItems checks it.
     */
    private View clearNotification;
    /**
     * Set by initList and cleared by unregister; onAddNewNotification and onRemoved(String) do
     * nothing while it is false.
     */
    private boolean isAttached = false;

    public NotificationViewController(Context context) {
        super(context);
        mAdapter = new InfoListAdapter(mContext);
    }

    /**
     * Rebuilds the container content on every call, so calling it again replaces the previous
     * list. hasPasscode chooses what a tap does: open the passcode handler, or stop the lock
     * screen straight away.
     */
    protected void initList(final ScreenLock service, final View contentView, final boolean hasPasscode) {
        isAttached = true;
        container.removeAllViews();
        Context context = contentView.getContext();
        View notiView = LayoutInflater.from(context).inflate(R.layout.layout_notification, container, false);
        container.addView(notiView);
        clearNotification = notiView.findViewById(R.id.im_clear_all_notification);
        ListView mListView = notiView.findViewById(R.id.list_noti);
        // groupMap is emptied before the service clears everything, so later posts with the same
        // keys are treated as new rather than as replacements.
        clearNotification.setOnClickListener(v -> {
            groupMap.clear();
            onClearAll();
            if(service.getService() != null) {
                service.getService().onClearAll();
            }
        });
        // Old rows from an earlier attach are dropped before the adapter is set. groupMap is
        // emptied before onUpdateAll, so no stale entry suppresses or replaces a notification
        // posted afterwards.
        mAdapter.clearAll();
        mListView.setAdapter(mAdapter);
        if(service.getService() != null) {
            groupMap.clear();
            service.getService().onUpdateAll();
        }
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public void onDismiss(ListView listView, final int[] ids) {
                // ids are adapter positions. A null item (position out of range) ends the whole
                // loop, so later ids are not cleared. The clear and the refresh only happen when
                // the service is present.
                for(int id : ids) {
                    NTBean item = mAdapter.getItem(id);
                    if(item == null) {
                        return;
                    }
                    if(service.getService() != null) {
                        Log.e("CLEAR",item.toString());
                        service.getService().onClear(item.mKey);
                        update();
                    }
                }
            }

            @Override
            public boolean canSwipe() {
                // Swiping is turned off while the control panel is open.
                return !lsViewController.isControlPanelOpen();
            }

            @Override
            public boolean canDismiss(int position) {
                // getItem returns null for an out-of-range position, so reading cancelable throws;
                // the catch then allows the dismiss.
                try {
                    return mAdapter.getItem(position).cancelable;
                } catch (Exception e) {
                    return true;
                }
            }
        });

        touchListener.setViewPager((ViewPager) contentView.findViewById(R.id.pager_lock));
        mListView.setOnTouchListener(touchListener);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            NTBean bean = mAdapter.getItem(position);
            if(bean == null) {
                return;
            }
            if(bean.pIntent != null) {
                // Only a cancelable notification passes its key along with the intent; a
                // non-cancelable one passes a null key.
                service.setNotificationClick(bean.cancelable ? bean.mKey : null, bean.pIntent);
            }
            // With a passcode, the tap simulates a click on the passcode handler instead of
            // stopping the lock; without one, the lock stops at once and the list is refreshed.
            if(hasPasscode) {
                contentView.findViewById(R.id.passcode_handler_open).performClick();
            } else {
                service.onStop(true);
                update();
            }
        });
    }

    /**
     * Clears the list without notifying the adapter; callers refresh through update. Any exception
     * is swallowed.
     */
    private void onClearAll() {
        try {
            synchronized (mLock) {
                mAdapter.clearAll();
            }
        } catch (Exception ignored) {}
    }

    /**
     * When the list is empty, the container becomes INVISIBLE (it keeps its layout space) and the
     * clear button is left as it was. Otherwise the button shows only if at least one row can be
     * cleared.
     */
    private void invalidateItems() {
        if (mAdapter.getCount() > 0) {
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            if(clearNotification != null) {
                clearNotification.setVisibility(mAdapter.isAnyCancelable() ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            if(container != null) {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * On Android R and later, an app-grouped notification is removed from groupMap under its group
     * key only when it is the one stored there; otherwise its own key is used. The adapter row is
     * always removed by the notification's own key, on the main thread, followed by a refresh.
     */
    public void onRemoved(final StatusBarNotification notification) {
        if (notification == null) return;
        String key = notification.getKey();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && notification.isAppGroup()) {
            StatusBarNotification stored = groupMap.get(notification.getGroupKey());
            if(stored != null && key.equals(stored.getKey())) {
                key = notification.getGroupKey();
            }
        }
        groupMap.remove(key);
        AppExecutors.INSTANCE.executeOnMainThread(() -> {
            onRemoved(notification.getKey());
            update();
        });
    }

    /**
     * The removal is only posted while holding the lock. It runs later on the main thread, and
     * remove notifies the adapter itself before the visibility is recomputed.
     */
    public void onRemoved(String key) {
        if (mAdapter == null || !isAttached) return;
        synchronized (mLock) {
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                mAdapter.remove(key);
                invalidateItems();
            });
        }
    }

    /**
     * Adds without notifying the adapter; onPosted calls update afterwards unless it is an initial
     * load.
     */
    public void onAddNewNotification(NTBean bean) {
        if (bean == null) return;
        try {
            if (mAdapter == null || !isAttached) return;
            synchronized (mLock) {
                mAdapter.add(bean);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Only stops further adds and removes; groupMap and the current rows are kept.
     */
    public void unregister() {
        isAttached = false;
    }

    public void update() {
        synchronized (mLock) {
            mAdapter.notifyDataSetChanged();
            invalidateItems();
        }
    }

    // Recolors a system-styled remote view so it stays readable on the lock screen.
    private static void traceView(View view, NotificationViewController.NTBean bean) {
        // Walks the view tree depth-first. Buttons, and images other than the platform icon, get
        // the same translucent grey background, and every text is set to black. On Android Q
        // through S, a text equal to the app name is hidden.
        if(view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            final int count = parent.getChildCount();
            for(int i = 0; i < count; i++) {
                traceView(parent.getChildAt(i), bean);
            }
        } else if(view instanceof ImageButton) {
            view.setBackgroundColor(0x80898989);
        } else if(view instanceof TextView) {
            TextView tv = (TextView) view;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S
                    && isAppName(tv.getText().toString(), bean)) {
                tv.setVisibility(View.INVISIBLE);
            }
            tv.setTextColor(Color.BLACK);
        } else if(view instanceof ImageView && view.getId() != android.R.id.icon){
            view.setBackgroundColor(0x80898989);
        }
    }

    /**
     * Returns 0 when there is no background or it is not a plain color, which looks the same as a
     * fully transparent color; bindRemote treats both as needing a recolor.
     */
    public static int getBgColor(View view) {
        Drawable bg = view.getBackground();
        if (bg instanceof ColorDrawable) {
            return ((ColorDrawable)bg).getColor();
        }
        return 0;
    }

    /**
     * Uses the weighted luminance 0.299R + 0.587G + 0.114B and ignores alpha. White (255,255,255)
     * gives 255, which is above 186, so it is not dark; mid grey (128,128,128) gives 128, which is
     * dark. A value of exactly 186 counts as dark.
     */
    static boolean isDark(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        final double threshold = 186;
        double luminance = 0.299 * red + 0.587 * green + 0.114 * blue;
        return luminance <= threshold;
    }

    /**
     * Returns on the first match anywhere in the tree: a text with a dark color, a text with the
     * platform text1 or title id, or an ImageView with the platform icon id.
     */
    static boolean isSystemView(View view) {
        if(view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            final int count = parent.getChildCount();
            for(int i = 0; i < count; i++) {
                if(isSystemView(parent.getChildAt(i))) {
                    return true;
                }
            }
        } else if(view instanceof TextView) {
            if(isDark(((TextView) view).getCurrentTextColor())) {
                return true;
            }
            if(view.getId() == android.R.id.text1) {
                return true;
            }
            if(view.getId() == android.R.id.title) {
                return true;
            }
        } else if(view instanceof ImageView && view.getId() == android.R.id.icon){
            return true;
        }
        return false;
    }

    /**
     * Hides nothing when the title itself equals the app name, so a notification whose title is
     * just the app name keeps that text.
     */
    public static boolean isAppName(String text, NotificationViewController.NTBean bean) {
        if (text.equals(bean.appName)) {
            return !bean.appName.equals(bean.title);
        }
        return false;
    }

    private static class InfoListAdapter extends BaseAdapter {
        private final LayoutInflater nInflater;
        private final List<NTBean> nInfoList;
        private final Context nContext;
        /**
         * Height limit in pixels from resources, used by bindRemote to clamp oversized remote
         * views.
         */
        private final int maxHeight;

        public InfoListAdapter(Context context) {
            nInfoList = new ArrayList<>();
            nInflater = LayoutInflater.from(context);
            nContext = context;
            maxHeight = context.getResources().getDimensionPixelSize(R.dimen.max_notification_height);
        }

        public void add(NTBean bean) {
            // Inserted at index 0, so the newest notification is shown first.
            nInfoList.add(0, bean);
        }

        public boolean isAnyCancelable() {
            for(NTBean bean : nInfoList) {
                if(bean.cancelable) return true;
            }
            return false;
        }

        public void removeAt(int index) {
            nInfoList.remove(index);
        }

        /**
         * Removes only the first bean with the key. The break is needed because removing inside a
         * for-each and then continuing would throw ConcurrentModificationException. A null key
         * throws.
         */
        public void remove(String key) {
            for(NTBean bean : nInfoList) {
                if(key.equals(bean.mKey)) {
                    nInfoList.remove(bean);
                    break;
                }
            }
            this.notifyDataSetChanged();
        }

        public void clearAll() {
            nInfoList.clear();
        }

        @Override
        public int getCount() {
            // Shows at most 50 rows; beans past index 49 stay in the list but are not displayed.
            return Math.min(nInfoList.size(), 50);
        }

        @Override
        public NTBean getItem(int position) {
            // An out-of-range position gives null instead of throwing; the click and dismiss
            // callbacks check for it.
            try {
                return nInfoList.get(position);
            } catch (Exception ignore) {
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever rows are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = nInflater.inflate(R.layout.layout_notification_item, parent, false);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // Exceptions while binding are discarded, and the recycled row keeps whatever it
            // showed before.
            if(position < nInfoList.size()) {
                try {
                    NTBean bean = nInfoList.get(position);
                    // Only a custom bean that has a RemoteViews is inflated remotely; a custom
                    // bean without one falls back to the text layout.
                    if (bean.viewSmall != null && bean.isCustom) {
                        mHolder.bindRemote(nContext, maxHeight, bean);
                    } else {
                        mHolder.bind(bean);
                    }
                } catch (Throwable ignored) {
                }
            }
            return convertView;
        }

        public static class ViewHolder {
            private final ViewGroup contentView;
            private final ViewGroup content;
            private final TextView titleTextView;
            private final TextView contentTextView;
            private final TextView timeView;
            private final TextView textAppName;
            private final ImageView largeIcon;
            private final ImageView appIcon;
            private final int defaultHeight;

            ViewHolder(View v) {
                contentView = v.findViewById(R.id.noti_content_view);
                content = v.findViewById(R.id.noti_content);
                titleTextView = v.findViewById(R.id.noti_title);
                contentTextView = v.findViewById(R.id.noti_subtitle);
                timeView = v.findViewById(R.id.noti_time);
                textAppName = v.findViewById(R.id.noti_appname);
                largeIcon = v.findViewById(R.id.noti_large_icon);
                appIcon = v.findViewById(R.id.noti_icon);
                // The layout height is captured once, so bindRemote can restore it on recycled
                // rows that were clamped earlier.
                defaultHeight = contentView.getLayoutParams().height;
            }

            void bindRemote(Context context, final int maxHeight, NTBean bean) {
                final ViewGroup root = contentView;
                // The remote view replaces all children of the holder's container and the text
                // layout is hidden.
                root.removeAllViews();
                root.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                View view = bean.viewSmall.apply(context, root);
                root.addView(view);
                final ViewGroup.LayoutParams params = root.getLayoutParams();
                // Resetting to the default height first keeps a clamp from an earlier bind from
                // carrying over.
                params.height = defaultHeight;
                root.setLayoutParams(params);
                // Runs after layout. With maxHeight 200px, a 450px result is clamped to 200px,
                // while a 380px result (not above 400) stays as it is.
                view.post(() -> {
                    if(root.getHeight() > maxHeight * 2) {
                        params.height = maxHeight;
                        root.setLayoutParams(params);
                    }
                });
                final int bg = getBgColor(view);
                // Recolors when the view looks platform-styled or has no solid background color.
                if(isSystemView(view) || bg == 0) {
                    traceView(view, bean);
                }
            }

            /**
             * Clears and hides the remote container, so a row recycled from bindRemote shows only
             * the text layout.
             */
            void bind(NTBean bean) {
                ViewGroup root = contentView;
                root.removeAllViews();
                root.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);

                textAppName.setText(bean.appName);
                titleTextView.setText(bean.title);
                contentTextView.setText(bean.content);

                // A time of 0 means no timestamp; otherwise it shows a relative span such as "5
                // minutes ago".
                if(bean.time > 0) {
                    CharSequence timeText = DateUtils.getRelativeTimeSpanString(bean.time);
                    timeView.setText(timeText);
                } else {
                    timeView.setText("");
                }
                if(bean.largeIcon != null) {
                    largeIcon.setVisibility(View.VISIBLE);
                    largeIcon.setImageDrawable(bean.largeIcon);
                } else {
                    largeIcon.setVisibility(View.GONE);
                }
                appIcon.setImageDrawable(bean.appIcon);
            }
        }
    }

    /**
     * Built by onPosted. Text fields are used for plain notifications, and viewSmall for custom
     * ones or on platforms before Android M.
     */
    public static class NTBean {
        public String title = "";
        public String content = "";
        public Drawable largeIcon;
        public Drawable appIcon;
        public String appName;
        /**
         * Non-zero only when the notification asks to show its when time.
         */
        public long time = 0;
        public RemoteViews viewSmall;
        public boolean cancelable;
        public int mId;
        public String mKey;
        public PendingIntent pIntent;
        public String packageName;
        /**
         * Chooses remote rendering in getView when viewSmall is also set.
         */
        public boolean isCustom = false;
        public boolean hasLarge;

        @Override
        public String toString() {
            return "{" +
                    "mId=" + mId +
                    ",packageName=" + packageName +
                    ",mKey=" + mKey +
                    ",cancelable=" + cancelable +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if(o == null) {
                return false;
            }
            try {
                if(o instanceof NTBean) {
                    NTBean b = (NTBean) o;
                    // Matches on the same id, the same package, and the other key ending with this
                    // key. The check is a suffix match, so a.equals(b) can hold when b.equals(a)
                    // does not. A null key or package throws inside the try, and the method then
                    // falls back to identity.
                    return b.mId == this.mId && b.mKey.endsWith(this.mKey)
                            && b.packageName.equals(this.packageName);
                }
            } catch (Exception ignored){}
            return super.equals(o);
        }
    }

    @Override
    public void onNewNotificationPosted(StatusBarNotification notification, boolean isInit) {
        onPosted(notification, isInit);
    }

    private void onPosted(StatusBarNotification notification, boolean isInit) {
        try {
            Notification no = notification.getNotification();
            // Minimum-priority notifications are never shown.
            if(no.priority == Notification.PRIORITY_MIN) {
                return;
            }
            String notiKey = notification.getKey();
            // On Android R and later, all members of an app group share one entry, so a new member
            // replaces the group's row.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && notification.isAppGroup()) {
                notiKey = notification.getGroupKey();
            }
            // If the stored notification had a big content view and the new one does not, the new
            // post is dropped and the old row stays. Otherwise the old row is removed (not during
            // an initial load) and the new notification takes its place.
            if(groupMap.containsKey(notiKey)) {
                StatusBarNotification oldNo = groupMap.get(notiKey);
                if (hasBigContentView(mContext, oldNo.getNotification()) && !hasBigContentView(mContext, no)) {
                    return;
                }
                if(!isInit) {
                    onRemoved(oldNo.getKey());
                }
                groupMap.remove(notiKey);
            }
            groupMap.put(notiKey, notification);

            NTBean bean = new NTBean();
            bean.appName = appName(notification.getPackageName());
            // This is the collapsed content view: the notification's own, or one rebuilt from its
            // builder on Android N and later.
            RemoteViews bigView = getContentView(mContext, no);
            bean.isCustom = isCustom(no);
            // The plain path is used on Android M and later for non-custom notifications. The
            // title falls back to the app name, and the time is set only when EXTRA_SHOW_WHEN is
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !bean.isCustom) {
                Object titleExtra = no.extras.get(Notification.EXTRA_TITLE);
                String title = titleExtra != null ? titleExtra.toString() : bean.appName;
                long time = no.extras.containsKey(Notification.EXTRA_SHOW_WHEN)
                        && no.extras.getBoolean(Notification.EXTRA_SHOW_WHEN, false)
                        ? no.when : 0;
                bean.time = time;
                bean.title = title;
                // isCustom returned false, so the chosen extra is present and non-blank and
                // toString cannot hit null. Big text is preferred over the short text, as in
                // isCustom.
                if(no.extras.containsKey(Notification.EXTRA_BIG_TEXT)) {
                    bean.content = no.extras.get(Notification.EXTRA_BIG_TEXT).toString();
                } else {
                    bean.content = no.extras.get(Notification.EXTRA_TEXT).toString();
                }
                Icon largeIcon = no.getLargeIcon();
                if (largeIcon != null) {
                    // Icons are loaded with the application context; either one can stay null, and
                    // bind then shows no large icon or a blank app icon.
                    bean.largeIcon = largeIcon.loadDrawable(mContext.getApplicationContext());
                }
                Icon smallIcon = no.getSmallIcon();
                if (smallIcon != null) {
                    bean.appIcon = smallIcon.loadDrawable(mContext.getApplicationContext());
                }
            } else {
                // The custom or pre-M path stores the remote view for getView to inflate and
                // records whether a big view exists.
                if(no.extras.containsKey(Notification.EXTRA_TITLE)) {
                    bean.title = no.extras.get(Notification.EXTRA_TITLE).toString();
                } else {
                    bean.title = bean.appName;
                }
                bean.viewSmall = bigView;
                bean.hasLarge = hasBigContentView(mContext.getApplicationContext(), no);
            }

            bean.packageName = notification.getPackageName();
            // cancelable drives swipe dismissal, the clear button and the key passed on a tap.
            bean.cancelable = notification.isClearable();
            bean.mKey = notification.getKey();
            bean.mId = notification.getId();
            bean.pIntent = no.contentIntent;
            onAddNewNotification(bean);
            // During an initial load, the per-post refresh is skipped.
            if(!isInit) {
                update();
            }
        } catch (Exception ignored){}
    }

    /**
     * Before Android M, every notification counts as custom. From M on, it counts as custom if it
     * has more than one action, has no text extras, or the chosen text is null or blank. For
     * example, two actions make it custom even when text is present.
     */
    private boolean isCustom(Notification no) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(no.actions != null && no.actions.length > 1) {
                return true;
            }
            if(!no.extras.containsKey(Notification.EXTRA_TEXT)
                    && !no.extras.containsKey(Notification.EXTRA_BIG_TEXT)){
                return true;
            }
            Object text;
            if(no.extras.containsKey(Notification.EXTRA_BIG_TEXT)) {
                text = no.extras.get(Notification.EXTRA_BIG_TEXT);
            } else {
                text = no.extras.get(Notification.EXTRA_TEXT);
            }
            return text == null || text.toString().trim().isEmpty();
        }
        return true;
    }

    /**
     * A builder is recovered only on Android N and later; earlier versions, or any exception, give
     * false.
     */
    private static boolean hasBigContentView(Context context, Notification no) {
        try {
            if ( no.bigContentView != null ) return true;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return false;
            }
            Notification.Builder builder = Notification.Builder.recoverBuilder(context, no);
            RemoteViews bigView = builder.createBigContentView();
            return bigView != null;
        } catch (Exception ignored){}
        return false;
    }

    private static RemoteViews getContentView(Context context, Notification no) {
        try {
            if ( no.contentView != null ) return no.contentView;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return null;
            }
            Notification.Builder builder = Notification.Builder.recoverBuilder(context, no);
            return builder.createContentView();
        } catch (Exception ignored){}
        return null;
    }

    /**
     * Returns an empty name when the package cannot be resolved, for example after the app is
     * uninstalled.
     */
    private String appName(String packageName) {
        String name;
        try {
            final ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(packageName, 0);
            name = mContext.getPackageManager().getApplicationLabel(ai).toString();
        } catch (final Exception e) {
            name = "";
        }
        return name;
    }
}
