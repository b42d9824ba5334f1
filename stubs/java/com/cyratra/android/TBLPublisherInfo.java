// Stand-in for the Taboola SDK's TBLPublisherInfo.
package com.cyratra.android;

public class TBLPublisherInfo {
    private final String publisherName;

    public TBLPublisherInfo(String publisherName) {
        this.publisherName = publisherName;
    }
}
