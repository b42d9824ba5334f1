/*
 * Abstract base that hands the task to b and keeps its own copy of the session id set, plus the
 * JSON payload and timestamp for subclasses.
 */
package com.iab.omid.library.taboola.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a_2 extends b {
    protected final HashSet<String> c_2;
    protected final JSONObject d;
    protected final long e;

    public a_2(
        b_2 task,
        HashSet<String> sessionIds,
        JSONObject data,
        long timestamp) {
        super(task);
        this.c_2 = new HashSet<String>(sessionIds);
        this.d = data;
        this.e = timestamp;
    }
}
