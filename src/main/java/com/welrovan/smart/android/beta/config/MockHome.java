/*
 * An activity that finishes itself as soon as it is created, so nothing stays shown.
 */
package com.welrovan.smart.android.beta.config;

import android.app.Activity;
import android.os.Bundle;

public class MockHome extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
