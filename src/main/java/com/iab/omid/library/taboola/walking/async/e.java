/*
 * Turns the stored JSON payload into a string off the main thread. In onPostExecute it hands that
 * string and the stored timestamp to the state publisher of each session from the manager's list
 * whose id is in the copied set, then calls the parent's onPostExecute.
 */
package com.iab.omid.library.taboola.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public class e extends a_2 {
    public e(b_2 task,
             HashSet<String> sessionIds,
             JSONObject data,
             long timestamp) {
        super(task, sessionIds, data, timestamp);
    }

    private void b(String data) {
        com.iab.omid.library.taboola.internal.c manager = com.iab.omid.library.taboola.internal.c.c();
        // Without a manager instance no session is reached and the string is dropped, but
        // onPostExecute still calls the parent.
        if (manager == null) {
            return;
        }

        for (com.iab.omid.library.taboola.adsession.a_2 session : manager.b()) {
            if (c_2.contains(session.getAdSessionId())) {
                session.getAdSessionStatePublisher().a(data, e);
            }
        }
    }

    @Override
    protected String doInBackground(Object... objects) {
        return d.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        b(result);
        super.onPostExecute(result);
    }
}
