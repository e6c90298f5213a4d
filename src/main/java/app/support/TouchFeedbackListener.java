/*
 * Touch listener that swaps visual feedback on a view. On press it shows the normal-state image or
 * background. On release it hides that image and, when the finger lifts outside the view, restores
 * the pressed-state image or background. It always returns false, so the view's own touch
 * handling, such as clicks, still runs.
 */
package app.support;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.tapjoy.internal.q3_2;

// Changes the view's states while it is being touched.
public final class TouchFeedbackListener implements View.OnTouchListener
{
	public final q3_2 normalView;

	public final BitmapDrawable normalDrawable;

	public final q3_2 pressedView;

	public final BitmapDrawable pressedDrawable;

	/**
	 * The fourth argument is stored as pressedDrawable.
	 */
	public TouchFeedbackListener(q3_2 normalView, BitmapDrawable normalDrawable,
			q3_2 pressedView, BitmapDrawable disabledDrawable)
	{
		this.normalView = normalView;
		this.normalDrawable = normalDrawable;
		this.pressedView = pressedView;
		this.pressedDrawable = disabledDrawable;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent)
	{
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			// pressed
			if (normalView != null || normalDrawable != null)
			{
				if (pressedView != null)
				{
					pressedView.c();
					pressedView.setVisibility(View.INVISIBLE);
				}
				BackgroundCompat.setBackground(view, null);
			}
			if (normalDrawable != null)
			{
				BackgroundCompat.setBackground(view, normalDrawable);
			}
			else if (normalView != null)
			{
				normalView.setVisibility(View.VISIBLE);
				normalView.e = true;
				normalView.b();
			}
		}
		else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			// released; is_cancel is set when released outside the view
			boolean is_cancel = motionEvent.getX() < 0.0F || motionEvent.getX() >= view.getWidth()
					|| motionEvent.getY() < 0.0F || motionEvent.getY() >= view.getHeight();
			// For a view 100 pixels wide, an up at x = 120 or x = -3 counts as outside, and x =
			// 100 does too because the check uses >= width.
			if (is_cancel)
			{
				if (pressedDrawable != null)
				{
					BackgroundCompat.setBackground(view, pressedDrawable);
				}
				else if (normalDrawable != null)
				{
					BackgroundCompat.setBackground(view, null);
				}
			}
			// The normal image is hidden on every release, inside or outside.
			if (normalView != null)
			{
				normalView.c();
				normalView.setVisibility(View.INVISIBLE);
			}
			// The pressed image is shown again only when the release was outside the view.
			if ((normalView != null || normalDrawable != null) && pressedView != null
					&& is_cancel)
			{
				pressedView.setVisibility(View.VISIBLE);
				pressedView.e = true;
				pressedView.b();
			}
		}

		return false;
	}

}
