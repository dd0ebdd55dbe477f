// Test class path only. Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its
// method signatures, which Android SDK 35 (the runtime here) lacks; a Gradle build finds it in the
// compile SDK's android.jar, this Maven build finds it here, so WallpaperManager can load.
package android.app.wallpaper

class WallpaperDescription
