/*
 * Turns Android MotionEvents inside a bounds rectangle into pointer updates for two consumers. One
 * is TouchDataManager, which forwards slot-based down, move and up codes to the effect interface
 * through ObserverTouchCallback. The other is a TextComponent, which gets begin, move and end
 * calls with positions divided by the bounds size. While the TextComponent reports text, touches
 * meant for the effect are queued in the data manager, and flushTouchEvents later replays or drops
 * them. setBounds, setEffectInterface and setListener must be called before touches are handled.
 * The gesture callbacks report nothing as handled.
 */
package app.touch;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.renvozo.mtee.MTEEInterface;

import app.camera.util2.CameraLog;
import graph.nodes.ServerAwareNode;
import media.camera.listener.GestureListener;
import text.component.TextComponent;

public class TouchEventObserver extends ServerAwareNode implements GestureListener {
   public Rect bounds;
   public MTEEInterface effectInterface = null;
   public TextComponent touchListener = null;
   /**
    * Built with this observer's callback, so slot dispatches reach effectInterface.
    */
   public TouchDataManager dataManager = new TouchDataManager(new TouchEventObserver.ObserverTouchCallback());
   public boolean enabled = true;
   /**
    * Last normalized position per pointer id, filled only on ACTION_MOVE and used to end a pointer
    * that lifts outside the bounds.
    */
   public SparseArray<TouchEventObserver.PointerState> pointers = new SparseArray<>();

   public static MTEEInterface getEffectInterface(TouchEventObserver observer) {
      return observer.effectInterface;
   }

   /**
    * perform true replays touches queued while text was present; false drops them.
    */
   public void flushTouchEvents(boolean perform) {
      this.dataManager.flushPendingTouchEvents(perform);
   }

   @Override
   public void onGestureScale(float gestureScale) {
   }

