/*
 * Wraps one handle, usually from MediaEditJNI.new_MediaFilter, so all media state lives behind
 * that handle and none is kept in Java fields. Apart from release and finalize, each instance
 * method forwards to a static MediaEditJNI function, passing nativePointer and this object, and
 * returns its result unchanged. The calls cover probing media properties, setting crop, scale,
 * encode and watermark options, and running operations such as concat, combine, strip, resample
 * and thumbnail generation. release deletes the handle at most once, and only when ownsNative is
 * set; finalize calls release so that an owned handle nobody released is still freed on
 * collection.
 */
package com.renvozo.media.tools.filter;

import com.renvozo.media.tools.editor.VideoFilterEdit;

import java.nio.ByteBuffer;

public class MediaFilter {
	/**
	 * Both fields are transient, so Java serialization skips them; ownsNative decides whether
	 * release deletes the handle or only forgets it.
	 */
	public transient boolean ownsNative;
	public transient long nativePointer;

	/**
	 * Wraps an existing handle; with ownsNative false this object never deletes it, because
	 * release is the only caller of delete_MediaFilter and it checks this flag first.
	 */
	public MediaFilter(long nativePointer, boolean ownsNative) {
		this.ownsNative = ownsNative;
		this.nativePointer = nativePointer;
	}

	/**
	 * Static, so it uses no nativePointer: the editor goes straight to MediaEditJNI and the long
	 * it returns is handed back unchanged.
	 */
	public static long createJniCallback(VideoFilterEdit editor) {
		return MediaEditJNI.MediaFilter_CreateJniCallBack(editor);
	}

	/**
	 * Each call goes to MediaEditJNI again; no getter in this class caches a value.
	 */
	public long getMediaVideoRate() {
		return MediaEditJNI.MediaFilter_getMediaVideoRate(nativePointer, this);
	}

	public int getMediaShowHeight() {
		return MediaEditJNI.MediaFilter_getMediaShowHeight(nativePointer, this);
	}

	public int getNextResampleOutBufferSizeWithNextInputSamples(int samples) {
		return MediaEditJNI.MediaFilter_getNextResampleOutBufferSizeWithNextInputSamples(nativePointer, this, samples);
	}

	public int getNextResampleOutBufferSizeWithNextInputSize(int inputSize) {
		return MediaEditJNI.MediaFilter_getNextResampleOutBufferSizeWithNextInputSize(nativePointer, this, inputSize);
	}

	public String getStatisticsJson() {
		return MediaEditJNI.MediaFilter_getStatisticsJson(nativePointer, this);
	}

	public int getStreamNum() {
		return MediaEditJNI.MediaFilter_getStreamNum(nativePointer, this);
	}

	public int getVideoFormat() {
		return MediaEditJNI.MediaFilter_getVideoFormat(nativePointer, this);
	}

	public int getVideoStreamDuration() {
		return MediaEditJNI.MediaFilter_getVideoStreamDuration(nativePointer, this);
	}

	public String getCodecName(int type) {
		return MediaEditJNI.MediaFilter_getCodecName(nativePointer, this, type);
	}

	@Deprecated
	public int init() {
		return MediaEditJNI.MediaFilter_init(nativePointer, this);
	}

	/**
	 * The six ints are passed in this order without any checks: source rate, layout and format,
	 * then destination rate, layout and format.
	 */
	public void initResample(int src_sampleRate, int src_chan_layout,
			int src_fmt, int dst_sampleRate, int dst_chan_layout, int dst_fmt) {
		MediaEditJNI.MediaFilter_initResample(nativePointer, this,
				src_sampleRate, src_chan_layout, src_fmt, dst_sampleRate,
				dst_chan_layout, dst_fmt);
	}

	public boolean isAbort() {

		return MediaEditJNI.MediaFilter_isAbort(nativePointer, this);
	}

	public boolean open(String path, long lOdethumb) {
		return MediaEditJNI.MediaFilter_open(nativePointer, this, path,
				lOdethumb);
	}

	public void pause() {
		MediaEditJNI.__pause(nativePointer, this);
	}

	public int pictureVideo(String path, String outPath, float duration) {
		return MediaEditJNI
				.__pictureVideo(nativePointer, this, path, outPath, duration);
	}

	public int process() {
		return MediaEditJNI.MediaFilter_process(nativePointer, this);
	}

	public int remuxStripMedia(String srcFile, String dstFile, int type,
			long lOdeThumb) {
		return MediaEditJNI.MediaFilter_remuxStripMedia(nativePointer, this,
				srcFile, dstFile, type, lOdeThumb);
	}

	/**
	 * Java arrays are passed by reference, so anything the callee writes into out_buffer or
	 * out_size is visible to the caller after return.
	 */
	public int resample(byte[] org_buffer, int size, byte[] out_buffer,
			int[] out_size) {
		return MediaEditJNI.MediaFilter_resample(nativePointer, this,
				org_buffer, size, out_buffer, out_size);
	}

	public void resume() {
		MediaEditJNI.__resume(nativePointer, this);
	}

