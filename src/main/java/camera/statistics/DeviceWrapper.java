/*
 * Collects per-camera capability data into a string map owned by the instance. collectCameraInfo
 * takes Camera1-style data from a CameraConfig and optional Camera.Parameters, collectCameraCaps
 * takes Camera2 characteristics, and setUseCamera2 records which API is in use. All three do
 * nothing unless setEnabled(true) was called first. The helpers turn size pairs, FPS ranges and
 * mode arrays into sorted, delimiter-joined strings, returning null when there is nothing valid so
 * the caller can leave the key out.
 */
package camera.statistics;

import android.hardware.Camera;
import android.os.Build;
import android.util.Range;

import androidx.annotation.RequiresApi;

import camera.params.CameraConfig;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import app.camera.util2.CameraLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceWrapper {



    /**
     * clear empties this map, and getInfoMap returns the live map rather than a copy.
     */
    public final ConcurrentHashMap<String, String> infoMap;
    /**
     * Checked at the start of each collect call, so toggling it affects only calls made
     * afterwards.
     */
    public boolean enabled = false;

    public DeviceWrapper() {
        infoMap = new ConcurrentHashMap<>(8);
    }

    /**
     * Writes each pair as first, separator, second, with "|" between pairs:
     * [[640,480],[1920,1080]] with "x" gives "640x480|1920x1080". Null or empty input, or any
     * element that is null or not exactly two long, returns null and drops what was already built.
     */
    public static String joinPairs(List<int[]> list, String separator) {
        if (list == null || list.size() == 0) {
            if(CameraLog.isEnabled()) {
                CameraLog.logInfo("DeviceWrapper", "error when join list,list:" + list);
            }
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null || list.get(i).length != 2) {
                if(CameraLog.isEnabled()) {
                    CameraLog.logInfo("DeviceWrapper", "error when join list,array:" + Arrays.toString(list.get(i)));
                }
                return null;
            }
            builder.append(list.get(i)[0]).append(separator).append(list.get(i)[1]);
            if (i != list.size() - 1) {
                builder.append("|");
            }
        }
        return builder.toString();
    }

    /**
     * Maps each PictureSize to {width, height} in list order. A null list gives null, and an empty
     * list gives an empty list, which joinPairs then turns into null.
     */
    public static List<int[]> toIntPairs(List<PictureSize> list) {
        List<int[]> intPairs = null;
        if (list != null) {
            intPairs = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                intPairs.add(new int[]{list.get(i).width, list.get(i).height});
            }
        }
        return intPairs;
    }

    /**
     * Chains toSizePairs, sortPairs and joinPairs with "x", so sizes 1920x1080 and 640x480 come
     * out as "640x480|1920x1080".
     */
    public static String joinSizes(List<PreviewSize> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<int[]> intPairs = toSizePairs(list);
        sortPairs(intPairs);
        return joinPairs(intPairs, "x");
    }

    public static List<int[]> toSizePairs(List<PreviewSize> list) {
        List<int[]> intPairs = null;
        if (list != null) {
            intPairs = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                intPairs.add(new int[]{list.get(i).width, list.get(i).height});
            }
        }
        return intPairs;
    }

    /**
     * Sorts in place, ascending by first value and then by second: {1920,1080},{640,480},{640,360}
     * becomes {640,360},{640,480},{1920,1080}. The comparator reads indexes 0 and 1, so each
     * element needs at least two values. A null or empty list is only logged.
     */
    public static void sortPairs(List<int[]> intPairs) {
        if (intPairs == null || intPairs.size() == 0) {
            if(CameraLog.isEnabled()) {
                CameraLog.logInfo("DeviceWrapper", "error when sort list,list:" + intPairs);
            }
            return;
        }

        Collections.sort(intPairs, new Comparator<int[]>() {
            @Override
            public int compare(int[] o1, int[] o2) {
                if (o1[0] > o2[0]) {
                    return 1;
                } else if (o1[0] < o2[0]) {
                    return -1;
                } else {
                    if (o1[1] > o2[1]) {
                        return 1;
                    } else if (o1[1] < o2[1]) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Orders the entries by range lower bound and then upper bound. Each entry is written as
     * "lower~upper:" followed by its sizes joined with ",", with "|" between entries, and sizes
     * keep their list order. For {[120,120]:[1280x720,1920x1080], [30,240]:[1280x720]} the result
     * is "30~240:1280x720|120~120:1280x720,1920x1080". An empty map gives "".
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final String formatHighFpsMode(Map<Range<Integer>, List<PreviewSize>> video) {
        if (video == null) {
            return null;
        }
        // Copying the entries into a list lets them be sorted without touching the caller's map.
        List<Map.Entry<Range<Integer>, List<PreviewSize>>> list = new ArrayList<>(video.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Range<Integer>, List<PreviewSize>>>() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public int compare(Map.Entry<Range<Integer>, List<PreviewSize>> o1, Map.Entry<Range<Integer>, List<PreviewSize>> o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }

                if (o1.getKey().getLower() > o2.getKey().getLower()) {
                    return 1;
                } else if (o1.getKey().getLower() < o2.getKey().getLower()) {
                    return -1;
                } else {
                    if (o1.getKey().getUpper() > o2.getKey().getUpper()) {
                        return 1;
                    } else if (o1.getKey().getUpper() < o2.getKey().getUpper()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            List<PreviewSize> sizes =
                    list.get(i).getValue();
            // An entry with a null key or no sizes writes nothing, but the "|" below is still
            // appended, so it appears as an empty slot between separators.
            if (list.get(i).getKey() != null && sizes != null && sizes.size() > 0) {
                stringBuilder.append(list.get(i).getKey().getLower())
                        .append("~").append(list.get(i).getKey().getUpper()).append(":");
                for (int j = 0; j < sizes.size(); j++) {
                    stringBuilder.append(sizes.get(j).width).append("x").append(sizes.get(j).height);
                    if (j != sizes.size() - 1) {
                        stringBuilder.append(",");
                    }
                }
            }
            if (i != list.size() - 1) {
                stringBuilder.append("|");
            }

        }
        return stringBuilder.toString();
    }

    /**
     * Writes the values in array order with the separator between them: {1,2,3} with "|" gives
     * "1|2|3". An empty array gives "" rather than null.
     */
    public final String joinInts(int[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int length = array.length;
        for (int i = 0; i < length; i++) {
            builder.append(array[i]);
            if (i != length - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    public void clear() {
        infoMap.clear();
    }

    /**
     * Records values from the config, then, when postParams is present, any of six
     * Camera.Parameters keys that are set. rank is stored as a decimal string. Each list is sorted
     * before joining, so the same set of values always produces the same string.
     */
    public void collectCameraInfo(int rank, CameraConfig cameraConfig, Camera.Parameters postParams) {
        if (!enabled) {
            return;
        }

        if (cameraConfig.getSceneMode() != null) {
            infoMap.put("camera_id", cameraConfig.getSceneMode());
        }
        infoMap.put("is_back_camera", rank + "");
        infoMap.put("is_primary_camera", cameraConfig.isFlashSupported() + "");
        List<int[]> range = cameraConfig.getSupportedPreviewFpsRanges();
        // sortPairs reorders the list returned by getSupportedPreviewFpsRanges in place, and
        // joinPairs with "~" then gives strings such as "15~30|30~30".
        sortPairs(range);
        String s = joinPairs(range, "~");
        // joinPairs returns null for an empty or malformed list. The key is then left out, since
        // ConcurrentHashMap rejects null values.
        if (s != null) {
            infoMap.put("fps_range", s);
        }
        List<int[]> sizes = toSizePairs(cameraConfig.getSupportedPreviewSizes());
        sortPairs(sizes);
        String s1 = joinPairs(sizes, "x");
        if (s1 != null) {
            infoMap.put("preview_size", s1);
        }

        List<int[]> pictureSizes = toIntPairs(cameraConfig.getSupportedPictureSizes());
        sortPairs(pictureSizes);
        s1 = joinPairs(pictureSizes, "x");
        if (s1 != null) {
            infoMap.put("picture_size", s1);
        }

        List<String> modes = cameraConfig.getSupportedColorEffects();
        if (modes != null) {
            // Sorting in place makes the joined string independent of the order the list arrives
            // in. The result is stored under the flash_mode key.
            Collections.sort(modes);
        }
        s1 = joinStrings(modes);
        if (s1 != null) {
            infoMap.put("flash_mode", s1);
        }

        // Without Camera.Parameters the six keys below are skipped, and the values above are
        // already stored.
        if (postParams == null) {
            return;
        }

        // Camera.Parameters.get returns null for a key that is not present, and only non-null
        // values are stored below.
        String zsl = postParams.get("zsl");

        String zsd = postParams.get("zsd");

        String zslValues = postParams.get("zsl-values");

        String zslHdrSupported = postParams.get("zsl-hdr-supported");

        String zsdModeValues = postParams.get("zsd-mode-values");

        String zsdMode = postParams.get("zsd-mode");
        if (zsl != null) {
            infoMap.put("zsl", zsl);
        }

        if (zsd != null) {
            infoMap.put("zsd", zsd);
        }

        if (zslValues != null) {
            infoMap.put("zsl_values", zslValues);
        }

        if (zslHdrSupported != null) {
            infoMap.put("zsl_hdr_supported", zslHdrSupported);
        }

        if (zsdModeValues != null) {
            infoMap.put("zsd_mode_values", zsdModeValues);
        }

        if (zsdMode != null) {
            infoMap.put("zsd_mode", zsdMode);
        }
        if(CameraLog.isEnabled()) {
            CameraLog.logVerbose("DeviceWrapper", "[DeviceInfoCollect]init camera info finish");
        }
    }


    /**
     * Joins the strings with "|", so ["mono","none"] becomes "mono|none". A null or empty list, or
     * any null element, returns null so the caller skips the key.
     */
    public final String joinStrings(List<String> list) {
        if (list == null || list.size() == 0) {
            if(CameraLog.isEnabled()) {
                CameraLog.logInfo("DeviceWrapper", "error when join list,list:" + list);
            }
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                if(CameraLog.isEnabled()) {
                    CameraLog.logInfo("DeviceWrapper", "error when join list,array:" + list.get(i));
                }
                return null;
            }
            builder.append(list.get(i));
            if (i != list.size() - 1) {
                builder.append("|");
            }
        }
        return builder.toString();
    }



    /**
     * camera_num and fov_support are always stored. Ranges are written as "lower~upper", mode
     * arrays are sorted and joined with "|", and minDist uses Float.toString. A null argument
     * leaves its key unset.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void collectCameraCaps(Range<Integer> sensitivityRange, Range<Long> exposureRange, int[] awbAvailableModes, Float minDist, Map<Range<Integer>, List<PreviewSize>> video, int cameraNum, boolean fovSupport, int[] availableModes, int[] availableSceneModes) {
        if (!enabled) {
            return;
        }
        infoMap.put("camera_num", cameraNum+"");
        infoMap.put("fov_support", "" + fovSupport);
        if (sensitivityRange != null) {
            infoMap.put("sensitivity_range", sensitivityRange.getLower() + "~" + sensitivityRange.getUpper());
        }
        if (exposureRange != null) {
            infoMap.put("exposure_range", exposureRange.getLower() + "~" + exposureRange.getUpper());
        }

        String s = null;
        if (awbAvailableModes != null) {
            // Arrays.sort reorders the caller's array in place: {3,1,2} becomes {1,2,3} and is
            // stored as "1|2|3".
            Arrays.sort(awbAvailableModes);
            s = joinInts(awbAvailableModes, "|");
            if (s != null) {
                infoMap.put("awb_modes", s);
            }
        }

        if (availableModes != null) {
            Arrays.sort(availableModes);
            s = joinInts(availableModes, "|");
            if (s != null) {
                infoMap.put("control_available_modes", s);
            }
        }

        if (availableSceneModes != null) {
            Arrays.sort(availableSceneModes);
            s = joinInts(availableSceneModes, "|");
            if (s != null) {
                infoMap.put("control_available_scene_modes", s);
            }
        }

        if (minDist != null) {
            infoMap.put("min_focus_dist", minDist.toString());
        }
        // formatHighFpsMode returns "" for an empty map, so high_fps_mode is stored as an empty
        // value rather than skipped.
        if (video != null) {
            s = formatHighFpsMode(video);
            if (s != null) {
                infoMap.put("high_fps_mode", s);
            }
        }
    }


    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public ConcurrentHashMap<String, String> getInfoMap() {
        return infoMap;
    }

    /**
     * Stores "1" for true and "0" for false, and is ignored while disabled.
     */
    public void setUseCamera2(boolean useCamera2) {
        if (!enabled) {
            return;
        }
        if(CameraLog.isEnabled()) {
            CameraLog.logVerbose("DeviceWrapper", "[DeviceInfoCollect]setUseCamera2:" + useCamera2);
        }
        infoMap.put("use_camera2", useCamera2 ? "1" : "0");
    }
}
