/*
 * A FrameLayout that shows trending search keywords as colored, tappable tags in a flow layout,
 * and opens a news view for the tapped keyword. create must run before update, because it looks up
 * the flow layout that setupUiTrends fills, and it hides the view until trends arrive. update
 * requests keywords from TrendsApiFactory and shuffles any non-empty result into the stored list.
 * On success or error, update rebuilds the tags from whatever list is stored, so a failed load
 * keeps the earlier tags.
 */
package com.welrovan.smart.android.beta.search;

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

import com.welrovan.smart.android.beta.theme.widget.FlowLayout;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.news.trends.TrendsApiFactory;
import com.welrovan.smart.android.news.trends.TrendsCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SearchTrendingLayout extends FrameLayout {
    private final List<String> trendingList = new ArrayList<>();

    private FlowLayout mFlowLayout;
    /**
     * Time in milliseconds of the last non-empty load. It stays 0 until the first one, and an
     * empty list already defeats the freshness check in update.
     */
    private long time = 0;

    public SearchTrendingLayout(Context context) {
        this(context, null);
    }

    public SearchTrendingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTrendingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_layout_search_trending, this);
    }

    /**
     * Returns the field itself, not a copy, so changes made by the caller show up the next time
     * the tags are rebuilt.
     */
    public List<String> getTrendsSearch() {
        return trendingList;
    }

    public void create(final Activity activity) {
        setVisibility(GONE);
        mFlowLayout = findViewById(R.id.flow_tag_layout);
    }

    /**
     * isForce set to true always sends a new request and ignores how recent the stored list is.
     */
    public void update(boolean isForce) {
        long now = System.currentTimeMillis();

        // Skip reloading if trends were fetched within the last 5 minutes
        if (!isForce && now - time < 300000L && trendingList.size() > 0) {
            return;
        }

        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> data) {
                if (data != null && data.size() > 0) {
                    trendingList.clear();

                    // Shuffles the callback's list in place before copying it, so the tag order
                    // differs on each load.
                    Collections.shuffle(data);
                    trendingList.addAll(data);

                    // Set only when non-empty data arrives, so an empty result keeps both the old
                    // list and the old timestamp.
                    time = System.currentTimeMillis();
                }

                // Runs even for empty data, so the view is hidden only if nothing was ever stored.
                setupUiTrends();
            }

            @Override
            public void onError(String e) {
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
        mFlowLayout.removeAllViews();

        int length = colors.length;
        Random random = new Random();
        // A random starting index then steps through the palette in order. For example, starting
        // at 6 of 8 colors, the tags take colors 6, 7, 0, 1 and so on.
        int position = random.nextInt(length);

        for (String text : this.trendingList) {
            addTagTrend(text, colors[position % length]);
            position++;
        }

        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 5dp at density 2.75
     * gives 13.75 + 0.5 = 14.25, which becomes 14.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5F);
    }

    private void addTagTrend(final String text, final int color) {
        int heightTag = dip2px(getContext(), 30);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                heightTag);

        int margin5 = dip2px(getContext(), 5);
        params.setMargins(margin5, 0, margin5, 0);

        int padding8 = dip2px(getContext(), 8);

        final TextView textView = new TextView(getContext());
        textView.setPadding(padding8, 0, padding8, 0);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLines(1);

        // The keyword is kept as the view tag so the shared click listener can read it back.
        textView.setTag(text);
        textView.setBackground(generateBackgroundWithShadow(getContext(), color, 8));

        mFlowLayout.addView(textView, params);
        textView.setOnClickListener(mTrendsClick);
    }

    private final OnClickListener mTrendsClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getTag() == null) {
                return;
            }

            // Without a network, a tap does nothing and shows no message.
            if (!Tool.isNetworkAvailable(getContext())) {
                return;
            }

            // Casts the context to Activity, so this layout must be created with an Activity
            // context.
            FullNewsActivity.openKeyword((Activity)getContext(), (String)v.getTag());
        }
    };

    /**
     * Returns a one-layer LayerDrawable around a filled rounded rectangle whose corner radius is
     * converted from dp to pixels.
     */
    public static Drawable generateBackgroundWithShadow(Context mContext, final int backgroundColor,
                                                        int cornerDips) {
        int cornerRadius = dip2px(mContext, cornerDips);
        // RoundRectShape takes eight values, an x and a y radius for each of the four corners.
        float[] outRadius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius };

        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setShadowLayer(cornerRadius, 0, 0, 0);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outRadius, null, null));
        shapeDrawable.getPaint().setColor(backgroundColor);

        return new LayerDrawable(new Drawable[] {shapeDrawable });
    }

    /**
     * Opaque ARGB colors that setupUiTrends cycles through for the tag backgrounds.
     */
    private static final int[] colors = {
            0xffec4800,
            0xfffea10d,
            0xff4e9ae6,
            0xffea5050,
            0xff2ac2b0,
            0xff01b723,
            0xff7c59c9,
            0xfff2579f
    };
}
