/*
 * Exposes one text area of a layer through the handle in the public nativeInstance field; each
 * method passes that handle and its arguments to a matching native method and returns the result
 * as is. Read-only values such as the input flag, custom tag, default text, editability and
 * vertices sit beside the text, font size and font path, which can be set as well as read back.
 */
package com.renvozo.mtee.interaction;

public class MTEETextInteraction {

    /**
     * Handle given to every native call; nothing in this class assigns it, so it must already hold
     * a handle when any method runs.
     */
    public long nativeInstance;

    public String getInputFlag() {
        return nativeGetInputFlag(nativeInstance);
    }

    public String getCustomTag() {
        return nativeGetCustomTag(nativeInstance);
    }

    /**
     * vertex picks a corner and is passed on without a range check; the int array it returns is
     * laid out by native code.
     */
    public int[] getTextVertex(int vertex) {
        return nativeGetTextVertex(nativeInstance, vertex);
    }

    /**
     * Same corner index as getTextVertex, but the corner comes back as a float array.
     */
    public float[] getNormalizeTextVertex(int vertex) {
        return nativeGetNormalizeTextVertex(nativeInstance, vertex);
    }

    public int textEnum() {
        return nativeTextEnum(nativeInstance);
    }


    public String getDefaultText() {
        return nativeGetDefaultText(nativeInstance);
    }

    public boolean getEditable() {
        return nativeGetEditable(nativeInstance);
    }

    /**
     * Returns a fresh int array from native code on every call; its element order is set by native
     * code.
     */
    public int[] textRect() {
        return nativeTextRect(nativeInstance);
    }


    /**
     * Changes the current text, which getText reads back; the value from getDefaultText is a
     * separate property.
     */
    public void setText(String text) {
        nativeSetText(nativeInstance, text);
    }

    public String getText() {
        return nativeGetText(nativeInstance);
    }

    public void setFontSize(int fontSize) {
        nativeSetFontSize(nativeInstance, fontSize);
    }

    public int getFontSize() {
        return nativeGetFontSize(nativeInstance);
    }

    /**
     * Takes a font file path as a String; the path is neither opened nor checked on the Java side.
     */
    public void setFontLibrary(String path) {
        nativeSetFontLibrary(nativeInstance, path);
    }

    public String getFontLibrary() {
        return nativeGetFontLibrary(nativeInstance);
    }



     /*-------------------------c++层API--------------------*/

    private native String nativeGetInputFlag(long nativeInstance);

    private native String nativeGetCustomTag(long nativeInstance);

    private native int[] nativeGetTextVertex(long nativeInstance, int vertex);

    private native float[] nativeGetNormalizeTextVertex(long nativeInstance,int vertex);

    private native int nativeTextEnum(long nativeInstance);

    private native String nativeGetDefaultText(long nativeInstance);

    private native boolean nativeGetEditable(long nativeInstance);

    private native int[] nativeTextRect(long nativeInstance);

    private native void nativeSetText(long nativeInstance, String text);

    private native String nativeGetText(long nativeInstance);

    private native void nativeSetFontSize(long nativeInstance,int fontSize);

    private native int nativeGetFontSize(long nativeInstance);

    private native void nativeSetFontLibrary(long nativeInstance, String path);

    private native String nativeGetFontLibrary(long nativeInstance);


}
