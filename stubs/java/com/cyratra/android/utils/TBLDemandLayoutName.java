// Stand-in for the Taboola SDK's TBLDemandLayoutName.
package com.cyratra.android.utils;

public enum TBLDemandLayoutName {
    DEFAULT, STREAM
}
