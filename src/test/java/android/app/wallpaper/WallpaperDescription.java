package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in a method signature, so
 * on SDK 35 the shadow (and WallpaperManager with it) can't load without a class of this name.
 */
public final class WallpaperDescription {
}
