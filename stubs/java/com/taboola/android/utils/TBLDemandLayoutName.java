// Stand-in for the Taboola SDK's TBLDemandLayoutName.
package com.taboola.android.utils;

public enum TBLDemandLayoutName {
    DEFAULT, STREAM
}
