/*
 * Loads a native library when the class loads and exposes two native string getters.
 */
package com.welnedor.common;

public class ConfigKeystore {

    static {
        System.loadLibrary("configKeystore");
    }

    public native String getAESKey();

    public native String getAESIv();

}
