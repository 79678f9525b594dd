/*
 * Implements the editor's operations with the one MediaFilter that this object holds for its whole
 * life. Most methods forward their arguments and return the filter's result unchanged, and a
 * negative result counts as failure wherever the code checks it. A few methods chain calls:
 * doCutVideo configures the output and then runs process, the reverse methods set their mode
 * before naming the output, muxPictureAudio builds a picture video and then combines audio into
 * it, and doConcatVideo adds each source before concatenating. startGetFrame records a frame size
 * that getFrame uses later.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.media.tools.filter.MediaFilter;

import java.nio.ByteBuffer;

import media.edit.VideoSetParams;

/**
 * The editor over one native MediaFilter: every operation of MTMVVideoEditor is the filter's
 * call of the same meaning.
 */
public class VideoFilterEdit extends MTMVVideoEditor {
    private final Context context;
    /**
     * Created with the editor; abort, close and release go to this same instance.
     */
    private final MediaFilter filter = new MediaFilter();
    private int frameWidth;
    private int frameHeight;

    public VideoFilterEdit(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
    }

    @Override
    public void doAbort() {
        filter.abort();
    }

    @Override
    public void doClose() {
        filter.close();
    }

    @Override
    public int doCombineMedia(String videoFile, String audioFile) {
        return filter.combineMedia(audioFile, videoFile, videoFile, 0);
    }

    @Override
    public boolean doCutVideo(VideoSetParams params) {
        // A negative result here stops before any other setting is applied.
        if (filter.setOutFileName(params.outPath) < 0) {
            return false;
        }
        // The crop is applied only when both dimensions are positive; otherwise no crop position
        // or size is set.
        if (params.clipWidth > 0 && params.clipHeight > 0) {
            filter.setCropPos(params.clipX, params.clipY);
            filter.setCropResolution(params.clipWidth, params.clipHeight);
        }
        // The end is clamped to the video's duration: with clipEnd 12.0 and a duration of 10.0,
        // the filter gets 10.0.
        filter.setCropTime((float) params.clipStart, (float) Math.min(params.clipEnd, getVideoDuration()));
        // A resolution, bitrate or frame rate of zero or less is not passed, which leaves those
        // filter settings untouched.
        if (params.outWidth > 0 && params.outHeight > 0) {
            filter.setOutResolution(params.outWidth, params.outHeight);
        }
        if (params.bitRate > 0) {
            filter.setOutVideoBitrate(params.bitRate);
        }
        if (params.frameRate > 0) {
            filter.setOutVideoFrameRate(params.frameRate);
        }
        return filter.process() >= 0;
    }

    @Override
    public int doGenerateThumb(String videoFile, String outputFile, double[] outPts, int outWidth) {
        return filter.generateThumb(videoFile, outputFile, outPts, outWidth, 0);
    }

    @Override
    public long doGetAudioStreamDuration() {
        return filter.getAudioStreamDuration();
    }

    @Override
    public float doGetAverFramerate() {
        return filter.getAverFrameRate();
    }

    @Override
    public byte[] resample(byte[] data, int sampleCount, int[] outputBufferSizeHolder) {
        // The output buffer is sized from the filter's estimate for sampleCount, and a negative
        // estimate yields a zero-length array.
        byte[] out = new byte[Math.max(0, filter.getNextResampleOutBufferSizeWithNextInputSamples(sampleCount))];
        // Any negative result returns null; otherwise the whole buffer is returned.
        return filter.resample(data, data.length, out, outputBufferSizeHolder) < 0 ? null : out;
    }

    @Override
    public int resample(byte[] inputData, int inputSize, byte[] outputData, int[] outputSize) {
        return filter.resample(inputData, inputSize, outputData, outputSize);
    }

    @Override
    public void initResample(int inputSampleRate, int inputChannelCount, int inputFormat, int outputSampleRate,
                             int outputChannelCount, int outputFormat) {
        filter.initResample(inputSampleRate, inputChannelCount, inputFormat, outputSampleRate, outputChannelCount, outputFormat);
    }

    @Override
    public int getNextResampleOutBufferSizeWithNextInputSize(int nextInputSize) {
        return filter.getNextResampleOutBufferSizeWithNextInputSize(nextInputSize);
    }

