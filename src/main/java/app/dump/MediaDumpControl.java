/*
 * Saves camera diagnostics as JSON text files under an external storage folder and reads them
 * back. updateQuickDumpPath stores a per-session "quick_" directory path in a shared static field.
 * writeDumpFile, readDump and the FileListInfo copy all resolve against that path, so they write
 * or read nothing until it is set. dump dispatches on the DumpInfo subtype and prefixes each file
 * name with getTypePrefix, so readDump can find the file again. Two swappable RenderCallback
 * slots, general and image, are replaced through setCache and picked through getCache.
 */
package app.dump;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera.util2.CameraLog;
import app.camera.util2.FileUtils;
import app.common.text.Constants;
import app.render.hook.NoOpRenderCallback;
import app.render.hook.RenderCallback;

public class MediaDumpControl {
    private static final String TAG = "MTMediaDumpControl";
    public static final String EE = "EE";
    /**
     * Selects the file prefix and cache slot; any other value gets the "unknown_" prefix and is
     * ignored by setCache.
     */
    public static final int TYPE_GENERAL = 0;
    public static final int TYPE_IMAGE = 1;

    /**
     * Null until updateQuickDumpPath succeeds; volatile so a path set on one thread is seen by the
     * others.
     */
    public static volatile String quickDumpPath ;

    public static final MediaDumpControl instance = new MediaDumpControl();
    /**
     * Both slots start as no-op callbacks, so getCache returns null only if setCache was given
     * null.
     */
    public volatile RenderCallback generalCache = new NoOpRenderCallback();//通用缓存
    public volatile RenderCallback imageCache = new NoOpRenderCallback();//图像缓存
    public static MediaDumpControl getInstance(){
        return instance;
    }
    public MediaDumpControl() {

    }

    /**
     * Returns <dump dir>/<prefix>continuous and creates it if missing, e.g. TYPE_IMAGE gives
     * img_continuous; null when external storage is unavailable.
     */
    public static File getTypeDir(Context context, int type) {
        File dumpDir = getExternalDumpDir(context);
        if (dumpDir==null){
            return null;
        }
        String prefix = getTypePrefix(type);
        File dumpTypeDir = new File(dumpDir, prefix+"continuous");
        if (!dumpTypeDir.exists()){
            dumpTypeDir.mkdirs();
        }
        return dumpTypeDir;
    }

