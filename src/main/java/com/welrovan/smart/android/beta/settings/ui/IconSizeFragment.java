/*
 * Lets the user scale launcher icons and their labels with two seek bars, while six disabled
 * sample icons show the result. Each bar's position is the stored modifier times 100, so 1.0 shows
 * as 100. Each change is divided by 100, saved to AppSettings, passed to every sample icon and
 * marks SharedValues.mShouldRestart. Reset buttons move a bar back to 100.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.view.PagedViewIcon;
import com.xw.repo.BubbleSeekBar;

public class IconSizeFragment extends BaseSettingFragment {

    @Override
    public int getTitleRes() {
        return R.string.setting_title_iconsize;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.welrovan.smart.android.beta.widget.R.layout.fragment_iconsize, container, false);

        PagedViewIcon icon1 = (PagedViewIcon) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.icon1);
        PagedViewIcon icon2 = (PagedViewIcon) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.icon2);
        PagedViewIcon icon3 = (PagedViewIcon) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.icon3);
        PagedViewIcon icon4 = (PagedViewIcon) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.icon4);
        PagedViewIcon icon5 = (PagedViewIcon) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.icon5);
        PagedViewIcon icon6 = (PagedViewIcon) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.icon6);

        BubbleSeekBar iconSize = (BubbleSeekBar) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.seek_icon_size);
        // Both bars span 70 to 125, which become modifiers from 0.70 to 1.25 once divided by 100.
        iconSize.getConfigBuilder()
                .min(70)
                .max(125)
                .sectionTextInterval(1)
                .build();

        BubbleSeekBar iconTextSize = (BubbleSeekBar) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.seek_icontext_size);
        iconTextSize.getConfigBuilder()
                .min(70)
                .max(125)
                .sectionTextInterval(1)
                .build();

        // A stored modifier of 1.1 gives a starting position of 110.
        float iconSizeProgress = AppSettings.get().getIconSizeModifier() * 100f;
        float iconTextProgress = AppSettings.get().getIconTextSizeModifier() * 100f;

        // Starting positions are set before any progress listener is attached, so loading the
        // saved values does not write them back or flag a restart.
        iconSize.setProgress(iconSizeProgress);
        iconTextSize.setProgress(iconTextProgress);

        icon1.setEnabled(false);
        icon2.setEnabled(false);
        icon3.setEnabled(false);
        icon4.setEnabled(false);
        icon5.setEnabled(false);
        icon6.setEnabled(false);

        ImageButton iconSizeReset = (ImageButton) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.ib_reset_iconsize);
        ImageButton iconTextReset = (ImageButton) v.findViewById(com.welrovan.smart.android.beta.widget.R.id.ib_reset_icontextsize);

        // On a light theme the reset buttons are tinted black; on a dark theme their drawables
        // keep their own colours.
        if (!ThemeUtils.isDark) {
            iconSizeReset.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            iconTextReset.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }

        // A position of 100 is a modifier of 1.0, the unscaled size.
        iconSizeReset.setOnClickListener(v1 -> iconSize.setProgress(100f));

        iconTextReset.setOnClickListener(v1 -> iconTextSize.setProgress(100f));

        // The sample icons are filled from bundled drawables and fixed or resource labels, not
        // from installed apps.
        icon1.applyDirect(Color.WHITE, getString(R.string.title_themes), R.drawable.app_launcher_theme);
        icon2.applyDirect(Color.WHITE, getString(R.string.title_cmm_setting), R.drawable.app_launcher_setting);
        icon3.applyDirect(Color.WHITE, getString(R.string.title_settings), R.drawable.app_system_settings);
        icon4.applyDirect(Color.WHITE, "Facebook", R.drawable.app_facebook);
        icon5.applyDirect(Color.WHITE, "File Manager", R.drawable.app_filemanager);
        icon6.applyDirect(Color.WHITE, "WhatsApp", R.drawable.app_whatsapp);

        iconSize.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                // The integer progress is stored as a fraction, so 85 becomes 0.85, and the same
                // integer is passed to each preview; every change, whether from the user or not,
                // sets the restart flag.
                AppSettings.get().setIconSizeModifier((float) progress / 100f);

                icon1.onUpdatePreview(progress);
                icon2.onUpdatePreview(progress);
                icon3.onUpdatePreview(progress);
                icon4.onUpdatePreview(progress);
                icon5.onUpdatePreview(progress);
                icon6.onUpdatePreview(progress);
                SharedValues.mShouldRestart = true;
            }
        });

        iconTextSize.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                // Works like the icon-size listener but for label size: 120 is saved as 1.2 and
                // passed to each preview's text update.
                AppSettings.get().setIconTextSizeModifier((float) progress / 100f);

                icon1.onUpdatePreviewText(progress);
                icon2.onUpdatePreviewText(progress);
                icon3.onUpdatePreviewText(progress);
                icon4.onUpdatePreviewText(progress);
                icon5.onUpdatePreviewText(progress);
                icon6.onUpdatePreviewText(progress);
                SharedValues.mShouldRestart = true;
            }
        });

        return v;
    }
}
