/*
 * Wraps a native media editing layer in an abstract base class. Most public entry points check the
 * isOpened flag and then call an abstract do-prefixed hook that a subclass implements, turning its
 * int or boolean result into a success flag or a default value. A caller first calls open with the
 * path of an existing file. Open closes any earlier file, calls doOpen and stores the outcome in
 * isOpened, and queries, cutting, reversing and abort all depend on that flag until close clears
 * it. The class also holds integer tables for modes, sample and pixel formats, error codes,
 * progress events, log levels, codecs and profiles, and loads the native libraries when the class
 * is initialised.
 */
package com.renvozo.media.tools.editor;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.renvozo.media.tools.NativeLoader;
import com.renvozo.media.tools.filter.MediaEditJNI;
import com.renvozo.media.tools.filter.MediaFilter;
import com.renvozo.media.tools.utils.debug.Logger;

import media.edit.ClipRegion;
import media.edit.VideoSetParams;
import media.edit.util.Preconditions;

import java.io.File;
import java.util.ArrayList;

public abstract class MTMVVideoEditor {
    private static final String TAG = MTMVVideoEditor.class.getSimpleName();

    /**
     * Passes the path straight to the native check and counts any result of zero or more as
     * supported, so only a negative native code means unsupported. It needs no prior open call.
     */
    public static boolean isSupportedGop(String file) {
        return MediaEditJNI.isSupportedGop(file) >= 0;
    }

    /**
     * Any non-zero native result, positive or negative, counts as needing transcoding; only
     * exactly zero returns false.
     */
    public static boolean needTranscodeVideo(String file) {
        return MediaEditJNI.needTranscodeVideo(file) != 0;
    }

    @FunctionalInterface
    @Keep
    public interface LogCallback {
        void log(int level, String info);
    }


    /**
     * Static, so the registration is tied to no editor instance; the callback goes to MediaEditJNI
     * unchanged.
     */
    public static void setLogCallback(LogCallback callback) {
        MediaEditJNI.MediaFilter_setLogCallback(callback);
    }

    /**
     * The level is passed through unchanged; the LogLevel_ constants below, from 0 for ALL to 5
     * for ERROR, are the level values this class defines.
     */
    public static void setLogCallbackLevel(int level) {
        MediaEditJNI.MediaFilter_setLogCallbackLevel(level);
    }

    /**
     * Media type selectors for getCodeName: 0 picks the audio stream and 1 the video stream.
     */
    public static final int AV_AUDIO = 0;
    public static final int AV_VIDEO = 1;

    /**
     * The reverse types are bit values: REVERSE_MEDIA is REVERSE_AUDIO_ONLY | REVERSE_VIDEO_ONLY,
     * that is 0x1 | 0x2 = 0x3, so it covers both tracks.
     */
    public static final int REVERSE_NONE = 0x0;//不进行反转
    public static final int REVERSE_AUDIO_ONLY = 0x1;//仅反转audio
    public static final int REVERSE_VIDEO_ONLY = 0x2;//仅反转视频帧
    public static final int REVERSE_MEDIA = 0x3;//反转视频

    /**
     * The constructor starts an editor at AV_NORMAL, and cutVideo later replaces the mode with the
     * rate taken from its params.
     */
    public static final int AV_NORMAL = 0x0;
    public static final int AV_SCALE_REGULAR = 0x1;
    public static final int AV_SCALE_MAX = 0x2;

    /**
     * Interleaved sample formats take 0 to 4.
     */
    public static final int SAMPLE_FMT_U8 = 0;   //< unsigned 8 bits
    public static final int SAMPLE_FMT_S16 = 1;  //< signed 16 bits
    public static final int SAMPLE_FMT_S32 = 2;  //< signed 32 bits
    public static final int SAMPLE_FMT_FLT = 3;  //< float
    public static final int SAMPLE_FMT_DBL = 4;  //< double

    /**
     * Each planar format equals its interleaved counterpart plus 5, for example S16 at 1 and S16P
     * at 6.
     */
    public static final int SAMPLE_FMT_U8P = 5;   //< unsigned 8 bits, planar
    public static final int SAMPLE_FMT_S16P = 6;  //< signed 16 bits, planar
    public static final int SAMPLE_FMT_S32P = 7;  //< signed 32 bits, planar
    public static final int SAMPLE_FMT_FLTP = 8;  //< float, planar
    public static final int SAMPLE_FMT_DBLP = 9;  //< double, planar