    /**
     * Takes the first directory from FileUtils.getExternalFilesDirs and ensures a CameraDumpInfo
     * folder inside it; null when storage is not mounted or no directory comes back.
     */
    public static File getExternalDumpDir(Context context) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return null;
        }
        File[] storagePaths = FileUtils.INSTANCE.getExternalFilesDirs(context);
        if (storagePaths != null && storagePaths.length > 0) {
            String sdcardPath = storagePaths[0].getAbsolutePath();
            File dumpDir = new File(sdcardPath + File.separator + "CameraDumpInfo");
            if (!dumpDir.exists()) {
                dumpDir.mkdirs();
            }
            return dumpDir;
        }
        return null;
    }

    /**
     * context is unused; the directory this returns may not exist yet.
     */
    public static File getQuickDumpFile(Context context) {
        // no quick dump path yet when external storage was not available
        if (quickDumpPath == null) {
            return null;
        }
        return new File(quickDumpPath);
    }

    //清理本次的相机dump信息
    public static void clearQuickDumpFiles(Context context){
        // The path is recomputed first, so the directory that gets deleted is the one at the new
        // path, not the previously stored one.
        updateQuickDumpPath(context);
        File dir = MediaDumpControl.getQuickDumpFile(context);
        if(dir != null){
            try{
                if(dir.exists()) {
                    boolean deleted = FileUtils.INSTANCE.deleteRecursively(dir);
                    if (CameraLog.isEnabled()){
                        CameraLog.logVerbose(TAG, "clearQuickDumpFiles result:"+deleted);
                    }

                }
            }catch (Exception e){
                CameraLog.logException(TAG, e);
            }
        }
    }

    /**
     * When storage is unavailable the earlier path is kept. The directory is only named here;
     * writeDumpFile creates it.
     */
    public static void updateQuickDumpPath(Context context) {
        File dumpDir = getExternalDumpDir(context);
        if (dumpDir==null){
            return;
        }
        String dateTime = new SimpleDateFormat("").format(new Date());
        File file = new File(dumpDir, "quick_"+dateTime);
        quickDumpPath = file.getAbsolutePath();
    }

    /**
     * Writes the object, indented by four spaces, to <quick dir>/<name>.txt, replacing any old
     * file. It adds a dumpTime key to the caller's object first. With no quick path it returns
     * silently; I/O and JSON errors are printed, not thrown.
     */
    public static void writeDumpFile(Context context, String name, JSONObject jsonObject) {
        File dumpDir = getQuickDumpFile(context);
        if (dumpDir==null){
            return;
        }
        if (dumpDir.exists()) {
            dumpDir.delete();
        }
        dumpDir.mkdirs();
        if(CameraLog.isEnabled()){
            CameraLog.logVerbose(TAG, "dump to dir:" + dumpDir);
        }
        File contentFile = new File(dumpDir, name + ".txt");
        if (contentFile.exists()) {
            contentFile.delete();
        }
        try {
            contentFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(contentFile);
            jsonObject.put("dumpTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            fos.write(jsonObject.toString(4).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized, so dump calls on one instance run one at a time. An AiEngineInfo returns right
     * after its branch; the other type checks run in sequence.
     */
    public synchronized void dump(Context context, int type, DumpInfo dumpInfo) {
        String prefix = getTypePrefix(type);

        if (dumpInfo instanceof AiEngineInfo) {
            JSONObject jsonObject = null;
            try {
                // On a parse failure nothing is written and the call returns. The file name is
                // prefix plus name, e.g. TYPE_IMAGE with name "face" gives img_face.txt.
                jsonObject = new JSONObject(((AiEngineInfo) dumpInfo).render);
                writeDumpFile(context, prefix + ((AiEngineInfo) dumpInfo).name, jsonObject);
            } catch (JSONException e) {
                if(CameraLog.isEnabled()){
                    CameraLog.logException(TAG, e);
                }
                return;
            }
            if(CameraLog.isEnabled()){
                CameraLog.logVerbose(TAG, "AiEngine dump:" + dumpInfo);
            }
            return;
        }
        if (dumpInfo instanceof ErrorInfo) {
            // The error text is logged even when empty, but written as <prefix>EE.txt only when it
            // is non-empty and parses.
            CameraLog.logVerbose(TAG, Constants.formatLog("", ((ErrorInfo) dumpInfo).json));
            if (!TextUtils.isEmpty(((ErrorInfo) dumpInfo).json)) {
                try {
                    JSONObject jsonObject = new JSONObject(((ErrorInfo) dumpInfo).json);
                    writeDumpFile(context, prefix + EE, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (dumpInfo instanceof MediaInfo) {
            String dumpPause = "";
            String dumpTime = "";
            // Each part is written only when it and its data are non-null, under a fixed base name
            // rather than its own name, e.g. TYPE_GENERAL puts camera data in Camera.txt.
            if (((MediaInfo) dumpInfo).arCore != null
                    && ((MediaInfo) dumpInfo).arCore.data != null) {
                writeDumpFile(context, prefix + "ARCore", ((MediaInfo) dumpInfo).arCore.data);
            }
            if (((MediaInfo) dumpInfo).camera != null
                    && ((MediaInfo) dumpInfo).camera.data != null) {
                writeDumpFile(context, prefix + "Camera", ((MediaInfo) dumpInfo).camera.data);
            }
            if (((MediaInfo) dumpInfo).image != null
                    && ((MediaInfo) dumpInfo).image.data != null) {
                writeDumpFile(context, prefix + "Image", ((MediaInfo) dumpInfo).image.data);
            }
            if (((MediaInfo) dumpInfo).video != null
                    && ((MediaInfo) dumpInfo).video.data != null) {
                writeDumpFile(context, prefix + "Video", ((MediaInfo) dumpInfo).video.data);
            }
            if (!TextUtils.isEmpty(dumpTime) && !TextUtils.isEmpty(dumpPause)) {
                CameraLog.logVerbose(TAG, Constants.formatLog( prefix+dumpTime,dumpPause));
            }
        }
        if(dumpInfo instanceof FileListInfo) {
            FileListInfo mData = (FileListInfo)dumpInfo;
            int max = mData.paths.size();
            File dstDir = getQuickDumpFile(context);
            for(int i = 0; i < max; i++){
                try{
                    String path = mData.paths.get(i);
                    // The target is <quick dir>/<prefix><name><source file name>, e.g. TYPE_IMAGE,
                    // name "log" and "/a/b/x.txt" give img_logx.txt. A failed copy is logged and
                    // the loop moves on to the next path.
                    FileUtils.INSTANCE.copyFile(path, dstDir.getPath() + File.separator + ""+ prefix + mData.name+""+new File(path).getName());
                }catch (Exception e){
                    CameraLog.logException(TAG, e);
                }
            }
        }
    }

    /**
     * Every type other than TYPE_IMAGE, unknown values included, gets the general slot.
     */
    public RenderCallback getCache(int type) {
        return type == TYPE_IMAGE ? imageCache : generalCache;
    }

    /**
     * Mirrors dump's naming, e.g. TYPE_IMAGE with key "Camera" reads img_Camera.txt; null when no
     * path is set, the directory is absent, or reading fails.
     */
    public JSONObject readDump(Context context,int type, String key) {
        File dumpDir = getQuickDumpFile(context);
        if (dumpDir==null){
            return null;
        }
        if (!dumpDir.exists()) {
            return null;
        }
        String prefix = getTypePrefix(type);
        String contentPath = dumpDir.getPath() + File.separator + prefix + key + ".txt";
        return readJsonFile(contentPath);
    }


    /**
     * Lines are joined without separators, which suits writeDumpFile output, since its line breaks
     * fall between JSON tokens. Returns null for a missing or empty file and after read or parse
     * errors, which are printed.
     */
    public JSONObject readJsonFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            if(CameraLog.isEnabled()){
                CameraLog.logInfo(TAG,"file do not exists");
            }
            return null;
        }
        FileInputStream inputStream = null;
        JSONObject jsonObject = null;
        try {
            inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            StringBuilder jsonStr = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                jsonStr.append(line);
            }
            if(!TextUtils.isEmpty(jsonStr.toString())){
                jsonObject = new JSONObject(jsonStr.toString());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    public void setCache(int cacheType, RenderCallback callback) {
        if (cacheType == TYPE_GENERAL) {
            generalCache = callback;
        } else if (cacheType == TYPE_IMAGE) {
            imageCache = callback;
        }

    }
    /**
     * With no general prefix, general files carry the bare key, while image files sit beside them
     * with "img_".
     */
    public static String getTypePrefix(int type) {
        switch (type) {
            case TYPE_IMAGE:
                return "img_";
            case TYPE_GENERAL:
                return "";
            default:
                return "unknown_";
        }
    }
}
