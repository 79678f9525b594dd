/*
 * Turns queued touch calls into selection, drag, pinch-scale, rotate and corner-handle gestures on
 * a list of selectable layers, and reports each result to registered listeners. touchBegin,
 * touchMove and touchEnd only queue positions under a lock. dispatchTouches later takes the whole
 * queue, converts positions to view pixels and keeps one TouchPointer record per pointer id in
 * both pointersById and activePointers. It calls processEvents after each touch end, and once more
 * when the batch's last event was not an end. processEvents changes the selected layer on taps and
 * transforms it with one or two fingers or through a corner handle, snapping to snapMarks and
 * angles, and pushes step codes into stateHistory; dispatchTouches folds these codes into
 * gestureState to choose which listener callbacks fire. Listener changes go to pendingListeners
 * with a dirty flag, and every notify method publishes a fresh copy through refreshListeners
 * before it iterates.
 */
package app.layer.control;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import app.camera.util2.CameraLog;
import app.layer.model.EditDrawingInfo;
import engine.render.support.PointOrientation;
import render.util.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 触控事件分发器
 */
public class TouchDispatcher {
    /**
     * Fallback tap time limit, used by processEvents when gestureTimeout is not positive;
     * converted with TimeUtil.fromMillis so it compares against elapsed values built from now()
     * timestamps.
     */
    public static final long TAP_TIMEOUT = TimeUtil.fromMillis(200L);
    /**
     * On each new touch-down, any active pointer whose lastTime is more than this before the new
     * event's timestamp is dropped as stale.
     */
    public static final long LONG_PRESS_DELAY = TimeUtil.fromMillis(500L);
    /**
     * Guards only pendingEvents: the enqueue side and the swap in dispatchTouches and
     * clearPendingEvents both synchronize on it.
     */
    public final Object lock = new Object();
    /**
     * dispatchTouches replaces this list with a new one instead of clearing it, so touches can
     * keep arriving while a taken batch is processed outside the lock.
     */
    public LinkedList<TouchEvent> pendingEvents = new LinkedList();
    public LayerManager layout;
    public boolean switchEnabled = true;
    public boolean snapEnabled;
    /**
     * Gesture type of each corner handle, indexed by corner 0..3: 0 means the corner is not a
     * handle, 4 makes a drag on it scale and rotate the layer, and any non-zero type tapped is
     * reported through notifyLayerMoved, with type 5 also queuing the layer's first editable
     * child.
     */
    public final int[] edgeFlags = new int[]{0, 0, 0, 0};
    public boolean centerEnabled = false;
    /**
     * Distance in view pixels under which a dragged layer's position locks onto a snap mark;
     * snapExitDistance is the larger distance it must pass to unlock, giving hysteresis.
     */
    public int snapEnterDistance;
    public int snapExitDistance;
    public boolean rotationEnabled;
    /**
     * Degrees within which a rotation locks to an entry of angles; rotationExitDegrees is the
     * release distance used by rotateTarget.
     */
    public int rotationEnterDegrees;
    public int rotationExitDegrees;
    /**
     * Half the side of the square hit box around each corner in checkVertexTouch; 0 or less turns
     * corner handles off.
     */
    public int touchSlop;
    /**
     * Scale bounds used by scaleTarget; a bound that is 0 or negative is not applied.
     */
    public float minScale;
    public float maxScale;
    /**
     * View size in pixels set by setViewport; queued positions are multiplied by it, snapshot
     * corners are divided by it, and dragTarget clamps layer positions to it.
     */
    public int viewWidth;
    public int viewHeight;
    public int orientation;
    /**
     * Tap time limit in TimeUtil units; processEvents falls back to TAP_TIMEOUT when it is 0 or
     * less.
     */
    public long gestureTimeout;
    /**
     * Largest per-step movement in pixels that still counts as a tap; 0 or less makes
     * processEvents use 10.
     */
    public int maxTapDistance;
    /**
     * Order in which checkVertexTouch compares corner distances; on a tie the earlier entry wins
     * because the comparison is strictly less-than.
     */
    public final int[] cornerOrder;
    /**
     * Hit-test candidates in priority order; findSelectableAt returns the first one that matches.
     */
    public final List<ContainerLayerImpl> selectables;
    /**
     * Layer the gestures act on, or null.
     */
    public ContainerLayerImpl selected;
    /**
     * Value of selected at the end of the previous dispatchTouches, used to flag a newly selected
     * layer in the snapshot and as the callback target once the selection is gone.
     */
    public ContainerLayerImpl lastSelected;
    /**
     * Text layer to report through notifyPendingEvent at the end of dispatchTouches; set by a tap
     * inside the selected layer or by a tap on a type-5 corner.
     */
    public TextLayerImpl pendingEvent;
    /**
     * Layer, corner slot and corner type queued by a tap on a non-zero corner handle, reported
     * through notifyLayerMoved at the end of dispatchTouches.
     */
    public ContainerLayerImpl pendingSelected;
    public int pendingGestureSlot;
    public int pendingGestureType;
    /**
     * Corner index found by the last checkVertexTouch call, written even when the touch misses the
     * hit box.
     */
    public int selectedCorner;
    /**
     * TRUE while the corner-handle path is running and FALSE on the normal transform path; passed
     * to notifySelectionChanged when a gesture ends.
     */
    public Boolean pendingFlag;
    /**
     * Per axis, the drag movement absorbed while the layer is held on a snap mark; on release it
     * is added back so the layer catches up with the finger.
     */
    public final PointF panOffset;
    /**
     * Layer rotation and scale captured when a corner handle is hit; the corner gesture applies
     * its angle and ratio on top of these.
     */
    public float rotationOffset;
    public float zoomFactor;
    /**
     * Source of increasing pointer sequence numbers; pointers given -1 instead are skipped by the
     * transform paths.
     */
    public long nextPointerId;
    /**
     * True while the current gesture began on a corner handle of the selected layer.
     */
    public boolean hasTouchedVertex;
    /**
     * Folded gesture phase: 0 idle, 1 after notifyLayerRemoved fired, 2 after notifyLayerStarted
     * fired.
     */
    public int gestureState;
    /**
     * Set when any pointer ended as a tap during the current batch; a tap with nothing selected
     * leads to notifyCleared.
     */
    public boolean hasSnap;
    /**
     * Set once a second pointer is down and cleared only when no active pointer remains; while
     * set, no ending pointer counts as a tap.
     */
    public boolean multiTouch;
    /**
     * True after a snapshot was sent for a layer, so that exactly one null transform notification
     * follows when the selection is lost.
     */
    public boolean hasPending;
    /**
     * Single EditDrawingInfo filled and sent by fillSnapshot; listeners receive this same instance
     * on every call.
     */
    public final EditDrawingInfo snapshot;
    /**
     * Step codes in push order: 0 a layer was selected, 2 the layer was moved or transformed, 3
     * deselection or all pointers up; consumed and emptied by dispatchTouches.
     */
    public final LinkedList<Integer> stateHistory;
    /**
     * Holds the same TouchPointer objects as activePointers, keyed by pointer id for event lookup.
     */
    public final SparseArray<TouchPointer> pointersById;
    /**
     * Active pointers in touch-down order; the first two with a valid sequence drive the
     * transform.
     */
    public final List<TouchPointer> activePointers;
    /**
     * Published listener list read by every notify method; it is only ever replaced as a whole by
     * refreshListeners.
     */
    public volatile List<LayerManagerListener> activeListeners;
    /**
     * Set by addListener and removeListener and cleared once refreshListeners has published a
     * copy.
     */
    public volatile boolean listenersDirty;
    public final List<LayerManagerListener> pendingListeners;
    /**
     * Last position passed to updateTouchArea, in canvas pixels.
     */
    public PointF lastPoint;
    /**
     * Snap angles in degrees for rotateTarget, tried in insertion order.
     */
    public final List<Integer> angles;
    /**
     * Snap marks for dragTarget, tried in insertion order.
     */
    public final List<AxisMark> snapMarks;

