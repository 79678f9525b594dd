package com.renvozo.mtee.data;

import java.nio.ByteBuffer;

/** Source images of a frame (colour or gray), each with its type and valid area. */
public class MTEEImageData extends MTEEBaseData {

    /** Adds an RGBA image and returns its index. */
    public int pushRGBAImageByteBuffer(ByteBuffer buffer, int width, int height, int rowStride, int orientation) {
        int index = count++;
        put(index, "rgbaImage", buffer, width, height, rowStride, orientation);
        return index;
    }

    /** Adds a gray image and returns its index. */
    public int pushGrayImageByteArray(byte[] data, int width, int height, int rowStride, int orientation) {
        int index = count++;
        put(index, "grayImage", data, width, height, rowStride, orientation);
        return index;
    }

    public void setImageType(int index, int type) {
        put(index, "imageType", type);
    }

    public void setImageValidRect(int index, float x, float y, float width, float height) {
        put(index, "imageValidRect", x, y, width, height);
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
