/*
 * Holds settings gathered before a render hub is ready and pushes them into it in two phases:
 * material on the main thread, then option, engine and public config params on the GL thread.
 * Callers must bind a hub first. Each apply step clears its pending value once the value has been
 * handed over, so a repeat call does nothing unless new data was stored. The restore methods
 * replay the same phases without the readiness check, and the builder setters store ids and a tag
 * and return this for chaining.
 */
package effect.initializer;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.renvozo.mtee.option.MTEEOptionParams;

import app.render.mtee.MteeRender;
import app.ar.callback.DataRequireCallback;
import app.ar.callback.OptionParamsCallback;
import app.ar.component.BaseArComponent;
import effect.params.EngineParams;
import effect.params.MaterialConfig;
import effect.params.PublicConfigWriter;
import app.camera.util2.CameraLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 初始化参数的设置，包好实现阶段划分。
 * 注意用于保存我们迫切需要设置的参数。
 *
 */
public class Initializer implements InitializerBuilder {

    private static final String TAG = "MTEEInitializer";

    public String hubTag;


    public MteeRender hub;

    /**
     * Starts at 1 in the constructor, and nothing in this class changes it.
     */
    public int stage;

    //public 数据
    public Map<Integer,String> publicConfigs;

    //备用的component
    public Map<Integer,BaseArComponent> extraConfigs;

    public List<Object> pendingItems;

    //备用的数据，当前保存EngineParams
    public EngineParams pendingEngineParams;

    //备用option参数
    public MTEEOptionParams pendingOptionParams;

    //默认的素材
    public MaterialConfig pendingMaterial;

    /**
     * 标签
     */
    public String tag = null;

    public Integer primaryId = null;

    public Integer secondaryId = null;

    public Integer getSecondaryId() {
        return secondaryId;
    }

