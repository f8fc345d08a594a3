package fm.icelink;

/**
 * A pixel format of video.
 */
public class VideoFormat
{
    private static final VideoFormat rgb = new VideoFormat();

    /**
     * With the constructor private, formats compare by identity.
     */
    private VideoFormat() {
    }

    /**
     * Get the RGB format: 3 bytes a pixel, red, green and blue.
     */
    public static VideoFormat getRgb() {
        return rgb;
    }
}
