/*
 * Mutable event record that adds two z5_2 containers, params and extras, made by Objects2.create,
 * plus many optional descriptive fields. The boxed numeric and Boolean fields stay null until set,
 * so unset values can be told apart from zero or false.
 */
package app.support;

import com.tapjoy.internal.z5_2;

public final class EventPayload extends EventBase
{
	public final z5_2 params = Objects2.create();

	public final z5_2 extras = Objects2.create();

	public String message;

	public String code;

	public String category;
	public String label;
	public String value;

	public String origin;

	public String url;
	public String source;

	public String name;

	public Boolean enabled;

	public Long duration;
	public Long elapsed;

	public Long size;

	public Integer status;

	public Boolean success;

	public Integer index;

	public Integer errorCode;
	public Integer retryCount;

	public Double latitude;
	public Double longitude;

	public Long startTime;
	public Long endTime;

	public Integer width;
	public Integer height;
    public Long timestamp;
}
