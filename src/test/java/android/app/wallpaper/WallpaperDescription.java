package android.app.wallpaper;

/**
 * Host shim: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in a method
 * signature, and SDK 35 lacks it, so WallpaperManager could not load without it. Never used.
 */
public final class WallpaperDescription {
}
