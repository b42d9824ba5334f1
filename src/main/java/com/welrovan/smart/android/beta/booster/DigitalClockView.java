/*
 * All three constructors end in the three-argument one, which sets the theme colours once and
 * shows the time without a fade. setCurrentTime rebuilds the text from the clock and reads the
 * 12/24 hour setting again on every call, so a changed setting shows at the next call.
 */
package com.welrovan.smart.android.beta.booster;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the current time in the 12 or 24 hour form chosen in the settings, in the theme's clock
 * colour; a change of the shown time can fade in.
 */
public class DigitalClockView extends TextView {

    private static final long FADE_DURATION = 300;

    public DigitalClockView(Context context) {
        this(context, null);
    }

    public DigitalClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeSettings theme = ThemeSettings.get(context);
        float density = getResources().getDisplayMetrics().density;
        setTextColor(theme.getClockTimeColor());
        // Shadow blur radius is 2 dp, shifted 1 dp down, converted to pixels by the display
        // density.
        setShadowLayer(2 * density, 0, density, theme.getClockTimeShadowColor());
        setCurrentTime(false);
    }

    public void setCurrentTime(boolean animate) {
        boolean is24 = AppSettings.get(getContext()).is24Time(getContext());
        // The 12-hour pattern has no leading zero and no AM/PM marker, so 21:05 shows as 9:05.
        String time = new SimpleDateFormat(is24 ? "HH:mm" : "h:mm", Locale.getDefault()).format(new Date());
        // Returning before setText when the text is unchanged means repeated calls within one
        // minute neither redraw nor replay the fade.
        if (time.contentEquals(getText())) {
            return;
        }
        setText(time);
        if (animate) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_DURATION).start();
        }
    }

    public void updateTypeface(Typeface typeface) {
        setTypeface(typeface);
    }
}