    @Override
    public int getNextResampleOutBufferSizeWithNextInputSamples(int samplesOfNextInput) {
        return filter.getNextResampleOutBufferSizeWithNextInputSamples(samplesOfNextInput);
    }

    @Override
    public String doGetCodecName(int mediaType) {
        return filter.getCodecName(mediaType);
    }

    @Override
    public float[] doGetConcatSegmentDuration() {
        return filter.getConcatSegmentDuration();
    }

    @Override
    public int doGetShowHeight() {
        return filter.getMediaShowHeight();
    }

    @Override
    public int doGetShowWidth() {
        return filter.getMediaShowWidth();
    }

    @Override
    public int doGetStreamNum() {
        return filter.getStreamNum();
    }

    @Override
    public Bitmap doGetVideoFrame(float time, int width, int height) {
        // A width or height of zero or less falls back to the media's show size.
        int w = width > 0 ? width : doGetShowWidth();
        int h = height > 0 ? height : doGetShowHeight();
        // No usable size from either source means no frame.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Four bytes per RGBA pixel, so a 1280×720 frame needs 3,686,400 bytes. The buffer is
        // direct so the native side can fill it.
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
        if (filter.getFrameRGBAData(time, buffer, w, h) < 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the buffer's current position, so the position is reset
        // to 0 first.
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    @Override
    public int getVideoRGBAFrameSize() {
        int[] width = new int[1];
        int[] height = new int[1];
        // Gives 0 when the filter fails; otherwise width × height × 4 bytes, as in
        // doGetVideoFrame.
        return filter.getFrameRGBASize(width, height) < 0 ? 0 : width[0] * height[0] * 4;
    }

    @Override
    public long _getAudioBitrate() {
        return filter.getMediaAudioRate();
    }

    @Override
    public long _getVideoBitrate() {
        return filter.getMediaVideoRate();
    }

    @Override
    public double doGetVideoDuration() {
        return filter.getMediaDuration();
    }

    @Override
    public int doGetVideoExif() {
        return filter.getMediaExif();
    }

    @Override
    public int doGetVideoHeight() {
        return filter.getMediaRealHeight();
    }

    @Override
    public int getVideoFormat() {
        return filter.getVideoFormat();
    }

    @Override
    public int doGetVideoRotation() {
        return filter.getMediaRotate();
    }

    @Override
    public long doGetVideoStreamDuration() {
        return filter.getVideoStreamDuration();
    }

    @Override
    public int doGetVideoWidth() {
        return filter.getMediaRealWidth();
    }

    @Override
    public boolean doIsAborted() {
        return filter.isAbort();
    }

    @Override
    public boolean doOpen(String file) {
        // open runs only if init did not fail, because && short-circuits. The JNI callback is
        // bound to this editor.
        return filter.init() >= 0 && filter.open(file, MediaFilter.createJniCallback(this));
    }

    @Override
    public int stripVideo(String srcFile, String outputFile, float from, float to) {
        return filter.stripVideo(srcFile, outputFile, from, to, 0);
    }

    @Override
    public int externalFrameProcess(String myId) {
        return filter.externalFrameProcess(myId);
    }

    @Override
    public int doremuxStripMedia(String videoFile, String outputFile, int mode) {
        return filter.remuxStripMedia(videoFile, outputFile, mode, 0);
    }

    @Override
    public void pause() {
        filter.pause();
    }

    @Override
    public int cutVideo(String srcFile, String outputFile, float startSecs, float duration) {
        // The duration becomes an end time: a start of 2 with a duration of 3 strips 2 to 5.
        return filter.stripVideo(srcFile, outputFile, startSecs, startSecs + duration, 0);
    }

    @Override
    public void resume() {
        filter.resume();
    }

    @Override
    public int scale(float scale) {
        // The float is truncated toward zero, so 2.7 becomes a minimum edge of 2.
        return filter.setMinEdge((int) scale);
    }

    @Override
    public int cut(float startTime, float delta) {
        // Start and length become a start and end, just as in cutVideo.
        return filter.setCropTime(startTime, startTime + delta);
    }

    @Override
    public void release() {
        filter.release();
    }

    @Override
    public int doReverseVideo(VideoSetParams params) {
        filter.setReverseInterval((float) params.clipStart, (float) params.clipEnd);
        // The interval is set first; if setting the output name fails, -1 is returned and process
        // does not run.
        return filter.setOutFileName(params.outPath) < 0 ? -1 : filter.process();
    }

    @Override
    public int doReverseVideo(String destFile, int type) {
        // Same order as the other reverse method: the mode first, then the output name, then
        // process.
        filter.setReverseMedia(type);
        return filter.setOutFileName(destFile) < 0 ? -1 : filter.process();
    }

    @Override
    public int muxPictureAudio(String image, String audio, String output, float quality, float time) {
        int ret = filter.pictureVideo(image, output, time);
        // An error from building the picture video is returned unchanged. Otherwise the audio is
        // combined with output as both its video input and its destination.
        return ret < 0 ? ret : filter.combineMedia(audio, output, output, 0);
    }

    @Override
    public int pictureVideo(String image, String output, float time) {
        return filter.pictureVideo(image, output, time);
    }

    @Override
    public void setEnableFastStart(boolean enable) {
        filter.setEnableFastStart(enable);
    }

    @Override
    public void setEnableHardwareDecoder(boolean enable) {
        filter.setEnableHardwareDecoder(enable);
    }

    @Override
    public void setEnableHardwareEncoder(boolean enable) {
        filter.setEnableHardwareEncoder(enable);
    }

    @Override
    public int setEncodeCodecId(int codecId) {
        return filter.setEncodeCodecId(codecId);
    }

    @Override
    public int setEncodeProfile(int profile) {
        return filter.setEncodeProfile(profile);
    }

    @Override
    public void setEnableStatistics(boolean enable) {
        filter.setEnableStatistics(enable);
    }

    @Override
    public void setNeedFillAudioTrack(boolean enable) {
        filter.setNeedFillAudioTrack(enable);
    }

    @Override
    public void addCombineAudioSrcFile(String fileName, boolean isLoop, float volume) {
        filter.addCombineAudioSrcFile(fileName, isLoop, volume);
    }

    @Override
    public void abortCombineMedia() {
        filter.abortCombineMedia();
    }

    @Override
    public String getStatisticsJson() {
        return filter.getStatisticsJson();
    }

    @Override
    public int doConcatVideo(VideoSetParams params) {
        // Stops at the first source the filter rejects and returns -1 without concatenating. An
        // empty list goes straight to concatVideo.
        for (String source : params.sources) {
            if (filter.addConcatInVideo(source) < 0) {
                return -1;
            }
        }
        return filter.concatVideo(params.outPath, 0);
    }

    @Override
    public int addConcatVideo(String path) {
        return filter.addConcatInVideo(path);
    }

    @Override
    public int startGetFrame(int width, int height) {
        // The size is stored so that getFrame can later ask for frames of this size.
        frameWidth = width;
        frameHeight = height;
        return filter.startGetFrame(width, height);
    }

    @Override
    public Bitmap getFrame(float time) {
        // Before startGetFrame both sizes are 0, so the frame falls back to the show size in
        // doGetVideoFrame.
        return doGetVideoFrame(time, frameWidth, frameHeight);
    }

    @Override
    public int seekGetFrame(float time) {
        return filter.seekGetFrame(time);
    }

    @Override
    public int getFrameAmount() {
        return filter.getFrameAmount();
    }

    @Override
    public int stopGetFrame() {
        return filter.stopGetFrame();
    }

    @Override
    public int setFrameExternalProcessCallback(MediaFilter.FrameProcessCallback callback) {
        return filter.setFrameExternalProcessCallback(callback);
    }

    @Override
    public int setExternalFrameProcessFPS(int fps) {
        return filter.setExternalFrameProcessFPS(fps);
    }

    @Override
    public int convertAudio(String inputPath, String outputPath, int channels, int bitWidth, int sampleRate, float duration) {
        // The filter receives sampleRate before channels and bitWidth, with 1f as its last
        // argument.
        return filter.convertAudio(inputPath, outputPath, sampleRate, channels, bitWidth, 1f);
    }
}