    public TouchDispatcher() {
        this.gestureTimeout = TAP_TIMEOUT;
        this.maxTapDistance = 0;
        // Corners are compared in plain index order unless this array is changed.
        this.cornerOrder = new int[]{0, 1, 2, 3};
        this.selectables = new ArrayList();
        this.selected = null;
        this.lastSelected = null;
        this.pendingEvent = null;
        this.pendingSelected = null;
        this.selectedCorner = 0;
        this.pendingFlag = Boolean.FALSE;
        this.panOffset = new PointF();
        this.rotationOffset = 0.0F;
        this.zoomFactor = 1.0F;
        this.nextPointerId = 0L;
        this.hasTouchedVertex = false;
        this.gestureState = 0;
        this.hasSnap = false;
        this.multiTouch = false;
        this.hasPending = false;
        this.snapshot = new EditDrawingInfo();
        this.stateHistory = new LinkedList();
        this.pointersById = new SparseArray();
        this.activePointers = new ArrayList();
        this.activeListeners = new ArrayList();
        this.listenersDirty = false;
        this.pendingListeners = new ArrayList();
        this.lastPoint = new PointF();
        this.angles = new ArrayList<Integer>();
        this.snapMarks = new ArrayList();
        // Default handles: corner 0 is type 5 and corner 3 is type 4; corners 1 and 2 are not
        // handles.
        this.setEdgeFlags(new int[]{5, 0, 0, 4});
    }

