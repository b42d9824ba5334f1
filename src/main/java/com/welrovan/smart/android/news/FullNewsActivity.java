/*
 * Opens web links in one of three places: an external handler, a Custom Tab, or this activity's
 * own web view. Static launchers choose the route and, when they fall back in-app, start this
 * activity with a title and URL as intent extras. onCreate reads those extras, loads the URL,
 * drives the progress bar from load progress and, when the title is empty, adopts the page's
 * title. Lifecycle overrides pass pause, resume and destroy on to the web view, and Back walks its
 * history first.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.beta.common.HostSettings;
import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.utils.CustomTabActivityHelper;
import com.welrovan.smart.android.beta.theme.utils.NetworkHelper;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public class FullNewsActivity extends LocalizationActivity {

    /**
     * Extra keys shared by every launcher and by onCreate. An empty title tells the web client to
     * show the page title instead.
     */
    private static final String EXTRA_TITLE = "news_title";
    private static final String EXTRA_URL = "news_url";

    private AdvancedWebView mView;
    private ProgressBar mProgress;

    /**
     * Opens a game URL behind a notice. URLs not starting with http, a prefix that https also
     * matches, are ignored. If the stored eula_accepted flag is true the URL opens straight away;
     * otherwise the notice dialog is shown, and only Agree opens the URL.
     */
    public static void openGameZop(@NonNull final Activity launcher, @NonNull String url) {
        final SharedPreferences sharedPreferences = launcher.getSharedPreferences("UserRemoteConfig",
                MODE_PRIVATE);
        if (!url.startsWith("http")) return;
        if (sharedPreferences.getBoolean("eula_accepted", false)) {
            open(launcher, url);
            return;
        }

        final View dialog = launcher.getLayoutInflater()
                .inflate(com.welrovan.smart.android.beta.theme.R.layout.dialog_notice, null);
        final CheckBox mCheck = dialog.findViewById(com.welrovan.smart.android.beta.theme.R.id.check);
        final View mRead = dialog.findViewById(com.welrovan.smart.android.beta.theme.R.id.readmore);
        mRead.setOnClickListener(view -> openDisclaimer(launcher));
        final AlertDialog mDialog = new AlertDialog.Builder(launcher)
                .setView(dialog).setTitle(com.welrovan.smart.android.beta.snakegame.R.string.game_title).create();
        final View decline = dialog.findViewById(com.welrovan.smart.android.beta.theme.R.id.btn_cancel);
        decline.setOnClickListener(view -> mDialog.dismiss());
        final View agree = dialog.findViewById(com.welrovan.smart.android.beta.theme.R.id.btn_agree);
        // Agree stores the checkbox state rather than plain true. Agreeing with the box unchecked
        // opens the URL this time but shows the notice again on the next call.
        agree.setOnClickListener(view -> {
            mDialog.dismiss();
            sharedPreferences.edit().putBoolean("eula_accepted", mCheck.isChecked()).apply();
            open(launcher, url);
        });
        mDialog.show();
    }

    /**
     * Builds a Custom Tab that hides the URL bar on scroll, shows no title and uses a fixed
     * toolbar colour, sent to the package CustomTabsHelper picks. When CustomTabActivityHelper
     * reports that a tab can't open, the URL loads in this activity instead.
     */
    private static void open(final Activity launcher, final String url) {
        final CustomTabsIntent builder = new CustomTabsIntent.Builder()
                .enableUrlBarHiding().setShowTitle(false)
                .setToolbarColor(0xFF303F9F).build();
        if (CustomTabActivityHelper.canChromeTabOpen(launcher, builder,
                url)) {
            final Uri q = Uri.parse(url);
            final String mUse =
                    CustomTabsHelper.getPackageNameToUse(launcher);
            builder.intent.setPackage(mUse);
            builder.launchUrl(launcher, q);
        } else {
            openGameZopLocal(launcher, url);
        }
    }

    /**
     * Follows the same route without styling. The fallback passes an empty title, so the in-app
     * view shows the page's own title once it arrives.
     */
    public static void openTaboola(@NonNull Activity ac, String url) {
        final CustomTabsIntent builder = new CustomTabsIntent.Builder()
                .build();
        if (CustomTabActivityHelper.canChromeTabOpen(ac, builder, url)) {
            Uri q = Uri.parse(url);
            final String mUse = CustomTabsHelper.getPackageNameToUse(ac);
            builder.intent.setPackage(mUse);
            builder.launchUrl(ac, q);
        } else {
            final Intent mFull = new Intent(ac, FullNewsActivity.class);
            mFull.putExtra(EXTRA_TITLE, "");
            mFull.putExtra(EXTRA_URL, url);
            ac.startActivity(mFull);
        }
    }

    /**
     * Tries the system VIEW handler first. Only if starting it throws, for example when no app
     * handles the URL, does it fall back to a Custom Tab and then to this activity with the given
     * title.
     */
    public static void openLink(@NonNull Activity ac, String title, String url) {
        try {
            Intent mBrow = new Intent("android.intent.action.VIEW");
            mBrow.setData(Uri.parse(url));
            ac.startActivity(mBrow);
        } catch (Exception e) {
            final CustomTabsIntent builder = new CustomTabsIntent.Builder()
                    .build();
            if (CustomTabActivityHelper.canChromeTabOpen(ac, builder, url)) {
                Uri q = Uri.parse(url);
                final String mUse = CustomTabsHelper.getPackageNameToUse(ac);
                builder.intent.setPackage(mUse);
                builder.launchUrl(ac, q);
            } else {
                final Intent mFull = new Intent(ac, FullNewsActivity.class);
                mFull.putExtra(EXTRA_TITLE, title);
                mFull.putExtra(EXTRA_URL, url);
                ac.startActivity(mFull);
            }
        }
    }

    private static void openGameZopLocal(@NonNull Activity ac, String url) {
        final Intent mFull = new Intent(ac, FullNewsActivity.class);
        mFull.putExtra(EXTRA_TITLE, "GameZop");
        mFull.putExtra(EXTRA_URL, url);
        ac.startActivity(mFull);
    }

    /**
     * Shows the bundled eula.html asset in-app under the read_title string; the notice dialog's
     * read-more link leads here.
     */
    private static void openDisclaimer(@NonNull Activity ac) {
        final Intent mFull = new Intent(ac, FullNewsActivity.class);
        mFull.putExtra(EXTRA_TITLE, ac.getString(com.welrovan.smart.android.beta.snakegame.R.string.read_title));
        mFull.putExtra(EXTRA_URL, "file:///android_asset/eula.html");
        ac.startActivity(mFull);
    }

    /**
     * Returns without action when GameView reports no network. Otherwise the keyword is
     * URI-encoded, appended to a fixed search endpoint and passed through HostSettings.url before
     * opening in a Custom Tab, and then NetworkHelper's beacon is launched. Any exception,
     * including one from these helpers, is logged and swallowed.
     */
    public static void openKeyword(@NonNull Activity ac, String title) {
        Context c = ac.getApplicationContext();
        if (!GameView.isNetworkAvailable(c)) return;
        try {
            final String WEB_URL = "http://yssads.ddc.com/yhs.php?c=YOUR_CLIENT_ID&surl=https://launcher.example&kw=";
            String url;
            CustomTabsIntent ctInteng = new CustomTabsIntent.Builder()
                    .build();
            url = HostSettings.url(WEB_URL + Uri.encode(title));
            final Uri q =
                    Uri.parse(url);
            if (CustomTabActivityHelper.openCustomTab(ac, ctInteng, q)) {
                Intent mFull = new Intent(ac, FullNewsActivity.class);
                mFull.putExtra(EXTRA_TITLE, title);
                mFull.putExtra(EXTRA_URL, url);
                ac.startActivity(mFull);
            }
            NetworkHelper.INSTANCE.launchBeacon(c);
        } catch (Exception e) {
            Log.e("FullNewsActivity", "Unable to open keyword search", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.welrovan.smart.android.beta.theme.R.layout.activity_full_news);

        mProgress = findViewById(com.welrovan.smart.android.beta.theme.R.id.progress_news);

        final String appTitle = getIntent().getStringExtra(EXTRA_TITLE);
        final String appUrl = getIntent().getStringExtra(EXTRA_URL);
        // The action bar may be absent. When present it gets an Up arrow and the title extra, and
        // it is hidden for URLs containing either of two fixed markers, so those pages show
        // without it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(appTitle);
            if (appUrl != null && (appUrl.contains("gamezop") || appUrl.contains("qureka"))) {
                getSupportActionBar().hide();
            }
        }
        // initView assigns mView, so it must run before loadUrl.
        initView(appTitle);
        mView.loadUrl(appUrl);
    }

    private void initView(final String appTitle) {
        mView = findViewById(com.welrovan.smart.android.beta.theme.R.id.newswebview);
        mView.setHapticFeedbackEnabled(true);
        mView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress arrives from WebChromeClient as 0 to 100 and goes straight to the bar.
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the action bar title only when the launcher passed an
                // empty title, as openTaboola does.
                if (appTitle.isEmpty() &&
                        FullNewsActivity.this.getSupportActionBar() != null) {
                    if (title != null) {
                        FullNewsActivity.this.getSupportActionBar().setTitle(title);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the activity rather than going back in web history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pausing the web view before super, and resuming it after super, mirrors the activity's
        // own lifecycle order.
        if (mView != null)
            mView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null)
            mView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mView != null) {
            mView.destroy();
        }
        // Also deletes the web view cache database by name on every destroy.
        deleteDatabase("webviewCache.db");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first and leaves the activity only from the first page.
        if (mView.canGoBack()) {
            mView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