    /**
     * Every format after YUV420P is the previous one plus one, so the values run without gaps from
     * 0: NV12 is 3, BGRA is 8 and YUVJ444P is 21. Inserting an entry in the middle would shift
     * every later value.
     */
    public static final int MMKitPixelFormat_NONE = -1;
    public static final int MMKitPixelFormat_YUV420P = 0;  ///< planar YUV 4:2:0, 12bpp, (1 Cr & Cb sample per 2x2 Y samples)
    public static final int MMKitPixelFormat_YUV422P = MMKitPixelFormat_YUV420P + 1;  ///< planar YUV 4:2:2, 16bpp, (1 Cr & Cb sample per 2x1 Y samples)
    public static final int MMKitPixelFormat_YUV444P = MMKitPixelFormat_YUV422P + 1;  ///< planar YUV 4:4:4, 24bpp, (1 Cr & Cb sample per 1x1 Y samples)
    public static final int MMKitPixelFormat_NV12 = MMKitPixelFormat_YUV444P + 1;
    public static final int MMKitPixelFormat_NV21 = MMKitPixelFormat_NV12 + 1;
    public static final int MMKitPixelFormat_ARGB = MMKitPixelFormat_NV21 + 1;
    public static final int MMKitPixelFormat_RGBA = MMKitPixelFormat_ARGB + 1;
    public static final int MMKitPixelFormat_ABGR = MMKitPixelFormat_RGBA + 1;
    public static final int MMKitPixelFormat_BGRA = MMKitPixelFormat_ABGR + 1;
    public static final int MMKitPixelFormat_YUV42010BE = MMKitPixelFormat_BGRA + 1; ///< 16bit pixel, 6bits unused in LSB, big endian, Y 10bits, Cr 10bits, Cb 10bits
    public static final int MMKitPixelFormat_YUV42010LE = MMKitPixelFormat_YUV42010BE + 1; ///< 16bit pixel, 6bits unused in LSB, little endian, Y 10bits, Cr 10bits, Cb 10bits
    public static final int MMKitPixelFormat_RGB24 = MMKitPixelFormat_YUV42010LE + 1;
    public static final int MMKitPixelFormat_RGB8 = MMKitPixelFormat_RGB24 + 1;
    public static final int MMKitPixelFormat_P010LE = MMKitPixelFormat_RGB8 + 1;
    public static final int MMKitPixelFormat_P010BE = MMKitPixelFormat_P010LE + 1;
    public static final int MMKitPixelFormat_YUV422P10LE = MMKitPixelFormat_P010BE + 1; ///< planar YUV 4:2:2, 20bpp, (1 Cr & Cb sample per 2x1 Y samples), little-endian
    public static final int MMKitPixelFormat_YUV422P10BE = MMKitPixelFormat_YUV422P10LE + 1; ///< planar YUV 4:2:2, 20bpp, (1 Cr & Cb sample per 2x1 Y samples), big-endian
    public static final int MMKitPixelFormat_AYUV64LE = MMKitPixelFormat_YUV422P10BE + 1;
    public static final int MMKitPixelFormat_AYUV64BE = MMKitPixelFormat_AYUV64LE + 1;
    public static final int MMKitPixelFormat_YUVJ420P = MMKitPixelFormat_AYUV64BE + 1;
    public static final int MMKitPixelFormat_YUVJ422P = MMKitPixelFormat_YUVJ420P + 1;
    public static final int MMKitPixelFormat_YUVJ444P = MMKitPixelFormat_YUVJ422P + 1;

    /**
     * General tool result codes from -1 to -12. TOOLS_CANCEL has the value -2, the same as
     * TOOLS_NO_SUCH_FILE_OR_DIRECTORY below, so a bare -2 cannot tell those two apart.
     */
    public static final int TOOLS_ERROR = -1;
    public static final int TOOLS_CANCEL = -2;
    public static final int TOOLS_END = -3;
    public static final int TOOLS_TRANSFER_ERR = -4;
    public static final int TOOLS_CONFIG_ERR = -5;
    public static final int TOOLS_SET_ERR = -6;
    public static final int TOOLS_NOT_FOUND = -7;
    public static final int TOOLS_INVALID_PARAM = -8;
    public static final int TOOLS_MALLOC_ERR = -9;
    public static final int TOOLS_STREAM_ERR = -10;
    public static final int TOOLS_NOT_INIT = -11;
    public static final int TOOLS_STATE_ERR = -12;

