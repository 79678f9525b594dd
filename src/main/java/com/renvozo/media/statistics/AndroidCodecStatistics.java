/*
 * Keeps a shared list of distinct codec error strings and turns it into a JSON array, with one
 * object per string under a single key. The add and build steps lock the same object, so new
 * entries and the JSON snapshot never interleave. getErrorInfoString wraps the build and returns
 * null both when nothing is recorded and when building fails.
 */
package com.renvozo.media.statistics;

import android.util.Log;

import androidx.annotation.Keep;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidCodecStatistics {

    public static final String logTag = "MTMV_AICodec_" + AndroidCodecStatistics.class.getSimpleName();

    private static final String key_android_codec_error_info = "android_codec_error_info";

    public static Vector<String> errorInfoList = new Vector<>();
    public static final Object lock = new Object();

    /**
     * The scan and the append run under one lock, so two threads adding the same text cannot both
     * miss it in the scan and store it twice.
     */
    public static void addErrorInfo(String errorInfo){
        synchronized (lock){
            for(String errorInfoTmp : errorInfoList){
                if(errorInfoTmp.equals(errorInfo)){
                    return;
                }
            }
            errorInfoList.add(errorInfo);
        }
    }

    public static JSONArray buildErrorInfoArray() throws JSONException {
        synchronized (lock){
            // An empty list gives null, not an empty array "[]".
            if(errorInfoList.isEmpty()){
                return null;
            }else {
                JSONArray jsonArray = new JSONArray();
                for(String errorInfo : errorInfoList){
                    JSONObject errorInfoJson = new JSONObject();
                    errorInfoJson.put(key_android_codec_error_info, errorInfo);
                    jsonArray.put(errorInfoJson);
                }
                return jsonArray;
            }
        }
    }

    @Keep
    public static String getErrorInfoString() {
        try{
            JSONArray jsonArray = buildErrorInfoArray();
            if(jsonArray != null){
                return jsonArray.toString();
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e(logTag, "getErrorInfoString:" + e.toString());
            return null;
        }
        return null;
    }
}
