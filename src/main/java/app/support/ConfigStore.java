/*
 * Keeps one shared ConfigObservable whose override and default maps come from a JSON document
 * saved in the "tjcPrefrences" preferences under "configurations". init must run first with a
 * non-null Context: it keeps that Context and loads the saved document. setConfigurations later
 * replaces both maps and rewrites or removes the saved copy, so calling it before init reaches a
 * null context. Each change only marks the observable as changed and does not notify observers
 * here.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfigStore
{

	public static final ConfigStore instance = new ConfigStore();

	/* instance fields */
	public Context context;
	public final ConfigObservable config = new ConfigObservable();

	public static ConfigObservable getConfig()
	{
		return instance.config;
	}

	/**
	 * Stores the given Context on the first call and loads the saved
	 * configurations from the shared preferences.
	 */
	public final synchronized void init(Context context)
	{
		// Only the first non-null Context is kept; any later call, even with a different Context,
		// returns without reloading.
		if (context == null || this.context != null)
		{
			return;
		}
		this.context = context;
		// Kept so the failure path below can remove the saved document.
		final SharedPreferences prefs = context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE);
		final String config = context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE)
				.getString("configurations", null);
		if (config != null)
		{
			try
			{
				LinkedHashMap values;
                {
                    // The reader is closed in the finally block even when readMap throws.
                    JsonReader reader = JsonParser.parse(config);
                    try
                    {
                        values = reader.readMap();
                    }
                    finally
                    {
                        reader.close();
                    }
                }
				ConfigObservable conf = this.config;
				// The document's "final" map becomes the overrides and "default" becomes the
				// defaults; a missing key yields a null map. A value that is not a Map throws
				// ClassCastException before either field is assigned.
				Map finalValues = (Map) values.get("final");
				Map defaultValues = (Map) values.get("default");
				conf.overrides.values = finalValues;
				conf.defaults.values = defaultValues;
				conf.setChanged();
			}
			catch (Exception exception)
			{
				// A parse or cast failure drops the saved document, so later loads start without
				// it.
				prefs.edit().remove("configurations").apply();
			}
		}
	}

	/**
	 * A Map replaces both maps and is saved as JSON, null clears both maps and the saved copy, and
	 * any other value is ignored.
	 */
	public final void setConfigurations(Object value)
	{
		if (value instanceof Map)
		{
            try {
                ConfigObservable conf = this.config;
                Map configurations = (Map) value;
                Map finalValues;
                Map defaultValues;
                if (configurations != null)
                {
                    finalValues = (Map) configurations.get("final");
                    defaultValues = (Map) configurations.get("default");
                }
                else
                {
                    defaultValues = null;
                    finalValues = null;
                }
                conf.overrides.values = finalValues;
                conf.defaults.values = defaultValues;
                conf.setChanged();

                // The whole value is serialized, not just the two sub-maps, so any other keys are
                // saved too.
                StringWriter stringWriter = new StringWriter();
                JsonWriter jsonWriter = new JsonWriter(stringWriter);
                try
                {
                    jsonWriter.write(value);
                }
                catch (IOException e)
                {
                    Exceptions.rethrow(e);
                    throw null;
                }
                String serializedConfigurations;
                try
                {
                    // Flushing pushes buffered output into the StringWriter before its text is
                    // read.
                    jsonWriter.writer.flush();
                    serializedConfigurations = stringWriter.toString();
                }
                catch (IOException e)
                {
                    Exceptions.rethrow(e);
                    throw null;
                }
                // Memory is updated before this write, so a failure that the outer catch swallows
                // leaves the new maps active while the old saved copy stays.
                context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE).edit().putString("configurations", serializedConfigurations).apply();
            } catch (Exception exception) {
                // failures while storing the configurations are ignored
            }
		}
		else if (value == null)
		{
			ConfigObservable conf = this.config;
			conf.overrides.values = null;
			conf.defaults.values = null;
			conf.setChanged();
			// Unlike the Map branch, this path has no catch, so an exception here reaches the
			// caller.
			context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE).edit().remove("configurations").apply();
		}
	}
}
