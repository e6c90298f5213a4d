// Stand-in for Mintegral's template resource (not served by any registry).
package com.mbridge.msdk.videocommon.template;

/** A downloaded template. */
public class TemplateResource {
}
