/*
 * Turns edits in the search text field into queries. initialize must run first: it makes this
 * object the field's text watcher, editor-action listener and back-key listener, and stores the
 * layout and adapter. Each text change picks an input type. Then afterTextChanged trims the text
 * and, if it differs from the last query, passes it to the query bar and the adapter filter. The
 * search action forwards non-empty text to the layout, and back on a blank field calls reset.
 */
package com.welrovan.smart.androidx.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Utilities;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.androidx.qsb.MainQsbLayout;

import java.util.regex.Pattern;

public class MainSearchBarController implements TextWatcher, TextView.OnEditorActionListener, ExtendedEditText.OnBackKeyListener {

    /**
     * The last trimmed query that was dispatched. reset() sets it to null, so the next text is
     * dispatched even if it equals the earlier query.
     */
    private String mQuery = "";
    private InputMethodManager mInputMethodManager;
    private MainQsbLayout qsbLayout;
    private SearchRecyclerAdapter<?> mAdapter;
    /**
     * Fixed input type values picked by adjustInputType when the text is not a phone number.
     */
    private static final int INPUT_TYPE_STANDARD = 589825;
    private static final int INPUT_TYPE_WORKAROUND = 32912;
    /**
     * Defaults to false and is refreshed from settings only in reset(), so the standard type
     * applies until the first reset.
     */
    private boolean searchEditTextWorkaround;
    private ExtendedEditText mInput;

    public void setVisibility(int visibility) {
        mInput.setVisibility(visibility);
    }

    public final void initialize(MainQsbLayout qsbLayout, SearchRecyclerAdapter<?> mAdapter, ExtendedEditText searchInput) {
        this.qsbLayout = qsbLayout;
        this.mInput = searchInput;
        this.mInput.addTextChangedListener(this);
        this.mInput.setOnEditorActionListener(this);
        this.mInput.setOnBackKeyListener(this);
        this.mInputMethodManager = (InputMethodManager) this.mInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mAdapter = mAdapter;
        // Applies the input type for an empty field straight away.
        adjustInputType(null);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        adjustInputType(charSequence.toString());
    }

    private void adjustInputType(String query) {
        int currentInputType = mInput.getInputType();
        int updatedInputType;
        // The phone type is used only when the whole untrimmed text is a plus followed by digits:
        // "+4412" matches, while "4412" and "+44 12" do not.
        if ((query != null && Pattern.matches("[+]\\d+", query))) {
            updatedInputType = android.text.InputType.TYPE_CLASS_PHONE;
        } else if (searchEditTextWorkaround) {
            updatedInputType = INPUT_TYPE_WORKAROUND;
        } else {
            updatedInputType = INPUT_TYPE_STANDARD;
        }
        // The type is written only when it changes, so typing more digits under the phone type
        // does not set it again.
        if (currentInputType != updatedInputType) {
            mInput.setInputType(updatedInputType);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Trimming makes "cat " and "cat" the same query, so adding a space sends no new filter.
        String query = editable.toString().trim();

        // Do not trigger a request if the trimmed query remains unchanged.
        if (mQuery != null && mQuery.equals(query)) {
            return;
        }
        mQuery = query;

        qsbLayout.setQuery(mQuery);
        mAdapter.filter(mQuery);
    }

    public void refreshSearchResult() {
        boolean isEmpty = TextUtils.isEmpty(mQuery);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; returning false lets any other action take its
        // default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        String query = v.getText().toString();
        // The text is not trimmed here, so text made only of spaces is still sent to the layout.
        if (query.isEmpty()) {
            return false;
        }
        if (qsbLayout != null) {
            qsbLayout.onActionSearch(query);
        }
        return true;
    }

    @Override
    public boolean onBackKey() {
        // The back key is consumed only when the trimmed text is empty; otherwise it passes
        // through.
        String query = Utilities.trim(mInput.getEditableText().toString());
        if (query.isEmpty()) {
            reset();
            return true;
        }
        return false;
    }

    public void reset() {
        unfocusSearchField();
        // Read before setText, so the text change below reapplies the input type using the new
        // flag.
        searchEditTextWorkaround = SearchSettings.get().isEnabledKeyboardWorkaround();
        // Clearing the text fires the watcher callbacks, which can dispatch an empty query before
        // mQuery is set to null.
        mInput.setText("");
        // Reset last search query, so new searches with the same term are not ignored.
        mQuery = null;
        qsbLayout.onHiddenKeyboard();
        hideKeyboard();
    }

    void hideKeyboard() {
        mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
    }

    void unfocusSearchField() {
        // Move focus away from the search field.
        View nextFocus = mInput.focusSearch(View.FOCUS_DOWN);
        if (nextFocus != null) {
            nextFocus.requestFocus();
        }
    }

    public void focusSearchField() {
        mInput.showKeyboard();
    }

    public boolean isSearchFieldFocused() {
        return mInput.isFocused();
    }
}
