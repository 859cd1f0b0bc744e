package io.privonor.wave.di

/** The SDK's service locator under the name that the ad screen and the Sentry models give it. */
typealias ApplicationContextHolder = io.privonor.wave.AdServiceLocator
