/*
 * Declares four string constants: three broadcast action names and one keyguard name, all
 * implicitly public, static and final because they are interface fields.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

/**
 * Broadcast action constants and the keyguard name.
 */
public interface ActionConsts {

    String ACTION_RELOAD_LOCK = "com.welrovan.smart.android.beta.ScreenRecieverService.RELOAD";
    String ACTION_LOCK_ENABLED = "com.welrovan.smart.android.beta.ScreenRecieverService.ENABLE";
    String ACTION_LOCK_DISABLED = "com.welrovan.smart.android.beta.ScreenRecieverService.DISABLE";

    String KEYGAURD_NAME = "GESTURE_LOCK_KEYGAURD";
}
