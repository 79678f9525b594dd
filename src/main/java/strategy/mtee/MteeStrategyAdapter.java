/*
 * Adapts the strategy layer to a GPU detector. initialize takes the detector from the config's
 * size value, and canUseGpu later asks that detector, passing the layer's fallback key and
 * strategy tag. canUseGpu returns null until a detector has been stored.
 */
package strategy.mtee;

import app.imageconfig.StrategyConfig;
import app.imageconfig.GpuDetector;
import app.camera.strategy.log.StrategyLog;

public class MteeStrategyAdapter extends AbstractStrategy{
    public GpuDetector detector;
    public MteeStrategyAdapter(Builder b){
        super(b);
    }

    /**
     * 策略初始化，此处主要是根据config中提取detector。
     * @param config 初始化配置
     * @return 初始化结果
     */
    @Override
    public boolean initialize(StrategyConfig config) {
        // An inactive layer is only logged; initialization still goes on and can succeed.
        if (!isActive()){
            StrategyLog.logVerbose("MTEEStrategyAdapter", "it's not active");
        }
        if (config != null && config.getSizeValue() != null){
            detector = config.getSizeValue().getDetector();
            return true;
        }
        if (StrategyLog.isEnabled()) {
            StrategyLog.logInfo("MTEEStrategyAdapter", "init failed!");
        }
        return false;
    }

    /**
     * ee判断GPU是否可用
     * @return 返回是否开启GPU渲染
     */
    @Override
    public Boolean canUseGpu() {
        // Null means no answer, as happens before initialize has stored a detector.
        if (detector == null){
            return null;
        }
        String key = getFallbackKey();
        String tag = getStrategyTag();
        Boolean isEECanUseGpuDetect = detector.canUseGpu(key,tag);
        if (StrategyLog.isEnabled()) {
            StrategyLog.logVerbose("MTEEStrategyAdapter", " isEECanUseGpuDetect:" + isEECanUseGpuDetect);
        }
        return isEECanUseGpuDetect;
    }
}
