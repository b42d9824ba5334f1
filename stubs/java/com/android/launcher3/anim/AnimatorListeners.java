// Stand-in for Launcher3's AnimatorListeners (com.android.launcher3.anim).
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.function.Consumer;

public class AnimatorListeners {

    public static Animator.AnimatorListener forSuccessCallback(Runnable callback) {
        return forEndCallback(success -> {
            if (success) callback.run();
        });
    }

    public static Animator.AnimatorListener forEndCallback(Consumer<Boolean> callback) {
        return new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.accept(!mCancelled);
            }
        };
    }
}