    /**
     * Codec failures lie in the -20000 range, and each open failure is one below the matching run
     * failure: hardware decode is -20001 and hardware decoder open is -20002, while software
     * encode is -20007 and software encoder open is -20008.
     */
    public static final int TOOLS_SOFTWARE_DECODER_OPEN_FAILED = -20006;
    public static final int TOOLS_SOFTWARE_ENCODER_OPEN_FAILED = -20008;
    public static final int TOOLS_HARDWARE_DECODER_OPEN_FAILED = -20002;
    public static final int TOOLS_HARDWARE_ENCODER_OPEN_FAILED = -20004;

    public static final int TOOLS_SOFTWARE_DECODE_FAILED = -20005;
    public static final int TOOLS_SOFTWARE_ENCODE_FAILED = -20007;
    public static final int TOOLS_HARDWARE_DECODE_FAILED = -20001;
    public static final int TOOLS_HARDWARE_ENCODE_FAILED = -20003;


    public static final int TOOLS_GL_SETUP_FAILED    = -10001;
    public static final int TOOLS_GL_INIT_FAILED     = -10002;
    public static final int TOOLS_GL_DRAW_FAILED     = -10003;

    /**
     * Shares -2 with TOOLS_CANCEL, so a switch cannot list both names as case labels, because
     * duplicate constant labels do not compile.
     */
    public static final int TOOLS_NO_SUCH_FILE_OR_DIRECTORY = -2;
    public static final int TOOLS_NO_SPACE_LEFT_ON_DEVICE   = -28;

    /**
     * The failure codes from here on are grouped by hundreds: file errors in -200, parameter
     * setting in -300, codec start in -400, decode data in -500, encoding in -600, decoding in
     * -700 and unsupported input in -800.
     */
    public static final int TOOLS_DECODE_FAILED = -701;
    public static final int TOOLS_DECODE_VIDEO_FAILED = -702;
    public static final int TOOLS_DECODE_AUDIO_FAILED = -703;

    public static final int TOOLS_ENCODE_FAILED = -601;
    public static final int TOOLS_ENCODE_VIDEO_FAILED = -602;
    public static final int TOOLS_ENCODE_AUDIO_FAILED = -603;

    public static final int TOOLS_SET_DECODER_PARAM_FAILED = -301;
    public static final int TOOLS_SET_ENCODER_PARAM_FAILED = -302;

    public static final int TOOLS_FILE_ERROR = -201;
    public static final int TOOLS_FILE_NO_OPEN = -202;

    public static final int TOOLS_GET_INVALID_DECODE_DATA = -501;
    public static final int TOOLS_GET_DECODE_DATA_FAILED = -502;

    public static final int TOOLS_START_DECODER_FAILED = -401;
    public static final int TOOLS_START_ENCODER_FAILED = -402;

    public static final int TOOLS_FORMAT_UNSUPPORTED = -801;
    public static final int TOOLS_KEY_INTERVAL_UNSUPPORTED = -802;
    public static final int TOOLS_KEY_FRAME_TYPE_UNSUPPORTED = -803;
    public static final int TOOLS_CODEC_UNSUPPORTED = -804;
    public static final int TOOLS_TIME_BASE_UNSUPPORTED = -805;
    public static final int TOOLS_PACKET_DURATION_UNSUPPORTED = -806;

    public static final int TOOLS_GENERIC_ERROR_IN_AN_EXTERNAL_LIBRARY = -542398533;
    public static final int TOOLS_INVALID_SOURCE_MEDIA = -1094995529;


    // video progress information
    public static final int VIDEO_EDITER_PROGRESS_BEGAN = 1;
    public static final int VIDEO_EDITER_PROGRESS_CHANGED = 2;
    public static final int VIDEO_EDITER_PROGRESS_ENDED = 3;
    public static final int VIDEO_EDITER_PROGRESS_CANCELED = 4;
    public static final int VIDEO_EDITER_PROGRESS_FAILED = 5;//failed

    // Log Level
    public static final int LogLevel_ALL = 0;
    public static final int LogLevel_VERBOSE = 1;
    public static final int LogLevel_DEBUG = 2;
    public static final int LogLevel_INFO = 3;
    public static final int LogLevel_WARN = 4;
    public static final int LogLevel_ERROR = 5;

