package com.renvozo.media.tools.editor;

/**
 * Kinds of texture shader programs.
 */
public enum Texture2dProgram$ProgramType {
    /**
     * Texture shader program kinds, one per constant.
     */
    TEXTURE_2D,  TEXTURE_EXT, TEXTURE_EXT_BW, TEXTURE_EXT_FILT
}
