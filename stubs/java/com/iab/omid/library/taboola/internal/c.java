// Stand-in for the Open Measurement SDK's ad session registry.
package com.iab.omid.library.taboola.internal;

import com.iab.omid.library.taboola.adsession.a_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class c {
    private static final c INSTANCE = new c();

    /**
     * Nothing in this stub adds to this list, so b() always returns an empty view, unlike the real
     * registry, where sessions are added as they start.
     */
    private final ArrayList<a_2> sessions = new ArrayList<>();

    public static c c() {
        return INSTANCE;
    }

    public Collection<a_2> b() {
        return Collections.unmodifiableCollection(sessions);
    }
}
