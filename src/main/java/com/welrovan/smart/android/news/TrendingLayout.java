/*
 * Shows a list of trend keywords as coloured, rounded tags in a FlowLayout and opens a keyword
 * news screen when a tag is tapped. create() must run first, because it looks up mFlowLayout; it
 * hides the view, clears the list and starts a load through TrendsApiFactory. update() reloads
 * only when the last good load is over five minutes old or holds four or fewer trends. Both load
 * callbacks end in setupUiTrends, which rebuilds the tags from trendingList or keeps the view GONE
 * when the list is empty.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.welrovan.smart.android.beta.theme.widget.FlowLayout;
import com.welrovan.smart.android.beta.weather.util.WeatherApi;
import com.welrovan.smart.android.news.trends.TrendsApiFactory;
import com.welrovan.smart.android.news.trends.TrendsCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class TrendingLayout extends FrameLayout {

    /**
     * Shuffled trends from the last non-empty successful load; an empty or null result leaves the
     * previous contents untouched.
     */
    private final List<String> trendingList = new ArrayList<>();
    private FlowLayout mFlowLayout;
    /**
     * Wall-clock millis of the last non-empty successful load; 0 means none yet, so update's
     * five-minute check cannot skip the first fetch.
     */
    private long time = 0L;
    /**
     * ARGB tag colours; tags step through them in order from a random start index.
     */
    private static final int[] colors = { 0xffec4800, 0xfffea10d, 0xff4e9ae6, 0xffea5050, 0xff2ac2b0,
            0xff01b723, 0xff7c59c9, 0xfff2579f
    };

    public TrendingLayout(Context context) {
        this(context, null);
    }

    public TrendingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TrendingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_layout_trending, this);
    }

    /**
     * Hides the view until the load reports back. Because the list is cleared here, an error
     * leaves it empty and setupUiTrends keeps the view GONE.
     */
    public void create(final Activity activity, final boolean showLoader) {
        setVisibility(GONE);
        mFlowLayout = findViewById(R.id.flow_tag_layout);
        trendingList.clear();
        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> trendings) {
                if (trendings != null && !trendings.isEmpty()) {
                    // Shuffles the callback's own list in place before copying it, so each load
                    // shows the trends in a new order.
                    Collections.shuffle(trendings);
                    trendingList.clear();
                    trendingList.addAll(trendings);
                    time = System.currentTimeMillis();
                }
                // Runs for empty and null results too, so the view is always re-rendered or hidden
                // after a load.
                setupUiTrends();
            }

            @Override
            public void onError(String error) {
                setupUiTrends();
            }
        });
    }

    public void update(final boolean showLoader) {
        // 5 * 60 * 1000 is 300000 ms. Example: a load 2 minutes ago with 6 trends returns early,
        // but with 4 trends it refetches, since more than four are required.
        if (System.currentTimeMillis() - time < 5 * 60 * 1000 && trendingList.size() > 4) {
            return; // do not continue to refetch if it has trending
        }
        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> trendings) {
                // Unlike create, the list is not cleared before the request, so an error or empty
                // result re-renders the trends already held.
                if (trendings != null && !trendings.isEmpty()) {
                    trendingList.clear();
                    Collections.shuffle(trendings);
                    trendingList.addAll(trendings);
                    time = System.currentTimeMillis();
                }
                setupUiTrends();
            }

            @Override
            public void onError(String error) {
                setupUiTrends();
            }
        });
    }

    private void setupUiTrends() {
        if (trendingList.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Removing the old tags first keeps repeated loads from stacking duplicate views.
        mFlowLayout.removeAllViews();
        int count = colors.length;
        // Random start in [0, 8). Example: a start of 6 gives tags the colours 6, 7, 0, 1...,
        // because color % count wraps the index.
        int color = new Random().nextInt(count);
        for (final String trend : trendingList) {
            addTagTrend(trend, colors[color % count]);
            color++;
        }
        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    /**
     * Builds one single-line white 14sp tag, 30dp high, with 5dp side margins and 8dp horizontal
     * padding. The trend text is also stored as the view tag, which the click listener reads back
     * as the keyword.
     */
    private void addTagTrend(String trend, int backgroundColor) {
        int height = dip2px(getContext(), 30);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        int margin = dip2px(getContext(), 5);
        int paddingHorizontal = dip2px(getContext(), 8);
        layoutParams.setMargins(margin, 0, margin, 0);
        TextView textView = new TextView(getContext());
        textView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(trend);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLines(1);
        textView.setTag(trend);
        textView.setBackground(generateBackgroundWithShadow(getContext(), backgroundColor, 8));
        mFlowLayout.addView(textView, layoutParams);
        textView.setOnClickListener(mTrendsClick);
    }

    /**
     * Shared by all tags. It ignores untagged views, does nothing when the network is unavailable,
     * and casts the context to Activity, so the layout must be created with an Activity context.
     */
    private final OnClickListener mTrendsClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) return;
            if (!WeatherApi.isNetworkAvailable(getContext()))
                return;
            FullNewsActivity.openKeyword((Activity) getContext(), (String) view.getTag());
        }
    };

    /**
     * Converts dp to px by multiplying by density and rounding half up through +0.5 and
     * truncation. Example: 30dp at density 2.75 gives 82.5 + 0.5 = 83.
     */
    static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns a one-layer LayerDrawable filled with backgroundColor. The eight radii are the x and
     * y radius of each of the four corners, all equal to the corner radius converted to px.
     */
    public static Drawable generateBackgroundWithShadow(Context context, @ColorInt int backgroundColor,
                                                        int cornerRadiusDp) {
        int cornerRadius = dip2px(context, cornerRadiusDp);
        float[] cornerRadii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius };

        final Paint shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(cornerRadius, 0, 0, Color.TRANSPARENT);

        ShapeDrawable backgroundLayer = new ShapeDrawable();
        backgroundLayer.getPaint().setColor(backgroundColor);
        backgroundLayer.setShape(new RoundRectShape(cornerRadii, null, null));

        return new LayerDrawable(new Drawable[] { backgroundLayer });
    }
}
