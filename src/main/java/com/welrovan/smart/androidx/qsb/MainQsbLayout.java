/*
 * Runs the main search screen's input bar around a FallbackMainSearchView and hands query handling
 * to a MainSearchBarController. The field, buttons and tint are set up when inflation finishes.
 * initialize then supplies the results RecyclerView and adapter, and it must run before app
 * updates or resetBuildUI reach the adapter. While attached, the layout listens to the
 * AllAppsStore and refreshes results on app changes. It also catches printable hardware keys to
 * raise the keyboard and can launch a web search intent.
 */
package com.welrovan.smart.androidx.qsb;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.allapps.AllAppsStore;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.androidx.search.MainSearchBarController;
import com.welrovan.smart.androidx.search.SearchRecyclerAdapter;

public class MainQsbLayout extends FrameLayout implements AllAppsStore.OnUpdateListener {

    private final ActivityContext mActivity;
    private final MainSearchBarController mSearchBarController;
    private SearchRecyclerAdapter<?> mAdapter;
    /**
     * This scratch buffer lets TextKeyListener decode a single key press; preDispatchKeyEvent
     * clears it after every use.
     */
    private final SpannableStringBuilder mSearchQueryBuilder;

    private FallbackMainSearchView mFallback;
    private View ivLoading, ivClear;
    private View btnCancel;
    private boolean isLoading = true;

    public MainQsbLayout(final Context context) {
        this(context, null);
    }

