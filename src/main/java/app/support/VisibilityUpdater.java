/*
 * Runnable that shows or hides the activity's e view according to a flag fixed at construction;
 * hiding uses INVISIBLE, so the view keeps its layout space.
 */
package app.support;

import android.view.View;

import com.tapjoy.TJActivity;

public final class VisibilityUpdater implements Runnable
{

	public final TJActivity activity;

	public final boolean visible;

	public VisibilityUpdater(TJActivity activity, boolean visible)
	{
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public final void run()
	{
		if (visible)
		{
			activity.e.setVisibility(View.VISIBLE);
		}
		else
		{
			activity.e.setVisibility(View.INVISIBLE);
		}
	}

}
