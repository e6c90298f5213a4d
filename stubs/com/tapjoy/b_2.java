// Stand-in for the Tapjoy SDK's obfuscated com.tapjoy.b (its ad-unit JavaScript bridge, TJAdUnitJSBridge; not served by any registry);
// called members only; the stand-in sends nothing.
package com.tapjoy;

/** Sends ad-unit events to the ad's JavaScript. */
public class b_2 {

    /** True when the ad launched another activity. */
    public boolean e;

    /** The callback id of that launch. */
    public String g;

    /** True when the ad content is ready. */
    public boolean h;

    /** Sends the orientation and screen size. */
    public void l(String orientation, int width, int height) {
    }

    /** Sends whether the ad unit is visible. */
    public void w(boolean visible) {
    }

    /** Sends that the ad unit paused. */
    public void u() {
    }

    /** Sends that the ad unit resumed. */
    public void v() {
    }

    /** Sends that the ad unit's content showed. */
    public void f() {
    }

    /** Answers a callback. */
    public void k(String callbackId, boolean result) {
    }

    /** Sends whether the close was requested. */
    public void c(boolean success) {
    }

    /** Sends that the ad unit closed. */
    public void d() {
    }

    /** Sends that the video completed. */
    public void m() {
    }

    /** Sends a video error. */
    public void n(String error) {
    }

    /** Sends a video info message. */
    public void o(String info) {
    }

    /** Sends the video position where it paused. */
    public void p(int position) {
    }

    /** Sends that the mute state changed. */
    public void t() {
    }

    /** Sends that the video is ready, with its duration and size. */
    public void r(int duration, int width, int height) {
    }
}
