// Stand-in for the Taboola SDK's TBLDemandAdType.
package com.cyratra.android.utils;

public enum TBLDemandAdType {
    NATIVE, BANNER
}
