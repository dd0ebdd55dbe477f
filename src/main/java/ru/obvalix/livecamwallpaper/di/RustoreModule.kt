/*
 * This Koin module makes a new FeatureCheckerRustore for each FeatureChecker request, passing one
 * injected dependency.
 */
package ru.obvalix.livecamwallpaper.di

import org.koin.dsl.module

import ru.obvalix.livecamwallpaper.domain.FeatureChecker
import ru.obvalix.livecamwallpaper.domain.FeatureCheckerRustore

val RustoreModule = module {
    factory<FeatureChecker> { FeatureCheckerRustore(get()) }
}
