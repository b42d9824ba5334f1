package com.welrovan.smart.android.beta.wallpaperpicker;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

    public static void closeSilently(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