    public Integer getPrimaryId() {
        return primaryId;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The maps start with capacity 4, while pending engine params, option params and material stay
     * null until a caller assigns them.
     */
    public Initializer(){
        stage = 1;
        publicConfigs = new HashMap<>(4);
        extraConfigs = new HashMap<>(4);
        pendingItems = new ArrayList<>();
    }

    public static InitializerBuilder create(){
        return new Initializer();
    }

    /**
     * Stores the level in primaryId; setDeviceType and setModelPath fill secondaryId and tag the
     * same way.
     */
    @Override
    public InitializerBuilder setModelLevel(Integer id) {
        this.primaryId = id;
        return this;
    }

    @Override
    public InitializerBuilder setDeviceType(Integer id) {
        this.secondaryId = id;
        return this;
    }

    @Override
    public InitializerBuilder setModelPath(String tag) {
        this.tag = tag;
        return this;
    }


    public Map<Integer, BaseArComponent> getExtraConfigs() {
        return extraConfigs;
    }

    public List<Object> getPendingItems() {
        return pendingItems;
    }


    /**
     * Needs bind to have set hub. When the hub is ready any pending material is applied; otherwise
     * it stays pending for restoreInMain or a later call.
     */
    @MainThread
    public void onAddedToHub(){
        if(hub.isReady()){
            if(CameraLog.isEnabled()){
                log("afterAddToHubList");
            }

            applyMaterial();
        }
    }

    /**
     * GL-thread phase: option params first, then engine params, then public configs, and only when
     * the hub reports ready.
     */
    public void initInGL() {
        if(hub.isReady()){
            if(CameraLog.isEnabled()){
                log("afterRenderInitInGL");
            }

            applyOptionParams();

            applyEngineParams();

            applyPublicConfigs();

        }
    }

    /**
     * 预设素材生效
     */
    public synchronized void ensureMaterialApplied() {
        // Reads and clears the pending material before applying it, so it is consumed at most
        // once. Unlike applyMaterial, this goes through the hub's controller and drops, without
        // applying, a material whose two string config maps are both empty.
        if(pendingMaterial!=null){
            if(CameraLog.isEnabled()){
                log("ensureApplyInitMaterial initMaterial start:" + pendingMaterial);
            }
            MaterialConfig initMaterial = pendingMaterial;
            pendingMaterial = null;
            if(initMaterial!=null&&(!initMaterial.getConfigs().isEmpty()||!initMaterial.getComplexConfigs().isEmpty())){
                hub.getController().applyMaterial(initMaterial);
            }
        }
    }

    /**
     * 初始化引擎参数
     */
    public final void applyEngineParams(){
        // Hands the pending engine params to the hub once, then clears them so a repeat call is a
        // no-op.
        if(pendingEngineParams !=null){
            if(CameraLog.isEnabled()){
                log("initAiEngineParams");
            }
            hub.setEngineParams(pendingEngineParams);
            pendingEngineParams = null;
        }
    }

    /**
     * 初始化素材
     */
    @MainThread
    public final synchronized void applyMaterial(){
        // Synchronized on this like ensureMaterialApplied, so only one of the two can consume a
        // given pending material.
        if(pendingMaterial!=null){
            if(CameraLog.isEnabled()){
                log("initMaterial start:" + pendingMaterial);
            }
            hub.initMaterial(pendingMaterial);
            pendingMaterial = null;
        }
    }

    /**
     * 初始化optionParams
     */
    public final void applyOptionParams(){
        if(pendingOptionParams !=null){
            if(CameraLog.isEnabled()){
                log("initOptionParams");
            }
            // The callback receives an option params object that may be null. Only the eight flags
            // below are copied into it, and pendingOptionParams is cleared only when that object
            // is non-null, so a null callback leaves them for the next apply.
            hub.editOptionParams(new OptionParamsCallback(){

                @Override
                public void onOptionParams(@Nullable MTEEOptionParams optionParams) {
                    if(pendingOptionParams !=null){
                        if(optionParams!=null){
                            optionParams.enableComplexConfigAR = pendingOptionParams.enableComplexConfigAR;
                            optionParams.enableFaceliftReplace = pendingOptionParams.enableFaceliftReplace;
                            optionParams.enableMakeupReplace = pendingOptionParams.enableMakeupReplace;
                            optionParams.enableBodyliftReplace = pendingOptionParams.enableBodyliftReplace;
                            optionParams.enableResetEffectWithFaceAppears = pendingOptionParams.enableResetEffectWithFaceAppears;
                            optionParams.enableResetEffectWithFaceDisappears = pendingOptionParams.enableResetEffectWithFaceDisappears;
                            optionParams.enableResetEffectWithStartRecord = pendingOptionParams.enableResetEffectWithStartRecord;
                            optionParams.enableForceSkinMask = pendingOptionParams.enableForceSkinMask;
                            pendingOptionParams = null;
                        }
                    }
                }
            });

        }
    }

    public final void applyPublicConfigs(){
        // Skipped when the map is empty or null; it becomes null after a successful write.
        if(this.publicConfigs!=null&&this.publicConfigs.size()>0){
            if(CameraLog.isEnabled()){
                log("initPublicConfig,size:"+this.publicConfigs.size());
            }
            //initPublicConfig
            hub.editPublicConfig(new DataRequireCallback(){

                @Override
                public void onRequireData(@Nullable PublicConfigWriter data) {
                    // A null writer leaves the configs pending for the next call.
                    if(data==null){
                        return;
                    }
                    // Every entry goes through the writer the hub supplies, then the map is
                    // dropped so later calls skip this step.
                    for(Map.Entry<Integer,String> entry: publicConfigs.entrySet()){
                        data.putConfig(entry.getKey(),entry.getValue());
                    }
                    log("initPublicConfig finish");
                    publicConfigs = null;
                }
            });
        }
    }

    public int getStage() {
        return stage;
    }

    /**
     * Appends the bound hubTag to every message and prints only while CameraLog is enabled; the
     * callers' own isEnabled checks just avoid building the string.
     */
    public final void log(String log){
        if(CameraLog.isEnabled()){
            CameraLog.logVerbose(TAG,log+",current hubTag:"+hubTag);
        }
    }

    /**
     * Replays the GL phase in the same order as initInGL but without checking hub readiness, so
     * only values still pending are applied.
     */
    public void restoreInGL() {
        if(CameraLog.isEnabled()){
            log("restoreInGL");
        }
        applyOptionParams();

        applyEngineParams();

        applyPublicConfigs();


    }

    /**
     * Main-thread replay of the material phase, also without the readiness check.
     */
    @MainThread
    public void restoreInMain(){
        if(CameraLog.isEnabled()){
            log("restoreInMain");
        }
        applyMaterial();
    }

    /**
     * Must run before any apply or restore call, since they call into hub; the tag is used here
     * only in log output.
     */
    public void bind(MteeRender hub, String tag){
        this.hub = hub;
        this.hubTag = tag;
    }

}
