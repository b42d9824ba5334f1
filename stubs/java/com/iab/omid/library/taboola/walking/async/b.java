// Stand-in for the Open Measurement SDK's abstract async task.
package com.iab.omid.library.taboola.walking.async;

import android.os.AsyncTask;

import org.json.JSONObject;

public abstract class b extends AsyncTask<Object, Void, String> {
    private static JSONObject lastState;

    private final b_2 queue;

    public b(b_2 queue) {
        this.queue = queue;
    }

    public static synchronized JSONObject a() {
        return lastState;
    }

    public static synchronized void a(JSONObject state) {
        lastState = state;
    }

    @Override
    protected void onPostExecute(String result) {
        if (queue != null) queue.a(this);
    }
}
