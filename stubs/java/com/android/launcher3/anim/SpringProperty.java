// Stand-in for Launcher3's SpringProperty (com.android.launcher3.anim).
package com.android.launcher3.anim;

public class SpringProperty {

    public static final SpringProperty DEFAULT = new SpringProperty();

    public float mDampingRatio = 1f;
    public float mStiffness = 1500f;
}