	public int seekGetFrame(float mill) {
		return MediaEditJNI.MediaFilter_seekGetFrame(nativePointer, this, mill);
	}

	public int setCropPos(int x, int y) {
		return MediaEditJNI.MediaFilter_setCropPos(nativePointer, this, x, y);
	}

	public int setCropResolution(int w, int h) {
		return MediaEditJNI
				.MediaFilter_setCropResolution(nativePointer, this, w, h);
	}

	public int setCropTime(float start, float end) {
		return MediaEditJNI
				.MediaFilter_setCropTime(nativePointer, this, start, end);
	}

	public void setEnableFastStart(boolean flag) {
		MediaEditJNI.MediaFilter_setEnableFastStart(nativePointer, this, flag);
	}

	public void setEnableHardwareDecoder(boolean flag) {
		MediaEditJNI.MediaFilter_setEnableHardwareDecoder(nativePointer, this, flag);
	}

	public void setEnableHardwareEncoder(boolean flag) {
		MediaEditJNI.MediaFilter_setEnableHardwareEncoder(nativePointer, this, flag);
	}

	public void setEnableStatistics(boolean flag) {
		MediaEditJNI.MediaFilter_setEnableStatistics(nativePointer, this, flag);
	}

	public boolean abort() {
		return MediaEditJNI.MediaFilter_abort(nativePointer, this);
	}

	public int setEncodeCodecId(int id) {
		return MediaEditJNI.MediaFilter_setEncodeCodecId(nativePointer, this,
				id);
	}

	public void abortCombineMedia() {
		MediaEditJNI.MediaFilter_abortCombineMedia(nativePointer, this);
	}

	public int setEncodeProfile(int profile) {
		return MediaEditJNI.MediaFilter_setEncodeProfile(nativePointer, this,
				profile);
	}

	public void addCombineAudioSrcFile(String path, boolean looping, float volume) {
		MediaEditJNI.MediaFilter_addCombineAudioSrcFile(nativePointer, this, path, looping, volume);
	}

	/**
	 * 设置回调处理的帧率
	 */
	public int setExternalFrameProcessFPS(int fps) {
		return MediaEditJNI.__setExternalFrameProcessFPS(nativePointer, this,
				fps);
	}

	public int addConcatInVideo(String path) {
		return MediaEditJNI.MediaFilter_addConcatInVideo(nativePointer, this,
				path);
	}

	/**
	 * Only whether callback is non-null reaches MediaEditJNI; the object itself is not passed on,
	 * so null sends false and any instance sends true.
	 */
	public int setFrameExternalProcessCallback(FrameProcessCallback callback) {

		return MediaEditJNI.__setFrameExternalProcessCallback(nativePointer,
				this, callback != null);

	}

	public void close() {
		MediaEditJNI.MediaFilter_close(nativePointer, this);
	}

	public int setMinEdge(int p) {
		return MediaEditJNI.MediaFilter_setMinEdge(nativePointer, this, p);
	}

	public int combineMedia(String audio, String video, String dstPath,
			long lOdeThumb) {
		return MediaEditJNI.MediaFilter_combineMedia(nativePointer, this,
				audio, video, dstPath, lOdeThumb);
	}

	public void setNeedFillAudioTrack(boolean enable) {
		MediaEditJNI.MediaFilter_setNeedFillAudioTrack(nativePointer, this,
				enable);
	}

	public int concatVideo(String outputPath, long lOdeThumb) {
		return MediaEditJNI.MediaFilter_concatVideo(nativePointer, this,
				outputPath, lOdeThumb);
	}

	public int setOutFileName(String src) {
		return MediaEditJNI.MediaFilter_setOutFileName(nativePointer, this, src);
	}

	public int convertAudio(String srcAudioFile, String dstAudioFile,
			int outSamplerate, int outChannels, int bitSize, float volume) {
		return MediaEditJNI.MediaFilter_convertAudio(nativePointer, this,
				srcAudioFile, dstAudioFile, outSamplerate, outChannels,
				bitSize, volume);
	}

	/**
	 * Like the other setters, this returns MediaEditJNI's int without interpreting it.
	 */
	public int setOutVideoFrameRate(float rate) {
		return MediaEditJNI.MediaFilter_setOutVideoFrameRate(nativePointer,
				this, rate);
	}

	/**
	 * Synchronized, so two threads cannot both pass the non-zero test. For example, with a
	 * non-zero pointer and ownsNative true, the flag is cleared, delete_MediaFilter runs once and
	 * the pointer becomes 0. A second call then sees 0 and returns. With ownsNative false, the
	 * pointer is only zeroed.
	 */
	public synchronized void release() {
		if (nativePointer != 0) {
			if (ownsNative) {
				ownsNative = false;
				MediaEditJNI.delete_MediaFilter(nativePointer);
			}
			// From here on, every forwarding method passes a handle of 0 to MediaEditJNI.
			nativePointer = 0;
		}
	}

	public int setOutVideoGOP(int gop) {
		return MediaEditJNI.MediaFilter_setOutVideoGOP(nativePointer, this, gop);
	}

