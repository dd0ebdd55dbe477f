package ru.obvalix.livecamwallpaper

import android.app.Application
import com.google.firebase.FirebaseApp
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import ru.obvalix.livecamwallpaper.di.AppModule
import ru.obvalix.livecamwallpaper.di.GooglePlayModule
import ru.obvalix.livecamwallpaper.di.RustoreModule
import ru.obvalix.livecamwallpaper.di.StoreConfig

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        // A Koin left running in this process (a test host makes one Application per test) is
        // stopped first, so this start never finds one already running.
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(
                AppModule,
                when (BuildConfig.STORE) {
                    StoreConfig.GooglePlay -> GooglePlayModule
                    StoreConfig.Rustore -> RustoreModule
                },
            )
        }
    }
}
