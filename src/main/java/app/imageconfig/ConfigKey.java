package app.imageconfig;

import android.text.TextUtils;

import static app.imageconfig.DefaultKeys.getFirstDefault;
import static app.imageconfig.DefaultKeys.getSecondDefault;

/**
 * <p>
 * 用于关联sDef和tDef的最小单元，所有的key都用该父类，方便实现equals和hashCode
 */
public abstract class ConfigKey extends AbstractConfigStore {
    public String secondPart;
    public String firstPart;
    //代表与当前key的数据写法
    public String fullKey;

    public ConfigKey(String tag) {
        super(tag);
        init();
    }

    /**
     * Keys are equal when they are of the same class and both parts match, whatever the tag. fullKey is built from
     * the same two parts, so hashCode stays consistent with equals.
     */
    @Override
    public boolean equals(Object item) {
        if (item == null) {
            return false;
        }

        if (this == item) {
            return true;
        }

        if (getClass() != item.getClass()) {
            return false;
        }

        ConfigKey key = (ConfigKey) item;
        return getFirstPart().equals(key.getFirstPart())
                && getSecondPart().equals(key.getSecondPart());
    }

    @Override
    public int hashCode() {
        return fullKey.hashCode();
    }

    public String getFullKey() {
        return fullKey;
    }

    public String getSecondPart() {
        return secondPart;
    }

    public String getFirstPart() {
        return firstPart;
    }

    /**
     * Must run after the parts are assigned. It replaces null or empty parts with defaults, so
     * equals never meets a null part.
     */
    public final void init() {
        if (TextUtils.isEmpty(firstPart)) {
            firstPart = getSecondDefault();
        }
        if (TextUtils.isEmpty(secondPart)) {
            secondPart = getFirstDefault();
        }
        fullKey = secondPart + firstPart;
    }

    public ConfigKey(String tag, String firstPart, String secondPart) {
        super(tag);
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        init();
    }
}
