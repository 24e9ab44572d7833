/*
 * Map view that paints a themed background until the first frame, swallows touches starting in
 * system gesture edges, and publishes an Idle or Interacting state as LiveData. A touch down moves
 * the state to Interacting. An up or cancel then starts a 200 ms poll on the main-thread handler
 * that reads mapState, which StateTrackingMapListener stamps with time and state on each map
 * callback. The state returns to Idle once the map reports stable, or once it has reported moved
 * and then nothing newer for 200 ms. Listeners must be set through setMapEventListener so that
 * wrapping happens.
 */
package com.priravik.driver.feature.map;

import mapcore.MapColors;
import mapcore.MapMovedState;
import mapcore.MapStableState;
import mapcore.MapInitialState;

import kotlin.Pair;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowInsets;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.carto.ui.MapEventListener;
import com.carto.ui.MapView;
import com.carto.utils.BitmapUtils;

import javax.microedition.khronos.opengles.GL10;

import display.ScreenMetrics;

import res.ThemeAttributes;

import themes.ThemeColors;

import java.util.Objects;

public final class BaseMapView extends MapView {
   /**
    * Last map state with the wall-clock time in ms it was recorded; starts as the initial state
    * stamped at construction. Volatile so writes from the listener callbacks are visible to the
    * poll on the main thread.
    */
   private volatile Pair<Long, Object> mapState;
   /**
    * Read once in the constructor, so a later change of the system navigation mode has no effect
    * on this view.
    */
   private final boolean gestureNavigation;
   /**
    * Ensures the Android background is cleared by only one post, on the first rendered frame.
    */
   private boolean backgroundCleared;
   private final MutableLiveData<BaseMapView.InteractionState> mutableInteractionState;
   /**
    * Same object as the mutable field, exposed read-only through getInteractionState.
    */
   private final LiveData<BaseMapView.InteractionState> interactionState;
   /**
    * Main-looper handler that runs the delayed idle poll; downs, moves and detaching cancel
    * everything queued on it.
    */
   private final Handler handler;