    /**
     * Takes a point in 0..1 fractions, scales it by the layout's canvas size (not the view size)
     * and reports through onBusyChanged whether any visible bound is selectable or contains it;
     * for example (0.5, 0.25) on a 1080x1920 canvas becomes (540, 480). Without a layout nothing
     * is reported.
     */
    public void updateTouchArea(PointF pointF) {
        boolean inAREA = false;
        LayerManager layerManager = this.layout;
        if (layerManager == null) {
            return;
        }
        this.lastPoint.x = (int) (pointF.x * (float) layerManager.getCanvasWidth());
        this.lastPoint.y = (int) (pointF.y * (float) layerManager.getCanvasHeight());
        List<LayerManager.VertexBounds> vertexBounds = layerManager.getBounds();
        int count = vertexBounds == null ? 0 : vertexBounds.size();
        for (int i = 0; i < count; ++i) {
            LayerManager.VertexBounds vertexBound = vertexBounds.get(i);
            if (vertexBound == null || !vertexBound.isVisible()) continue;
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("EETouchDispatcher", "layer isSelected: " + vertexBound.isSelectable() +
                        ",or layout touch down InArea : " + vertexBound.containsPoint(this.lastPoint));
            }
            // A visible bound counts when it is selectable even if the point lies outside it, or
            // when it contains the point; the first match ends the search.
            if (!vertexBound.isSelectable() && !vertexBound.containsPoint(this.lastPoint)) continue;
            inAREA = true;
            break;
        }
        this.notifyTouchedArea(inAREA);
    }

    /**
     * Action 0 (begin). Positions are fractions of the view, because dispatchTouches multiplies
     * them by viewWidth and viewHeight.
     */
    @MainThread
    public void touchBegin(float posX, float posY, int pointerId) {
        this.enqueueTouch(posX, posY, pointerId, 0);
    }

    @MainThread
    public void touchEnd(float posX, float posY, int pointId) {
        this.enqueueTouch(posX, posY, pointId, 1);
    }

    @MainThread
    public void touchMove(float posX, float posY, int pointerId) {
        this.enqueueTouch(posX, posY, pointerId, 2);
    }

    /**
     * Checks only the first active pointer whose sequence is not -1; returns false when there is
     * none or when its id differs. With active ids [3 (sequence -1), 5, 7], only id 5 is current.
     */
    public boolean isCurrentPointer(int pointerId) {
        boolean current = false;
        for (int idx = 0; idx < this.activePointers.size(); ++idx) {
            TouchPointer pointer = this.activePointers.get(idx);
            if (pointer.sequence == -1L) continue;
            current = pointerId == pointer.pointerId;
            break;
        }
        return current;
    }

    /**
     * The timestamp is taken here, at enqueue time, so elapsed times measure when touches arrived
     * rather than when the batch is dispatched.
     */
    public final void enqueueTouch(float posX, float posY, int pointerId, int action) {
        TouchEvent event = new TouchEvent();
        event.timestamp = this.now();
        event.action = action;
        event.posX = posX;
        event.posY = posY;
        event.pointerId = pointerId;
        synchronized (this.lock) {
            this.pendingEvents.add(event);
        }
    }

    /**
     * Reads the first four entries, so a non-null array must have at least four; null sets every
     * corner to 0, which turns all handles off.
     */
    public void setEdgeFlags(int[] flags) {
        if (flags != null) {
            this.edgeFlags[0] = flags[0];
            this.edgeFlags[1] = flags[1];
            this.edgeFlags[2] = flags[2];
            this.edgeFlags[3] = flags[3];
        } else {
            this.edgeFlags[0] = 0;
            this.edgeFlags[1] = 0;
            this.edgeFlags[2] = 0;
            this.edgeFlags[3] = 0;
        }
    }

    /**
     * Takes effect at the next refreshListeners; notify calls already iterating keep the old list.
     */
    public void removeListener(LayerManagerListener listener) {
        synchronized (this.pendingListeners) {
            this.listenersDirty = true;
            this.pendingListeners.remove(listener);
        }
    }

    /**
     * Matches by pointerId and removes only the first match from activePointers, then removes the
     * id from pointersById; multiTouch is cleared only when no active pointer remains.
     */
    public final void removePointer(TouchPointer pointer) {
        for (TouchPointer item : this.activePointers) {
            if (item.pointerId != pointer.pointerId) continue;
            this.activePointers.remove(item);
            break;
        }
        this.pointersById.remove(pointer.pointerId);
        if (this.activePointers.size() == 0) {
            this.multiTouch = false;
        }
    }

    public void setMaxTapDistance(int maxTapDistance) {
        this.maxTapDistance = maxTapDistance;
    }

    /**
     * Takes milliseconds; a value that converts to 0 or less makes processEvents use TAP_TIMEOUT.
     */
    public void setGestureTimeout(long gestureTimeout) {
        this.gestureTimeout = TimeUtil.fromMillis(gestureTimeout);
    }

    public void setLayout(LayerManager layout) {
        this.layout = layout;
    }

    public void setSwitchEnabled(boolean switchEnabled) {
        this.switchEnabled = switchEnabled;
    }

    public void setSnapEnabled(boolean snapEnabled) {
        this.snapEnabled = snapEnabled;
    }

    public void setCenterEnabled(boolean centerEnabled) {
        this.centerEnabled = centerEnabled;
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setSnapEnterDistance(int snapEnterDistance) {
        this.snapEnterDistance = snapEnterDistance;
    }

    public void setSnapExitDistance(int snapExitDistance) {
        this.snapExitDistance = snapExitDistance;
    }

    public void setRotationEnterDegrees(int rotationEnterDegrees) {
        this.rotationEnterDegrees = rotationEnterDegrees;
    }

    public void setRotationExitDegrees(int rotationExitDegrees) {
        this.rotationExitDegrees = rotationExitDegrees;
    }

    public void setTouchSlop(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    /**
     * Passed unchanged to listeners with every transform snapshot.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Moves the target by delta pixels, holding it on snap marks when snapping is on, then clamps
     * its position to the view. A target with no position is not moved.
     */
    public final void dragTarget(LayerImpl target, PointF delta) {
        if (target.getPosition() == null) {
            return;
        }
        LayerFlags flags = target.getFlags();
        PointF adjusted = new PointF(delta.x, delta.y);
        // Per axis, snapping first has to be armed (flags.editable for axis 0, flags.rotatable for
        // axis 1). It then locks (flags.draggable with activeVertex, or flags.hidden with index)
        // and finally releases. The axis-0 loop runs on the x coordinate and the axis-1 loop on y.
        if (this.snapEnabled) {
            int i;
            boolean value;
            int count = this.snapMarks.size();
            Point origin = target.getPosition();
            // Arms the x axis once the moved position is at least snapExitDistance from some
            // axis-0 mark; once set, this method never clears it.
            if (!flags.editable) {
                for (i = 0; i < count; ++i) {
                    AxisMark mark = this.snapMarks.get(i);
                    int reference = this.axisPosition(mark);
                    value = mark.axis == 0 && Math.abs(delta.x + (float) origin.x + this.panOffset.x - (float) reference) >= (float) this.snapExitDistance;
                    flags.editable = value;
                    if (value) break;
                }
            }
            if (!flags.rotatable) {
                for (i = 0; i < count; ++i) {
                    AxisMark mark = this.snapMarks.get(i);
                    int reference = this.axisPosition(mark);
                    value = mark.axis == 1 && Math.abs(delta.y + (float) origin.y + this.panOffset.y - (float) reference) >= (float) this.snapExitDistance;
                    flags.rotatable = value;
                    if (value) break;
                }
            }
            // Worked case on x, with a 1000-wide view, a mark at 0 (reference 500), enter 10 and
            // exit 30: origin 485 with delta 8 gives distance 7, so the layer locks, panOffset.x
            // becomes 8 and adjusted.x becomes 15 (layer at 500). Later deltas build up in
            // panOffset.x while adjusted.x stays 0, until delta plus panOffset is over 30 from
            // 500; then the layer jumps by delta plus panOffset.
            for (i = 0; i < count; ++i) {
                AxisMark mark = this.snapMarks.get(i);
                int reference = this.axisPosition(mark);
                if (mark.axis == 0 && flags.editable) {
                    if (flags.draggable) {
                        // While locked, only the mark it locked onto is tested; the others are
                        // skipped.
                        if (flags.activeVertex != i) continue;
                        if (Math.abs(delta.x + (float) origin.x + this.panOffset.x - (float) reference) > (float) this.snapExitDistance) {
                            flags.draggable = false;
                            flags.activeVertex = -1;
                            flags.minBound = Integer.MAX_VALUE;
                            // Release adds the absorbed movement to this step so the layer jumps
                            // to where the finger would have taken it.
                            adjusted.x += this.panOffset.x;
                            continue;
                        }
                        this.panOffset.x += adjusted.x;
                        adjusted.x = (float) reference - (float) origin.x;
                        continue;
                    }
                    // The lock test leaves panOffset out, so locking depends only on the raw move.
                    if (!(Math.abs(delta.x + (float) origin.x - (float) reference) < (float) this.snapEnterDistance)) continue;
                    flags.draggable = true;
                    flags.activeVertex = i;
                    flags.minBound = mark.position;
                    this.panOffset.x = adjusted.x;
                    adjusted.x = (float) reference - (float) origin.x;
                    continue;
                }
                // Same lock, hold and release logic as above, on y, using axis-1 marks.
                if (mark.axis != 1 || !flags.rotatable) continue;
                if (flags.hidden) {
                    if (flags.index != i) continue;
                    if (Math.abs(delta.y + (float) origin.y + this.panOffset.y - (float) reference) > (float) this.snapExitDistance) {
                        flags.hidden = false;
                        flags.index = -1;
                        flags.maxBound = Integer.MAX_VALUE;
                        adjusted.y += this.panOffset.y;
                        continue;
                    }
                    this.panOffset.y += adjusted.y;
                    adjusted.y = (float) reference - (float) origin.y;
                    continue;
                }
                if (!(Math.abs(delta.y + (float) origin.y - (float) reference) < (float) this.snapEnterDistance)) continue;
                flags.hidden = true;
                flags.index = i;
                flags.maxBound = mark.position;
                this.panOffset.y = adjusted.y;
                adjusted.y = (float) reference - (float) origin.y;
            }
        }
        // Keeps the resulting position inside [0, viewWidth] by [0, viewHeight]; for example
        // origin.x 990 with adjusted.x 20 in a 1000-wide view becomes adjusted.x 10.
        Point origin = target.getPosition();
        if ((float) origin.x + adjusted.x < 0.0f) {
            adjusted.x = 0 - origin.x;
        } else if ((float)origin.x + adjusted.x > viewWidth) {
            adjusted.x = viewWidth - origin.x;
        }
        if ((float)origin.y + adjusted.y < 0.0f) {
            adjusted.y = 0 - origin.y;
        } else if ((float)origin.y + adjusted.y > viewHeight) {
            adjusted.y = viewHeight - origin.y;
        }
        target.translate(adjusted);
    }

    /**
     * Snaps the rotation to the angles list, with hysteresis set by rotationEnterDegrees and
     * rotationExitDegrees. While snapped, the offset of the incoming degrees from the reference
     * builds up in zIndex and the output
     * stays at the reference angle. Release happens once zIndex plus degrees is more than
     * rotationExitDegrees from that reference.
     */
    public final void rotateTarget(LayerImpl target, float radian) {
        if (this.rotationEnabled) {
            // The cast truncates toward zero, so 0.5 rad (about 28.6 degrees) becomes 28.
            int degrees = (int)Math.toDegrees(radian);
            LayerFlags flags = target.getFlags();
            int count = this.angles.size();
            // Arms snapping once the angle is at least rotationExitDegrees from some entry; once
            // set, this method never clears flags.flipped.
            if (!flags.flipped) {
                for (int idx = 0; idx < count; ++idx) {
                    int delta = this.angleDistance(degrees, this.angles.get(idx));
                    if (delta < this.rotationExitDegrees) continue;
                    flags.flipped = true;
                    break;
                }
            }
            if (flags.flipped) {
                for (int idx = 0; idx < count; ++idx) {
                    int reference = this.angles.get(idx);
                    // flags.scalable means the angle is held at the entry whose index is in
                    // flags.pointerId; other entries are skipped while it is held.
                    if (flags.scalable) {
                        if (flags.pointerId != idx) continue;
                        boolean released = this.angleDistance(flags.zIndex + degrees, reference) > this.rotationExitDegrees;
                        if (released) {
                            flags.scalable = false;
                            flags.pointerId = -1;
                            flags.rotation = 0;
                            flags.zIndex = 0;
                            // On release this call still outputs the reference angle; a later
                            // entry in the same loop can lock again at once.
                            radian = (float)Math.toRadians(reference);
                            continue;
                        }
                        flags.zIndex += degrees - reference;
                        radian = (float)Math.toRadians(reference);
                        continue;
                    }
                    // Locks to the first entry within rotationEnterDegrees; with angles [0, 90]
                    // and enter 5, an input of 3 degrees outputs 0 and starts zIndex at 0.
                    int delta = this.angleDistance(degrees, reference);
                    if (!(delta < this.rotationEnterDegrees)) continue;
                    flags.scalable = true;
                    flags.pointerId = idx;
                    flags.rotation = reference;
                    flags.zIndex = 0;
                    radian = (float)Math.toRadians(reference);
                }
            }
        }
        target.setRotate(radian);
    }

    /**
     * For example, with minScale 0.5 and maxScale 3, a scale of 4 becomes 3 and 0.2 becomes 0.5.
     */
    public final void scaleTarget(LayerImpl target, float scale) {
        if (minScale > 0.0f && scale < minScale) {
            scale = minScale;
        }
        if (maxScale > 0.0f && scale > maxScale) {
            scale = maxScale;
        }
        target.setScale(scale);
    }

    /**
     * Mark positions are offsets from the view center: with a 1920-high view, an axis-1 mark at
     * -100 gives 860; the sum is truncated to int.
     */
    public final int axisPosition(AxisMark mark) {
        int size = mark.axis == 0 ? this.viewWidth : this.viewHeight;
        return (int) (mark.position + (float) size / 2.0f);
    }

    /**
     * Takes effect at the next refreshListeners; duplicates are added again and would be notified
     * twice.
     */
    public void addListener(LayerManagerListener listener) {
        synchronized (this.pendingListeners) {
            this.listenersDirty = true;
            this.pendingListeners.add(listener);
        }
    }

    /**
     * The selected layer's snapshot is sent again because its corners are normalized by the new
     * size.
     */
    public void setViewport(int width, int height, int orientation) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.setOrientation(orientation);
        if (this.selected != null && this.selected.isSelected()) {
            this.updateLayer(this.selected);
        }
    }

    /**
     * Degrees; order matters because rotateTarget locks to the first entry in range.
     */
    public void addAngle(int degree) {
        this.angles.add(degree);
    }

    /**
     * Runs one gesture step. With hasEvent true it first handles one ended pointer (tap selection,
     * deselection, child lookup), then transforms the selected layer from the pointers still
     * active, then removes the ended pointer and asks the layout to update.
     */
    public final void processEvents(boolean hasEvent) {
        long tapLimit = this.gestureTimeout > 0L ? this.gestureTimeout : TAP_TIMEOUT;
        int maxTapLimit = this.maxTapDistance > 0 ? this.maxTapDistance : 10;
        TouchPointer pointer = null;
        boolean hasTouch = false;
        // Only pointers marked moved, which only an end event sets, are handled here, and only the
        // first one found, in SparseArray key order, is used.
        if (hasEvent) {
            int count = this.pointersById.size();
            for (int idx = 0; idx < count; ++idx) {
                TouchPointer item = this.pointersById.valueAt(idx);
                if (!item.moved) continue;
                // A tap needs elapsed within tapLimit, a largest step within maxTapLimit and no
                // multi-touch: with the defaults, a touch lasting within TAP_TIMEOUT whose largest
                // step was 4 px is a tap.
                hasTouch = item.elapsed <= tapLimit && item.distance <= maxTapLimit && !this.multiTouch;
                this.hasSnap = this.hasSnap || hasTouch;
                pointer = item;
                // An ignored pointer still counts toward hasSnap and is still removed later, but
                // it never changes the selection.
                if (item.sequence == -1L) continue;
                boolean current = this.isCurrentPointer(item.pointerId);
                ContainerLayerImpl target = this.findSelectableAt(item.currentPoint);
                ContainerLayerImpl previous = item.targetLayer;
                // Nothing is selected, or the pointer went down over some other layer: the current
                // layer is deselected without a focus callback, and the pointer's layer becomes
                // selected only when the tap ends on the same layer it started on.
                if (this.selected == null || previous != null && previous != this.selected) {
                    if (this.selected != null && previous != null && previous != this.selected) {
                        this.selected.setSelected(false);
                    }
                    if (previous != null && previous == target && hasTouch) {
                        this.selected = previous;
                        this.stateHistory.add(0);
                        this.selected.setSelected(true);
                        this.notifyLayerFocus(this.selected, true);
                        // Pointers that went down before this one are marked ignored so they stop
                        // driving the new selection.
                        for (TouchPointer other : this.activePointers) {
                            if (other.pointerId == item.pointerId) break;
                            other.sequence = -1L;
                        }
                    }
                } else if (!item.vertexTouched) {
                    // Here previous is null, so the current pointer's tap deselects only when
                    // switchEnabled is set; it then records state 3 and a focus-off callback.
                    if (previous != this.selected) {
                        boolean flag = previous != null && previous == target;
                        if (current && hasTouch && (flag || this.switchEnabled)) {
                            this.selected.setSelected(false);
                            this.notifyLayerFocus(this.selected, false);
                            this.selected = null;
                            this.stateHistory.add(3);
                        }
                        if (this.selected == null && flag) {
                            this.selected = previous;
                            this.stateHistory.add(0);
                            this.selected.setSelected(true);
                            for (TouchPointer other : this.activePointers) {
                                if (other.pointerId == item.pointerId) break;
                                other.sequence = -1L;
                            }
                        }
                    } else if (hasTouch && current) {
                        this.pendingEvent = this.selected.findChild(item.downPoint);
                    }
                }
                break;
            }
        }
        // The normal transform runs when no corner handle is active or the hit corner has type 0;
        // the first two pointers in down order whose sequence is not -1 are used.
        if (this.selected != null && (!this.hasTouchedVertex || this.hasTouchedVertex && this.edgeFlags[this.selectedCorner] == 0)) {
            TouchPointer primary = null;
            TouchPointer secondary = null;
            int count = 0;
            for (TouchPointer item : this.activePointers) {
                if (item.sequence == -1L) continue;
                if (count == 0) {
                    primary = item;
                } else if (count == 1) {
                    secondary = item;
                }
                if (++count == 2) break;
            }
            if (count != 0 && this.canSelect(this.selected)) {
                this.pendingFlag = Boolean.FALSE;
                // A single pointer drags only once its elapsed time or largest step passes the tap
                // limits; the delta is its movement since the previous step.
                if (count == 1 && (primary.elapsed > tapLimit || primary.distance > maxTapLimit)) {
                    this.stateHistory.add(2);
                    PointF delta = new PointF(primary.currentPoint.x - primary.lastPoint.x,
                            primary.currentPoint.y - primary.lastPoint.y);
                    this.dragTarget(this.selected, delta);
                }
                // Two pointers can pan by the midpoint movement when centerEnabled, then scale by
                // the ratio of their distances and rotate by the signed angle between the old and
                // new finger vectors. Distances 200 then 250 multiply the scale by 1.25; the floor
                // of 1 avoids dividing by zero.
                if (count == 2) {
                    this.stateHistory.add(2);
                    PointF lastMid = new PointF((primary.lastPoint.x + secondary.lastPoint.x) / 2.0f,
                            (primary.lastPoint.y + secondary.lastPoint.y) / 2.0f);
                    PointF currentMid = new PointF((primary.currentPoint.x + secondary.currentPoint.x) / 2.0f,
                            (primary.currentPoint.y + secondary.currentPoint.y) / 2.0f);
                    if (this.centerEnabled) {
                        this.dragTarget(this.selected, new PointF(currentMid.x - lastMid.x, currentMid.y - lastMid.y));
                    }
                    int prevDistance = (int) Math.sqrt((double) ((primary.lastPoint.x - secondary.lastPoint.x) * (primary.lastPoint.x - secondary.lastPoint.x) + (primary.lastPoint.y - secondary.lastPoint.y) * (primary.lastPoint.y - secondary.lastPoint.y)));
                    int currentDistance = (int) Math.sqrt((double) ((primary.currentPoint.x - secondary.currentPoint.x) * (primary.currentPoint.x - secondary.currentPoint.x) + (primary.currentPoint.y - secondary.currentPoint.y) * (primary.currentPoint.y - secondary.currentPoint.y)));
                    prevDistance = prevDistance >= 1 ? prevDistance : 1;
                    currentDistance = currentDistance >= 1 ? currentDistance : 1;
                    this.scaleTarget(this.selected, (float) currentDistance / (float) prevDistance * this.selected.getScale());
                    PointF prevOrigin = new PointF(0.0f, 0.0f);
                    PointF prevStart = new PointF(primary.lastPoint.x - secondary.lastPoint.x,
                            primary.lastPoint.y - secondary.lastPoint.y);
                    PointF currentStart = new PointF(primary.currentPoint.x - secondary.currentPoint.x,
                            primary.currentPoint.y - secondary.currentPoint.y);
                    // The absolute cross product divided by both lengths gives an unsigned angle
                    // through asin, in 0..pi/2; vectors (100,0) then (0,100) give 1, so pi/2. The
                    // angle is negated when PointOrientation.orientation returns a negative value
                    // and then added to the current rotation.
                    float degree = (float) Math.asin(Math.abs(prevStart.x * currentStart.y - prevStart.y * currentStart.x) / (prevDistance * currentDistance));
                    int orientation = PointOrientation.orientation(prevOrigin, prevStart, currentStart);
                    degree = orientation < 0 ? degree * -1.0f : degree;
                    this.rotateTarget(this.selected, degree + this.selected.getRotate());
                }
            }
        } else if (this.selected != null && this.hasTouchedVertex && this.edgeFlags[this.selectedCorner] == 4) {
            this.pendingFlag = Boolean.TRUE;
            TouchPointer active = null;
            boolean found = false;
            for (TouchPointer item : this.activePointers) {
                if (item.sequence == -1L) continue;
                found = true;
                active = item;
                break;
            }
            if (found && !active.moved) {
                this.stateHistory.add(2);
                PointF topLeft = this.selected.getCorner(0);
                PointF bottomRight = this.selected.getCorner(3);
                PointF center = new PointF((topLeft.x + bottomRight.x) / 2.0f, (topLeft.y + bottomRight.y) / 2.0f);
                // startPoint is (-1,-1) until the first step, which writes the layer center (the
                // midpoint of corners 0 and 3) into the pointer's own startPoint, so later steps
                // reuse it.
                PointF origin = active.startPoint;
                if (origin.x == -1.0f || origin.y == -1.0f) {
                    origin.set(center.x, center.y);
                }
                PointF prevStart = new PointF(active.downPoint.x - active.startPoint.x,
                        active.downPoint.y - active.startPoint.y);
                PointF currentStart = new PointF(active.currentPoint.x - active.startPoint.x,
                        active.currentPoint.y - active.startPoint.y);
                double prevDistance = Math.sqrt((double) (prevStart.x * prevStart.x + prevStart.y * prevStart.y));
                double currentDistance = Math.sqrt((double) (currentStart.x * currentStart.x + currentStart.y * currentStart.y));
                prevDistance = prevDistance < 1.0 ? 1.0 : prevDistance;
                currentDistance = currentDistance < 1.0 ? 1.0 : currentDistance;
                // The ratio of the current to the down distance from the center gives the scale:
                // down 100 px from the center and now 150 px gives 1.5 times zoomFactor.
                this.scaleTarget(this.selected, (float) (currentDistance / prevDistance * (double) this.zoomFactor));
                double cosValue = (double) (prevStart.x * currentStart.x + prevStart.y * currentStart.y) / (prevDistance * currentDistance);
                // Clamping keeps the cosine inside acos's domain when rounding pushes it slightly
                // past plus or minus 1.
                cosValue = Math.min(1.0, Math.max(-1.0, cosValue));
                cosValue = Math.acos(cosValue);
                if (!Double.isNaN(cosValue)) {
                    int orientation = PointOrientation.orientation(new PointF(0.0f, 0.0f), prevStart, currentStart);
                    cosValue = orientation < 0 ? cosValue * -1.0 : cosValue;
                    cosValue += (double) this.rotationOffset;
                    if (!Double.isNaN(cosValue)) {
                        double angle = cosValue;
                        this.rotateTarget(this.selected, (float) angle);
                    }
                }
            }
        }
        // Advances each pointer's last time and point so the next step's deltas cover only new
        // movement.
        for (TouchPointer item: this.activePointers) {
            item.lastTime = item.eventTime;
            item.lastPoint.set(item.currentPoint);
        }
        // The ended pointer began on a corner handle: corner mode ends, and a tap on a typed
        // corner queues notifyLayerMoved with the corner and type; type 5 also queues the layer's
        // first editable child.
        if (hasEvent && pointer != null && pointer.vertexTouched) {
            this.hasTouchedVertex = false;
            if (hasTouch && this.edgeFlags[this.selectedCorner] != 0) {
                this.pendingSelected = this.selected;
                this.pendingGestureSlot = this.selectedCorner;
                this.pendingGestureType = this.edgeFlags[this.selectedCorner];
                if (this.pendingGestureType == 5) {
                    this.pendingEvent = this.pendingSelected.getEditableChild(0);
                }
            }
        }
        // The ended pointer is removed only after both transform paths have read it.
        if (hasEvent && pointer != null) {
            this.removePointer(pointer);
        }
        // Calls the layout on every step, so setLayout must have run before any dispatch.
        this.layout.dispatchUpdate();
    }

    /**
     * Axis 0 marks are compared with x and others with y; position is an offset from the view
     * center, as axisPosition shows.
     */
    public void addSnapMark(int axis, int position) {
        this.snapMarks.add(new AxisMark(axis, position));
    }

    /**
     * Normalizes both angles into 0..359, including negatives, then returns the shorter arc in
     * 0..180: 350 and 10 give 20, and -30 and 30 give 60.
     */
    public final int angleDistance(int left, int right) {
        int leftNorm = (left % 360 + 360) % 360;
        int rightNorm = (right % 360 + 360) % 360;
        int delta = rightNorm > leftNorm ? rightNorm - leftNorm : leftNorm - rightNorm;
        if (delta >= 180) {
            delta = 360 - delta;
        }
        return delta;
    }

    /**
     * Clears the selection and the candidate list only; pointers, listeners and gesture state are
     * left as they are.
     */
    public void reset() {
        this.selected = null;
        this.lastSelected = null;
        this.selectables.clear();
    }

    /**
     * Drops touches not yet dispatched; pointer records already built stay in place.
     */
    public void clearPendingEvents() {
        synchronized (this.lock) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("EETouchDispatcher", "clearPendingTouchEvent:" + this.pendingEvents.size());
            }
            this.pendingEvents.clear();
        }
    }

    /**
     * Each notify method below publishes pending listener changes first and then iterates a local
     * reference, so a later swap of activeListeners does not affect a loop already running. This
     * one fires on every touch-down, with true when the pointer is over a layer or a layer is
     * selected.
     */
    public final void notifyStateChanged(boolean support) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onEditModeChanged(support);
        }
    }

    public final void notifyLayerUpdated(ContainerLayerImpl layer, LayerFlags flags) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onLayerSelected(layer, flags);
        }
    }

    /**
     * Sent for a tap on a non-zero corner handle, with the corner index and its type.
     */
    public final void notifyLayerMoved(ContainerLayerImpl layer, int slot, int gesture) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onLayerMoved(layer, slot, gesture);
        }
    }

    /**
     * Sent when a gesture's first active step is folded out of stateHistory while gestureState is
     * 0 or 3.
     */
    public final void notifyLayerRemoved(ContainerLayerImpl layer) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onLayerRemoved(layer);
        }
    }

    /**
     * Sent when the folded state returns to 0 or 3 from 1 or 2, with pendingFlag telling whether
     * the corner-handle path ran.
     */
    public final void notifySelectionChanged(ContainerLayerImpl layer, boolean activated) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onLayerEnabled(layer, activated);
        }
    }

    /**
     * Sent for the later active steps of a gesture, when gestureState is already 1 or 2.
     */
    public final void notifyLayerStarted(ContainerLayerImpl layer) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onLayerDeleted(layer);
        }
    }

    /**
     * Called with the shared snapshot for the selected layer, or with nulls once after the
     * selection is lost.
     */
    public final void notifyLayerTransform(ContainerLayerImpl layer, @Nullable EditDrawingInfo info, int orientation) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onDrawingInfoChanged(layer, info, orientation);
        }
    }

    public final void notifyPendingEvent(TextLayerImpl layer, boolean replaced) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onTextLayerUpdated(layer, replaced);
        }
    }

    /**
     * Sent when a tap happened and no layer is or was selected, or the selected layer is not
     * transformable.
     */
    public final void notifyCleared() {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onCanvasChanged();
        }
    }

    /**
     * Reports the result of updateTouchArea.
     */
    public final void notifyTouchedArea(boolean touched) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onBusyChanged(touched);
        }
    }

    public final void notifyLayerFocus(ContainerLayerImpl layer, boolean locked) {
        this.refreshListeners();
        List<LayerManagerListener> listeners = this.activeListeners;
        int count = listeners.size();
        for (int idx = 0; idx < count; ++idx) {
            LayerManagerListener listener = listeners.get(idx);
            listener.onLayerLocked(layer, locked);
        }
    }

    /**
     * The flag is checked without the lock first so most calls cost one volatile read; it is
     * checked again under the lock before a new list is copied and published.
     */
    public void refreshListeners() {
        if (this.listenersDirty) {
            synchronized (this.pendingListeners) {
                if (!this.listenersDirty) {
                    return;
                }
                List<LayerManagerListener> snapshot = new ArrayList<LayerManagerListener>();
                snapshot.addAll(this.pendingListeners);
                this.activeListeners = snapshot;
                if (this.listenersDirty) {
                    this.listenersDirty = false;
                }
            }
        }
    }

    /**
     * Returns the first candidate that is non-null, interactive, transformable and contains the
     * point, or null when none does.
     */
    public final ContainerLayerImpl findSelectableAt(PointF pointF) {
        int count = this.selectables.size();
        for (int idx = 0; idx < count; ++idx) {
            ContainerLayerImpl layer = this.selectables.get(idx);
            if (layer == null || !layer.isInteractive() || !layer.isTransformable() ||
                    !layer.containsPoint(pointF)) continue;
            return layer;
        }
        return null;
    }

    /**
     * Finds the corner nearest to the point by squared distance and stores it in selectedCorner
     * even when the touch misses. Only a corner with a non-zero type is tested against its square
     * hit box of side 2*touchSlop.
     */
    public boolean checkVertexTouch(LayerImpl target, PointF point) {
        if (this.touchSlop > 0 && target != null) {
            PointF corner;
            int idx;
            float distance;
            if (!target.isTransformable()) {
                return false;
            }
            float maxDistance = Float.MAX_VALUE;
            int min = 0;
            for (idx = 0; idx <= 3; ++idx) {
                corner = target.getCorner(this.cornerOrder[idx]);
                distance = (point.x - corner.x) * (point.x - corner.x) + (point.y - corner.y) * (point.y - corner.y);
                if (!(distance < maxDistance)) continue;
                maxDistance = distance;
                min = idx;
            }
            idx = this.cornerOrder[min];
            this.selectedCorner = idx;
            if (this.edgeFlags[idx] != 0) {
                corner = target.getCorner(idx);
                PointF topLeft = new PointF(corner.x - (float) this.touchSlop, corner.y - (float) this.touchSlop);
                PointF topRight = new PointF(corner.x + (float) this.touchSlop, corner.y - (float) this.touchSlop);
                PointF bottomLeft = new PointF(corner.x - (float) this.touchSlop, corner.y + (float) this.touchSlop);
                PointF bottomRight = new PointF(corner.x + (float) this.touchSlop, corner.y + (float) this.touchSlop);
                int[] orientations = new int[]{PointOrientation.orientation(point, topLeft, topRight), PointOrientation.orientation(point, topRight, bottomRight), PointOrientation.orientation(point, bottomRight, bottomLeft), PointOrientation.orientation(point, bottomLeft, topLeft)};
                int sum = orientations[0] + orientations[1] + orientations[2] + orientations[3];
                // Inside the box all four edge tests give the same sign, so the sum is 4 or -4; a
                // point on an edge gives 0 for one test and misses. With touchSlop 20 and the
                // corner at (100,100), the point (110,95) hits.
                if (sum == 4 || sum == -4) {
                    // Captures the layer's current scale and rotation as the base for the corner
                    // gesture.
                    this.zoomFactor = target.getScale();
                    this.rotationOffset = target.getRotate();
                    return true;
                }
            }
        }
        return false;
    }

    public final long now() {
        return TimeUtil.currentTime();
    }

    /**
     * Sends the snapshot with the corner marked when a corner handle is active.
     */
    public final void updateLayer(ContainerLayerImpl drawable) {
        this.fillSnapshot(drawable, this.hasTouchedVertex);
    }

    public final void fillSnapshot(ContainerLayerImpl drawable, boolean vertexTouched) {
        // firstSelected is true when this layer differs from the one selected at the end of the
        // previous dispatch.
        this.snapshot.firstSelected = drawable != this.lastSelected;
        if (vertexTouched) {
            this.snapshot.selectVertex = this.selectedCorner;
        } else {
            this.snapshot.selectVertex = -1;
        }
        this.hasPending = true;
        this.snapshot.selectedTag = drawable;
        if (this.snapshot.vertex == null) {
            this.snapshot.vertex = new PointF[4];
        }
        this.snapshot.vertex[0] = drawable.getCorner(0);
        this.snapshot.vertex[1] = drawable.getCorner(1);
        this.snapshot.vertex[2] = drawable.getCorner(2);
        this.snapshot.vertex[3] = drawable.getCorner(3);
        // Corners become 0..1 fractions of the view: (540, 960) in a 1080x1920 view becomes (0.5,
        // 0.5); a null corner is replaced by (0,0).
        for (int idx = 0; idx < this.snapshot.vertex.length; ++idx) {
            this.snapshot.vertex[idx] = this.snapshot.vertex[idx] != null ? this.snapshot.vertex[idx] : new PointF();
            PointF[] vertices = this.snapshot.vertex;
            vertices[idx].x = vertices[idx].x / (float) this.viewWidth;
            vertices[idx].y = vertices[idx].y / (float) this.viewHeight;
        }
        this.notifyLayerTransform(drawable, this.snapshot, this.orientation);
    }

    /**
     * Takes the queued batch under the lock and replays it. Each begin builds a pointer record,
     * each move updates it and each end runs processEvents. Afterwards it sends the snapshot,
     * folds stateHistory into gestureState to pick a callback, and flushes queued child and corner
     * notifications.
     */
    public void dispatchTouches() {
        this.refreshListeners();
        LinkedList<TouchEvent> events = null;
        synchronized (this.lock) {
            if (this.pendingEvents.isEmpty()) {
                return;
            }
            events = this.pendingEvents;
            this.pendingEvents = new LinkedList<>();
        }
        boolean dispatched = false;
        this.hasSnap = false;
        int size = events.size();
        if (size > 0) {
            // The layout is asked to update once before any event in the batch is handled.
            this.layout.dispatchUpdate();
        }
        int idx = 0;
        while (idx < size) {
            boolean shouldProcess = false;
            TouchEvent event;
            event = events.get(idx);
            // Positions are converted to view pixels in place and truncated to whole pixels.
            event.posX = (int) (event.posX * (float) this.viewWidth);
            event.posY = (int) (event.posY * (float) this.viewHeight);
            switch (event.action) {
                // Touch-down: a repeated id replaces its old record, and stale pointers are
                // dropped. When cleanup leaves no pointer, corner and multi-touch modes are reset.
                case 0: {
                    boolean cleared = false;
                    if (this.pointersById.get(event.pointerId) != null) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logInfo("EETouchDispatcher", "[kTouchEventBegin]repeat trigger, clear pre touch event:" + event.pointerId);
                        }
                        this.removePointer(this.pointersById.get(event.pointerId));
                        cleared = true;
                    }
                    // stale pointers are dropped; the index only advances when nothing was removed
                    int findIdx = 0;
                    while (findIdx < this.activePointers.size()) {
                        if (event.timestamp - this.activePointers.get(findIdx).lastTime > LONG_PRESS_DELAY) {
                            this.removePointer(this.activePointers.get(findIdx));
                            cleared = true;
                            continue;
                        }
                        ++findIdx;
                    }
                    if (cleared && this.activePointers.isEmpty()) {
                        this.hasTouchedVertex = false;
                        this.multiTouch = false;
                    }
                    TouchPointer pointer = new TouchPointer();
                    this.pointersById.put(event.pointerId, pointer);
                    this.pointersById.get(event.pointerId).pointerId = event.pointerId;
                    this.pointersById.get(event.pointerId).downTime = event.timestamp;
                    this.pointersById.get(event.pointerId).downPoint.set(event.posX, event.posY);
                    this.pointersById.get(event.pointerId).lastTime = event.timestamp;
                    this.pointersById.get(event.pointerId).lastPoint.set(event.posX, event.posY);
                    this.pointersById.get(event.pointerId).eventTime = event.timestamp;
                    this.pointersById.get(event.pointerId).currentPoint.set(event.posX, event.posY);
                    this.pointersById.get(event.pointerId).startPoint.set(-1.0f, -1.0f);
                    PointF currentPoint = this.pointersById.get(event.pointerId).downPoint;
                    // The pointer belongs to the selected layer when it lands on the body, or on a
                    // corner handle while no corner gesture is already active.
                    if (this.selected != null && (!this.hasTouchedVertex && this.checkVertexTouch(this.selected, currentPoint) || this.selected.containsPoint(currentPoint))) {
                        this.pointersById.get(event.pointerId).targetLayer = this.selected;
                    }
                    if (this.pointersById.get(event.pointerId).targetLayer == null) {
                        this.pointersById.get(event.pointerId).targetLayer = this.findSelectableAt(pointer.downPoint);
                    }
                    // Tells listeners whether this touch can edit anything: true when the pointer
                    // is over a layer or a layer is already selected.
                    this.notifyStateChanged(this.pointersById.get(event.pointerId).targetLayer != null || this.selected != null);
                    boolean invalidSelected = false;
                    // No layer under the down point: with nothing selected the pointer is marked
                    // invalid, because the same hit test just found nothing; with a
                    // non-transformable selection it is marked invalid too.
                    if (this.pointersById.get(event.pointerId).targetLayer == null) {
                        if (this.selected == null) {
                            invalidSelected = (this.selected = this.findSelectableAt(pointer.downPoint)) == null;
                            if (CameraLog.isEnabled()) {
                                CameraLog.logInfo("EETouchDispatcher", "[kTouchEventBegin] invalid event, the selected layer was not found!");
                            }
                        } else if (!this.selected.isTransformable()) {
                            invalidSelected = true;
                            if (CameraLog.isEnabled()) {
                                CameraLog.logInfo("EETouchDispatcher", "[kTouchEventBegin] invalid event, the visible layer was not found!");
                            }
                        }
                    }
                    // While a corner gesture is active, every new pointer is ignored.
                    if (this.hasTouchedVertex) {
                        invalidSelected = true;
                    }
                    // Invalid pointers get sequence -1 and are skipped by the transform paths;
                    // valid ones get increasing numbers.
                    this.pointersById.get(event.pointerId).sequence = invalidSelected ? -1L : this.nextPointerId++;
                    this.activePointers.add(this.pointersById.get(event.pointerId));
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo("EETouchDispatcher", "touch pointer size:" + this.activePointers.size());
                    }
                    // Only the first valid active pointer can start a corner gesture; the corner
                    // it hit is stored on the pointer for processEvents.
                    if (!invalidSelected && this.selected != null && this.isCurrentPointer(event.pointerId)) {
                        this.hasTouchedVertex = this.checkVertexTouch(this.selected, new PointF(event.posX, event.posY));
                        if (this.hasTouchedVertex) {
                            this.pointersById.get(event.pointerId).vertexTouched = this.hasTouchedVertex;
                            this.pointersById.get(event.pointerId).selectedCorner = this.selectedCorner;
                        }
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose("EETouchDispatcher", "m_hasTouchedVertex : " + this.hasTouchedVertex);
                        }
                    }
                    // A second pointer makes multiTouch true, which stops tap detection until
                    // every pointer has been removed.
                    if (this.activePointers.size() > 1) {
                        this.multiTouch = true;
                    }
                    shouldProcess = false;
                    break;
                }
                // Move: records the current point and the time since down. distance keeps the
                // largest single step measured from lastPoint, which processEvents advances each
                // step, not the total travel: a step from (100,100) to (103,104) counts as 5.
                case 2: {
                    if (this.pointersById.get(event.pointerId) != null) {
                        this.pointersById.get(event.pointerId).eventTime = event.timestamp;
                        this.pointersById.get(event.pointerId).currentPoint.set(event.posX, event.posY);
                        this.pointersById.get(event.pointerId).elapsed = this.pointersById.get(event.pointerId).eventTime - this.pointersById.get(event.pointerId).downTime;
                        float dx = this.pointersById.get(event.pointerId).lastPoint.x - this.pointersById.get(event.pointerId).currentPoint.x;
                        float dy = this.pointersById.get(event.pointerId).lastPoint.y - this.pointersById.get(event.pointerId).currentPoint.y;
                        this.pointersById.get(event.pointerId).distance = Math.max(this.pointersById.get(event.pointerId).distance, (int) Math.sqrt(dx * dx + dy * dy));
                    } else if (CameraLog.isEnabled()) {
                        CameraLog.logInfo("EETouchDispatcher", "[kTouchEventMove] bad touch event !");
                    }
                    shouldProcess = false;
                    break;
                }
                // End: marks the record as ended so processEvents handles it; an unknown id is
                // logged and skipped.
                case 1: {
                    if (this.pointersById.get(event.pointerId) == null) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logInfo("EETouchDispatcher", "[kTouchEventEnd] bad touch event !");
                        }
                        shouldProcess = false;
                        break;
                    }
                    this.pointersById.get(event.pointerId).eventTime = event.timestamp;
                    this.pointersById.get(event.pointerId).currentPoint.set(event.posX, event.posY);
                    this.pointersById.get(event.pointerId).lastPoint.set(this.pointersById.get(event.pointerId).currentPoint);
                    this.pointersById.get(event.pointerId).moved = true;
                    this.pointersById.get(event.pointerId).elapsed = this.pointersById.get(event.pointerId).eventTime - this.pointersById.get(event.pointerId).downTime;
                    float dx = this.pointersById.get(event.pointerId).lastPoint.x - this.pointersById.get(event.pointerId).currentPoint.x;
                    float dy = this.pointersById.get(event.pointerId).lastPoint.y - this.pointersById.get(event.pointerId).currentPoint.y;
                    this.pointersById.get(event.pointerId).distance = Math.max(this.pointersById.get(event.pointerId).distance, (int) Math.sqrt(dx * dx + dy * dy));
                    shouldProcess = true;
                    break;
                }
            }
            // After each end step, an empty pointer list records state 3 so the fold below can end
            // the gesture.
            if (shouldProcess) {
                this.processEvents(true);
                if (this.activePointers.isEmpty()) {
                    this.stateHistory.add(3);
                }
                dispatched = true;
            } else {
                dispatched = false;
            }
            ++idx;
        }
        // When the batch did not finish on an end event, one more step applies the latest moves.
        if (!dispatched) {
            this.processEvents(false);
        }
        if ((this.lastSelected == null && this.selected == null || this.selected != null && !this.selected.isTransformable()) && this.hasSnap) {
            this.notifyCleared();
        }
        // A selected layer gets a fresh snapshot every batch; otherwise one null notification is
        // sent after a selection is lost.
        if (this.selected != null) {
            this.updateLayer(this.selected);
        } else if (this.hasPending) {
            this.hasPending = false;
            this.notifyLayerTransform(null, null, this.orientation);
        }
        this.lastSelected = this.selected;
        // An empty history counts as a single idle code 3.
        if (this.stateHistory.isEmpty()) {
            this.stateHistory.add(3);
        }
        // Replays the codes in push order, starting from gestureState: each code replaces the
        // running value, except that 2 after 0 becomes 1. From 0, codes [0, 2, 2] give 0, 1, then
        // 2, so notifyLayerRemoved fires and gestureState becomes 1. A later batch with [2] fires
        // notifyLayerStarted and sets 2, and [3] then fires notifySelectionChanged and returns to
        // 0.
        idx = this.gestureState;
        while (!this.stateHistory.isEmpty()) {
            int state = this.stateHistory.pop();
            if (idx == 0 && state == 2) {
                idx = 1;
                continue;
            }
            idx = state;
        }
        if (idx == 3 || idx == 0) {
            if (this.gestureState == 1 || this.gestureState == 2) {
                ContainerLayerImpl changed = this.selected == null ? this.lastSelected : this.selected;
                this.notifySelectionChanged(changed, this.pendingFlag);
            }
            this.gestureState = 0;
        } else if (this.gestureState == 3 || this.gestureState == 0) {
            ContainerLayerImpl removed = this.selected == null ? this.lastSelected : this.selected;
            this.notifyLayerRemoved(removed);
            this.gestureState = 1;
        } else {
            ContainerLayerImpl started = selected == null ? this.lastSelected : selected;
            this.notifyLayerStarted(started);
            this.gestureState = 2;
        }
        // When a corner tap queued both a child and a corner move, pendingSelected is cleared
        // here, so only notifyPendingEvent fires, with replaced set to true.
        TextLayerImpl pending = this.pendingEvent;
        if (pending != null) {
            this.notifyPendingEvent(this.pendingEvent, this.pendingSelected != null);
            this.pendingEvent = null;
            this.pendingSelected = null;
        }
        ContainerLayerImpl pendingSelected = this.pendingSelected;
        if (pendingSelected != null) {
            this.notifyLayerMoved(this.pendingSelected, this.pendingGestureSlot, this.pendingGestureType);
            this.pendingSelected = null;
        }
        // Sends the selected layer's flags after every batch while it reports itself selected.
        if (this.selected != null && this.selected.isSelected()) {
            this.notifyLayerUpdated(this.selected, this.selected.getFlags());
        }
    }

    /**
     * Resets the selection first, so a new list never keeps the old selected layer; a null list
     * leaves no candidates.
     */
    public void setSelectables(List<ContainerLayerImpl> list) {
        this.reset();
        int length = list == null ? 0 : list.size();
        for (int idx = 0; idx < length; ++idx) {
            ContainerLayerImpl layer = list.get(idx);
            this.selectables.add(layer);
        }
    }

    /**
     * A layer is transformed by the normal path only when it has children and is transformable.
     */
    public final boolean canSelect(LayerImpl target) {
        return target.hasChildren() && target.isTransformable();
    }

    /**
     * A snap mark: axis 0 is matched against x and any other value against y; position is an
     * offset from the view center.
     */
    public static class AxisMark {
        public int axis;
        public int position;

        public AxisMark(int axis, int position) {
            this.axis = axis;
            this.position = position;
        }
    }

    /**
     * Per-pointer state, built at touch-down and updated by dispatchTouches and processEvents.
     */
    public static class TouchPointer {
        public int pointerId;
        public long downTime;
        public long lastTime;
        public long eventTime;
        /**
         * Time from touch-down to the latest move or end event, compared against the tap limit.
         */
        public long elapsed = 0L;
        /**
         * Largest single step in pixels seen so far, compared against maxTapDistance.
         */
        public int distance = 0;
        public final PointF downPoint = new PointF();
        public final PointF lastPoint = new PointF();
        public final PointF currentPoint = new PointF();
        /**
         * Center used by the corner gesture; (-1,-1) means not yet set.
         */
        public final PointF startPoint = new PointF();
        /**
         * Set only by an end event, which marks the pointer for handling and removal in
         * processEvents.
         */
        public boolean moved = false;
        /**
         * -1 marks a pointer that is ignored by the transform paths and by isCurrentPointer.
         */
        public long sequence = -1L;
        /**
         * Layer found under the down point at touch-down, or null.
         */
        public ContainerLayerImpl targetLayer;
        public boolean vertexTouched = false;
        public int selectedCorner;
    }

    /**
     * One queued touch: action 0 begin, 1 end, 2 move; posX and posY hold view fractions until
     * dispatchTouches converts them to pixels in place.
     */
    public static class TouchEvent {
        public int action;
        public int pointerId;
        public float posX;
        public float posY;
        public long timestamp;
    }
}
