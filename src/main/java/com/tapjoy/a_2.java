/*
 * Controls one ad unit shown in an activity: it holds the web view and bridge `f`, a `VideoView`
 * whose `MediaPlayer` callbacks land here, and the activity's requested orientation. Loading
 * starts with `A` or `x`, which posts an `h_2` task to the UI thread. Pausing goes through `z`,
 * resuming through `C`, and teardown through `e`, which ends by calling `B` to reset flags for
 * reuse. The main-thread handler `b` runs the resume task `I` after a delay. `I`, `J` and `K` are
 * all cancelled on completion, on error and on teardown so that none fires against a cleared view.
 * Muting is split across fields: `t` holds the requested mute and `u` the mute state last reported
 * to the bridge.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import app.ads.control.AdUnitHost;
import app.ads.control.LevelListener;
import app.ads.control.ParamUtils;
import app.ads.control.PlacementRegistry;

import app.support.ActivityTracker;
import support.AdUnitHideTask;
import support.AdUnitObserver;
import support.AdUnitSession;
import app.support.DebugFlags;
import app.support.MediaTimeoutTask;
import support.ResumeVideoTask;
import app.support.VideoProgressUpdater;
import support.VideoSeekCompleteListener;

import java.lang.ref.Reference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;

public class a_2 implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
   /**
    * Handler on the main looper, used to delay the resume task and to cancel the three posted
    * tasks.
    */
   public final Handler b = new Handler(Looper.getMainLooper());
   public TJAdUnitActivity e;
   public volatile boolean y;
   public boolean w;
   public boolean x;
   public boolean E;
   public TJWebView i;
   public View h;
   public b_2 c;
   public com.tapjoy.b_2 f;
   public DebugFlags H;
   public AdUnitHost g;
   public VideoView j;
   public a_3 d;
   public MediaPlayer k;
   public int l;
   public boolean F;
   /**
    * `r` and `s` feed `r()`, which divides as floats; when `s` is zero the result is NaN or
    * Infinity rather than an exception.
    */
   public int r = 0;
   public int s;
   public int C;
   public int D;
   /**
    * `A` is the orientation last applied to the activity and `B` the one last asked for, with -1
    * meaning none; `B()` sets both back to -1.
    */
   public int A = -1;
   public int B = -1;
   public boolean v;
   public ScheduledFuture p;
   public AudioManager q;
   public boolean u;
   public boolean t;
   public boolean o;
   public boolean z;
   public boolean m;
   public boolean n;
   public AdUnitSession G;
   public final ResumeVideoTask I;
   public final VideoProgressUpdater J;
   public final MediaTimeoutTask K;
   public final i_2 L;
   public final AdUnitHideTask M;
   public static LevelListener N;

   /**
    * The observer is built with this instance and is not stored. Each task gets this instance so
    * it can read and change the shared state when it runs.
    */
   public a_2() {
      new AdUnitObserver(this);
      this.I = new ResumeVideoTask(this);
      this.J = new VideoProgressUpdater(this);
      this.K = new MediaTimeoutTask(this);
      this.L = new i_2(this);
      this.M = new AdUnitHideTask(this);
   }

   /**
    * `l()` runs first because its call into `a()` refreshes `C` and `D`, so the bridge gets the
    * current width and height along with the orientation.
    */
   public void y() {
      if (this.f != null) {
         String orientation = this.l();
         this.f.l(orientation, this.C, this.D);
      }

   }

   /**
    * Marks the unit paused and tells the bridge before pausing video through `g`, which must
    * already be set.
    */
   public void z() {
      this.E = true;
      if (this.f != null) {
         this.f.w(false);
         this.f.u();
      }

      this.g.pauseVideo();
   }

   public String l() {
      return ParamUtils.isLandscape(this.a()) ? "landscape" : "portrait";
   }

   /**
    * Uses the attached activity if there is one. Otherwise it falls back to the tracked activity
    * reference and then to `ActivityTracker.getCurrentActivity()`. As a side effect it overwrites
    * `C` and `D` with the display size. With no activity found it returns UNSPECIFIED and leaves
    * `C` and `D` unchanged.
    */
   public final int a() {
      int result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
      Activity activity = this.e;
      if (activity == null) {
         Reference reference = ActivityTracker.currentActivityRef.ref;
         activity = (Activity)(reference != null ? reference.get() : null);
         if (activity == null) {
            activity = ActivityTracker.getCurrentActivity();
         }
      }

      if (activity != null) {
         int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
         DisplayMetrics dm = new DisplayMetrics();
         activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
         this.C = dm.widthPixels;
         this.D = dm.heightPixels;
         boolean phoneNaturalOrientation = this.D > this.C;
         boolean isRotation0Or180 = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
         // Device whose natural orientation is portrait
         if (isRotation0Or180 && phoneNaturalOrientation || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && this.C > this.D) {
            // Maps each Surface rotation to the matching ActivityInfo orientation.
            switch(rotation) {
            case Surface.ROTATION_90:
               return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
               return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
               return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
               return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
         } else {
            // On a naturally landscape device the same rotations map one step differently. For
            // example, ROTATION_90 is portrait here.
            switch(rotation) {
            case Surface.ROTATION_0:
               return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_90:
               return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
               return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
               return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            default:
               g_2.i("TJAdUnit", "Unknown screen orientation. Defaulting to landscape.");
               return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
         }
      }

      return result;
   }

   public void H(boolean value) {
      String ori = this.l();
      if (this.f != null) {
         this.f.l(ori, this.C, this.D);
      }

      this.w = value;
      // When a bridge is attached, the orientation and size are pushed to it before w is stored.
      // f.f() runs only when both w and z are set.
      if (this.w && this.z && this.f != null) {
         this.f.f();
      }

   }

   public int j() {
      return this.A;
   }

   public int n() {
      return this.B;
   }

   public boolean u() {
      return this.v;
   }

   public boolean v() {
      return this.u;
   }

   public boolean w() {
      return this.o;
   }

   public int p() {
      return this.l;
   }

   public VideoView q() {
      return this.j;
   }

   public void G(a_3 errorListener) {
      this.d = errorListener;
   }

   public float r() {
      return (float)this.r / this.s;
   }

   public DebugFlags o() {
      return this.H;
   }

   public AdUnitSession m() {
      return this.G;
   }

   public void F() {
      this.H = new DebugFlags();
   }

   /**
    * Pre-renders only when this unit has not already claimed a pre-render, the placement asks for
    * one, the registry allows it and `f_2.N()` is false. In every other case listener `c` gets
    * `b()` and the method returns false.
    */
   public boolean A(TJPlacementData placementData, Context context) {
      if (!this.x && placementData.isPrerenderingRequested() && PlacementRegistry.canPrerender() && !f_2.N()) {
         g_2.f("TJAdUnit", "Pre-rendering ad unit for placement: " + placementData.getPlacementName());
         PlacementRegistry.onPrerenderStarted();
         this.x(placementData, true, context);
         return true;
      } else {
         this.f();
         return false;
      }
   }

   /**
    * Clears load, orientation and mute-restore state. Pause, volume and view fields are left for
    * `e` to clear.
    */
   public void B() {
      this.x = false;
      this.z = false;
      this.A = -1;
      this.B = -1;
      this.v = false;
      this.t = false;
   }

   /**
    * Resumes after a pause. With no bridge there is nothing to resume, so the activity is finished
    * instead.
    */
   public void C(TJAdUnitSaveStateData data) {
      if (this.f == null) {
         if (this.e != null) {
            this.e.finish();
            g_2.i("TJAdUnit", "Failed to resume TJAdUnit. TJAdUnitBridge is null.");
         }

      } else {
         // Answers the callback left pending while another activity was shown, then clears the
         // flag so it is answered only once.
         if (this.f.e) {
            g_2.c("TJAdUnit", "onResume bridge.didLaunchOtherActivity callbackID: " + this.f.g);
            this.f.k(this.f.g, true);
            this.f.e = false;
         }

         this.E = false;
         this.f.w(true);
         this.f.v();
         // Saved state restores the seek position, which `onPrepared` later compares against, and
         // restores the mute request only when a player already exists.
         if (data != null) {
            this.l = data.seekTime;
            this.j.seekTo(this.l);
            if (this.k != null) {
               this.t = data.isVideoMuted;
            }
         }

         // A pending resume runs 200 ms later through the handler, and clearing `F` first keeps it
         // from being queued twice.
         if (this.F) {
            this.F = false;
            this.b.postDelayed(this.I, 200L);
         }

      }
   }

   public void D(TJAdUnitActivity activity) {
      this.e = activity;
   }

   public void I(b_2 listener) {
      this.c = listener;
   }

   /**
    * Records the request in `B` even without an activity, but applies it only when one is
    * attached. When the current and requested orientations share a family, the current one is
    * kept. For example, with current REVERSE_LANDSCAPE and requested LANDSCAPE, the activity stays
    * in REVERSE_LANDSCAPE. The method returns true in every case.
    */
   public boolean E(int orientation) {
      this.B = orientation;
      if (this.e != null) {
         int currentOrientation = this.a();
         if (this.A != -1) {
            currentOrientation = this.A;
         }

         boolean isLandscape = ParamUtils.isLandscapeOrientation(currentOrientation) && ParamUtils.isLandscapeOrientation(orientation);
         boolean isPortait = ParamUtils.isPortraitOrientation(currentOrientation) && ParamUtils.isPortraitOrientation(orientation);
         boolean isUnspecified = ParamUtils.isUnspecifiedOrientation(currentOrientation) && ParamUtils.isUnspecifiedOrientation(orientation);
         if (isLandscape || isPortait || isUnspecified) {
            orientation = currentOrientation;
         }

         this.e.setRequestedOrientation(orientation);
         this.A = orientation;
         this.v = true;
      }

      return true;
   }

   /**
    * Clears the pre-render claim before the UI-thread task starts, so `A` sees it as free until
    * that task runs.
    */
   public void x(TJPlacementData placementData, boolean prerendering, Context context) {
      this.x = false;
      ParamUtils.runOnUiThread(new h_2(this, context, placementData, prerendering));
   }

   /**
    * Both delegates dereference `f` directly, so the bridge must exist before they are called.
    */
   public boolean i() {
      return this.f.h;
   }

   public void d(boolean success) {
      this.f.c(success);
   }

   /**
    * Posted tasks are cancelled before views are released so none of them runs against a cleared
    * view.
    */
   public void e() {
      if (this.f != null) {
         this.f.d();
      }

      this.b.removeCallbacks(this.I);
      this.b.removeCallbacks(this.J);
      this.b.removeCallbacks(this.K);
      if (this.h != null) {
         ViewGroup parent = (ViewGroup)this.h.getParent();
         if (parent != null) {
            parent.removeView(this.h);
         }

         this.h = null;
      }

      if (this.i != null) {
         this.i.destroy();
         this.i = null;
      }

      this.E = false;
      this.y = false;
      this.w = false;
      this.D(null);
      g_2.c("TJAdUnit", "detachVolumeListener");
      // Cancels the scheduled task without interrupting it if it is already running.
      if (this.p != null) {
         this.p.cancel(false);
         this.p = null;
      }

      this.q = null;

      // `stopPlayback` can throw `IllegalStateException` when the player is in the wrong state,
      // and the error is logged so teardown continues.
      try {
         if (this.j != null) {
            this.j.stopPlayback();
            ViewGroup vParent = (ViewGroup)this.j.getParent();
            if (vParent != null) {
               vParent.removeView(this.j);
            }

            this.j = null;
         }
      } catch (IllegalStateException ex) {
         g_2.e("TJAdUnit", "Exception while clearing the video view: " + ex.toString());
      }

      // The listener is told before the flags are reset by `B()`.
      if (this.c != null) {
         this.c.a();
      }

      this.B();
   }

   public void f() {
      if (this.c != null) {
         this.c.b();
      }

   }

   public View h() {
      return this.h;
   }

   public TJWebView s() {
      return this.i;
   }

   public boolean t() {
      return this.x;
   }

   /**
    * Reports level 3 to the static level listener, if one is set, before handing the message to
    * the error listener.
    */
   public void g(String error) {
      g_2.e("TJAdUnit", "Firing onVideoError with error: " + error);
      if (this.k() != null) {
         this.k().onLevel(3);
      }

      if (this.d != null) {
         this.d.a(error);
      }

   }

   /**
    * Any exception raised while reading the network state, including one from a null web view,
    * leads to a false result.
    */
   public static boolean b(a_2 adUnit) {
      boolean isNetworkAvailable = false;

      try {
         if (adUnit.i.getContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)adUnit.i.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
               isNetworkAvailable = true;
            }
         }
      } catch (Exception ex) {
         g_2.c("TJAdUnit", "Exception getting NetworkInfo: " + ex.getLocalizedMessage());
      }

      return isNetworkAvailable;
   }

   public LevelListener k() {
      return N;
   }

   /**
    * Checks the URL's host against three configured domains. If the first of them cannot be parsed
    * as a URL, the method returns false without checking the others.
    */
   public static boolean c(a_2 adUnit, String url) {
      String host = null;

      try {
         host = (new URL(f_2.y())).getHost();
      } catch (MalformedURLException ex) {
         return false;
      }

      String urlHost = Uri.parse(url).getHost();
      if (urlHost == null) {
         return false;
      }

      return hostMatches(urlHost, host) || hostMatches(urlHost, f_2.E()) || hostMatches(urlHost, ParamUtils.getHost(f_2.D()));
   }

   /**
    * Matches the exact domain or any subdomain of it. For example, with domain `example.com`, the
    * host `cdn.example.com` matches but `badexample.com` does not, because a leading dot is
    * required. Lowercasing under `Locale.US` keeps the comparison independent of the device
    * locale.
    */
   private static boolean hostMatches(String urlHost, String domain) {
      if (urlHost == null || domain == null || domain.isEmpty()) {
         return false;
      }

      String h = urlHost.toLowerCase(Locale.US);
      String dm = domain.toLowerCase(Locale.US);
      return h.equals(dm) || h.endsWith("." + dm);
   }

   @Override
   public void onCompletion(MediaPlayer mp) {
      g_2.f("TJAdUnit", "video -- onCompletion");
      this.b.removeCallbacks(this.I);
      this.b.removeCallbacks(this.J);
      this.b.removeCallbacks(this.K);
      // Completion is reported to the bridge only when no error came first; `m` is then cleared
      // for the next playback.
      this.o = true;
      if (!this.m && this.f != null) {
         this.f.m();
      }

      this.m = false;
   }

   @Override
   public boolean onError(MediaPlayer mp, int what, int extra) {
      g_2.d("TJAdUnit", new TapjoyErrorMessage(TapjoyErrorMessage.ErrorType.SDK_ERROR, "Error encountered when instantiating the VideoView: " + what + " - " + extra));
      // Setting `m` stops a following `onCompletion` from reporting a normal finish. For example,
      // `what` SERVER_DIED with `extra` IO builds "MEDIA_ERROR_SERVER_DIED -- MEDIA_ERROR_IO" and
      // returns true.
      this.m = true;
      this.b.removeCallbacks(this.I);
      this.b.removeCallbacks(this.J);
      this.b.removeCallbacks(this.K);
      String errorMsg;
      switch(what) {
      case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
         errorMsg = "MEDIA_ERROR_SERVER_DIED -- ";
         break;
      default:
         errorMsg = "MEDIA_ERROR_UNKNOWN -- ";
      }

      switch(extra) {
      case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
         errorMsg = errorMsg + "MEDIA_ERROR_UNSUPPORTED";
         break;
      case MediaPlayer.MEDIA_ERROR_MALFORMED:
         errorMsg = errorMsg + "MEDIA_ERROR_MALFORMED";
         break;
      case MediaPlayer.MEDIA_ERROR_IO:
         errorMsg = errorMsg + "MEDIA_ERROR_IO";
         break;
      case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
         errorMsg = errorMsg + "MEDIA_ERROR_TIMED_OUT";
         break;
      default:
         errorMsg = errorMsg + "MEDIA_ERROR_EXTRA_UNKNOWN";
      }

      // The bridge must be set here, since `f` is dereferenced without a check.
      this.f.n(errorMsg);
      // Returning true marks the error as handled, so MediaPlayer skips onCompletion. This happens
      // only for MEDIA_ERROR_UNKNOWN or an extra of MEDIA_ERROR_IO.
      return what == MediaPlayer.MEDIA_ERROR_UNKNOWN || extra == MediaPlayer.MEDIA_ERROR_IO;
   }

   @Override
   public boolean onInfo(MediaPlayer mp, int what, int extra) {
      // Codes not listed still reach the bridge, as an empty string. Returning false leaves the
      // info unhandled by this listener.
      String infoMsg = "";
      switch(what) {
      case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
         infoMsg = "MEDIA_INFO_VIDEO_RENDERING_START";
         break;
      case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
         infoMsg = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
         break;
      case MediaPlayer.MEDIA_INFO_BUFFERING_START:
         infoMsg = "MEDIA_INFO_BUFFERING_START";
         break;
      case MediaPlayer.MEDIA_INFO_BUFFERING_END:
         infoMsg = "MEDIA_INFO_BUFFERING_END";
         break;
      case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
         infoMsg = "MEDIA_INFO_NOT_SEEKABLE";
      }

      this.f.o(infoMsg);
      return false;
   }

   @Override
   public void onPrepared(MediaPlayer mp) {
      g_2.f("TJAdUnit", "video -- onPrepared");
      // A null view means teardown has already run, so the prepared event is dropped.
      if (this.j == null) {
         return;
      }

      // Duration and measured size are read now so they can be passed either straight to the
      // bridge or to the seek-complete listener.
      int duration = this.j.getDuration();
      int width = this.j.getMeasuredWidth();
      int height = this.j.getMeasuredHeight();
      this.k = mp;
      // Only a muted request is applied here. The bridge hears of it only when it differs from the
      // last reported state in `u`.
      if (this.t) {
         if (this.k != null) {
            if (this.t) {
               this.k.setVolume(0.0F, 0.0F);
            } else {
               this.k.setVolume(1.0F, 1.0F);
            }

            if (this.u != this.t) {
               this.u = this.t;
               this.f.t();
            }
         } else {
            this.t = this.t;
         }
      }

      // If a saved position is still pending, the prepared report waits for the seek-complete
      // listener. Otherwise the timeout task is cancelled and the bridge gets the duration and
      // size at once.
      if (this.l > 0 && this.j.getCurrentPosition() != this.l) {
         this.k.setOnSeekCompleteListener(new VideoSeekCompleteListener(this, duration, width, height));
      } else if (this.f != null) {
         this.b.removeCallbacks(this.K);
         this.f.r(duration, width, height);
      }

      this.k.setOnInfoListener(this);
   }

   /**
    * Receives the error message passed on by `g`.
    */
   public interface a_3 {
      void a(String error);
   }

   /**
    * `a()` is called at the end of teardown and `b()` when no pre-render is started.
    */
   public interface b_2 {
      void a();

      void b();
   }
}