   @Override
   public void onGestureReset() {
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (!this.enabled) {
         return false;
      } else {
         Rect rect = this.bounds;
         // Until both bounds and an effect interface are set, events are reported as handled
         // without any processing.
         if (rect != null && this.effectInterface != null) {
            // Only the primary pointer's position decides inside or outside, and Rect.contains
            // excludes the right and bottom edges.
            if (!rect.contains((int)event.getX(), (int)event.getY())) {
               // Outside the bounds only lifts and cancels are handled, so pointers started inside
               // can still end; downs and moves there are ignored.
               if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                  int curPointerId = event.getPointerId(event.getActionIndex());
                  // The data manager frees the pointer's slot too, at the edge nearest the lift.
                  int upX = (int)(event.getX(event.getActionIndex()) + 0.5F) - rect.left;
                  // Rounds by adding 0.5 before the int cast, then shifts into bounds space: a raw
                  // x of 10.3 with left 50 gives 10 - 50 = -40, which processTouch treats as
                  // outside and clamps to 0.
                  int upY = (int)(event.getY(event.getActionIndex()) + 0.5F) - rect.top;
                  // With text present the touch is queued for a later flush instead of reaching
                  // the effect now; every branch below makes the same choice.
                  if (this.touchListener.hasText()) {
                     this.dataManager.queueTouchEvent(true, upX, upY, curPointerId, event.getEventTime());
                  } else {
                     this.dataManager.processTouch(true, upX, upY, curPointerId, event.getEventTime());
                  }
                  // A pointer that never produced a MOVE has no entry, so it gets no end call
                  // here.
                  TouchEventObserver.PointerState s = this.pointers.get(curPointerId);
                  if (s != null) {
                     this.touchListener.handleTouchEnd(s.normX, s.normY, curPointerId);
                     this.pointers.remove(curPointerId);
                  }
               }

               // Reports the event as unhandled even when a lift was processed.
               return false;
            } else {
               int offsetX = 0;
               int offsetY = 0;
               Rect b = this.bounds;
               if (b != null) {
                  offsetX = b.left;
                  offsetY = b.top;
               }

               int pc = event.getPointerCount();
               int action = event.getActionMasked();
               // Coordinates are made relative to the bounds while dispatching and restored afterwards
               if (offsetX != 0 || offsetY != 0) {
                  // offsetLocation shifts all pointers at once, so each getX(i) below is already
                  // relative to the bounds.
                  event.offsetLocation((float)(-offsetX), (float)(-offsetY));
               }

               // Every pointer in the event is reported, not only the one at the action index.
               if (action == MotionEvent.ACTION_MOVE) {
                  long eventTime = event.getEventTime();
                  int i = 0;

                  while(true) {
                     if (i >= pc) {
                        break;
                     }

                     int pointerId = event.getPointerId(i);
                     int x = (int)(event.getX(i) + 0.5F);
                     int y = (int)(event.getY(i) + 0.5F);
                     if (this.touchListener.hasText()) {
                        this.dataManager.queueTouchEvent(false, x, y, pointerId, eventTime);
                     } else {
                        this.dataManager.processTouch(false, x, y, pointerId, eventTime);
                     }

                     // The per-pointer record is created on the first move; downs do not create
                     // one.
                     TouchEventObserver.PointerState s = this.pointers.get(pointerId);
                     if (s == null) {
                        s = new TouchEventObserver.PointerState();
                        this.pointers.put(pointerId, s);
                     }

                     // Example: y 960 in bounds 1920 high gives normY 0.5; other pointers can lie
                     // outside the bounds, giving values below 0 or above 1.
                     s.normX = (float)x / (float)this.bounds.width();
                     s.normY = (float)y / (float)this.bounds.height();
                     this.touchListener.handleTouchMove(s.normX, s.normY, pointerId);
                     ++i;
                  }
               } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
                  // Only the pointer at the action index lifts; true tells processTouch to release
                  // its slot.
                  int actionIndex = event.getActionIndex();
                  int pointerId = event.getPointerId(actionIndex);
                  int px = (int)(event.getX(actionIndex) + 0.5F);
                  int py = (int)(event.getY(actionIndex) + 0.5F);
                  if (this.touchListener.hasText()) {
                     this.dataManager.queueTouchEvent(true, px, py, pointerId, event.getEventTime());
                  } else {
                     this.dataManager.processTouch(true, px, py, pointerId, event.getEventTime());
                  }

                  if (CameraLog.isEnabled()) {
                     CameraLog.logVerbose("EETouchEventObserver", "handleTouchEnd from user");
                  }

                  // Unlike the outside-bounds path, the end position here is the lift point itself
                  // rather than the stored one.
                  this.touchListener.handleTouchEnd((float)px / (float)this.bounds.width(), (float)py / (float)this.bounds.height(), pointerId);
                  this.pointers.remove(pointerId);
               } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                  // Passing false claims a free slot and sends down; handleTouchBegin is called
                  // even when no slot was free.
                  int actionIndex = event.getActionIndex();
                  int pointerId = event.getPointerId(actionIndex);
                  int px = (int)(event.getX(actionIndex) + 0.5F);
                  int py = (int)(event.getY(actionIndex) + 0.5F);
                  if (this.touchListener.hasText()) {
                     this.dataManager.queueTouchEvent(false, px, py, pointerId, event.getEventTime());
                  } else {
                     this.dataManager.processTouch(false, px, py, pointerId, event.getEventTime());
                  }

                  this.touchListener.handleTouchBegin((float)px / (float)this.bounds.width(), (float)py / (float)this.bounds.height(), pointerId);
               }

               if (offsetX != 0 || offsetY != 0) {
                  event.offsetLocation((float)offsetX, (float)offsetY);
               }

               // Any event whose primary pointer is inside the bounds counts as handled, whatever
               // its action.
               return true;
            }
         } else {
            return true;
         }
      }
   }

   /**
    * Every boolean gesture callback from here down returns false and the void ones do nothing, so
    * no gesture is reported as handled.
    */
   @Override
   public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
   }

   @Override
   public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
   }

   @Override
   public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
   }

   @Override
   public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
   }

   @Override
   public boolean onMajorScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
   }

   @Override
   public boolean onDoubleTap(MotionEvent e1, MotionEvent e2, MotionEvent e3) {
      return false;
   }

   @Override
   public boolean onDown(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
   }

   @Override
   public boolean onLongPress(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onLongPressUp(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onMajorFingerDown(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onMajorFingerUp(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onMinorFingerDown(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onMinorFingerUp(MotionEvent e) {
      return false;
   }

   @Override
   public boolean onTap(MotionEvent e1, MotionEvent e2) {
      return false;
   }

   @Override
   public void onCancel(PointF point, MotionEvent e) {
   }

   @Override
   public boolean onGestureEnd() {
      return false;
   }

   @Override
   public void onGestureStateChanged(MotionEvent e1, MotionEvent e2, boolean flag) {
   }

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
   }

   @Override
   public void onShowPress(MotionEvent e) {
   }

   /**
    * Drops queued touches without replay and clears the text component's selection; the data
    * manager's slots and the pointers map are left unchanged.
    */
   public void reset() {
      this.dataManager.clearPending();
      this.touchListener.deselectAll();
   }

   /**
    * The data manager gets the same size, so its bounds test and divisions match this rectangle,
    * whose left and top serve as the origin.
    */
   public void setBounds(Rect bounds) {
      this.bounds = bounds;
      this.dataManager.setViewBounds(bounds);
   }

   public void setEffectInterface(MTEEInterface effectInterface) {
      this.effectInterface = effectInterface;
   }

   /**
    * Required before any in-bounds touch or reset, since both call it directly.
    */
   public void setListener(TextComponent item) {
      this.touchListener = item;
   }

   /**
    * Calls the effect interface's onTouchEvent with code 0 for down, 2 for move and 1 for up,
    * passing the normalized position and slot index.
    */
   public class ObserverTouchCallback implements TouchDataManager.TouchCallback {
      public ObserverTouchCallback() {
      }

      @Override
      public void onDown2(float relX, float relY, int index, long eventTime) {
         TouchEventObserver.getEffectInterface(TouchEventObserver.this).onTouchEvent(0, relX, relY, index, eventTime);
      }

      @Override
      public void onMove(float relX, float relY, int index, long eventTime) {
         TouchEventObserver.getEffectInterface(TouchEventObserver.this).onTouchEvent(2, relX, relY, index, eventTime);
      }

      @Override
      public void onUp(float relX, float relY, int index, long eventTime) {
         TouchEventObserver.getEffectInterface(TouchEventObserver.this).onTouchEvent(1, relX, relY, index, eventTime);
      }
   }

   /**
    * Last normalized position of one pointer, rewritten on each move.
    */
   public class PointerState {
      public float normX;
      public float normY;

      public PointerState() {
      }
   }
}
