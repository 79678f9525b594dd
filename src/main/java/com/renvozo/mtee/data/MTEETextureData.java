package com.renvozo.mtee.data;

/** GL textures of a frame (segmentation masks, CG style image), each with its type. */
public class MTEETextureData extends MTEEBaseData {

    /** Adds a texture and returns its index. */
    public int pushTextureData(int type, int textureId, int width, int height) {
        int index = count++;
        put(index, "texture", type, textureId, width, height);
        return index;
    }

    public void setAffineTransformMatrix(int index, float[] matrix) {
        put(index, "affineTransformMatrix", matrix);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
