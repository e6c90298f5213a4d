/*
 * Supplies the application context held by ClientProperties each time the provider is called.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.services.core.properties.ClientProperties

internal object ApplicationContextProvider : () -> Context {

    override fun invoke(): Context {
        return ClientProperties.getApplicationContext()
    }
}
