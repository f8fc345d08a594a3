package fm.icelink;

/**
 * A frame of video.
 */
public class VideoFrame
{
    private final VideoBuffer buffer;

    /**
     * Create a frame of a buffer.
     */
    public VideoFrame(VideoBuffer buffer) {
        // The buffer is held as given, and null is not rejected.
        this.buffer = buffer;
    }

    /**
     * Get the buffer of this frame.
     */
    public VideoBuffer getBuffer() {
        return buffer;
    }
}
