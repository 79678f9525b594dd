/*
 * Tracks up to ten touch pointers in fixed slots and forwards their down, move and up transitions
 * to a TouchCallback, with coordinates divided by the view size. Touches either go straight
 * through processTouch, or are buffered by queueTouchEvent and later replayed or dropped by
 * flushPendingTouchEvents. The pending list is guarded by lock, while the slot array is read and
 * written only by the constructor and processTouch. setViewBounds must run before any dispatch so
 * the divisions use the real view size.
 */
package app.touch;

import android.graphics.Rect;

import app.camera.util2.CameraLog;

import java.util.LinkedList;

public class TouchDataManager {
   public TouchCallback callback;
   public final Object lock = new Object();
   /**
    * When false, queueing, flushing and processTouch all do nothing.
    */
   public boolean enabled = true;
   public int viewHeight;
   public int viewWidth;
   /**
    * One slot per concurrently tracked pointer; a slot is free while active is false, and the
    * callback receives the slot number, not the pointer id.
    */
   public TouchDataManager.TrackedPoint[] points = new TouchDataManager.TrackedPoint[10];
   /**
    * Touches buffered by queueTouchEvent; a flush swaps in a new list rather than clearing this
    * one.
    */
   public LinkedList<TouchDataManager.PendingTouch> pendingEvents = new LinkedList<>();

   public TouchDataManager() {
      this(null);
   }

   /**
    * Fills every slot up front so processTouch can read slots without null checks; cb may be null,
    * in which case every dispatch is skipped.
    */
   public TouchDataManager(TouchDataManager.TouchCallback cb) {
      for(int i = 0; i < 10; ++i) {
         this.points[i] = new TouchDataManager.TrackedPoint();
      }

      this.setTouchCallbackObject(cb);
   }

   /**
    * Drops all buffered touches without replaying them, logging how many were dropped when logging
    * is on.
    */
   public void clearPending() {
      Object lockObject = this.lock;
      synchronized(lockObject) {
         if (CameraLog.isEnabled()) {
            StringBuilder message = new StringBuilder();
            message.append("clearPendingTouchEvent:");
            message.append(this.pendingEvents.size());
            CameraLog.logVerbose("ARTouchDataManager", message.toString());
         }

         this.pendingEvents.clear();
      }
   }

   /**
    * With perform true, replays buffered touches in arrival order through processTouch; with
    * perform false, discards them; nothing happens when disabled or when nothing is buffered.
    */
   public void flushPendingTouchEvents(boolean perform) {
      if (this.enabled) {
         LinkedList<TouchDataManager.PendingTouch> pending;
         Object lockObject = this.lock;
         synchronized(lockObject) {
            if (this.pendingEvents.isEmpty()) {
               return;
            }

            if (!perform) {
               this.pendingEvents.clear();
               return;
            }

            // Swap the queue so the queued events are replayed outside the lock
            pending = this.pendingEvents;
            this.pendingEvents = new LinkedList<>();
         }

         // Touches queued during this replay land in the new list, and the first processTouch call
         // below clears that list, so they are not replayed.
         int size = pending.size();
         int i = 0;

         while(true) {
            if (i >= size) {
               return;
            }

            TouchDataManager.PendingTouch pt = pending.get(i);
            this.processTouch(pt.down, pt.x, pt.y, pt.pointerId, pt.eventTime);
            ++i;
         }
      }
   }

   /**
    * Buffers one touch for a later flush instead of dispatching it; the flag is stored as down and
    * later passed to processTouch as its first argument.
    */
   public void queueTouchEvent(boolean down, int x, int y, int pointerId, long eventTime) {
      if (this.enabled) {
         TouchDataManager.PendingTouch event = new TouchDataManager.PendingTouch();
         event.down = down;
         event.x = x;
         event.y = y;
         event.pointerId = pointerId;
         event.eventTime = eventTime;
         Object lockObject = this.lock;
         synchronized(lockObject) {
            this.pendingEvents.add(event);
         }
      }
   }

   /**
    * Only width and height are kept, so coordinates given to processTouch must already be relative
    * to the view's top-left corner.
    */
   public void setViewBounds(Rect bounds) {
      this.viewWidth = bounds.width();
      this.viewHeight = bounds.height();
   }

   /**
    * Divides by the view size, so x 540 in a 1080-wide view is sent as 0.5; the move and up
    * dispatchers below do the same.
    */
   public final void dispatchDown(int x, int y, int index, long eventTime) {
      if (this.callback != null) {
         this.callback.onDown2((float)x / (float)this.viewWidth, (float)y / (float)this.viewHeight, index, eventTime);
      }

   }

   public final void dispatchMove(int x, int y, int index, long eventTime) {
      if (this.callback != null) {
         this.callback.onMove((float)x / (float)this.viewWidth, (float)y / (float)this.viewHeight, index, eventTime);
      }

   }

