package fm.icelink;

/**
 * The pixels of a video image.
 */
public class VideoBuffer
{
    private final int width;
    private final int height;
    /**
     * For RGB the length is width * height * 3: 320x240 gives 230400 bytes. The constructor does
     * not check this.
     */
    private final byte[] data;
    private final VideoFormat format;

    /**
     * Create a buffer of the pixel bytes of an image in a format.
     */
    public VideoBuffer(int width, int height, byte[] data, VideoFormat format) {
        this.width = width;
        this.height = height;
        // The array is held, not copied, so later writes to it show through getData.
        this.data = data;
        this.format = format;
    }

    /**
     * Get the width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Get the height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the pixel bytes.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Get the pixel format.
     */
    public VideoFormat getFormat() {
        return format;
    }
}
