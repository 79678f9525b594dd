// Stand-in for the maker's native media editor (the JNI layer of com.renvozo.media.tools; its
// native library is not available). Every call answers as an editor that cannot open or process
// media: failures (-1, false, null), no objects (pointer 0), no-ops for setters and releases.
package com.renvozo.media.tools.filter;

import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoFilterEdit;

import java.nio.ByteBuffer;

/**
 * Each method ignores every argument, including the pointer in a0, so a result depends only on
 * which method is called; the real class declares these as native methods of the editor library.
 */
public final class MediaEditJNI {
    private MediaEditJNI() {
    }

    public static long MediaFilter_CreateJniCallBack(VideoFilterEdit a0) {
        return 0;
    }

    /**
     * Keeps no state, so a later MediaFilter_isAbort still answers false.
     */
    public static boolean MediaFilter_abort(long a0, MediaFilter a1) {
        return false;
    }

    public static void MediaFilter_abortCombineMedia(long a0, MediaFilter a1) {
    }

    public static void MediaFilter_addCombineAudioSrcFile(long a0, MediaFilter a1, String a2, boolean a3, float a4) {
    }

    public static int MediaFilter_addConcatInVideo(long a0, MediaFilter a1, String a2) {
        return -1;
    }

    public static void MediaFilter_close(long a0, MediaFilter a1) {
    }

    public static int MediaFilter_combineMedia(long a0, MediaFilter a1, String a2, String a3, String a4, long a5) {
        return -1;
    }

    public static int MediaFilter_concatVideo(long a0, MediaFilter a1, String a2, long a3) {
        return -1;
    }

    public static int MediaFilter_convertAudio(long a0, MediaFilter a1, String a2, String a3, int a4, int a5, int a6, float a7) {
        return -1;
    }

    public static int MediaFilter_generateThumb(long a0, MediaFilter a1, String a2, String a3, double[] a4, long a5, long a6) {
        return -1;
    }

    public static int MediaFilter_getAudioStreamDuration(long a0, MediaFilter a1) {
        return -1;
    }

    public static float MediaFilter_getAverFrameRate(long a0, MediaFilter a1) {
        return 0f;
    }

    public static String MediaFilter_getCodecName(long a0, MediaFilter a1, int a2) {
        return null;
    }

    public static int MediaFilter_getFrame(long a0, MediaFilter a1, float a2, ByteBuffer a3) {
        return -1;
    }

