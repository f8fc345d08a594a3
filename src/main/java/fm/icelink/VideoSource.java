package fm.icelink;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base of a source of video frames.
 */
public abstract class VideoSource
{
    private final VideoFormat outputFormat;
    /**
     * Volatile, so an input set on one thread is seen by other threads without locking.
     */
    private volatile SourceInput input;
    /**
     * Copy-on-write, so a handler can be added while raiseFrame iterates; each iteration sees a
     * snapshot.
     */
    private final List<IAction1<VideoFrame>> onRaiseFrame = new CopyOnWriteArrayList<IAction1<VideoFrame>>();

    /**
     * Create a source whose frames have the output format.
     */
    public VideoSource(VideoFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    /**
     * Get the output format of the frames.
     */
    public VideoFormat getOutputFormat() {
        return outputFormat;
    }

    /**
     * Get the inputs this source can capture from.
     */
    public abstract Future<SourceInput[]> getInputs();

    /**
     * Do start this element.
     */
    protected abstract Future<Object> doStart();

    /**
     * Do stop this element.
     */
    protected abstract Future<Object> doStop();

    /**
     * Start capturing.
     */
    public Future<Object> start() {
        // start and stop add nothing to doStart and doStop, and no state here guards repeated
        // calls.
        return doStart();
    }

    /**
     * Stop capturing.
     */
    public Future<Object> stop() {
        return doStop();
    }

    /**
     * Get the input to capture from, or null for the default.
     */
    public SourceInput getInput() {
        return input;
    }

    /**
     * Set the input to capture from.
     */
    public void setInput(SourceInput input) {
        this.input = input;
    }

    /**
     * Add a handler that each raised frame is handed to.
     */
    public void addOnRaiseFrame(IAction1<VideoFrame> handler) {
        onRaiseFrame.add(handler);
    }

    /**
     * Get the distance between two sizes: the sum of the absolute differences of the widths and of the heights.
     */
    protected int getSizeDistance(int width, int height, int otherWidth, int otherHeight) {
        // 300x250 against 320x240 gives 20 + 10 = 30, and against 640x480 it gives 570.
        return Math.abs(width - otherWidth) + Math.abs(height - otherHeight);
    }

    /**
     * Hand a frame to every frame handler.
     */
    protected void raiseFrame(VideoFrame frame) {
        for (IAction1<VideoFrame> handler : onRaiseFrame) {
            // Handlers run in the order added, on the raising thread. A throwing handler skips the
            // rest.
            handler.invoke(frame);
        }
    }
}
