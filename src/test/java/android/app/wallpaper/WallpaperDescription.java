// Stand-in for android.app.wallpaper.WallpaperDescription (API 36), which android-all 35 lacks:
// Robolectric 4.18.1's ShadowWallpaperManager names it in its methods, so without it the class
// WallpaperManager cannot be initialised under sdk 35. Nothing creates one on sdk 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
