// Stand-in for the Open Measurement SDK's JSON utilities.
package com.iab.omid.library.taboola.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public final class c {
    private c() {
    }

    public static boolean h(JSONObject a, JSONObject b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        if (a.length() != b.length()) return false;
        Iterator<String> keys = a.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!b.has(key) || !same(a.opt(key), b.opt(key))) return false;
        }
        return true;
    }

    private static boolean same(Object x, Object y) {
        if (x instanceof JSONObject && y instanceof JSONObject) return h((JSONObject) x, (JSONObject) y);
        if (x instanceof JSONArray && y instanceof JSONArray) {
            JSONArray ax = (JSONArray) x, ay = (JSONArray) y;
            if (ax.length() != ay.length()) return false;
            for (int i = 0; i < ax.length(); i++) if (!same(ax.opt(i), ay.opt(i))) return false;
            return true;
        }
        return x == null ? y == null : x.equals(y);
    }
}
