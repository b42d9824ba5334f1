package android.app.wallpaper;

/** Robolectric's SDK 35 WallpaperManager shadow names this API-36 class; the android-all 35 jar lacks it. */
public final class WallpaperDescription {
}
