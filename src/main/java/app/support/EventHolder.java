/*
 * Event type that adds one z5_2 attribute container made by Objects2.create.
 */
package app.support;

import com.tapjoy.internal.z5_2;

public final class EventHolder extends EventBase
{
	public final z5_2 attributes = Objects2.create();
}
