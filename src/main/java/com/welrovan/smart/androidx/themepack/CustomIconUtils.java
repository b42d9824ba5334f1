/*
 * Static helpers connect the app's theme settings to the launcher core. They find installed packs
 * that answer the APPLY_THEME intent, decide whether a package counts as a pack provider, and read
 * and store the selected pack through AppSettings. applyIconPack rebuilds launcher state after a
 * change: it clears cached icons, reloads the theme from ThemeFactory and stops a running loader,
 * then runs the caller's callback. The wallpaper helpers take the current theme's wallpaper, scale
 * it to the display, set it, and pass its dominant color to LockSetting. The XML helpers read
 * image attribute names from a parser positioned on an element.
 */
package com.welrovan.smart.androidx.themepack;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.palette.graphics.Palette;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.ItemInfo;
import com.welrovan.smart.android.beta.screenlock.locker.INotificationController;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.blur.ImageUtils;
import com.welrovan.smart.android.beta.theme.utils.LocalThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CustomIconUtils {
	public static boolean isDarkTheme(Activity activity) {
		return Utilities.isDarkTheme(activity);
	}

	public static void initThemeSettings(Context context) {
		ThemeSettings.init(context.getApplicationContext(), ThemeFactory.get(context.getApplicationContext()).getTheme());
	}

	public static void updateShared(Activity activity) {
		InvariantDeviceProfile.updateShared(activity);
	}

	public static void initAppState(Context context) {
		LauncherAppState.getInstance(context);
	}

	/**
	 * On API 24 and later this asks WallpaperManager whether wallpaper may be set. An exception
	 * from that call, or any older API level, yields true, so callers treat an unknown answer as
	 * allowed.
	 */
	public static boolean isWallpaperAllowed(Context context) {
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				return WallpaperManager.getInstance(context).isSetWallpaperAllowed();
			} catch (Exception e) {
				return true;
			}
		}
		return true;
	}

	/**
	 * getInstanceNoCreate is used so that closing never builds a launcher state that did not
	 * already exist.
	 */
	public static void onTerminate() {
		LauncherAppState app = LauncherAppState.getInstanceNoCreate();
		if (app != null) app.close();
	}

	/**
	 * Queries activities for the APPLY_THEME action with no category filter. It builds an
	 * IconPackInfo for each one whose package resolves through getApplicationInfo; a package that
	 * cannot be found is logged and skipped.
	 */
	private static void loadAvailableIconPacks(Context con)
	{
		//load all icons pack available
		con.getResources();
		ArrayList<ResolveInfo> appLoadInfo=new ArrayList<>();
		HashMap<String, IconPackInfo> packages = new HashMap<>();
		PackageManager pm = con.getPackageManager();
		Intent main = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME");
		appLoadInfo.addAll(pm.queryIntentActivities(main, PackageManager.GET_META_DATA));
		for (ResolveInfo ri : appLoadInfo)
		{
			String packageName = ri.activityInfo.packageName;
			IconPackInfo info = new IconPackInfo(ri, pm);
			try
			{
				pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				packages.put(packageName, info);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e("TAG", "Unable to find package " + packageName, e);
			}
		}

	}

	/**
	 * The result comes only from IconCache for the given activity; the context and item arguments
	 * do not change it.
	 */
	public static Drawable getAppliedIconBitmap(Context mContext,IconCache mIconCache, LauncherActivityInfo mLauncherActivityInfo,ItemInfo info){
		return mIconCache.getFullResIcon(mLauncherActivityInfo);
	}

	/**
	 * Returns two parallel lists: entry i of the first is a pack's package name and entry i of the
	 * second is its label. Packs are keyed by package, so a package with several matching
	 * activities appears once, holding the info of the last activity resolved.
	 */
	public static Pair<List<String>, List<String>> iconPacks(Context con)
	{
		//load all icons pack available
		PackageManager pm = con.getPackageManager();
		// Adding CATEGORY_DEFAULT limits matches to activities whose intent filter also declares
		// the default category.
		Intent main = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME").addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> appLoadInfo=new ArrayList<>(pm.queryIntentActivities(main, PackageManager.GET_META_DATA));
		HashMap<String, IconPackInfo> packages = new HashMap<>();
		for (ResolveInfo ri : appLoadInfo)
		{
			String packageName = ri.activityInfo.packageName;
			IconPackInfo info = new IconPackInfo(ri, pm);
			try
			{
				pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				packages.put(packageName, info);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e("TAG", "Unable to find package " + packageName, e);
			}
		}
		ArrayList<IconPackInfo> values = new ArrayList<>(packages.values());
		List<String> packNames = new ArrayList<>();
		List<String> packAuthors = new ArrayList<>();
		// The sort is case-insensitive by label, so "beta" sorts before "Gamma", and the two lists
		// are filled afterwards in that order.
		Collections.sort(values,(next,other)-> next.label.toString().compareToIgnoreCase(other.label.toString()));
		for(IconPackInfo p : values){
			packNames.add(p.packageName);
			packAuthors.add(p.label.toString());
		}
		// icon pack providers
		return new Pair<>(packNames, packAuthors);
	}

	/**
	 * Maps each package with an APPLY_THEME activity (no category filter) to that activity's
	 * label. When a package has several such activities, the label put last wins.
	 */
	public static HashMap<String, CharSequence> getPackProviders(Context con)
	{
		PackageManager pm = con.getPackageManager();
		Intent main = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME");
		List<ResolveInfo> appLoadInfo = pm.queryIntentActivities(main, PackageManager.GET_META_DATA);
		HashMap<String, CharSequence> result = new HashMap<>();
		for (ResolveInfo ri : appLoadInfo)
			result.put(ri.activityInfo.packageName, ri.loadLabel(pm));
		return result;
	}

	/**
	 * A null context or component gives false; an empty package name also gives false in
	 * isExternalPackageTheme.
	 */
	public static boolean shouldChangeTheme(Context context, ComponentName cn) {
		if(context == null || cn == null)
			return false;
		return isExternalPackageTheme(context,cn.getPackageName());
	}

	private static boolean isExternalPackageTheme(Context con, String pkgName){
		if(!pkgName.isEmpty()){
			return LocalThemeManager.isPackageCMMTheme(con,pkgName);
		}
		return false;
	}

	/**
	 * Checks run in a fixed order: a dynamic icon pack; then, for names starting with "_", only
	 * the dynamic theme check; then an installed activity answering APPLY_THEME in the default
	 * category; and last the local theme check. For example, "_foo" with no dynamic theme returns
	 * false without reaching PackageManager or LocalThemeManager.
	 */
	public static boolean isPackProvider(Context con, String pkgName)
	{
		if(pkgName == null || pkgName.isEmpty())
			return false;
		if(BaseThemeHelper.hasDynamicIconPack(con,pkgName))
		    return true;
		if(pkgName.startsWith("_")){
			if(BaseThemeHelper.hasDynamicTheme(con,pkgName)){
				return true;
			}
			return false;
		}
		PackageManager pm = con.getPackageManager();
		Intent main = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME").addCategory(Intent.CATEGORY_DEFAULT).setPackage(pkgName);
		Iterator<ResolveInfo> it = pm.queryIntentActivities(main, PackageManager.GET_META_DATA).iterator();

		if (it.hasNext())
			return true;

		return LocalThemeManager.isPackageCMMTheme(con,pkgName);
	}

	public static String getCurrentPack(Context con) {
		return AppSettings.get(con).getIconPack();
	}

	/**
	 * The base package name is stored as its ".beta" package, and the pack type is stored
	 * alongside it.
	 */
	public static void setCurrentPack(Context con, String pkgName, String iconpacktype) {
		if("com.welrovan.smart.android".equals(pkgName)){pkgName ="com.welrovan.smart.android.beta";}
		AppSettings.get(con).setIconPack(pkgName,iconpacktype);
	}

	/**
	 * Returns true for type "dy_theme" with an existing dynamic theme, or for type "dy_iconpack"
	 * with an existing dynamic icon pack. In every other case the answer comes from the local
	 * theme check on the stored package.
	 */
	public static boolean usingValidPack(Context con){
		String defaultPackPkg = getCurrentPack(con);
		if (AppSettings.get(con).getIconPackType().equals("dy_theme")&&BaseThemeHelper.hasDynamicTheme(con,defaultPackPkg)){
			return true;
		}
		if (AppSettings.get().getIconPackType().equals("dy_iconpack")&&BaseThemeHelper.hasDynamicIconPack(con,defaultPackPkg)){
			return true;
		}
		return LocalThemeManager.isPackageCMMTheme(con,defaultPackPkg);
	}


	/**
	 * The callback runs on the IO thread together with the reload, so any UI work has to be posted
	 * from inside the callback.
	 */
	public static void applyIconPackAsync(Context context,Runnable runnable) {
		AppExecutors.INSTANCE.executeOnIoThread(()->{
			applyIconPack(context,runnable);
		});
	}

	/**
	 * The order matters: cached icons are cleared before the theme reloads, so no icon from the
	 * old pack is served. A loader is force-stopped only while the model has callbacks, and the
	 * callback runs last, after the theme state is fresh. The log records the elapsed
	 * milliseconds.
	 */
	public static void applyIconPack( Context context,Runnable runnable) {
		long startTime=System.currentTimeMillis();
		LauncherAppState launcherAppState = LauncherAppState.getInstance(context);
		launcherAppState.clearIcons();
		ThemeFactory.INSTANCE.get(context).reload();
		if (launcherAppState.getModel().hasCallbacks()) {
			launcherAppState.getModel().forceStopLoader();
		}
		runnable.run();
		Log.d("TAG","taking time to load themes=>"+(System.currentTimeMillis()-startTime)+"ms");
	}

	private void extractColorsFromBitmap(Bitmap bitmap) {

	}

	/**
	 * A snapshot of one resolved activity, whose package name, label and icon are loaded eagerly
	 * from PackageManager when it is built.
	 */
	private static class IconPackInfo
	{
		String packageName;
		CharSequence label;
		Drawable icon;

		IconPackInfo(ResolveInfo r, PackageManager packageManager)
		{
			packageName = r.activityInfo.packageName;
			icon = r.loadIcon(packageManager);
			label = r.loadLabel(packageManager);
		}
	}

	/**
	 * Returns the first present attribute among img, img0, img1, img2 and img3, or null if none is
	 * present. For example, an element with img1="a" and img3="b" gives "a".
	 */
	static String getImg(XmlPullParser parser) {
		String img = parser.getAttributeValue(null, "img");
		if (img == null) {
			img = parser.getAttributeValue(null, "img0");
		}
		if (img == null) {
			img = parser.getAttributeValue(null, "img1");
		}
		if (img == null) {
			img = parser.getAttributeValue(null, "img2");
		}
		if (img == null) {
			img = parser.getAttributeValue(null, "img3");
		}
		return img;
	}

	/**
	 * Collects every present attribute in the same fixed order as getImg and returns an empty list
	 * when none is present.
	 */
	static List<String> getBaseImg(XmlPullParser parser) {
		List<String> imgs = new ArrayList<>();
		String img = parser.getAttributeValue(null, "img");
		if (img != null) {
			imgs.add(img);
		}

		img = parser.getAttributeValue(null, "img0");
		if (img != null) {
			imgs.add(img);
		}

		img = parser.getAttributeValue(null, "img1");
		if (img != null) {
			imgs.add(img);
		}
		img = parser.getAttributeValue(null, "img2");
		if (img != null) {
			imgs.add(img);
		}
		img = parser.getAttributeValue(null, "img3");
		if (img != null) {
			imgs.add(img);
		}
		return imgs;
	}


	/**
	 * Uses the real display size, which includes system bars, unless it is landscape (width
	 * greater than height), in which case the display metrics size is used instead.
	 * extractThumbnail scales the bitmap and center-crops it to that size before it is set, stored
	 * and used for the lock color. A null bitmap does nothing, and any failure is only logged.
	 */
	private static void setWallpaper(Activity activity,Bitmap bitmap) {
		try {
			Point point = new Point();
			activity.getWindowManager().getDefaultDisplay().getRealSize(point);
			int width = point.x;
			int height = point.y;
			if (width > height) {
					width = activity.getResources().getDisplayMetrics().widthPixels;
					height = activity.getResources().getDisplayMetrics().heightPixels;
			}
			if (bitmap != null){
				ImageUtils.isWallpaperBlurInProgress = true;
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity.getApplicationContext());
				wallpaperManager.setBitmap(bitmap);
				wallpaperManager.suggestDesiredDimensions(width, height);
				ImageUtils.setWallpaperId(activity,bitmap);
				setLockColor(bitmap);
			}
		} catch (Exception e2) {
			Log.e("TAG", "Cannot set image as wallpaper", e2 );
		}
	}

	/**
	 * Palette returns the fallback INotificationController.backgroundColor when it finds no
	 * dominant swatch, and the chosen color becomes the lock notification background.
	 */
	public static void setLockColor(Bitmap bitmap){
		Palette palette = Palette.from(bitmap).generate();
		int defaultColor = INotificationController.backgroundColor;
		int color = palette.getDominantColor(defaultColor);
		LockSetting.get().setNotificationBackgroundColor(color);
	}
	/**
	 * Looks up the current theme's wallpaper by name through its helper. If the helper returns
	 * null, nothing changes; exceptions are printed and not rethrown.
	 */
	public static void setWallpaper(Activity activity){
		try {
			ThemePack currentTheme = ThemeFactory.INSTANCE.get(activity.getApplicationContext()).getTheme();
			String wallpaperName=currentTheme.wallpaperName;
			Bitmap wallpaper=currentTheme.getThemeHelper().getWallpaper(wallpaperName);
			if(wallpaper==null)return;
			setWallpaper(activity,wallpaper);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
