/*
 * Builds an alert dialog whose content is an inflated progress layout with a loading indicator and
 * a message line. The message can be set before or after create() and is shown either way.
 */
package com.welrovan.smart.android.beta.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrovan.smart.android.beta.theme.widget.LoadingView;

public class ProgressDialog extends AlertDialog.Builder {
    /**
     * Message TextView, null until create() inflates the layout, so setMessage only updates the
     * screen after that.
     */
    private TextView view;
    private CharSequence message = "";

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress, null);
        setView(v);
        LoadingView loadingView = v.findViewById(R.id.loading);
        loadingView.setColor(0xff8900fa);
        view = v.findViewById(R.id.tv_message);
        if (view != null) view.setText(message);
        return super.create();
    }

    @Override
    public ProgressDialog setMessage(CharSequence newMessage) {
        // A null message is ignored and the previous text is kept.
        if (newMessage != null) this.message = newMessage;
        if (view != null) view.setText(message);
        return this;
    }
}
