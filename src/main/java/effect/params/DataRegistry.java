/*
 * Lazily creates one shared registry that keeps one data object per class. Each object is built on
 * first request through its no-argument constructor, and the cached object is returned afterwards.
 * getDataList maps a list of classes to those objects in the same order.
 */
package effect.params;

import com.renvozo.mtee.data.MTEEBaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mtee数据注册器，使用单例，统一管理。
 * 避免重复创建。
 */

public class DataRegistry {
    public static DataRegistry instance;

    //参数缓存
    public Map<Class,MTEEBaseData> cache;

    public synchronized static DataRegistry getInstance(){
        if(instance==null){
            instance = new DataRegistry();
        }
        return instance;
    }

    public DataRegistry(){
        cache = new HashMap<>(10);
    }

    /**
     * A null class gives null. The cache is a plain HashMap, and only getInstance is synchronized.
     */
    public <T extends MTEEBaseData> T getData(Class<T> cls){
        if(cls==null){
            return null;
        }
        T data = (T) cache.get(cls);
        if(data==null){
            try {
                data = cls.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            cache.put(cls,data);
        }
        return data;
    }

    public List<MTEEBaseData> getDataList(List<Class<? extends MTEEBaseData>> clsList){
        // A null or empty list returns null rather than an empty list.
        if(clsList==null||clsList.isEmpty()){
            return null;
        }

        ArrayList<MTEEBaseData> data = new ArrayList<>();
        for(int i =0;i<clsList.size();i++){
            data.add(getData(clsList.get(i)));
        }
        return data;
    }
}