    public MainQsbLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainQsbLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mActivity = ActivityContext.lookupContext(context);
        mSearchBarController = new MainSearchBarController();
        mSearchQueryBuilder = new SpannableStringBuilder();
        // The cursor is placed at 0 so the key listener has a selection to insert text at.
        Selection.setSelection(mSearchQueryBuilder, 0);
    }

    /**
     * When the input field exists, the keyboard and cancel button are shown only if the search
     * setting asks for it. Otherwise the layout clicks itself.
     */
    public void onShown() {
        if (null != mFallback) {
            if (SearchSettings.get().displayKeyboardOnStart()) {
                mFallback.showKeyboard();
                btnCancel.setVisibility(VISIBLE);
            }
        } else {
            performClick();
        }
    }

    /**
     * Relies on btnCancel from onFinishInflate, so it must not be called before inflation.
     */
    public void onHiddenKeyboard() {
        btnCancel.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFallback = findViewById(com.android.launcher3.R.id.edit_search_input);
        mFallback.setHint(R.string.label_search);
        btnCancel = findViewById(com.android.launcher3.R.id.search_or_cancel_button);
        // Cancel resets the field, then routes through the launcher's back handling when the host
        // is a Launcher.
        btnCancel.setOnClickListener(v -> {
            mFallback.reset();
            if (mActivity instanceof Launcher) {
                ((Launcher) mActivity).onBackPressed();
            }
        });
        ivLoading = findViewById(com.android.launcher3.R.id.loaderBar);
        // The spinner starts hidden and is shown only through updateLoading(true).
        ivLoading.setVisibility(INVISIBLE);
        ivClear = findViewById(com.android.launcher3.R.id.search_webview_clear_btn);
        ivClear.setOnClickListener(v -> clearInput());
        int color = ThemeSettings.get().getDrawerSearchTint();
        ImageView settingsBtn = findViewById(com.android.launcher3.R.id.menu_btn_search_bar);
        settingsBtn.setOnClickListener(v -> {
            if (mActivity instanceof LauncherAction.LauncherGestureCallback) {
                ((LauncherAction.LauncherGestureCallback) mActivity).openSearchSettings("SearchBar");
            }
        });
        settingsBtn.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The hint uses the tint at alpha 80 of 255, about 31 percent opacity, while typed text
        // uses the full tint.
        mFallback.setHintTextColor(ColorUtils.setAlphaComponent(color, 80));
        mFallback.setTextColor(color);
        // Focus only ever shows the cancel button; it is hidden again by onHiddenKeyboard.
        mFallback.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                btnCancel.setVisibility(VISIBLE);
            }
        });
    }

    public void initialize(final RecyclerView searchRecyclerView, SearchRecyclerAdapter<?> adapter) {
        // Only the top padding changes; the other three sides keep their current values.
        searchRecyclerView.setPadding(searchRecyclerView.getPaddingLeft(),
                getResources().getDimensionPixelSize(com.android.launcher3.R.dimen.all_apps_extra_search_padding),
                searchRecyclerView.getPaddingRight(), searchRecyclerView.getPaddingBottom());
        mAdapter = adapter;
        // Any touch on the results hides the keyboard. Returning false leaves the touch to the
        // RecyclerView, so scrolling still works.
        searchRecyclerView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
        searchRecyclerView.setVerticalFadingEdgeEnabled(true);
        // The controller gets this layout, the adapter and the input field, so mFallback must
        // already be set by inflation.
        mSearchBarController.initialize(this, adapter, mFallback);
    }

    public void updateLoading(boolean isLoading) {
        this.isLoading = isLoading;
        ivLoading.setVisibility(isLoading ? VISIBLE : INVISIBLE);
    }

    public void setQuery(String query) {
        if (ivClear != null) {
            // A null or empty query hides the clear button; any other text shows it.
            ivClear.setVisibility(TextUtils.isEmpty(query) ? INVISIBLE : VISIBLE);
        }
    }

    public void clearInput() {
        if (mFallback != null) {
            mFallback.setText("");
            // The clear button is updated directly here, since setText alone does not call
            // setQuery.
            setQuery("");
        }
    }

    @Override
    public void onAppsUpdated() {
        // The controller refreshes first, then the adapter reloads its app list. Until initialize
        // has run, mAdapter is null.
        mSearchBarController.refreshSearchResult();
        mAdapter.updateApps(true);
    }

    public void resetSearch() {
        clearInput();
        mSearchBarController.reset();
    }

    public void resetBuildUI() {
        // Re-runs the adapter filter with the text currently in the field.
        String keyword = mFallback.getText().toString();
        mAdapter.filter(keyword);
    }

    public void hideKeyboard() {
        if (mFallback != null) {
            mFallback.hideKeyboard();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration on attach is paired with removal on detach, so the store holds this
        // listener only while the view is attached.
        ActivityContext.lookupContext(getContext()).getAppsView().getAppsStore().addUpdateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityContext.lookupContext(getContext()).getAppsView().getAppsStore().removeUpdateListener(this);
    }

    public void preDispatchKeyEvent(KeyEvent event) {
        // Keys are skipped when the field already has focus and will get them normally, and for
        // any action other than key-down.
        if (mSearchBarController.isSearchFieldFocused() || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        // A printable key focuses the search field, which then gets the key in the normal dispatch.
        final int unicodeChar = event.getUnicodeChar();
        // Non-printing keys such as arrows report 0, and space characters are excluded too. For
        // example, 'a' (97) passes, while a space (32) does not.
        final boolean isKeyNotWhiteSpace = unicodeChar > 0
                && !Character.isWhitespace(unicodeChar)
                && !Character.isSpaceChar(unicodeChar);
        if (isKeyNotWhiteSpace) {
            boolean gotKey = TextKeyListener.getInstance().onKeyDown(
                    this, mSearchQueryBuilder, event.getKeyCode(), event);
            // The keyboard is shown only if the listener accepted the key and wrote a character
            // into the buffer. Clearing the buffer afterwards means the next press starts empty.
            if (gotKey && mSearchQueryBuilder.length() > 0) {
                mFallback.showKeyboard();
            }
            mSearchQueryBuilder.clear();
        }
    }

    public void onActionSearch(String key) {
        try {
            // The view intent opens in a new task, and it starts only when the host is a Launcher
            // and the network is available. Any exception, including from building the URI, is
            // swallowed, so failures do nothing visible.
            Uri requestUri = SharedValues.getCMMSearchUri(key);
            Intent intent = new Intent(Intent.ACTION_VIEW, requestUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (mActivity instanceof Launcher) {
                Launcher launcher = (Launcher) mActivity;
                if (Tool.isNetworkAvailable(launcher)) {
                    launcher.startActivity(intent);
                }
            }
        } catch (Exception ignored) {
        }
    }

}
