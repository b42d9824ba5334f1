/*
 * Keeps lock-screen preferences in the "lock_settings" file as a process-wide single instance:
 * init must run before get, which otherwise returns null, and later init calls keep the first
 * instance. Settings that exist for both the normal lock and the hidden lock use the same key with
 * a "hide_" prefix for the hidden one.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;

import com.welrovan.smart.android.beta.utils.PermissionUtils;

public class LockSetting extends AppSettingsBase
{
    private static LockSetting _instance;
    public static LockSetting get(){return _instance;}
    public static void init(Context context)
    {
        if(_instance == null)
            _instance = new LockSetting(context);
    }

    private LockSetting(Context context)
    {
        super(context, "lock_settings");
    }

    public boolean isVibrationEnabled()
    {
        // Vibration defaults to on when never set, whereas the other flags here default to off.
        return getBool("_pref_vibration",true);
    }
    public boolean isLockScreenEnablePref()
    {
        // Reads the stored flag without the permission check that isLockScreenEnable applies.
        return getBool("_pref_lockscreen_enabled",false);
    }
    public boolean isLockScreenEnable()
    {
        // When PermissionUtils.canDrawLock reports false, the stored flag is also reset to false,
        // so it stays off after the permission returns until it is set again.
        if(!PermissionUtils.canDrawLock(_context))
        {
            setBool("_pref_lockscreen_enabled",false);
            return false;
        }
        return getBool("_pref_lockscreen_enabled",false);
    }

    public void setLockScreenEnable(boolean visible)
    {
        // Turning the lock screen on without the permission is silently ignored; turning it off is
        // always stored.
        if (visible && !PermissionUtils.canDrawLock(_context))
            return;
        setBool("_pref_lockscreen_enabled",visible);
    }
    public void setVibrationEnabled(boolean visible)
    {
        setBool("_pref_vibration",visible);
    }
    public void setLockMode(int mode,boolean isHiddenLock)
    {
        setInt(isHiddenLock ? "hide_pref_lock_mode" : "_pref_lock_mode",mode);
    }
    public int getLockMode(boolean isHiddenLock)
    {
        // Mode 0, the default, is what isSecLockEnabled treats as having no secure lock.
        return getInt(isHiddenLock ? "hide_pref_lock_mode" : "_pref_lock_mode",0);
    }
    public boolean isRandomKeyboardEnabled(boolean isHiddenLock)
    {
        return getBool(isHiddenLock ? "hide_pref_random_keyboard_enabled" : "_pref_random_keyboard_enabled",false);
    }
    public void setRandomKeyboardEnabled(boolean state,boolean isHiddenLock)
    {
        setBool(isHiddenLock ? "hide_pref_random_keyboard_enabled" : "_pref_random_keyboard_enabled",state);
    }
    public boolean isPatternHidden(boolean isHiddenLock)
    {
        return getBool(isHiddenLock ? "hide_pref_pattern_hidden" : "_pref_pattern_hidden",false);
    }
    public void setPatternHidden(boolean state,boolean isHiddenLock)
    {
        setBool(isHiddenLock ? "hide_pref_pattern_hidden" : "_pref_pattern_hidden",state);
    }

    public void setNotificationEnabled(boolean visible){
        setBool("_pref_notification_enabled",visible);
    }
    public boolean isNotificationEnabled(){
        return getBool("_pref_notification_enabled",false);
    }
    public void setNotificationOnGoingEnabled(boolean visible){
        setBool("_pref_notification_ongoing_enabled",visible);
    }
    public boolean isNotificationOnGoingEnabled(){
        return getBool("_pref_notification_ongoing_enabled",false);
    }
    public boolean isSecLockEnabled() {
        // Only the normal lock's mode counts; the hidden lock's mode is not consulted.
        return getLockMode(false) > 0;
    }
    public void setNotificationBackgroundColor(int col){
        setInt("notification_bgcolor",col);
    }
    public int getNotificationBackgroundColor(int color){
        // The caller's color is returned when none has been stored.
        return getInt("notification_bgcolor", color);
    }
}
