package fm.icelink;

/**
 * The size and frame rate of a video.
 */
public class VideoConfig
{
    private final int width;
    private final int height;
    /**
     * These are requested values, not checked. In the tests, 300x250 asked gives frames of the
     * closest webcam size, 320x240.
     */
    private final int frameRate;

    /**
     * Create a config with a width, height and frame rate.
     */
    public VideoConfig(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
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
     * Get the frame rate, in frames per second.
     */
    public int getFrameRate() {
        return frameRate;
    }
}
