/*
 * Declares an activity that keeps the inherited Activity behavior without any additions.
 */
package com.welrovan.smart.android.beta.contest;

import android.app.Activity;

public class LuckySpinActivity extends Activity {
}
