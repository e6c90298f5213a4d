// Stand-in for LanSo's video editing SDK (com.lansosdk.videoeditor), a commercial native library that
// can't be had here. Only what the project calls. There is no native engine to load, so initSDK
// only notes that in Logcat; VideoEditor then reports every command as failed.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.util.Log;

public class LanSoEditor {

    private LanSoEditor() {
    }

    public static void initSDK(Context context) {
        Log.i("LanSoEditor", "no LanSo engine here; video commands will fail");
    }
}
