// Stand-in for Unity Ads' ServicesRegistry and ServiceKey: the members the first commit's copies call.
package com.unity3d.services.core.di

import kotlin.reflect.KClass

/** A service's key: its name ("" for the default) and its class. */
data class ServiceKey(val named: String, val instanceClass: KClass<*>)

/** Gives out the services it was made with, each made on first use. */
class ServicesRegistry(private val services: Map<ServiceKey, Lazy<Any>>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> resolveService(key: ServiceKey): T =
        (services[key] ?: throw IllegalStateException("No service registered for $key")).value as T
}
