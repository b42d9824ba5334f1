// Stand-in for the Open Measurement SDK's async task queue callback.
package com.iab.omid.library.taboola.walking.async;

public interface b_2 {
    void a(b task);
}
