/*
 * Holds one captured image for the encode thread: the raw pixel bytes together with width, height,
 * row stride and pixel stride, plus a timestamp and an index. Values are set only in the
 * constructor, and getBufData returns the held array itself, so writing to it changes this object.
 */
package com.quatatec.screensync.cast;

public class ImageReaderBuffer {
    public ImageReaderBuffer(long timeStamp_, long _index, byte[] _bufData, int _width, int _height, int _rawStride, int _pixelStride) {
        timeStamp = timeStamp_;
        index = _index;
        bufData = _bufData;

        width = _width;
        height = _height;

        rawStride = _rawStride;
        pixelStride = _pixelStride;
    }
    public long getTimeStamp(){
        return timeStamp;
    }
    public long getIndex(){
        return index;
    }

    public int getWidth(){
        return width;
    }
    public int getHeight(){
        return height;
    }

    public int getRawStride(){
        return rawStride;
    }
    public int getPixelStride(){
        return pixelStride;
    }

    public byte[] getBufData(){
        return bufData;
    }

    private long timeStamp;
    private long index;

    private int width;
    private int height;

    private int rawStride;
    private int pixelStride;

    private byte[] bufData;
}
