/*
 * Two actions whose toString returns the string value given to each constant, not the constant
 * name.
 */
package com.tapjoy.internal;

public enum EventAction {
	CLICK("click"),
	INVITATION_ACCEPTED("invitationAccept");
	
	public final String value;
	
	EventAction(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return value;
	}
}
