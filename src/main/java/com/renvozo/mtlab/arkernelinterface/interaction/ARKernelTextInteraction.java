/*
 * Declares native accessors for one text block reached through a handle. They cover text as an int
 * array, its rect and enum value, and the bold, italic, underline and strike-through flags. They
 * also cover font library and size, justification, wrap, static display, shrink, letter and line
 * spacing, orientation and direction. Stroke, shadow, background colour, glow and colour settings
 * cross the boundary as objects of the nested static classes, none of which declares a member in
 * Java.
 */
package com.renvozo.mtlab.arkernelinterface.interaction;

public class ARKernelTextInteraction {
	
	/**
	 * The input flag is read-only, since no setter is declared.
	 */
	private native String nativeGetInputFlag(long handle);
	
	/**
	 * Text travels as an int array in both directions rather than as a String, unlike the font
	 * library name.
	 */
	private native int[] nativeGetText(long handle);
	
	private native void nativeSetText(long handle, int[] text);
	
	/**
	 * The rect and the enum value are read-only here.
	 */
	private native int[] nativeTextRect(long handle);
	
	private native int nativeTextEnum(long handle);
	
	private native boolean nativeGetIsBold(long handle);
	
	private native void nativeSetIsBold(long handle, boolean isBold);
	
	private native boolean nativeGetIsItalic(long handle);
	
	private native void nativeSetIsItalic(long handle, boolean isItalic);
	
	private native boolean nativeGetIsUnderline(long handle);
	
	private native void nativeSetIsUnderline(long handle, boolean isUnderline);
	
	private native boolean nativeGetIsStrikeThrough(long handle);
	
	private native void nativeSetIsStrikeThrough(long handle, boolean isStrikeThrough);
	
	private native String nativeGetFontLibrary(long handle);
	
	private native void nativeSetFontLibrary(long handle, String fontLibrary);
	
	private native int nativeGetFontSize(long handle);
	
	private native void nativeSetFontSize(long handle, int fontSize);
	
	private native int nativeGetJustify(long handle);
	
	private native void nativeSetJustify(long handle, int justify);
	
	private native boolean nativeGetWrap(long handle);
	
	private native void nativeSetWrap(long handle, boolean wrap);
	
	private native void nativeSetIsStaticShow(long handle, boolean isStaticShow);
	
	private native boolean nativeGetIsStaticShow(long handle);
	
	private native boolean nativeGetShrink(long handle);
	
	private native void nativeSetShrink(long handle, boolean isShrink);
	
	private native float nativeGetSpacing(long handle);
	
	private native void nativeSetSpacing(long handle, float spacing);
	
	private native float nativeGetLineSpacing(long handle);
	
	private native void nativeSetLineSpacing(long handle, float lineSpacing);
	
	private native boolean nativeGetHorizontal(long handle);
	
	private native void nativeSetHorizontal(long handle, boolean isHorizontal);
	
	private native boolean nativeGetLeftToRight(long handle);
	
	private native void nativeSetLeftToRight(long handle, boolean isLtR);
	
	/**
	 * Returns an object of the nested stroke class, created on the native side; the setter takes
	 * the same type.
	 */
	private native ARKernelTextStrokeConfig nativeGetStrokeConfig(long handle);
	
	private native void nativeSetStrokeConfig(long handle, ARKernelTextStrokeConfig funcStructStrokeConfig);
	
	private native ARKernelTextShadowConfig nativeGetShadowConfig(long handle);
	
	private native void nativeSetShadowConfig(long handle, ARKernelTextShadowConfig funcStructShadowConfig);
	
	private native ARKernelTextBackgroundColorConfig nativeGetBackgroundColorConfig(long handle);
	
	private native void nativeSetBackgroundColorConfig(long handle, ARKernelTextBackgroundColorConfig funcStructBackgroundColorConfig);
	
	private native ARKernelTextGlowConfig nativeGetGlowConfig(long handle);
	
	private native void nativeSetGlowConfig(long handle, ARKernelTextGlowConfig funcStructGlowConfig);
	
	private native ARKernelColorORGBA nativeGetColorORGBA(long handle);
	
	private native void nativeSetColorORGBA(long handle, ARKernelColorORGBA funcStructColorORGBA);	
	
	/**
	 * Empty in Java; it serves only as the type exchanged with the stroke accessors.
	 */
	public static class ARKernelTextStrokeConfig
	{
	}
	
	public static class ARKernelTextShadowConfig
	{
	}
	
	public static class ARKernelTextBackgroundColorConfig
	{
	}
	
	public static class ARKernelTextGlowConfig
	{
	}
	
	/**
	 * Empty in Java; it is the type passed to and from the colour accessors.
	 */
	public static class ARKernelColorORGBA
	{
	}
	
}