	public int externalFrameProcess(String out) {
		return MediaEditJNI.__externalFrameProcess(nativePointer, this, out);
	}

	public int setOutResolution(int w, int h) {
		return MediaEditJNI.MediaFilter_setOutResolution(nativePointer, this, w, h);
	}

	public int generateThumb(String inPath, String outPath, double[] arrPts,
			long lOdeThumb, long retThumb) {
		return MediaEditJNI.MediaFilter_generateThumb(nativePointer, this,
				inPath, outPath, arrPts, lOdeThumb, retThumb);
	}

	public int setOutVideoBitrate(long rate) {
		return MediaEditJNI.MediaFilter_setOutVideoBitrate(nativePointer, this,
				rate);
	}

	public int getAudioStreamDuration() {
		return MediaEditJNI.MediaFilter_getAudioStreamDuration(nativePointer,
				this);
	}

	public int setReverseInterval(float start, float end) {
		return MediaEditJNI.MediaFilter_setReverseInterval(nativePointer, this, start, end);
	}

	public float getAverFrameRate() {
		return MediaEditJNI.MediaFilter_getAverFrameRate(nativePointer, this);
	}

	public int setReverseMedia(int mediaType) {
		return MediaEditJNI
				.MediaFilter_setReverseMedia(nativePointer, this, mediaType);
	}

	/**
	 * Returns the array MediaEditJNI builds as it is; this wrapper does not copy it.
	 */
	public float[] getConcatSegmentDuration() {
		return MediaEditJNI
				.MediaFilter_getConcatSegmentDuration(nativePointer, this);
	}

	public int setScaleModel(int resolution, int x, int y, int duration) {
		return MediaEditJNI.MediaFilter_setScaleModel(nativePointer, this,
				resolution, x, y, duration);
	}

	/**
	 * The ByteBuffer is handed over as given, with no Java-side check of its capacity or position.
	 */
	public int getFrame(float time, ByteBuffer buffer) {
		return MediaEditJNI.MediaFilter_getFrame(nativePointer, this, time,
				buffer);
	}

	public int setWatermark(String path, int x, int y, int width, int height,
			float alpha, float rotate) {
		return MediaEditJNI.MediaFilter_setWatermark(nativePointer, this, path,
				x, y, width, height, alpha, rotate);
	}

	public int getFrameAmount() {
		return MediaEditJNI.MediaFilter_getFrameAmount(nativePointer, this);
	}

	public int startGetFrame(int width, int height) {
		return MediaEditJNI.MediaFilter_startGetFrame(nativePointer, this, width, height);
	}

	public int getFrameRGBAData(float time, ByteBuffer buffer, int width, int height) {
		return MediaEditJNI.MediaFilter_getFrameRGBAData(nativePointer, this, time, buffer, width, height);
	}

	public int stopGetFrame() {
		return MediaEditJNI
				.MediaFilter_stopGetFrame(nativePointer, this);
	}

	/**
	 * The width and height arrays are passed by reference, so values the callee stores in them
	 * reach the caller.
	 */
	public int getFrameRGBASize(int[] width, int[] height) {
		return MediaEditJNI
				.MediaFilter_getFrameRGBASize(nativePointer, this, width, height);
	}

	public int stripVideo(String inFile, String outFile, float start, float end, long lOdeThumb) {
		return MediaEditJNI.MediaFilter_stripVideo(nativePointer, this, inFile, outFile, start, end, lOdeThumb);
	}

	public long getMediaAudioRate() {
		return MediaEditJNI.MediaFilter_getMediaAudioRate(nativePointer, this);
	}

	public double getMediaDuration() {
		return MediaEditJNI.MediaFilter_getMediaDuration(nativePointer, this);
	}
	
	public int getMediaExif() {
		return MediaEditJNI.MediaFilter_getMediaExif(nativePointer, this);
	}

	/**
	 * Real and show sizes are separate MediaEditJNI queries; this class derives neither one from
	 * the other, nor from getMediaRotate.
	 */
	public int getMediaRealHeight() {
		return MediaEditJNI.MediaFilter_getMediaRealHeight(nativePointer, this);
	}

	public int getMediaRealWidth() {
		return MediaEditJNI.MediaFilter_getMediaRealWidth(nativePointer, this);
	}

	public int getMediaRotate() {
		return MediaEditJNI.MediaFilter_getMediaRotate(nativePointer, this);
	}

	public int getMediaShowWidth() {
		return MediaEditJNI.MediaFilter_getMediaShowWidth(nativePointer, this);
	}

	/**
	 * Lets the garbage collector free an owned handle that was never released; after an explicit
	 * release it finds nativePointer at zero and does nothing.
	 */
	@Override
	public void finalize() {
		release();
	}

	/**
	 * Creates a fresh handle and takes ownership of it, so release or finalize will delete it.
	 */
	public MediaFilter() {
		this(MediaEditJNI.new_MediaFilter(), true);
	}

	/**
	 * Empty; setFrameExternalProcessCallback only tests an instance for null, so no method of it
	 * is called from this class.
	 */
	public static abstract class FrameProcessCallback {
	}

}
