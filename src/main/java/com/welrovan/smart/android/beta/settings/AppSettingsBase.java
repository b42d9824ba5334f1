/*
 * Wraps one SharedPreferences file with typed getters and setters whose keys can be given either
 * as literal strings or as string resource ids, resolved through rstr. Every accessor takes
 * optional trailing SharedPreferences arguments, and getPrefsOrDefault picks the first of them or
 * falls back to the file opened in the constructor, so one instance can also read and write other
 * preference files. Arrays and lists are flattened into a single string joined by ARRAY_SEPARATOR,
 * and doubles are stored as their raw long bits. Setters write through apply, while resetSettings
 * clears with commit.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppSettingsBase {
    /**
     * Joins array elements inside one stored string; it is also the default returned for a missing
     * array key, which the readers treat as an empty array.
     */
    protected static final String ARRAY_SEPARATOR = "%%%";
    /**
     * Written in place of ARRAY_SEPARATOR wherever it occurs inside a string element, and turned
     * back into ARRAY_SEPARATOR when the stored string is read.
     */
    protected static final String ARRAY_SEPARATOR_SUBSTITUTE = "§§§";
    protected final Context _context;
    protected final String _prefAppName;
    protected final SharedPreferences _prefApp;

    public AppSettingsBase(Context context){
        this(context, "application_settings");
    }
    public AppSettingsBase(Context context, String prefName){
        // The application context is kept so the instance does not hold on to whatever
        // shorter-lived context the caller passed in.
        _context = context.getApplicationContext();
        // A null or empty name falls back to the package name followed by "_preferences".
        if(TextUtils.isEmpty(prefName)){
            prefName = _context.getPackageName() + "_preferences";
        }
        _prefAppName = prefName;
        _prefApp = _context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public Context getContext(){return _context;}

    /**
     * Compares a key, for example the one handed to a change listener, with the string behind a
     * resource id.
     */
    public boolean isKeyEqual(String key, int resid){
        return key.equals(rstr(resid));
    }
    public void resetSettings(){
        resetSettings(_prefApp);
    }
    public void resetSettings(SharedPreferences _prefApp){
        // commit writes synchronously, so the cleared state is stored when this returns, unlike
        // the setters below, which use apply.
        _prefApp.edit().clear().commit();
    }
    public boolean isPrefSet(int resId){
        return isPrefSet(_prefApp, resId);
    }
    public boolean isPrefSet(SharedPreferences _prefApp, int resId){
        // True whenever the key exists at all, whatever its value or type.
        return _prefApp.contains(rstr(resId));
    }
    public void registerPreferenceChangedListener(SharedPreferences.OnSharedPreferenceChangeListener l){
        registerPreferenceChangedListener(_prefApp,l);
    }
    public void registerPreferenceChangedListener(SharedPreferences _prefApp, SharedPreferences.OnSharedPreferenceChangeListener l){
        // The listener is registered on whichever file is passed, not necessarily the default one.
        _prefApp.registerOnSharedPreferenceChangeListener(l);
    }
    public void unregisterPreferenceChangedListener(SharedPreferences.OnSharedPreferenceChangeListener l){
        unregisterPreferenceChangedListener(_prefApp,l);
    }
    public void unregisterPreferenceChangedListener(SharedPreferences _prefApp, SharedPreferences.OnSharedPreferenceChangeListener l){
        _prefApp.unregisterOnSharedPreferenceChangeListener(l);
    }
    public SharedPreferences getDefaultPreferences(){return _prefApp;}
    public SharedPreferences.Editor getDefaultPreferencesEditor(){return _prefApp.edit();}
    public String getDefaultPreferencesName(){return _prefAppName;}
    /**
     * With no extra argument the varargs array is empty and the default file is used; when several
     * files are passed, only the first counts.
     */
    private SharedPreferences getPrefsOrDefault(SharedPreferences... prefs){
        return prefs != null && prefs.length > 0? prefs[0] : _prefApp;
    }


    // res to item methods...

    public String rstr(int resid){
        // Resolves a string resource id; used for both keys and default values throughout this
        // class.
        return _context.getString(resid);
    }

    public boolean rbool(int resid) {
        return _context.getResources().getBoolean(resid);
    }

    public int rcolor(int resid) {
        // Returns the color resource as a packed ARGB int.
        return ContextCompat.getColor(_context, resid);
    }


    // string methods

    public void setString(int key, String value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putString(rstr(key),value).apply();
    }
    public void setString(String key, String value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putString(key,value).apply();
    }
    public void setString(int key, int value, SharedPreferences... prefs){
        // Both the key and the value are resource ids, so the value saved is the resource string,
        // not the id number.
        getPrefsOrDefault(prefs).edit().putString(rstr(key),rstr(value)).apply();
    }
    // shared pref based item perms
    public String getString(String key, int defValue, SharedPreferences... prefs){
        return getPrefsOrDefault(prefs).getString(key, rstr(defValue));
    }
    // shared pref based value perms
    public String getString(int key, String defValue, SharedPreferences... prefs){
        return getPrefsOrDefault(prefs).getString(rstr(key), defValue);
    }
    // shared pref based perms
    public String getString(int key, int defValue, SharedPreferences... prefs){
        return getPrefsOrDefault(prefs).getString(rstr(key), rstr(defValue));
    }
    // shared pref and value perms
    public String getString(String key, String defValue, SharedPreferences... prefs){
        return getPrefsOrDefault(prefs).getString(key, defValue);
    }
    // shared pref and item perms
    public String getString(int key, String defValue, int defResValue, SharedPreferences... prefs){
        return getPrefsOrDefault(prefs).getString(rstr(key), rstr(defResValue));
    }


    // string array methods (object,string list, etc methods also available)

    public void setStringArray(int key, Object[] objects, SharedPreferences... prefs){
        setStringArray(rstr(key), objects, getPrefsOrDefault(prefs));
    }
    public void setStringArray(String key, Object[] objects, SharedPreferences... prefs){
        setStringArray(key, objects, getPrefsOrDefault(prefs));
    }
    /**
     * Each element's toString is appended after a separator and the leading separator is removed
     * afterwards, e.g. ["a","b"] becomes "%%%a%%%b" and then "a%%%b". A null element makes
     * toString throw NullPointerException.
     */
    private void setStringArray(String key, Object[] objects, SharedPreferences prefs){
        StringBuilder sb = new StringBuilder();
        for(Object o :  objects) {
            sb.append(ARRAY_SEPARATOR).append(o.toString().replace(ARRAY_SEPARATOR,ARRAY_SEPARATOR_SUBSTITUTE));
        }
        // replaceFirst takes a regular expression, which matches literally here because "%%%" has
        // no special regex characters.
        setString(key, sb.toString().replaceFirst(ARRAY_SEPARATOR,""), prefs);
    }


    public String[] getStringArray(int key,SharedPreferences... prefs){
        return getStringArray(rstr(key), getPrefsOrDefault(prefs));
    }
    private String[] getStringArray(String key,SharedPreferences... prefs){
        // A missing key yields the separator itself as the default; substitute sequences are
        // turned back into separators after splitting.
        String s = getPrefsOrDefault(prefs).getString(key, ARRAY_SEPARATOR);
        // The bare separator or an empty string maps to an empty array; anything else is split on
        // the separator, e.g. "a%%%b" gives ["a","b"].
        if(s.equals(ARRAY_SEPARATOR) || s.isEmpty()){
            return new String[]{};
        }
        String[] ss = s.split(ARRAY_SEPARATOR);
        for (int i=0; i < ss.length; i++){
            ss[i] = ss[i].replace(ARRAY_SEPARATOR_SUBSTITUTE, ARRAY_SEPARATOR);
        }
        return ss;
    }


    public void setStringList(int key, List<String> list, SharedPreferences... prefs){
        // Lists reuse the array encoding, so a list and an array written under the same key read
        // back the same way.
        setStringArray(rstr(key), list.toArray(new String[list.size()]), prefs);
    }
    public void setStringList(String key, List<String> list, SharedPreferences... prefs){
        setStringArray(key, list.toArray(new String[list.size()]), prefs);
    }
    public ArrayList<String> getStringList(int key,SharedPreferences... prefs){
        // Wrapped in a new ArrayList so the caller gets a growable list rather than the fixed-size
        // Arrays.asList view.
        return new ArrayList<>(Arrays.asList(getStringArray(rstr(key), getPrefsOrDefault(prefs))));
    }
    public ArrayList<String> getStringList(String key,SharedPreferences... prefs){
        return new ArrayList<>(Arrays.asList(getStringArray(key, getPrefsOrDefault(prefs))));
    }

    // integer methods

    public void setInt(int key, int value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putInt(rstr(key),value).apply();
    }
    public void setInt(String key, int value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putInt(key,value).apply();
    }

    // shared pref based item perms
    public int getInt(int key, int defValue, SharedPreferences... prefs) {
        return getPrefsOrDefault(prefs).getInt(rstr(key), defValue);
    }
    // shared pref and value perms
    public int getInt(String key, int defValue, SharedPreferences... prefs) {
        return getPrefsOrDefault(prefs).getInt(key, defValue);
    }



    public int getIntOfStringPref(int key, int defValue, SharedPreferences... prefs){
        return getIntOfStringPref(rstr(key), defValue, getPrefsOrDefault(prefs));
    }
    public int getIntOfStringPref(String key, int defValue, SharedPreferences... prefs){
        // The int default is turned into text so a missing key yields it back, e.g. default 5
        // returns 5 and stored "15" returns 15; stored text that is not a decimal integer makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(getString(key, Integer.toString(defValue), getPrefsOrDefault(prefs)));
    }

    // integer array methods (object methods also available)

    public void setIntArray(int key, Object[] objects, SharedPreferences... prefs){
        setIntArray(rstr(key), objects, getPrefsOrDefault(prefs));
    }
    public void setIntArray(String key, Object[] objects, SharedPreferences... prefs){
        setIntArray(key, objects, getPrefsOrDefault(prefs));
    }

    /**
     * Joins the same way as setStringArray, e.g. [3, 7] gives "3%%%7", but without swapping
     * separators that occur inside an element.
     */
    private void setIntArray(String key, Object[] objects, SharedPreferences prefs){
        StringBuilder sb = new StringBuilder();
        for(Object o :  objects) {
            sb.append(ARRAY_SEPARATOR).append(o.toString());
        }
        setString(key, sb.toString().replaceFirst(ARRAY_SEPARATOR,""), prefs);
    }


    public Integer[] getIntArray(int key,SharedPreferences... prefs){
        return getIntArray(rstr(key), getPrefsOrDefault(prefs));
    }
    private Integer[] getIntArray(String key,SharedPreferences... prefs){
        // A missing key returns the bare separator, which maps to an empty array below.
        String s = getPrefsOrDefault(prefs).getString(key, ARRAY_SEPARATOR);
        if(s.equals(ARRAY_SEPARATOR) || s.isEmpty()){
            return new Integer[]{};
        }else{
            String[] ss = s.split(ARRAY_SEPARATOR);
            int len = ss.length;
            Integer[] nums = new Integer[len];
            for (int i=0; i < len; i++){
                // parseInt throws NumberFormatException for any piece that is not a decimal
                // integer.
                nums[i] = Integer.parseInt(ss[i]);
            }
            return nums;
        }
    }


    public void setIntList(int key, List<Integer> list, SharedPreferences... prefs){
        setIntArray(rstr(key), list.toArray(new Integer[list.size()]), prefs);
    }
    public void setIntList(String key, List<Integer> list, SharedPreferences... prefs){
        setIntArray(key, list.toArray(new Integer[list.size()]), prefs);
    }
    public ArrayList<Integer> getIntList(int key,SharedPreferences... prefs){
        return new ArrayList<>(Arrays.asList(getIntArray(rstr(key), getPrefsOrDefault(prefs))));
    }
    public ArrayList<Integer> getIntList(String key,SharedPreferences... prefs){
        return new ArrayList<>(Arrays.asList(getIntArray(key, getPrefsOrDefault(prefs))));
    }


    // long methods

    public void setLong(int key, long value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putLong(rstr(key),value).apply();
    }
    public void setLong(String key, long value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putLong(key,value).apply();
    }

    // shared pref based item perms
    public long getLong(int key, long defValue, SharedPreferences... prefs) {
        return getPrefsOrDefault(prefs).getLong(rstr(key), defValue);
    }
    // shared pref and value perms
    public long getLong(String key, long defValue, SharedPreferences... prefs) {
        return getPrefsOrDefault(prefs).getLong(key, defValue);
    }

    // float methods

    public void setFloat(int key, float value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putFloat(rstr(key),value).apply();
    }
    public void setFloat(String key, float value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putFloat(key,value).apply();
    }

    // shared pref based item perms
    public float getFloat(int key, float defValue, SharedPreferences... prefs) {
        return getPrefsOrDefault(prefs).getFloat(rstr(key), defValue);
    }
    // shared pref and value perms
    public float getFloat(String key, float defValue, SharedPreferences... prefs) {
        return getPrefsOrDefault(prefs).getFloat(key, defValue);
    }

    // double methods

    public void setDouble(int key, double value, SharedPreferences... prefs){
        // SharedPreferences has no double type, so the double's exact bit pattern is stored as a
        // long; 1.0, for example, is stored as 0x3FF0000000000000.
        setLong(rstr(key), Double.doubleToRawLongBits(value), getPrefsOrDefault(prefs));
    }
    public void setDouble(String key, double value, SharedPreferences... prefs){
        setLong(key, Double.doubleToRawLongBits(value), getPrefsOrDefault(prefs));
    }

    // shared pref based item perms
    public double getDouble(int key, double defValue, SharedPreferences... prefs) {
        return getDouble(rstr(key), defValue, getPrefsOrDefault(prefs));
    }
    // shared pref and value perms
    public double getDouble(String key, double defValue, SharedPreferences... prefs) {
        // The default is converted to bits the same way, so a missing key returns defValue
        // unchanged after converting back.
        return Double.longBitsToDouble(getLong(key, Double.doubleToRawLongBits(defValue), getPrefsOrDefault(prefs)));
    }


    // boolean methods

    public void setBool(int key, boolean value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putBoolean(rstr(key),value).apply();
    }
    public void setBool(String key, boolean value, SharedPreferences... prefs){
        getPrefsOrDefault(prefs).edit().putBoolean(key,value).apply();
    }

    // shared pref based item perms
    public boolean getBool(int key, boolean defValue, SharedPreferences... prefs) {
        return getPrefsOrDefault(prefs).getBoolean(rstr(key), defValue);
    }
    // shared pref and value perms
    public boolean getBool(String key, boolean defValue, SharedPreferences... prefs) {
        return getPrefsOrDefault(prefs).getBoolean(key, defValue);
    }
    // shared pref and bool resource id perms
    public boolean getBool(String key, int defResValue, SharedPreferences... prefs) {
        // The default is read from a bool resource, so it follows the device's resource
        // configuration.
        return getPrefsOrDefault(prefs).getBoolean(key, rbool(defResValue));
    }

    // color methods
    // shared pref based item and color resource id perms
    public int getColor(String key, int defResValue, SharedPreferences... prefs) {
        // Colors are stored as plain ints; only the default is resolved from a color resource, and
        // a stored value is returned as it is.
        return getPrefsOrDefault(prefs).getInt(key, rcolor(defResValue));
    }

    public int getColor(int key, int defResValue, SharedPreferences... prefs) {
        return getPrefsOrDefault(prefs).getInt(rstr(key), rcolor(defResValue));
    }


}
