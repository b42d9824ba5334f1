// Stand-in for the Open Measurement SDK's ad session.
package com.iab.omid.library.taboola.adsession;

import com.iab.omid.library.taboola.publisher.AdSessionStatePublisher;

public abstract class a_2 {
    public abstract String getAdSessionId();

    public abstract AdSessionStatePublisher getAdSessionStatePublisher();
}
