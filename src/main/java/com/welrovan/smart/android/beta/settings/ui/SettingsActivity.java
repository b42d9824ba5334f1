/*
 * Hosts the settings screen. It applies a dark or light theme from stored preferences before
 * inflating the layout and adds the main settings fragment on first creation. Once consent is
 * granted, it loads a banner and an interstitial. The banner tries an AdMob adaptive banner first
 * and switches to an InMobi banner when AdMob fails or is not allowed; interstitials follow the
 * same AdMob-then-InMobi order. Back presses and one request code count toward showing an
 * interstitial on every second such event, while activity and permission results are forwarded to
 * fragments found by tag.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.welrovan.smart.android.beta.BuildConfig;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.ConsentHelper;
import com.welrovan.smart.android.beta.utils.InMobiSettingsManager;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;

public class SettingsActivity extends LocalizationFragmentActivity {

    public static String EXTRA_ID = "_EXTRA_RESID";
    protected static final String TAG = "TAG";
    /**
     * Records the theme applied in onCreate, so onActivityResult can tell whether
     * ThemeUtils.isDark changed while a child screen was open.
     */
    private static boolean isDark;
    /**
     * Set when an AdMob interstitial is dismissed; from then on showInterstitials skips AdMob for
     * this activity instance.
     */
    private boolean isAdMobClosed = false;
    private FrameLayout bannerParentLayout;
    private InMobiBanner mBannerInMobi;
    private InterstitialAd mInterstitialAdMob;
    private AdView mBannerAdmob;
    /**
     * Counts calls to maybeShowInterstitialAd; an ad is attempted only when the count is even.
     */
    private int count = 0;
    static int bannerCounter = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is routed through onBackPressed so it gets the same fragment refresh and
        // interstitial handling as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView so the inflated views
        // use it; a stored "dark" value wins, otherwise CustomIconUtils.isDarkTheme decides.
        SharedPreferences prefs = getSharedPreferences("UserConfig", MODE_PRIVATE);
        ThemeUtils.isDark = prefs.getBoolean("dark", CustomIconUtils.isDarkTheme(this));
        isDark = ThemeUtils.isDark;
        this.setTheme(ThemeUtils.isDark ? R.style.Theme_Settings_Dark : R.style.Theme_Settings_Light);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        AppSettings.get(getApplicationContext());
        // Theme settings are initialised only when none exist yet, so existing settings are not
        // rebuilt on every creation.
        if (ThemeSettings.get() == null) {
            CustomIconUtils.initThemeSettings(this);
        }
        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second "tag_main" fragment.
        if (savedInstanceState == null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            SettingsFragment fragment = new SettingsFragment();
            transaction.add(R.id.content_settings, fragment, "tag_main");
            transaction.commit();
            CustomIconUtils.updateShared(this);
        }
        bannerParentLayout = findViewById(R.id.ad_parent);
        // Banner, interstitial and the notification permission request all wait for the consent
        // result; if consent is refused, none of them happen.
        ConsentHelper.initConsentForm(this, isConsent -> {
            if (isConsent) {
                loadInterstitials();
                loadBanner();
                PermissionUtils.onApplyPostNotificationPermission(SettingsActivity.this);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The count is read before super.onBackPressed pops the stack, so a value of 1 means the
        // user is returning to the main settings screen.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 1) {
            setTitle(com.welrovan.smart.android.beta.snakegame.R.string.title_cmm_setting);
            if (getActionBar() != null)
                getActionBar().setDisplayHomeAsUpEnabled(false);

            // show interstitial.
            maybeShowInterstitialAd();

        } else if (count > 1) {
            // With a deeper stack, the screens about to be revealed are refreshed first: onResume
            // is called directly on the hide-apps and search fragments, and the hidden-apps list
            // is reloaded.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_hideapps");
            if (fragment != null) {
                fragment.onResume();
            }
            fragment = getSupportFragmentManager().findFragmentByTag("tag_hiddenapps");
            if (fragment instanceof HiddenAppsFragment) {
                ((HiddenAppsFragment) fragment).reload();
            }
            fragment = getSupportFragmentManager().findFragmentByTag("tag_search");
            if (fragment != null) {
                fragment.onResume();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the dark theme switch
        if (requestCode == 4390) {
            if (isDark != ThemeUtils.isDark) {
                recreate();
            }
            return;
        }
        // A present permission-check fragment takes every remaining result, so the lock settings
        // fragment sees results only when no permission-check fragment exists, and it returns true
        // when it has handled one.
        PermissionsCheckFragment fragment = getPermissionCheckFragment();
        if (null != fragment) {
            fragment.onActivityResultHandle(requestCode, resultCode, data);
            return;
        }

        LockSettingFragment lockSettingFragment = getLockSettingsFragment();
        if (null != lockSettingFragment && lockSettingFragment.onActivityResultHandle(requestCode, resultCode, data)) {
            return;
        }
        // Request 51 counts toward an interstitial only when no fragment claimed the result.
        if (requestCode == 51) {
            maybeShowInterstitialAd();
        }
    }

    LockSettingFragment getLockSettingsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_lockscreen");
        return fragment instanceof LockSettingFragment ? (LockSettingFragment) fragment : null;
    }

    PermissionsCheckFragment getPermissionCheckFragment() {
        // Unlike getLockSettingsFragment, this casts directly and returns null only when no
        // fragment has the tag.
        return (PermissionsCheckFragment) getSupportFragmentManager().findFragmentByTag("tag_permission");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike activity results, permission results go to PermissionUtils and to both fragments,
        // not just the first match.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        LockSettingFragment lockSettingFragment = getLockSettingsFragment();
        if (null != lockSettingFragment) {
            lockSettingFragment.onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
        }
        PermissionsCheckFragment fragment = getPermissionCheckFragment();
        if (null != fragment) {
            fragment.onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAd();
    }


    private void maybeShowInterstitialAd() {
        count++;
        // With the count starting at 0, the first call skips, the second tries, the third skips,
        // and so on; the count advances even when there is no network.
        if (count % 2 == 0) {
            if (Tool.isNetworkAvailable(this)) {

                if (!showInterstitials()) {
                    loadAppNextInterstitials();
                }
            }
        }
    }

    private void loadBanner() {
        bannerParentLayout.removeAllViews();
        // The container is cleared before the ads check, so no old banner stays visible when ads
        // are turned off.
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return;
        bannerCounter++;
        // After starting the AdMob load this path returns, so the InMobi banner is used directly
        // only when AdMob is disabled, not allowed, or building the view throws.
        if (SharedValues.SHOW_ADMOB() && ThemesActivity.Companion.shouldShowAdMobBanner()) {
            try {
                mBannerAdmob = new AdView(SettingsActivity.this);
                // The same 4 dp padding is set on the container and subtracted on both sides in
                // getAdSize, so the banner fits inside the padded area.
                int padding = dpToPx(4);
                AdSize adSize = getAdSize(padding);
                mBannerAdmob.setAdSize(adSize);
                mBannerAdmob.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                bannerParentLayout.setPadding(padding, padding, padding, padding);
                bannerParentLayout.addView(mBannerAdmob, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
                mBannerAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        ThemesActivity.Companion.setAdMobBannerLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        ThemesActivity.Companion.setAdMobBannerError();
                        // destroy the ad and fall back to the InMobi banner.
                        runOnUiThread(() -> {
                            bannerParentLayout.removeAllViews();
                            if (mBannerAdmob != null) mBannerAdmob.destroy();
                            mBannerAdmob = null;
                            loadInMobiBanner();
                        });
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                mBannerAdmob.loadAd(adRequest);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (SharedValues.SHOW_INMOBI()) {
            loadInMobiBanner();
        }
    }

    private void loadInMobiBanner() {
        bannerParentLayout.removeAllViews();
        mBannerInMobi = new InMobiBanner(this, BuildConfig.PLACEMENT_ID_BANNER);
        mBannerInMobi.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
                // When the InMobi banner fails, it is removed and released, and no further banner
                // is tried.
                runOnUiThread(() -> {
                    bannerParentLayout.removeAllViews();
                    if (mBannerInMobi != null) mBannerInMobi.destroy();
                    mBannerInMobi = null;
                });
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Scales a 320x50 banner to the full screen width; for example, 1080 px gives a factor of
        // 3.375, a width of 1080 and a height of 168.
        float density = outMetrics.widthPixels / 320f;
        int width = (int) (320 * density);
        int height = (int) (50 * density);
        mBannerInMobi.setBannerSize(width, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        bannerParentLayout.addView(mBannerInMobi, params);
        mBannerInMobi.load();
    }

    private void loadInterstitials() {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return;
        if (SharedValues.SHOW_ADMOB() && ThemesActivity.Companion.shouldLoadAdMobInterstitial()) {
            // Loading InterstitialAd (AdMob)
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad arrives asynchronously; until onAdLoaded runs, mInterstitialAdMob stays null
            // and showInterstitials passes over AdMob.
            InterstitialAd.load(SettingsActivity.this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAdMob = interstitialAd;

                    mInterstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // After dismissal, the flag stops AdMob from being used again, an
                            // InMobi interstitial is prepared as the next one, and the reference
                            // is cleared so the same ad is not shown twice.
                            isAdMobClosed = true;
                            runOnUiThread(() -> {
                                if (!isFinishing()) {
                                    loadOtherInterstitial();
                                }
                            });
                            mInterstitialAdMob = null;
                        }

                    });
                    ThemesActivity.Companion.setAdMobInterstitialLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    ThemesActivity.Companion.setAdMobInterstitialError();
                    // Handle the error
                    runOnUiThread(() -> {
                        // The isFinishing check stops InMobi setup from starting once the activity
                        // is closing.
                        if (!isFinishing()) {
                            loadOtherInterstitial();
                        }
                    });
                }
            });
            return;
        }
        // Reached when AdMob is disabled or not allowed; InMobi is then prepared straight away.
        loadOtherInterstitial();
    }

    private void loadOtherInterstitial() {
        if (SharedValues.SHOW_INMOBI()) {
            // The InMobi interstitial is only prepared here through the manager; showInterstitials
            // displays it later through show().
            InMobiSettingsManager.instance().init(this);
        }
    }

    private void loadAppNextInterstitials() {
        if (!SharedValues.LAUNCHER_SHOW_ADS()) return;
    }

    private boolean showInterstitials() {

        // AdMob is tried first, then InMobi; the result is true only when one of them was actually
        // shown.
        if (!isAdMobClosed && mInterstitialAdMob != null) {
            mInterstitialAdMob.show(SettingsActivity.this);
            return true;
        }
        if (SharedValues.SHOW_INMOBI()) {
            if (InMobiSettingsManager.instance().show(this)) return true;
        }
        return false;
    }

    /**
     * Both banners are released when present; the failure handlers have already set a failed
     * banner's field to null.
     */
    private void destroyAd() {
        if (mBannerInMobi != null) mBannerInMobi.destroy();
        if (mBannerAdmob != null) mBannerAdmob.destroy();
    }

    private AdSize getAdSize(int padding) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // For example, a screen 1080 px wide at density 2.75 with 11 px padding gives 1058 px,
        // which becomes 384 dp after the cast truncates 384.7.
        float widthPixels = outMetrics.widthPixels - padding * 2;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Return an anchored adaptive banner ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // For example, 4 dp at density 2.75 gives 11.0, which rounds to 11 px.
        return Math.round(((float) dp) * density);
    }
}
