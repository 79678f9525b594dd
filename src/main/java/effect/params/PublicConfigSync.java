/*
 * Records public configs by type and forwards them to the engine. flush resends everything
 * recorded and then empties the record.
 */
package effect.params;

import com.renvozo.mtee.MTEEInterface;

import app.camera.util2.CameraLog;

import java.util.HashMap;
import java.util.Map;

public class PublicConfigSync extends MteeSync implements PublicConfigWriter {

    private static final String TAG = "MTEESyncPublicConfig";

    public final Map<Integer,String> configs;

    public PublicConfigSync(MTEEInterface mtee) {
        super(mtee);
        configs = new HashMap<>(8);
    }

    @Override
    public void putConfig(int type, String configJson){
        configs.put(type,configJson);
        mtee.changePublicConfig(type,configJson);
    }

    public boolean hasPublicFlag(){
        return configs.containsKey(4);
    }

    public void flush(){
        for(Map.Entry<Integer,String> entry: configs.entrySet()){
            if(CameraLog.isEnabled()){
                CameraLog.logVerbose(TAG,"editPublicConfig key:"+entry.getKey()+" value:"+entry.getValue());
            }
            mtee.changePublicConfig(entry.getKey(),entry.getValue());
        }
        configs.clear();
    }


}
