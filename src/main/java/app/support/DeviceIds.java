/*
 * Reads or creates identifiers kept in the "tjcPrefrences" preferences. Each getter returns the
 * stored value when present; otherwise it generates one, stores it with apply and returns it. The
 * analytics id first tries a "deviceid" file in the data directory before falling back to a random
 * UUID. The install id is a hash of a random UUID joined with the current time, and the test id is
 * a plain random UUID. getAndroidId reads the platform setting instead and stores nothing.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import app.ads.control.ParamUtils;

import com.tapjoy.g_2;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

// Generates device, install and test ids
public abstract class DeviceIds
{
	public static String getAnalyticsId(Context context)
	{
		final SharedPreferences pref = context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE);
		final File file = new File(StorageDirs.getDataDir(context), "deviceid");
		String id = pref.getString("tapjoyAnalyticsId", null);

		// Both a missing key and an empty stored string lead to a new id.
		if (TextUtils.isEmpty(id))
		{
			String dev_id = null;
			if (file.exists())
			{
                try
                {
                    // A read failure is ignored, so dev_id is still null when it goes into the
                    // decode step.
                    dev_id = FileReaderUtil.readText(file);
                }
                catch (IOException e)
                {
                    // ignore this error
                }
                dev_id = Base64Decoder.decode(dev_id);
			}

			// Reached when there is no file or the decode step gave null.
			if (dev_id == null)
			{
				dev_id = UUID.randomUUID().toString();
			}

			// update preferences with this id
			final SharedPreferences.Editor editor = pref.edit();
			editor.putString("tapjoyAnalyticsId", dev_id);
			editor.apply();

			id = dev_id;
		}

		return id;
	}


	public static String getAndroidId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
		// One fixed value reported by the setting is treated as no id and gives null; any other
		// value goes through Base64Decoder.decode.
		if (!"9774d56d682e549c".equals(id))
		{
			id = Base64Decoder.decode(id);
		}
		else
		{
			id = null;
		}
		return id;
	}

    public static String getInstallId(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE);
        // The default of "" makes an absent key take the generation path below.
        String install_id = pref.getString("tapjoyInstallId", "");
        // check install id
        if (install_id == null || install_id.length() == 0)
        {
            try
            {
                final String genKey = UUID.randomUUID().toString() + System.currentTimeMillis();
                // If hashing throws, the error is logged and "" is returned, so the next call
                // tries again. If only the store fails, the new hash is returned unsaved.
                install_id = ParamUtils.hash(genKey);

                final SharedPreferences.Editor editor = pref.edit();
                editor.putString("tapjoyInstallId", install_id);
                editor.apply();
            }
            catch (Exception e)
            {
                g_2.e(DeviceIds.class.getSimpleName(), "Error generating install id: " + e);
            }
        }

        return install_id;
    }

	/**
	 * Returns a test Id that is generated at first-app-load time
	 *
	 * @param context is used for accessing shared preferences
	 * @return test id
	 */
	public static String getTestId(Context context)
	{
		final SharedPreferences pref = context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE);

		String test_id = pref.getString("tapjoyTestId", "");
		// check test id
		if (test_id == null || test_id.length() == 0)
		{
			try
			{
				// No hashing here, so the stored id is the UUID text itself.
				final String genKey = UUID.randomUUID().toString();
				test_id = genKey;
				final SharedPreferences.Editor editor = pref.edit();
				editor.putString("tapjoyTestId", test_id);
				editor.apply();
			}
			catch (Exception e)
			{
				g_2.e(DeviceIds.class.getSimpleName(), "Error generating test id: " + e);
			}
		}
		return test_id;
	}
}