   public BaseMapView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.mapState = new Pair<>(System.currentTimeMillis(), MapInitialState.INSTANCE);
      this.gestureNavigation = this.hasGestureNavigation(context);
      this.mutableInteractionState = new MutableLiveData<>(BaseMapView.InteractionState.Idle.instance);
      this.interactionState = this.mutableInteractionState;
      // The themed color is set on the view, and as the map's clear color and background bitmap,
      // so no other color shows before content renders.
      this.setBackgroundColor(ThemeColors.resolve(context, ThemeAttributes.backgroundColorAttr));
      this.getOptions().setClearColor(MapColors.toCartoColor(ThemeColors.resolve(context, ThemeAttributes.mapColorAttr)));
      this.getOptions().setBackgroundBitmap(BitmapUtils.createBitmapFromAndroidBitmap(this.getBackgroundImage()));
      this.handler = new Handler(Looper.getMainLooper());
   }

   /**
    * Static accessors used by the anonymous poll runnable and by StateTrackingMapListener.
    */
   public static final Pair<Long, Object> mapStateOf(BaseMapView view) {
      return view.mapState;
   }

   public static final Handler handlerOf(BaseMapView view) {
      return view.handler;
   }

   public static final MutableLiveData<BaseMapView.InteractionState> mutableStateOf(BaseMapView view) {
      return view.mutableInteractionState;
   }

   /**
    * Replaces the whole pair, so the timestamp and state always change together.
    */
   public static final void setMapState(BaseMapView view, Pair<Long, Object> mapState) {
      view.mapState = mapState;
   }

   // Navigation bar interaction mode 2 means full gesture navigation.
   private final boolean hasGestureNavigation(Context context) {
      boolean gestural = false;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         Integer resId = null;
         Resources resources;
         if (context != null) {
            resources = context.getResources();
         } else {
            resources = null;
         }
         if (resources != null) {
            resId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
         }
         // getIdentifier returns 0 when the resource is absent, hence the positive check; below Q
         // or without resources the result stays false.
         if (resId != null && resId.intValue() > 0 && resources.getInteger(resId.intValue()) == 2) {
            gestural = true;
         }
      }
      return gestural;
   }

   private static final void clearBackgroundResource(BaseMapView view) {
      view.setBackgroundResource(0);
   }

   private final Bitmap getBackgroundImage() {
      // A 128x128 bitmap filled with the themed map color, handed to the map as its background
      // bitmap.
      Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawColor(ThemeColors.resolve(this.getContext(), ThemeAttributes.mapColorAttr));
      return bitmap;
   }

   // Touches that start inside the system gesture insets are swallowed so they don't move the map.
   @Override
   public boolean dispatchTouchEvent(MotionEvent ev) {
      if (ev != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.gestureNavigation) {
         // Only ACTION_DOWN and ACTION_POINTER_DOWN (masked from the low byte) are
         // filtered. Moves and ups always pass through.
         if (ev.getAction() == MotionEvent.ACTION_DOWN || (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            try {
               Insets gestureInsets;
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                  gestureInsets = this.getRootWindowInsets().getInsets(WindowInsets.Type.systemGestures());
               } else {
                  gestureInsets = this.getRootWindowInsets().getSystemGestureInsets();
               }

               // Example: with a 48 px left inset, a down at x=30 is consumed and never reaches
               // the map.
               if (ev.getX() <= gestureInsets.left) {
                  return true;
               }

               ScreenMetrics.Size screenSize = ScreenMetrics.FACTORY.from(this.getContext()).getSize();
               // Distance from the right screen edge: width 1080 and x=1050 give 30, consumed when
               // the right inset is 48. An unknown size gives width 0, so rightX is never positive
               // and only the left check applies.
               int rightX = (screenSize != null ? screenSize.getWidth() : 0) - (int)ev.getX();
               if (rightX > 0 && rightX <= gestureInsets.right) {
                  return true;
               }

            } catch (Throwable e) {
            }
         }

         return super.dispatchTouchEvent(ev);
      } else {
         return super.dispatchTouchEvent(ev);
      }
   }

   public final LiveData<BaseMapView.InteractionState> getInteractionState() {
      return this.interactionState;
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Drops pending polls so the runnable stops reposting itself once the view is off screen.
      this.handler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onDrawFrame(GL10 gl) {
      if (!this.backgroundCleared) {
         // onDrawFrame takes a GL10 and runs on the rendering thread, so the view change is posted
         // to the UI thread instead of being done here.
         this.post(() -> {
            clearBackgroundResource(this);
         });
         this.backgroundCleared = true;
      }

      super.onDrawFrame(gl);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // A null LiveData value is treated as Idle.
      BaseMapView.InteractionState current = this.mutableInteractionState.getValue();
      if (current == null) {
         current = BaseMapView.InteractionState.Idle.instance;
      }

      Integer action;
      if (event != null) {
         action = event.getAction();
      } else {
         action = null;
      }

      if (action != null && action == MotionEvent.ACTION_DOWN) {
         // A new gesture cancels any poll left from a previous up; the state changes only from
         // Idle, so repeated downs emit nothing.
         this.handler.removeCallbacksAndMessages(null);
         if (Objects.equals(current, BaseMapView.InteractionState.Idle.instance)) {
            this.mutableInteractionState.setValue(BaseMapView.InteractionState.Interacting.instance);
         }
      } else if (action != null && action == MotionEvent.ACTION_MOVE) {
         // Keeps a poll queued by an earlier up from ending the gesture while fingers still move.
         this.handler.removeCallbacksAndMessages(null);
      } else if ((action != null && action == MotionEvent.ACTION_CANCEL || action != null && action == MotionEvent.ACTION_UP)
            && Objects.equals(current, BaseMapView.InteractionState.Interacting.instance)) {
         // Go back to idle once the map has settled after the gesture ended.
         this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               // Stable ends at once; initial or idle state polls again; moved ends only after 200
               // ms without a newer report. Example: last move at -50 ms, up at 0, first poll at
               // 200 sees 250 ms and sets Idle.
               if (Objects.equals(BaseMapView.mapStateOf(BaseMapView.this).getSecond(), MapStableState.INSTANCE)) {
                  BaseMapView.mutableStateOf(BaseMapView.this).setValue(BaseMapView.InteractionState.Idle.instance);
               } else if (!Objects.equals(BaseMapView.mapStateOf(BaseMapView.this).getSecond(), MapMovedState.INSTANCE)) {
                  BaseMapView.handlerOf(BaseMapView.this).postDelayed(this, 200L);
               } else if (System.currentTimeMillis() - BaseMapView.mapStateOf(BaseMapView.this).getFirst() >= 200L) {
                  BaseMapView.mutableStateOf(BaseMapView.this).setValue(BaseMapView.InteractionState.Idle.instance);
               } else {
                  BaseMapView.handlerOf(BaseMapView.this).postDelayed(this, 200L);
               }
            }
         }, 200L);
      }

      // Every event still reaches the map after the state bookkeeping.
      return super.onTouchEvent(event);
   }

   @Override
   public void setMapEventListener(MapEventListener mapEventListener) {
      if (mapEventListener == null) {
         super.setMapEventListener(null);
      } else {
         // Wrapping is what updates mapState; an unwrapped listener would leave it at the initial
         // state, and the poll would repost forever.
         super.setMapEventListener(new StateTrackingMapListener(mapEventListener, this));
      }

   }

   /**
    * Two singleton markers with private constructors; Objects.equals on them reduces to identity
    * since neither overrides equals.
    */
   public interface InteractionState {
      final public class Interacting implements InteractionState {
         public static final InteractionState.Interacting instance = new InteractionState.Interacting();

         private Interacting() {
         }
      }

      final public class Idle implements InteractionState {
         public static final InteractionState.Idle instance = new InteractionState.Idle();

         private Idle() {
         }
      }
   }
}
