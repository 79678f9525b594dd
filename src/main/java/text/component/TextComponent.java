/*
 * Connects a render host's text layers to a LayerManager model and its touch tracker.
 * initTextLayers reads the host controller's layers, wraps each one that has text interactions in
 * a ContainerLayerImpl with TextLayerImpl children, loads them into the model and tracker, and
 * notifies the outer listener. refreshTextLayers later binds new interaction objects onto that
 * same structure by index. Touch handlers remap normalized points by orientation before forwarding
 * them to the tracker, and resizeCanvas updates sizes and orientation and decides between a plain
 * update and a resync. The inner Listener turns model callbacks into LayerListener calls and host
 * flags; attachModel or getModel must run first, since most methods use model and renderer without
 * null checks.
 */
package text.component;

import android.graphics.PointF;

import androidx.annotation.MainThread;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.interaction.MTEELayerController;
import com.renvozo.mtee.interaction.MTEELayerInteraction;
import com.renvozo.mtee.interaction.MTEETextInteraction;

import app.render.mtee.MteeRender;
import app.layer.control.ContainerLayerImpl;
import app.layer.control.LayerFlags;
import app.layer.control.LayerManager;
import app.layer.control.LayerManagerListener;
import app.layer.control.TextLayerImpl;
import app.layer.control.TouchDispatcher;
import app.layer.model.EditDrawingInfo;
import app.layer.model.Layer;
import app.layer.model.LayerContainer;
import app.layer.model.LayerFlagsCopier;
import app.layer.model.LayerListener;
import app.layer.model.LayerObject;
import app.layer.model.LegacyLayerListener;
import app.layer.model.impl.ContainerState;
import app.layer.model.impl.LayerEditState;
import camera.params.AspectRatioOption;
import app.camera.util2.CameraLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextComponent implements LayerObject {
    /**
     * Log tag made of a fixed prefix followed by the tag passed to the constructor.
     */
    public final String TAG;
    //当前依赖model控制所有数据
    public LayerManager model;
    //响应手势总控制器，手势事件通知model，model按情况通知响应手势
    public TouchDispatcher renderer;
    //外部监听，如控制文字展示消失等
    public LayerListener listener = null;
    //内部监听，负责传递依赖model产生的回调通知到外部监听器listener
    public final Listener listenerAdapter;
    /**
     * Orientation code read by mapTouchPoint; 1 to 8 select a remap, and any other value maps
     * every touch to (0,0).
     */
    public int orientation;
    /**
     * Last angle given to resizeCanvas, passed on to the listener's canEdit check.
     */
    public int displayAngle;

    /**
     * Reused buffer: onDrawingInfoChanged copies incoming info into it, so the listener receives
     * this object rather than the model's.
     */
    public final EditDrawingInfo drawingInfo = new EditDrawingInfo();
    /**
     * Canvas size from the previous resizeCanvas call, used to detect an aspect-ratio change; zero
     * before the first call, which turns that check off.
     */
    public int canvasWidth;
    public int canvasHeight;
    public boolean touchLocked = false; // 锁定绘制区域交互
    /**
     * Set once initTextLayers has run with text and called notifyInit; resizeCanvas clears it, so
     * the next init notifies again.
     */
    public boolean initialized = false;

    public final MteeRender host;

    /**
     * The adapter is created once here, so attachModel and bindListener always register and remove
     * the same instance.
     */
    public TextComponent(final MteeRender mteeRender, final String mTag) {
        TAG = "EETextComponent" + mTag;
        host = mteeRender;
        listenerAdapter = new Listener(host);
    }

    /**
     * Adopts an external model and registers the adapter on its tracker; it also resets
     * displayAngle and pendingReset so they start fresh for this model.
     */
    public void attachModel(LayerManager model, int orientation) {
        this.model = model;
        this.renderer = model.getTouchTracker();
        renderer.addListener(listenerAdapter);
        this.orientation = orientation;
        this.displayAngle = 0;
        pendingReset = false;
    }

    /**
     * Removing before adding keeps repeated calls from registering the adapter twice, as long as
     * removal drops an existing registration.
     */
    public void bindListener() {
        renderer.removeListener(listenerAdapter);
        renderer.addListener(listenerAdapter);
    }

    /**
     * 如果有Text返回true 否则返回false
     */
    public boolean hasText() {
        // The dirty flag is raised in initTextLayers when some container is interactive.
        return model != null && model.isDirty();
    }

    /**
     * Resets the canvas size and rebinds the controller without rebuilding any layers.
     */
    public void refreshLayers(MTEEInterface mteeEEInterface) {
        model.resetCanvasSize();
        model.setController(mteeEEInterface.getLayerController());
    }

    public void initTextLayers(MTEEInterface mteeEEInterface, long templateTag) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "setTAG:" + templateTag);
        }
        // Old layers and tracker state are dropped first, so the rebuild starts from empty.
        model.clear();
        renderer.reset();

        MTEELayerController controller = mteeEEInterface.getLayerController();
        model.setController(controller);
        // A missing controller or layer array gives size 0; the model is then set empty and the
        // method returns at the textCount check.
        MTEELayerInteraction[] allLayer = controller == null ? null : controller.getAllLayer();
        int size = allLayer == null ? 0 : allLayer.length;
        List<ContainerLayerImpl> layers = new ArrayList<>();
        List<LayerContainer> layerInfos = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MTEELayerInteraction mteeLayerInfo = allLayer[i];
            // Null layers and layers without text interactions are skipped, so the model can hold
            // fewer containers than the controller reports.
            if (mteeLayerInfo == null) {
                continue;
            }
            MTEETextInteraction[] textFuncStructs = mteeLayerInfo.getTextFuncStructVector();
            if (textFuncStructs == null) {
                continue;
            }
            ContainerLayerImpl container = new ContainerLayerImpl(mteeLayerInfo);
            layers.add(container);
            layerInfos.add(container.getContainerState());
            // Once any container is interactive the flag stays set; later non-interactive
            // containers cannot clear it.
            if (!model.isDirty()) {
                model.setDirty(container.isInteractive());
            }
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "init default position:" + container.getDefaultPosition()
                        + " canvas:" + Arrays.toString(container.getCanvasSize()));
            }

            // Each text child gets the container's config path plus its index as an id; a path "a"
            // with two interactions gives a_0 and a_1.
            for (int j = 0; j < textFuncStructs.length; j++) {
                TextLayerImpl layerInfo = new TextLayerImpl(
                        container.getConfigPath() + "_" + j,
                        container, textFuncStructs[j]);
                container.addChild(layerInfo);
            }
        }
        // The model must be filled before the tracker takes its layout and selectable layers from
        // it.
        model.setLayers(layers, layerInfos);
        renderer.setLayout(model);
        renderer.setSelectables(model.getLayers());

        int textCount = model.getContainers().size();
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "layer size:" + size + " hasText:" + textCount);
        }
        if (textCount <= 0) {
            return;
        }
        // Only the first container is announced; hasOneText tells the listener whether it is the
        // only one.
        boolean hasOneText = (textCount == 1);
        LayerContainer container = model.getContainers().get(0);
        LayerListener listener = currentListener();
        if (listener != null) {
            List<Layer> layerInfos1 = container.getLayers();
            // Only the first editable layer is reported and has its text applied; the break stops
            // after it.
            for (Layer layerInfo : layerInfos1) {
                if (!layerInfo.isEditable()) {
                    continue;
                }
                if (listener instanceof LegacyLayerListener) {
                    ((LegacyLayerListener) listener).onLayerTouched(this, layerInfo, hasOneText);
                }
                if (layerInfo instanceof LayerEditState) {
                    ((LayerEditState) layerInfo).applyText();
                }
                break;
            }
            if (listener instanceof LegacyLayerListener) {
                ((LegacyLayerListener) listener).onLayerShown(this, container, hasOneText);
            }
            if (container instanceof ContainerState) {
                ((ContainerState) container).applyState();
            }
            // Bounds are rebuilt after the container state is applied and before onGroupChanged
            // reports the containers.
            model.rebuildBounds();
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "onInitTextLayers callback:" + listener);
            }
            listener.onGroupChanged(this, model.getContainers());
        }
        // onEnd is sent only on the first init that finds text, until resizeCanvas clears
        // initialized; the flag is set even when no listener is present.
        if (!initialized) {
            notifyInit();
            initialized = true;
        }
    }

    /**
     * Raised by every touch handler that is not locked and cleared by attachModel; resizeCanvas
     * consumes it to pick a plain update instead of a resync.
     */
    public boolean pendingReset;

    /**
     * Rebinds fresh interaction objects onto the existing containers and text children by
     * position, without recreating them; it returns early when there are no containers or the
     * layer counts differ.
     */
    public void refreshTextLayers(MTEEInterface mteeEEInterface, long templateTag) {
        List<ContainerLayerImpl> model;
        if (!this.model.hasContainers()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "curr has not text effect");
            }
            return;
        }
        MTEELayerController controller = mteeEEInterface.getLayerController();
        this.model.setController(controller);
        MTEELayerInteraction[] allLayer = controller == null ? null : controller.getAllLayer();
        int newTextSize = allLayer == null ? 0 : allLayer.length;
        model = this.model.getLayers();
        int oldTextSize = model.size();
        // A count mismatch, for example 2 stored containers against 3 reported layers, makes the
        // method return without rebinding anything.
        if (oldTextSize != newTextSize) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(TAG, "oldTextSize:" + oldTextSize + " newTextSize:" + newTextSize);
            }
            return;
        }
        for (int i = 0; i < newTextSize; i++) {
            MTEELayerInteraction mteeLayerInfo = allLayer[i];
            ContainerLayerImpl container = model.get(i);
            container.setInteraction(mteeLayerInfo);
            MTEETextInteraction[] textFuncStructs = mteeLayerInfo.getTextFuncStructVector();
            int count = textFuncStructs == null ? 0 : textFuncStructs.length;
            // Children are looked up by position, so each container needs at least as many
            // children as the new text interaction count, or get throws.
            List<TextLayerImpl> textMaterials = container.getChildren();
            for (int k = 0; k < count; k++) {
                textMaterials.get(k).setInteraction(textFuncStructs[k]);
            }
        }
    }

    /**
     * Does nothing when there are no containers. Otherwise it resets the tracker and model, clears
     * the host's touch-listener need and re-enables touch flush; with isNeedNotify it also drops
     * the frame type override and calls onStart.
     */
    public void clearData(boolean isNeedNotify) {
        if (CameraLog.isEnabled()) {
            CameraLog.logWarn(TAG, "clearData:" + this.model.hasContainers() + " isNeedNotify:" + isNeedNotify);
        }
        if (!this.model.hasContainers()) {
            return;
        }
        renderer.reset();

        model.clear();
        host.setTouchListenerRequired(false);
        host.setTouchFlushEnabled(true);
        if (isNeedNotify) {
            host.setFrameTypeOverride(false);
            LayerListener listener = currentListener();
            if (listener != null) {
                listener.onStart(this);
            }
        }
    }

    public void deselectAll() {
        renderer.clearPendingEvents();
    }

    public void releaseModel() {
        // Skipped when no model exists yet.
        if (model != null) {
            model.dispatchUpdate();
        }
    }

    /**
     * 根据角度计算方向值（1-8）
     */
    public int computeOrientation(boolean isFront, int oGet) {
        switch (oGet) {
            case 90:
                if (isFront) {
                    return 4;
                } else {
                    return 8;
                }
            case 180:
                if (isFront) {
                    return 3;
                } else {
                    return 7;
                }
            case 270:
                if (isFront) {
                    return 2;
                } else {
                    return 6;
                }
            default:
                if (isFront) {
                    return 1;
                } else {
                    return 5;
                }
        }
    }

    /**
     * Rotates a point in the unit square; code pairs 1/5, 2/6, 3/7 and 4/8 map the same way. Code
     * 2 maps (0.2, 0.3) to (0.3, 0.8); unknown codes give (0,0).
     */
    public final PointF mapTouchPoint(float x, float y, int o) {
        switch (o) {
            case 1:
            case 5:
                return new PointF(x, y);
            case 2:
            case 6:
                return new PointF(y, 1f - x);
            case 3:
            case 7:
                return new PointF(1f - x, 1f - y);
            case 4:
            case 8:
                return new PointF(1f - y, x);
            default:
                return new PointF();
        }
    }

    public void handleTouchBegin(float x, float y, int rotation) {
        if (touchLocked) {
            return;
        }
        // The raw point and rotation are kept so listener callbacks can replay a touch end at the
        // last position.
        touchEnded = false;
        this.touchX = x;
        this.touchY = y;
        this.touchRotation = rotation;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "TouchBegin " + x + "," + y);
        }
        PointF o = this.mapTouchPoint(x, y, orientation);
        // The touch area is set only when a touch begins, from the remapped point.
        renderer.updateTouchArea(o);
        renderer.touchBegin(o.x, o.y, rotation);
        pendingReset = true;
    }

    public void handleTouchMove(float x, float y, int rotation) {
        if (touchLocked) {
            return;
        }
        this.touchX = x;
        this.touchY = y;
        this.touchRotation = rotation;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "TouchMove " + x + "," + y);
        }
        PointF o = this.mapTouchPoint(x, y, orientation);
        renderer.touchMove(o.x, o.y, rotation);
        pendingReset = true;
    }

    public void handleTouchEnd(float x, float y, int rotation) {
        if (touchLocked) {
            return;
        }
        // touchEnded makes the next edit callback report onLayerUpdated once and clear the flag.
        touchEnded = true;
        this.touchX = x;
        this.touchY = y;
        this.touchRotation = rotation;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "TouchEnd " + x + "," + y);
        }
        PointF o = this.mapTouchPoint(x, y, orientation);
        renderer.touchEnd(o.x, o.y, rotation);
        pendingReset = true;
    }

    /**
     * Last raw touch values, reused when listener callbacks force handleTouchEnd.
     */
    public float touchX, touchY;
    public int touchRotation;
    public boolean touchEnded;

    /**
     * Updates view and canvas size and orientation, may reset movable containers to their default
     * positions, then either dispatches a plain update or resyncs containers before re-dispatching
     * touches to the tracker.
     */
    public void resizeCanvas(int width, int height, int orientation, int displayAngle,
                      boolean moveToDefaultPosition, int encodeType, final AspectRatioOption ratios) {
        this.displayAngle = displayAngle;
        boolean sizeChanged;

        // encodeType为1时不响应方向变化
        if (encodeType == 1) {
            sizeChanged = false;
        } else {
            sizeChanged = this.orientation != orientation;
            if (sizeChanged) {
                this.orientation = orientation;
            }
        }

        // Full relayout when there is no view height yet, when the width/height ratio moved by
        // more than 0.05, or when orientation changed; 1080x1920 (0.5625) to 1080x1440 (0.75)
        // differs by 0.1875 and relayouts. Otherwise only a changed size is stored.
        if (model.getViewHeight() == 0
                || (Math.abs((float) model.getViewWidth() / model.getViewHeight() - (float) width / height) > 0.05)
                || sizeChanged) {
            model.setViewSize(width, height);
            model.setCanvasSize(width, height);
            // Touch slop is 5% of the width, for example 54 for a 1080-wide canvas.
            renderer.setTouchSlop((int) (width * 0.05f));
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "resizeCanvas w-h:" + model.getCanvasWidth() + "-" + model.getCanvasHeight() + " orientation:" + orientation);
            }
            model.setOrientation(orientation);
            model.dispatchUpdate();
            renderer.setViewport(model.getCanvasWidth(), model.getCanvasHeight(), orientation);
            model.syncContainers();
            // Set here so the later branch resyncs even when only the ratio triggered the
            // relayout.
            sizeChanged = true;
        } else if (model.getViewWidth() != width || model.getViewHeight() != height) {
            model.setViewSize(width, height);
        }

        boolean ratioChanged = false;
        LayerListener listener = currentListener();
        // Interactive containers go back to their default positions when the listener allows
        // moving, moveToDefaultPosition is false, both heights are nonzero and the ratio against
        // the previous canvas moved by more than 0.05.
        if (listener != null && listener.isMovable(this)
                && !moveToDefaultPosition && canvasHeight != 0 && height != 0
                && Math.abs(canvasWidth * 1f / canvasHeight - width * 1f / height) > 0.05f) {
            ratioChanged = true;
            List<ContainerLayerImpl> textMaterialManagers = model.getLayers();
            int textSize = textMaterialManagers == null ? 0 : textMaterialManagers.size();
            boolean hasChangePosition = false;
            for (int i = 0; i < textSize; i++) {
                ContainerLayerImpl textMaterialManager = textMaterialManagers.get(i);
                if (textMaterialManager.isInteractive()) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "reset to default position:" + textMaterialManager.getDefaultPosition()
                                + " canvas:" + Arrays.toString(textMaterialManager.getCanvasSize()));
                    }
                    textMaterialManager.setPosition(textMaterialManager.getDefaultPosition());
                    hasChangePosition = true;
                }
            }
            // The update and sync run only if at least one container actually moved.
            if (hasChangePosition) {
                releaseModel();
                model.syncContainers();
            }
        }

        // Stored after the comparison above, so the next call compares against this size.
        canvasWidth = width;
        canvasHeight = height;
        // Without containers the tracker is not touched and initialized keeps its value.
        if (!model.hasContainers()) {
            return;
        }
        // A touch since the last resize takes priority: the update is dispatched without a
        // container sync, and onDelete is not sent.
        if (pendingReset) {
            releaseModel();
            pendingReset = false;
        } else if (sizeChanged) {
            releaseModel();
            model.syncContainers();
            // onDelete is sent only when both the layout and the ratio changed and no touch was
            // pending.
            if (ratioChanged) {
                if (listener != null) {
                    listener.onDelete(this);
                }
            }
        }

        // Cleared so the next initTextLayers calls notifyInit again.
        initialized = false;
        renderer.setOrientation(orientation);
        renderer.dispatchTouches();
    }

    public void clear() {
        clearData(false);
    }

    public LayerManager getModel() {
        // Creates and configures the model the first time it is requested.
        if (model == null) {
            initModel();
        }
        return model;
    }

    /**
     * Builds a fresh model whose tracker snaps to the four right angles and to the listed mark
     * lines, with enter and exit thresholds of 8 and 25 for snapping and 2 and 5 degrees for
     * rotation. It does not register the adapter; bindListener does that.
     */
    public final void initModel() {
        model = new LayerManager();
        renderer = model.getTouchTracker();
        renderer.setSwitchEnabled(true);
        renderer.setGestureTimeout(0L);
        renderer.setMaxTapDistance(0);
        renderer.setCenterEnabled(false);
        renderer.setSnapEnabled(true);
        renderer.setSnapEnterDistance(8);
        renderer.setSnapExitDistance(25);
        renderer.setRotationEnabled(true);
        renderer.setRotationEnterDegrees(2);
        renderer.setRotationExitDegrees(5);
        // 常用角度吸附
        renderer.addAngle(0);
        renderer.addAngle(90);
        renderer.addAngle(180);
        renderer.addAngle(270);
        // 中轴线吸附标志线
        renderer.addSnapMark(0, 0);
        renderer.addSnapMark(1, 0);
        renderer.addSnapMark(1, 100);
        renderer.addSnapMark(1, -100);
    }


    /**
     * 监听放回调吹回外面，获取文本信息监听在这里
     */
    public class Listener implements LayerManagerListener {
        public final MteeRender host;

        public Listener(MteeRender host) {
            this.host = host;
        }

        @Override
        public void onLayerSelected(ContainerLayerImpl layer, LayerFlags flags) {
            // Selection is reported as onStateLoaded with a copy of the model's flags.
            LayerListener listener = TextComponent.this.listener;
            ContainerState layerInfo = layer.getContainerState();
            if (listener != null) {
                listener.onStateLoaded(TextComponent.this, layerInfo, new LayerFlagsCopier(flags));
            }
        }

        @Override
        public void onLayerDeleted(ContainerLayerImpl layer) {
            LayerListener listener = TextComponent.this.listener;
            if (listener != null) {
                // A deleted layer is reported as onSelect with its freshly loaded state.
                listener.onSelect(TextComponent.this, toLayerInfo(layer));
            }
        }

        @Override
        @MainThread
        public void onBusyChanged(boolean busy) {
            // Busy state drives the host's frame type override; clearData with notify turns it off
            // again.
            host.setFrameTypeOverride(busy);
        }

        @Override
        public void onEditModeChanged(boolean busy) {
            // Touch flush is turned off while editing is busy and back on when it ends.
            host.setTouchFlushEnabled(!busy);
        }

        @Override
        public void onLayerEnabled(ContainerLayerImpl layer, boolean visible) {
            LayerListener listener = TextComponent.this.listener;
            if (listener != null) {
                // Enabling is reported as onSelectionChanged, with visible passed through.
                listener.onSelectionChanged(TextComponent.this, toLayerInfo(layer), visible);
            }
        }

        @Override
        public void onCanvasChanged() {
            // The host stops requiring a touch listener before the listener hears onReset.
            host.setTouchListenerRequired(false);
            LayerListener listener = TextComponent.this.listener;
            if (listener != null) {
                listener.onReset(TextComponent.this);
            }
        }

        @Override
        public void onLayerLocked(ContainerLayerImpl layer, boolean locked) {
            // The lock state is applied to the host first, then reported as onVisibility.
            host.setTouchListenerRequired(locked);
            LayerListener listener = TextComponent.this.listener;
            if (listener != null) {
                listener.onVisibility(TextComponent.this, toLayerInfo(layer), locked);
            }
        }

        @Override
        public void onDrawingInfoChanged(ContainerLayerImpl layer, EditDrawingInfo info, int vertextController) {
            ContainerState tag = null;
            if (info != null) {
                EditDrawingInfo editDrawingInfo = drawingInfo;
                copyDrawingInfo(editDrawingInfo, info);
                tag = toLayerInfo(layer);
                editDrawingInfo.selectedTag = tag;
                info = editDrawingInfo;
            }
            LayerListener listener = TextComponent.this.listener;
            if (listener != null) {
                if (listener.canEdit(TextComponent.this, tag, info, displayAngle)) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(TAG, "handleTouchEnd from editDrawingInfoEvent");
                    }
                    handleTouchEnd(touchX, touchY, touchRotation);
                }
            }
            // touchEnded is consumed once: only the first callback after a touch end reports
            // onLayerUpdated.
            if (touchEnded) {
                touchEnded = false;
                if (listener != null) {
                    listener.onLayerUpdated(TextComponent.this, toLayerInfo(layer));
                }
            }
        }

        @Override
        public void onLayerRemoved(ContainerLayerImpl layer) {
            LayerListener listener = TextComponent.this.listener;
            if (listener != null) {
                // A removed layer is reported as onDeselect.
                listener.onDeselect(TextComponent.this, toLayerInfo(layer));
            }
        }

        @Override
        public void onTextLayerUpdated(TextLayerImpl layer, boolean force) {
            LayerListener listener = TextComponent.this.listener;
            Layer layerInfo = layer.getState();
            if (listener != null && listener.onTouch(TextComponent.this, layerInfo, force)) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "handleTouchEnd from editTextEvent");
                }
                handleTouchEnd(touchX, touchY, touchRotation);
            }
            if (touchEnded) {
                touchEnded = false;
                if (listener != null) {
                    listener.onLayerUpdated(TextComponent.this, layerInfo.getContainer());
                }
            }
        }

        @Override
        public void onLayerMoved(ContainerLayerImpl layer, int deltaX, int deltaY) {
            LayerListener listener = TextComponent.this.listener;
            ContainerState layerInfo = layer.getContainerState();
            if (listener != null && listener.hitTest(TextComponent.this, layerInfo, deltaX, deltaY)) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "handleTouchEnd from customVertexEvent");
                }
                handleTouchEnd(touchX, touchY, touchRotation);
            }
            if (touchEnded) {
                touchEnded = false;
                if (listener != null) {
                    listener.onLayerUpdated(TextComponent.this, layerInfo);
                }
            }
        }

        /**
         * Vertex points go into a new four-slot array of fresh PointF objects, so the target
         * shares no points with the source; a null source vertex array leaves the target's
         * unchanged.
         */
        public final void copyDrawingInfo(EditDrawingInfo to, EditDrawingInfo from) {
            if (from == null) {
                return;
            }
            to.firstSelected = from.firstSelected;
            to.selectedTag = from.selectedTag;
            to.selectVertex = from.selectVertex;
            if (from.vertex != null) {
                to.vertex = new PointF[4];
                for (int i = 0; i < from.vertex.length; i++) {
                    if (to.vertex[i] == null) {
                        to.vertex[i] = new PointF();
                    }
                    to.vertex[i].x = from.vertex[i].x;
                    to.vertex[i].y = from.vertex[i].y;
                }
            }
        }

        /**
         * Returns the container's state after loadState refreshes it; a null layer or a null state
         * gives null.
         */
        public final ContainerState toLayerInfo(ContainerLayerImpl layer) {
            ContainerState tag = layer == null ? null : layer.getContainerState();
            if (tag != null) {
                tag.loadState();
                return tag;
            }
            return null;
        }
    }

    /**
     * Reports the first completed initialization through onEnd.
     */
    public void notifyInit() {
        LayerListener listener = currentListener();
        if (listener != null) {
            listener.onEnd(this);
        }
    }

    public LayerListener currentListener() {
        return listener == null ? null : listener;
    }


}