    // codec id
    public static final int MMKitCodecID_H264 = 1;
    public static final int MMKitCodecID_HEVC = 2; // include H265

    // profile
    public static final int MMKitProfile_AVC_BASELINE = 0;
    /**
     * AVC profiles take 0 to 3 and HEVC profiles take 4 and 5; the values do not overlap, so a
     * profile value alone identifies its codec family.
     */
    public static final int MMKitProfile_AVC_MAIN = 1;
    public static final int MMKitProfile_AVC_HIGH = 2;
    public static final int MMKitProfile_AVC_EXTENDED = 3;
    public static final int MMKitProfile_HEVC_MAIN = 4;
    public static final int MMKitProfile_HEVC_MAIN10 = 5;

    static {
        // Load Libraries
        NativeLoader.loadLibraries();
    }

    /**
     * Cached copies of the last values read while a file was open. Their getters refresh them only
     * when isOpened is true; otherwise the getters return whatever was stored earlier, which is 0
     * before any successful read.
     */
    private float mAverframeRate;
    private float mRealframeRate;
    /**
     * Set by setVideoOutputBitrate, or by cutVideo when its params carry a positive bitRate; a
     * zero or negative bitRate in cut params leaves the earlier value in place.
     */
    private long videoOutputBitrate;
    private long mAudioStreamDuration;
    private long mVideoStreamDuration;

    /**
     * Starts with room for two entries but grows as needed. setGlobalWatermark appends here and
     * this class never removes entries, so repeated calls accumulate watermarks.
     */
    public ArrayList<ClipRegion> watermarks = new ArrayList<>(2);

    /**
     * Private, so subclasses can reach the listener only through getListener; this class stores it
     * and never calls its methods.
     */
    private VideoEditorListener listener;


    /**
     * Set by both reverseVideo overloads to whether the result was exactly 0. A positive result
     * still makes reverseVideo return true but sets this false, and a thrown error leaves the
     * earlier value unchanged.
     */
    public boolean isWorkNormal;
    public boolean hardwareExceptionFlag = false;
    public long mFramePerSecond = 0;
    public long mHlfFrameDelta = 0;
    public long mLastVideoPts = -1;
    public float mOutFrameRate = 0.0f;
    /**
     * Public and writable from outside the class. open sets it to doOpen's result, and close
     * clears it only after doClose returns.
     */
    public boolean isOpened = false;
    public int mOutVideoRotate = 0;
    /**
     * Holds the AV_NORMAL value set by the constructor or whatever rate cutVideo passed to
     * setMode; setMode does not validate it.
     */
    public int mode;


    /**
     * The int field would already default to 0, which is AV_NORMAL; the assignment ties the
     * starting mode to that named constant.
     */
    public MTMVVideoEditor() {
        mode = MTMVVideoEditor.AV_NORMAL;
    }

    /**
     * Unlike most methods here, which log and return a default when nothing is open, abort throws
     * IllegalStateException, so doAbort runs only for an open editor.
     */
    public void abort() throws Exception {
        if (!isOpened) {
            throw new IllegalStateException("Please open file first, then abort");
        }
        doAbort();
    }

    public abstract void doAbort();

