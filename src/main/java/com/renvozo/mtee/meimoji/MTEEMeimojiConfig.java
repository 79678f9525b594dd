/*
 * Holds a native configuration for up to s_maxAvatarCount avatars plus a shared atmosphere
 * setting; the createInstance and releaseInstance overrides make and free its native handle. Most
 * accessors pass that handle and an avatar index straight to native code. Face limit rules and
 * extended params differ: each index keeps one cached Java object that the getters refill from
 * native state and return, so repeated calls hand out the same object. clone constructs a new
 * config and has native code copy this instance's state into it.
 */
package com.renvozo.mtee.meimoji;

import androidx.annotation.NonNull;

import com.renvozo.mtee.MTEEBaseNative;
import com.renvozo.mtee.MTEEFaceLimitRule;
import com.renvozo.mtee.params.MTEEExtMeimojiParams;
import com.renvozo.mtee.params.ParamsUtil;

public class MTEEMeimojiConfig extends MTEEBaseNative implements Cloneable{

    public MTEEMeimojiConfig() {
        super();
    }

    /**
     * Length of both cache arrays, so the cached getters accept indices 0 to 2 only; any other
     * index throws ArrayIndexOutOfBoundsException before native code is reached.
     */
    public static final int s_maxAvatarCount = 3;

    /**
     * One rule per avatar index, created on first request and then reused by getFaceLimitRule.
     */
    private final MTEEFaceLimitRule[] faceLimitRuleArray = new MTEEFaceLimitRule[s_maxAvatarCount];
    /**
     * Makes the rule for an index on first use and returns that same object on every later call.
     */
    private MTEEFaceLimitRule getFaceLimitRuleCache(int index) {
        if (faceLimitRuleArray[index] == null) {
            faceLimitRuleArray[index] = new MTEEFaceLimitRule();
        }
        return faceLimitRuleArray[index];
    }

    /**
     * One params object per avatar index, created on first request and reused by
     * getExtMeimojiParams.
     */
    private final MTEEExtMeimojiParams[] extMeimojiParamsArray = new MTEEExtMeimojiParams[s_maxAvatarCount];
    /**
     * Makes the params object for an index on first use and returns that same object on every
     * later call.
     */
    private MTEEExtMeimojiParams getMeimojiParamsCache(int index) {
        if (extMeimojiParamsArray[index] == null) {
            extMeimojiParamsArray[index] = new MTEEExtMeimojiParams();
        }
        return extMeimojiParamsArray[index];
    }

    /**
     * Asks native code for a new config and returns its handle.
     */
    @Override
    public long createInstance() {
        return native_createInstance();
    }

    /**
     * Frees the native config named by nativeInstance; the Java cache arrays are left as they are.
     */
    @Override
    public void releaseInstance() {
        native_releaseInstance(nativeInstance);
    }

    public void setAtmosphereBeforeMeimoji(boolean beforeMeimoji) {
        native_setAtmosphereBeforeMeimoji(nativeInstance, beforeMeimoji);
    }

    public boolean getAtmosphereBeforeMeimoji() {
        return native_getAtmosphereBeforeMeimoji(nativeInstance);
    }

    public void setAtmosphereConfig(String atmosphereConfig) {
        native_setAtmosphereConfig(nativeInstance, atmosphereConfig);
    }

    public String getAtmosphereConfig() {
        return native_getAtmosphereConfig(nativeInstance);
    }

    /**
     * count is passed to native code unchecked; the Java caches stay sized to s_maxAvatarCount
     * whatever count is set.
     */
    public void setAvatarConfigCount(int count) {
        native_setAvatarConfigCount(nativeInstance, count);
    }

    public int getAvatarConfigCount() {
        return native_getAvatarConfigCount(nativeInstance);
    }

    /**
     * set filepath of meimoji config.
     * */
    public void setMeimojiConfig(int index, String config) {
        native_setMeimojiConfig(nativeInstance, index, config);
    }

    public String getMeimojiConfig(int index) {
        return native_getMeimojiConfig(nativeInstance, index);
    }

    public void setApplyMeimoji(int index, boolean applyMeimoji) {
        native_setApplyMeimoji(nativeInstance, index, applyMeimoji);
    }

    public boolean getApplyMeimoji(int index) {
        return native_getApplyMeimoji(nativeInstance, index);
    }

    /**
     * Returns the cached object for index rather than a new one, so a caller still holding an
     * earlier result sees it refreshed by this call.
     */
    @NonNull
    public MTEEExtMeimojiParams getExtMeimojiParams(int index) {
        // Throws for an index outside 0 to 2, before any native call is made.
        MTEEExtMeimojiParams meimojiCache = getMeimojiParamsCache(index);
        // Points the cache at the native params of this avatar, so the load below reads from them.
        ParamsUtil.setNativeInstance(meimojiCache, native_getExtMeimojiParams(nativeInstance, index));
        ParamsUtil.load(meimojiCache);
        return meimojiCache;
    }