    public static int MediaFilter_getFrameAmount(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_getFrameRGBAData(long a0, MediaFilter a1, float a2, ByteBuffer a3, int a4, int a5) {
        return -1;
    }

    public static long MediaFilter_getMediaAudioRate(long a0, MediaFilter a1) {
        return 0;
    }

    /**
     * Like the frame rate and the audio and video rates, this answers 0 rather than -1, so an
     * unknown length reads as empty media instead of an error code.
     */
    public static double MediaFilter_getMediaDuration(long a0, MediaFilter a1) {
        return 0;
    }

    public static int MediaFilter_getMediaExif(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_getMediaRealHeight(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_getMediaRealWidth(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_getMediaRotate(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_getMediaShowHeight(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_getMediaShowWidth(long a0, MediaFilter a1) {
        return -1;
    }

    public static long MediaFilter_getMediaVideoRate(long a0, MediaFilter a1) {
        return 0;
    }

    public static int MediaFilter_getNextResampleOutBufferSizeWithNextInputSamples(long a0, MediaFilter a1, int a2) {
        return -1;
    }

    public static int MediaFilter_getNextResampleOutBufferSizeWithNextInputSize(long a0, MediaFilter a1, int a2) {
        return -1;
    }

    public static String MediaFilter_getStatisticsJson(long a0, MediaFilter a1) {
        return null;
    }

    public static int MediaFilter_getStreamNum(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_getVideoFormat(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_getVideoStreamDuration(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_init(long a0, MediaFilter a1) {
        return -1;
    }

    public static void MediaFilter_initResample(long a0, MediaFilter a1, int a2, int a3, int a4, int a5, int a6, int a7) {
    }

    public static boolean MediaFilter_isAbort(long a0, MediaFilter a1) {
        return false;
    }

    public static boolean MediaFilter_open(long a0, MediaFilter a1, String a2, long a3) {
        return false;
    }

    public static int MediaFilter_process(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_remuxStripMedia(long a0, MediaFilter a1, String a2, String a3, int a4, long a5) {
        return -1;
    }

    public static int MediaFilter_resample(long a0, MediaFilter a1, byte[] a2, int a3, byte[] a4, int[] a5) {
        return -1;
    }

    public static int MediaFilter_seekGetFrame(long a0, MediaFilter a1, float a2) {
        return -1;
    }

    public static int MediaFilter_setCropPos(long a0, MediaFilter a1, int a2, int a3) {
        return -1;
    }

    public static void MediaFilter_setEnableFastStart(long a0, MediaFilter a1, boolean a2) {
    }

    public static void MediaFilter_setEnableHardwareDecoder(long a0, MediaFilter a1, boolean a2) {
    }

    public static void MediaFilter_setEnableHardwareEncoder(long a0, MediaFilter a1, boolean a2) {
    }

    public static void MediaFilter_setEnableStatistics(long a0, MediaFilter a1, boolean a2) {
    }

    public static int MediaFilter_setEncodeCodecId(long a0, MediaFilter a1, int a2) {
        return -1;
    }

    public static int MediaFilter_setEncodeProfile(long a0, MediaFilter a1, int a2) {
        return -1;
    }

    /**
     * The callback is dropped, so no editor log line ever reaches it.
     */
    public static void MediaFilter_setLogCallback(MTMVVideoEditor.LogCallback a0) {
    }

    public static void MediaFilter_setLogCallbackLevel(int a0) {
    }

    public static int MediaFilter_setMinEdge(long a0, MediaFilter a1, int a2) {
        return -1;
    }

    public static void MediaFilter_setNeedFillAudioTrack(long a0, MediaFilter a1, boolean a2) {
    }

    public static int MediaFilter_setOutFileName(long a0, MediaFilter a1, String a2) {
        return -1;
    }

    public static int MediaFilter_setOutResolution(long a0, MediaFilter a1, int a2, int a3) {
        return -1;
    }

    public static int MediaFilter_setOutVideoBitrate(long a0, MediaFilter a1, long a2) {
        return -1;
    }

    public static int MediaFilter_setOutVideoFrameRate(long a0, MediaFilter a1, float a2) {
        return -1;
    }

    public static int MediaFilter_setOutVideoGOP(long a0, MediaFilter a1, int a2) {
        return -1;
    }

    public static int MediaFilter_setReverseInterval(long a0, MediaFilter a1, float a2, float a3) {
        return -1;
    }

    public static int MediaFilter_setScaleModel(long a0, MediaFilter a1, int a2, int a3, int a4, int a5) {
        return -1;
    }

    public static int MediaFilter_setWatermark(long a0, MediaFilter a1, String a2, int a3, int a4, int a5, int a6, float a7, float a8) {
        return -1;
    }

    public static int MediaFilter_startGetFrame(long a0, MediaFilter a1, int a2, int a3) {
        return -1;
    }

    public static int MediaFilter_stripVideo(long a0, MediaFilter a1, String a2, String a3, float a4, float a5, long a6) {
        return -1;
    }

    public static int __externalFrameProcess(long a0, MediaFilter a1, String a2) {
        return -1;
    }

    public static void __pause(long a0, MediaFilter a1) {
    }

    public static void __resume(long a0, MediaFilter a1) {
    }

    public static int __setExternalFrameProcessFPS(long a0, MediaFilter a1, int a2) {
        return -1;
    }

    public static int __setFrameExternalProcessCallback(long a0, MediaFilter a1, boolean a2) {
        return -1;
    }

    public static void delete_MTVideoTools(long a0) {
    }

    public static void delete_MediaFilter(long a0) {
    }

    public static void delete_MediaFilterProgressListener(long a0) {
    }

    public static int isSupportedGop(String a0) {
        return -1;
    }

    public static int needTranscodeVideo(String a0) {
        return -1;
    }

    public static long new_MTVideoTools() {
        return 0;
    }

    /**
     * No native filter is allocated, so there is no object for delete_MediaFilter to free.
     */
    public static long new_MediaFilter() {
        return 0;
    }

    public static int __pictureVideo(long a0, MediaFilter a1, String a2, String a3, float a4) {
        return -1;
    }

    public static int MediaFilter_setCropResolution(long a0, MediaFilter a1, int a2, int a3) {
        return -1;
    }

    public static int MediaFilter_setCropTime(long a0, MediaFilter a1, float a2, float a3) {
        return -1;
    }

    public static int MediaFilter_setReverseMedia(long a0, MediaFilter a1, int a2) {
        return -1;
    }

    public static float[] MediaFilter_getConcatSegmentDuration(long a0, MediaFilter a1) {
        return null;
    }

    public static int MediaFilter_stopGetFrame(long a0, MediaFilter a1) {
        return -1;
    }

    public static int MediaFilter_getFrameRGBASize(long a0, MediaFilter a1, int[] a2, int[] a3) {
        return -1;
    }
}