   public final void dispatchUp(int x, int y, int index, long eventTime) {
      if (this.callback != null) {
         this.callback.onUp((float)x / (float)this.viewWidth, (float)y / (float)this.viewHeight, index, eventTime);
      }

   }

   /**
    * Pins x into 0..viewWidth: -5 becomes 0, and 1200 in a 1080-wide view becomes 1080; used to
    * report a pointer released outside the view at its edge.
    */
   public final int clampX(int x) {
      if (x < 0) {
         return 0;
      } else {
         int width = this.viewWidth;
         return x > width ? width : x;
      }
   }

   public final int clampY(int y) {
      if (y < 0) {
         return 0;
      } else {
         int height = this.viewHeight;
         return y > height ? height : y;
      }
   }

   /**
    * Inclusive on both ends, so a point at exactly viewWidth or viewHeight still counts as inside.
    */
   public final boolean isInsideBounds(int x, int y) {
      if (x < 0) {
         return false;
      } else if (y < 0) {
         return false;
      } else if (x > this.viewWidth) {
         return false;
      } else {
         return y <= this.viewHeight;
      }
   }

   /**
    * A true first argument ends the pointer; false starts or moves it. A tracked pointer inside
    * bounds is released with up on true, or updated with move on false. A tracked pointer outside
    * bounds is released with clamped coordinates. An untracked pointer inside bounds claims the
    * first free slot and sends down, then at once up when the flag is true. An untracked pointer
    * outside bounds, or one finding no free slot, is ignored.
    */
   public void processTouch(boolean move, int x, int y, int pointerId, long eventTime) {
      if (this.enabled) {
         // A direct touch discards any buffered ones; the unlocked isEmpty check only avoids
         // taking the lock, and the check is repeated under it.
         if (!this.pendingEvents.isEmpty()) {
            synchronized(this.lock) {
               if (!this.pendingEvents.isEmpty()) {
                  this.pendingEvents.clear();
               }
            }
         }

         boolean insideBounds = this.isInsideBounds(x, y);

         // Find the slot already tracking this pointer
         int index;
         for(index = 0; index < 10; ++index) {
            if (this.points[index].active && this.points[index].pointerId == pointerId) {
               break;
            }
         }

         // 10 is the value the search loop leaves when no slot holds this pointer.
         int nullIndex = 10;
         if (nullIndex != index) {
            if (insideBounds) {
               if (move) {
                  this.points[index].active = false;
                  this.dispatchUp(x, y, index, eventTime);
               } else {
                  this.points[index].x = x;
                  this.points[index].y = y;
                  this.dispatchMove(x, y, index, eventTime);
               }
            } else {
               this.points[index].active = false;
               this.dispatchUp(this.clampX(x), this.clampY(y), index, eventTime);
            }
         } else {
            if (insideBounds) {
               // New pointer: take the first free slot
               for(nullIndex = 0; nullIndex < 10 && this.points[nullIndex].active; ++nullIndex) {
               }

               // With all ten slots active the pointer is dropped without a callback. Example:
               // slots 0 and 1 active, pointer id 7 takes slot 2 and onDown2 gets index 2.
               if (nullIndex != 10) {
                  this.points[nullIndex].active = true;
                  this.points[nullIndex].x = x;
                  this.points[nullIndex].y = y;
                  this.points[nullIndex].index = nullIndex;
                  this.points[nullIndex].pointerId = pointerId;
                  this.dispatchDown(x, y, nullIndex, eventTime);
                  // A release for an untracked pointer still yields a down and then an up in the
                  // same slot, leaving that slot free.
                  if (move) {
                     this.points[nullIndex].active = false;
                     this.dispatchUp(x, y, nullIndex, eventTime);
                     return;
                  }
               }
            }

         }
      }
   }

   public void setTouchCallbackObject(TouchDataManager.TouchCallback cb) {
      this.callback = cb;
   }

   /**
    * One buffered touch; down holds the same flag processTouch takes as its first argument.
    */
   public class PendingTouch {
      public boolean down;
      public long eventTime;
      public int pointerId;
      public int x;
      public int y;

      public PendingTouch() {
      }
   }

   /**
    * Receives coordinates already divided by the view size, plus the slot index rather than the
    * platform pointer id.
    */
   public interface TouchCallback {
      void onDown2(float x, float y, int index, long eventTime);

      void onMove(float x, float y, int index, long eventTime);

      void onUp(float x, float y, int index, long eventTime);
   }

   /**
    * State of one slot; x and y hold the last in-bounds position, and index equals the slot's
    * array position once claimed.
    */
   public class TrackedPoint {
      public boolean active;
      public int index;
      public int pointerId;
      public int x;
      public int y;

      public TrackedPoint() {
      }
   }
}