    /**
     * Writes the caller's params into the avatar at index without leaving the caller's object
     * bound to that avatar. Example: an object bound to handle A is switched to the avatar's
     * handle B, synced while bound to B, then set back to A.
     */
    public void setExtMeimojiParams(int index, @NonNull MTEEExtMeimojiParams extMeimojiParams) {
        // Native handle of this avatar's params, which the sync below writes through.
        final long clonedNativeInstance = native_getExtMeimojiParams(nativeInstance, index);
        final long cachedNativeInstance = ParamsUtil.getNativeInstance(extMeimojiParams);
        // The sync has to run between this call and the restore below; restoring first would send
        // the values to the object's own handle instead.
        ParamsUtil.setNativeInstance(extMeimojiParams, clonedNativeInstance);
        ParamsUtil.sync(extMeimojiParams);
        // Restores the caller's original handle so that its object keeps its earlier binding.
        ParamsUtil.setNativeInstance(extMeimojiParams, cachedNativeInstance);
    }

    /**
     * set filepath of meimoji accessory config.
     * */
    public void setMeimojiAccessoryConfig(int index, String accessoryConfig) {
        native_setMeimojiAccessoryConfig(nativeInstance, index, accessoryConfig);
    }

    /**
     * get path of meimoji accessory config.
     * */
    public String getMeimojiAccessoryConfig(int index) {
        return native_getMeimojiAccessoryConfig(nativeInstance, index);
    }

    public void setMeimojiGlassesConfig(int index, String glassesConfig) {
        native_setMeimojiGlassesConfig(nativeInstance, index, glassesConfig);
    }

    public String getMeimojiGlassesConfig(int index) {
        return native_getMeimojiGlassesConfig(nativeInstance, index);
    }

    public void setConfigValid(int index, boolean valid) {
        native_setConfigValid(nativeInstance, index, valid);
    }

    public boolean getConfigValid(int index) {
        return native_getConfigValid(nativeInstance, index);
    }

    /**
     * Sends ids and gender type as two separate native calls; the rule object is not kept, so
     * later edits to it need another call to take effect.
     */
    public void setFaceLimitRule(int index, @NonNull MTEEFaceLimitRule faceLimitRule) {
        native_setFaceLimitRule_ids(nativeInstance, index, faceLimitRule.faceIds);
        native_setFaceLimitRule_gender(nativeInstance, index, faceLimitRule.faceGenderType);
    }

    @NonNull
    public MTEEFaceLimitRule getFaceLimitRule(int index) {
        // Reuses the per-index cache, so each call returns the same object with its fields
        // overwritten.
        MTEEFaceLimitRule limitRuleCache = getFaceLimitRuleCache(index);
        // The previous ids array is passed to native code, and whatever array comes back replaces
        // it in the cache.
        limitRuleCache.faceIds = native_getFaceLimitRule_ids(nativeInstance, index, limitRuleCache.faceIds);
        limitRuleCache.faceGenderType = native_getFaceLimitRule_gender(nativeInstance, index);
        return limitRuleCache;
    }

    public void setForceReload(int index, boolean force) {
        native_setForceReload(nativeInstance, index, force);
    }

    public boolean getForceReload(int index) {
        return native_getForceReload(nativeInstance, index);
    }

    /**
     * Only the native state is copied; the clone's Java caches start empty and fill from its own
     * native state on first get.
     */
    @NonNull
    @Override
    public MTEEMeimojiConfig clone() {
        MTEEMeimojiConfig clone = new MTEEMeimojiConfig();
        // Copies from this config's handle into the clone's handle; source comes first and
        // destination second.
        nativeCopyInstance(nativeInstance, clone.nativeInstance);
        return clone;
    }

    private native void nativeCopyInstance(long source, long dest);

    private native long native_createInstance();

    private native void native_releaseInstance(long nativeInstance);

    private native void native_setAtmosphereBeforeMeimoji(long nativeInstance, boolean beforeMeimoji);

    private native boolean native_getAtmosphereBeforeMeimoji(long nativeInstance);

    private native void native_setAtmosphereConfig(long nativeInstance, String atmosphereConfig);

    private native String native_getAtmosphereConfig(long nativeInstance);

    private native void native_setAvatarConfigCount(long nativeInstance, int count);

    private native int native_getAvatarConfigCount(long nativeInstance);

    private native void native_setMeimojiConfig(long nativeInstance, int index, String config);

    private native String native_getMeimojiConfig(long nativeInstance, int index);

    private native void native_setApplyMeimoji(long nativeInstance, int index, boolean applyMeimoji);

    private native boolean native_getApplyMeimoji(long nativeInstance, int index);

    private native long native_getExtMeimojiParams(long nativeInstance, int index);

    private native void native_setMeimojiAccessoryConfig(long nativeInstance, int index, String accessoryConfig);

    private native String native_getMeimojiAccessoryConfig(long nativeInstance, int index);

    private native void native_setMeimojiGlassesConfig(long nativeInstance, int index, String glassesConfig);

    private native String native_getMeimojiGlassesConfig(long nativeInstance, int index);

    private native void native_setConfigValid(long nativeInstance, int index, boolean valid);

    private native boolean native_getConfigValid(long nativeInstance, int index);

    private native void native_setFaceLimitRule_ids(long nativeInstance, int index, int[] ids);

    private native int[] native_getFaceLimitRule_ids(long nativeInstance, int index, int[] last);

    private native void native_setFaceLimitRule_gender(long nativeInstance, int index, int gender);

    private native int native_getFaceLimitRule_gender(long nativeInstance, int index);

    private native void native_setForceReload(long nativeInstance, int index, boolean force);

    private native boolean native_getForceReload(long nativeInstance, int index);

}