    /**
     * Uses volume 1.0. Any Throwable from the subclass is printed and swallowed, so the caller
     * cannot tell whether the file was added.
     */
    public void addCombineAudioSourceFile(final String audioSrcFile,boolean loop) {
        try {
            addCombineAudioSrcFile(audioSrcFile,loop,1.0f);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Same as the method above, except that the volume is passed through without range checks.
     */
    public void addCombineAudioSourceFileWithVolume(final String audioSrcFile, boolean loop, float volume) {
        try {
            addCombineAudioSrcFile(audioSrcFile,loop,volume);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Close video
     */
    public void close() {
        // Closing an editor that is not open does nothing, so repeated close calls reach doClose
        // only once per successful open.
        if (!isOpened) {
            return;
        }
        doClose();
        // Cleared after doClose returns. If doClose throws, isOpened stays true and a later close
        // calls doClose again.
        isOpened = false;
    }

    public abstract void doClose();

    /**
     * Needs no open file. A negative result is logged, and a thrown error leaves ret at -1; both
     * return false, while 0 or any positive result returns true.
     */
    public boolean combineMedia(String videoFile, String audioFile) {
        int ret = -1;
        try {
            ret = doCombineMedia(videoFile, audioFile);
            if (ret < 0) {
                Logger.d("[" + TAG + "]JAVA combiner failed: " + ret);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return ret >= 0;
    }

    public abstract int doCombineMedia(String videoFile, String audioFile);

    /**
     * Needs no open file. A thrown error and a negative result both give false.
     */
    public boolean concatVideo(VideoSetParams concatVideoParams) {
        int ret = -1;
        try {
            ret = doConcatVideo(concatVideoParams);
        } catch (Throwable th) {
            ret = -1;
            th.printStackTrace();
        }
        return ret >= 0;
    }

    /**
     * The bitrate and mode are stored before the outPath check, so params with a null outPath
     * still change videoOutputBitrate and mode even though the method returns false without
     * cutting. A null params object throws NullPointerException at the bitRate read, because that
     * access sits outside the try block.
     */
    public boolean cutVideo(VideoSetParams cutVideoParams) {
        boolean status = false;
        if (!isOpened) {
            Logger.e(TAG, "video not opened(cutVideo)");
            return status;
        }
        // Only a positive bitRate replaces the stored one; for example, bitRate 0 keeps 2000000
        // set earlier through setVideoOutputBitrate.
        if (cutVideoParams.bitRate > 0) {
            videoOutputBitrate = cutVideoParams.bitRate;
        }
        setMode(cutVideoParams.getRate());
        if(cutVideoParams.outPath == null){
            return status;
        }
        try {
            status = doCutVideo(cutVideoParams);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return status;
    }

    public abstract boolean doCutVideo(VideoSetParams cutVideoParams) throws Exception;

    /**
     * Has no open check and no try block, so exceptions from doGenerateThumb reach the caller; any
     * result of zero or more counts as success.
     */
    public boolean generateThumb(String videoFile, String outputFile, double[] outPts, int outWidth) {
        return doGenerateThumb(videoFile, outputFile, outPts, outWidth) >= 0;
    }

    public abstract int doGenerateThumb(String videoFile, String outputFile, double[] outPts, int outWidth);

    /**
     * @Description:Get audio bitrate
     * @return audio bitrate
     */
    public long getAudioBitrate(){
        // Returns 0 without calling the subclass when nothing is open, and logs nothing in that
        // case.
        return isOpened ? _getAudioBitrate() : 0;
    }

    /**
     * Get the long audio stream duration
     *
     * @return Returns the duration of the audio stream
     */
    public long getAudioStreamDuration() {
        // When nothing is open, returns the last cached duration rather than 0, so the result
        // after close can be the earlier file's value.
        if (isOpened) {
            mAudioStreamDuration = doGetAudioStreamDuration();
        } else {
            Logger.e(TAG, "video not opened(getVideoHeight)");
        }
        return mAudioStreamDuration;
    }

    public abstract long doGetAudioStreamDuration();

    /**
     * @Description:Get average frame rate
     * @return average frame rate
     */
    public float getAverFrameRate() {
        // As with the stream durations, a closed editor returns the last cached rate, 0.0 if none
        // was ever read.
        if (isOpened) {
            mAverframeRate = doGetAverFramerate();
        } else {
            Logger.e(TAG, "video not opened(getVideoHeight)");
        }
        return mAverframeRate;
    }

    public abstract float doGetAverFramerate();

    public abstract byte[] resample(byte[] data,int sampleCount,int[] outputBufferSizeHolder);

    public abstract int resample(byte[] inputData,int inputSize,byte[] outputData,int[] outputSize);

    public abstract void initResample(int inputSampleRate,int inputChannelCount,int inputFormat,int outputSampleRate,int outputChannelCount,int outputFormat);

    public abstract int getNextResampleOutBufferSizeWithNextInputSize(int nextInputSize);

    public abstract  int getNextResampleOutBufferSizeWithNextInputSamples(int samplesOfNextInput);


    /**
     * @note 获取文件在相应音视频索引的编码名字
     * @param mediaType [AV_AUDIO,AV_VIDEO] 代表音频和视频
     * @return codename 编码名字
     */
    public String getCodeName(int mediaType) {
        // Returns null when nothing is open, so callers must handle null as well as whatever
        // doGetCodecName returns.
        String mediaCodecCmd = null;
        if (isOpened) {
            mediaCodecCmd = doGetCodecName(mediaType);
        } else {
            Logger.e(TAG, "Get codec name ,but video not opened");
        }
        return mediaCodecCmd;
    }

    public abstract String doGetCodecName(int mediaType);

    /**
     * @note 获得文件的多段seg长度
     */
    public float[] getConcatSegmentDuration() {
        // Has no open check; the call goes straight to the subclass.
        return doGetConcatSegmentDuration();
    }

    public abstract float[] doGetConcatSegmentDuration();

    public VideoEditorListener getListener() {
        return listener;
    }

    /**
     * @note 获取当前模式
     * @return mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * 获取显示的视频高度
     *
     * @return 视频的高度
     */
    public int getShowHeight() {
        // Returns 0 when nothing is open, which isAvailable-style checks treat as an invalid size.
        int ret = 0;
        if (isOpened) {
            ret = doGetShowHeight();
        } else {
            Logger.e(TAG, "video not opened[getShowHeight]");
        }
        return ret;
    }

    public abstract int doGetShowHeight();

    public int getShowWidth() {
        int ret = 0;
        if (isOpened) {
            ret = doGetShowWidth();
        } else {
            Logger.e(TAG, "video not opened(getShowWidth())");
        }
        return ret;
    }

    public abstract int doGetShowWidth();

    /**
     * Get the stream num
     *
     * @return Return stream number
     */
    public int getStreamNums() {
        int streamNum = 0;
        if (isOpened) {
            streamNum = doGetStreamNum();
        } else {
            Logger.e(TAG, "Get stream number ,but video not opened");
        }
        return streamNum;
    }

    public abstract int doGetStreamNum();

    /**
     * Get video bitmap
     *
     * @param time
     * @return Return bitmap
     */
    public Bitmap getVideoBitmap(float time) {
        // Passes -1 for width and height, the same values the no-argument startGetFrame uses.
        if (!isOpened) {
            Logger.e(TAG, "Please open file first");
            return null;
        }
        return doGetVideoFrame(time, -1, -1);
    }

    public Bitmap getVideoBitmap(float time, int width, int height) {
        if (!isOpened) {
            Logger.e(TAG, "Please open file first");
            return null;
        }
        return doGetVideoFrame(time, width, height);
    }

    public abstract Bitmap doGetVideoFrame(float time, int width, int height);

    public abstract int getVideoRGBAFrameSize();

    /**
     * @Description:Get video bitrate
     * @return video bitrate
     */
    public long getVideoBitrate(){
        return isOpened ? _getVideoBitrate() : 0;
    }

    /**
     * @Description:Get  bitrate
     * @return audio/video bitrate
     */
    public abstract long _getAudioBitrate();
    public abstract long _getVideoBitrate();


    /**
     * Get video duration
     *
     * @return Return video duration
     */
    public double getVideoDuration() {
        // A closed editor or a thrown error both give 0, which isAvailable treats as unavailable;
        // each call logs the duration at info level.
        if (!isOpened) {
            Logger.e(TAG, "video not opened");
            return 0;
        }
        double duration = 0;
        try {
            duration = doGetVideoDuration();
        } catch (Throwable th) {
            duration = 0;
            th.printStackTrace();
        }
        Logger.info(TAG, "duration " + duration);
        return duration;
    }

    public abstract double doGetVideoDuration();

    /**
     * A closed editor or a thrown error both give 0, so 0 cannot be told apart from a real value
     * of 0.
     */
    public int getVideoExif() {
        if (!isOpened) {
            Logger.e(TAG, "video not opened(getVideoRotation)");
            return 0;
        }
        int rotation = 0;
        try {
            rotation = doGetVideoExif();
        } catch (Throwable th) {
            rotation = 0;
            th.printStackTrace();
        }
        return rotation;
    }

    public abstract int doGetVideoExif();

    /**
     * Get the original video height
     *
     * @return Return video height
     */
    public int getVideoHeight() {
        int ret = 0;
        if (isOpened) {
            ret = doGetVideoHeight();
        } else {
            Logger.e(TAG, "video not opened(getVideoHeight)");
        }
        return ret;
    }

    public abstract int doGetVideoHeight();

    /**
     * Returns the stored output setting rather than a rate read from the file, and works whether
     * or not a file is open.
     */
    public long getVideoOutputBitrate() {
        return videoOutputBitrate;
    }

    /**
     * A closed editor or a thrown error both give 0, the same as an unrotated video.
     */
    public int getVideoRotation() {
        if (!isOpened) {
            Logger.e(TAG, "video not opened(getVideoRotation)");
            return 0;
        }
        int rotation = 0;
        try {
            rotation = doGetVideoRotation();
        } catch (Throwable th) {
            rotation = 0;
            th.printStackTrace();
        }
        return rotation;
    }

    public abstract int getVideoFormat();

    public abstract int doGetVideoRotation();

    /**
     * When nothing is open, returns the last cached duration rather than 0.
     */
    public long getVideoStreamDuration() {
        if (isOpened) {
            mVideoStreamDuration = doGetVideoStreamDuration();
        } else {
            Logger.e(TAG, "video not opened(getVideoHeight)");
        }
        return mVideoStreamDuration;
    }

    public abstract long doGetVideoStreamDuration();

    /**
     * Get the original video width
     *
     * @return Return video width
     */
    public int getVideoWidth() {
        int ret = 0;
        if (isOpened) {
            ret = doGetVideoWidth();
        } else {
            Logger.e(TAG, "video not opened [getVideoWidth()]");
        }
        return ret;
    }

    public abstract int doGetVideoWidth();

    /**
     * @return True deals with the command interrupt,otherwise false
     * @Description: Judging edit operation has been interrupted
     */
    public boolean isAborted() {
        // Has no open check; the call goes straight to doIsAborted.
        return doIsAborted();
    }

    public abstract boolean doIsAborted();

    /**
     * check if video is available
     *
     * @return Return true, if is available
     */
    public boolean isAvailable() {
        // The && chain short-circuits: no size or duration query runs when nothing is open, and
        // the duration is asked for only after width and height are both above 0. For example, a
        // 1920x1080 file whose duration query gives 0 is still unavailable.
        if (isOpened && (getVideoWidth() > 0) && (getVideoHeight() > 0)) {
            double duration = getVideoDuration();
            if (duration > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Open the original video file
     *
     * @param file
     *            video source path
     * @return Returns true, if successfully opened
     */
    public boolean open(String file) {
        // A null path returns false before anything else, so a file that is already open stays
        // open.
        if (file == null) {
            return false;
        }
        // The earlier file is closed before the existence check, so opening a missing path after a
        // successful open leaves the editor closed and returns false.
        if (isOpened) {
            close();
        }
        File sourceFile = new File(file);
        // Only existence is checked; a directory path passes this check and reaches doOpen.
        if (!sourceFile.exists()){
            return false;
        }

        try {
            // Any Throwable from doOpen becomes false, so the returned value always equals
            // isOpened afterwards.
            isOpened = doOpen(file);
        } catch (Throwable th) {
            isOpened = false;
            th.printStackTrace();
        }
        return isOpened;
    }

    /**
     * video open method
     *
     * @param file
     * @return open video
     */
    public abstract boolean doOpen(String file);

    public abstract int stripVideo(String srcFile, String outputFile, float from, float to);

    public abstract int externalFrameProcess(String my_id);

    /**
     * Succeeds only on exactly 0, stricter than the >= 0 rule in combineMedia and concatVideo. A
     * null params object fails inside the try and returns false rather than throwing.
     */
    public boolean remuxStripMedia(final VideoSetParams stripVideoParams) {
        int ret = -1;
        try {
            ret = doremuxStripMedia(stripVideoParams.getInputPath(), stripVideoParams.outPath, stripVideoParams.mode);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return ret == 0;
    }

    public abstract int doremuxStripMedia(String videoFile, String
            audioFile, int mode);

    /**
     * Pause the current video clip play
     */
    public abstract void pause();

    @Deprecated
    public abstract int cutVideo(String srcFile, String outputFile, float startSecs, float duration);

    /**
     * Resume the video playback position
     */
    public abstract void resume();

    /**
     * video scale process
     *
     * @param scale
     */
    public abstract int scale(float scale);

    public abstract int cut(float start_time, float delta);

    /**
     * Set the mode
     *
     * @param mode
     */
    public void setMode(int mode) {
        // Stores any int without checking it against the AV_ constants.
        this.mode = mode;
    }

    /**
     * Destroying resources
     */
    public abstract void release();

    /**
     * Returns true for any result of zero or more, but isWorkNormal is true only for exactly 0. On
     * a thrown error ret stays -1, the method returns false and isWorkNormal keeps its earlier
     * value.
     */
    public boolean reverseVideo(final VideoSetParams reverseVideoParams) {
        if (!isOpened) {
            Logger.e(TAG, "video not opened[reverseVideo]");
            return false;
        }
        int ret = -1;
        try {
            ret = doReverseVideo(reverseVideoParams);
            isWorkNormal = ret == 0;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return ret >= 0;
    }

    public abstract int doReverseVideo(final VideoSetParams reverseVideoParams);

    @Deprecated
    public boolean reverseVideo(final String destFile, int type) {
        if (!isOpened) {
            Logger.e(TAG, "video not opened[reverseVideo]");
            return false;
        }
        int ret = -1;
        try {
            // Logs at error level before every call, not only on failure.
            Logger.e(TAG, destFile + "  doReverseVideo " + type);
            ret = doReverseVideo(destFile, type);
            isWorkNormal = ret == 0;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return ret >= 0;
    }

    public abstract int doReverseVideo(final String destFile, int type);

    @Deprecated
    public void setGlobalWatermark(Bitmap bitmap, float x, float y, float w, float h) {
        // Runs the isOpened state check before building the region. The time range spans from 0 to
        // getVideoDuration(), which gives 0 when the duration query throws and so produces an
        // empty range.
        Preconditions.checkState(isOpened, "Set global watermark must be set after video open success~!");
        ClipRegion watermark = ClipRegion.create(bitmap, x, y, w, h);
        watermark.setTimeRange(0.0, getVideoDuration());
        watermarks.add(watermark);
    }

    public void setListener(VideoEditorListener listener) {
        this.listener = listener;
    }

    public abstract int muxPictureAudio(final String image, final String audio, final String output, float quality, float time);

    public abstract int pictureVideo(String image, String output, float time);

    public abstract void setEnableFastStart(boolean enable);

    public abstract void setEnableHardwareDecoder(boolean enable);

    public abstract void setEnableHardwareEncoder(boolean enable);

    public abstract int setEncodeCodecId(int codecId);

    public abstract int setEncodeProfile(int profile);

    public abstract void setEnableStatistics(boolean enable);

    public abstract void setNeedFillAudioTrack(boolean enable);

    /**
     * 设置输出视频码率
     *
     * @param bitrate 输出视频码率
     */
    public void setVideoOutputBitrate(int bitrate) {
        // The int widens to long, and zero or negative values are stored as given, unlike
        // cutVideo, which stores only positive bitrates.
        this.videoOutputBitrate = bitrate;
    }

    public abstract void addCombineAudioSrcFile(String fileName,boolean isLoop,float volume);

    public abstract void abortCombineMedia();

    public abstract String getStatisticsJson();


    public abstract int doConcatVideo(final VideoSetParams concatVideoParams);

    public abstract int addConcatVideo(String path);


    /**
     * Uses -1 for both sizes, matching what getVideoBitmap(time) passes for a frame with no
     * explicit size.
     */
    public int startGetFrame() {
        return startGetFrame(-1, -1);
    }

    public abstract int startGetFrame(int width, int height);

    public abstract Bitmap getFrame(float time);

    public abstract int seekGetFrame(float time);

    public abstract int getFrameAmount();

    public abstract int stopGetFrame();

    public abstract int setFrameExternalProcessCallback(MediaFilter.FrameProcessCallback callback);

    public abstract int setExternalFrameProcessFPS(int fps);

    public abstract int convertAudio(String inputPath, String outputPath, int channels, int bitWidth, int sampleRate, float duration);

    /**
     * Nothing in this class calls these methods; code that fires them must fetch the listener
     * through getListener, because the field is private.
     */
    public interface VideoEditorListener {
        public void onProgressBegan(MTMVVideoEditor videoEditor);

        public void onProgressEnded(MTMVVideoEditor videoEditor);

        public void onProgressUpdated(MTMVVideoEditor videoEditor, double timestamp,double duration);

        public void onProgressCanceled(MTMVVideoEditor videoEditor);

        public void onProgressChanged(MTMVVideoEditor videoEditor, double timestamp, double duration);
    }

}
