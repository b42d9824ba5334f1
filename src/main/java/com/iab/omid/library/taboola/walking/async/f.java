/*
 * Publishes the stored payload, through the publisher's b method, to the sessions whose ids are in
 * the copied set. First, in the background, it checks d against b.a(). When that check is true it
 * returns null, and onPostExecute skips publishing and only calls the parent. Otherwise it passes
 * d to b.a before returning its string.
 */
package com.iab.omid.library.taboola.walking.async;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

public class f extends a_2 {
    public f(b_2 task,
             HashSet<String> sessionIds,
             JSONObject data,
             long timestamp) {
        super(task, sessionIds, data, timestamp);
    }

    private void b(String data) {
        com.iab.omid.library.taboola.internal.c manager = com.iab.omid.library.taboola.internal.c.c();
        if (manager == null) {
            return;
        }

        for (com.iab.omid.library.taboola.adsession.a_2 session : manager.b()) {
            if (c_2.contains(session.getAdSessionId())) {
                session.getAdSessionStatePublisher().b(data, e);
            }
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        if (com.iab.omid.library.taboola.utils.c.h(d, b.a())) {
            return null;
        }
        b.a(d);
        return d.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // TextUtils.isEmpty is true for both null and "", so the skipped background path never
        // reaches the sessions.
        if (!TextUtils.isEmpty(result)) {
            b(result);
        }
        super.onPostExecute(result);
    }
}
