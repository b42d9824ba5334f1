// Stand-in for the Taboola SDK's TBLDemandAdType.
package com.taboola.android.utils;

public enum TBLDemandAdType {
    NATIVE, BANNER
}
