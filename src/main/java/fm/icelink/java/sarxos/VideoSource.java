/*
 * Captures webcam images through the sarxos library and raises them as RGB video frames. doStart
 * runs on a dispatched thread. It picks the webcam whose name matches the selected input, or the
 * default one, and sets the view size closest to the config. It then registers this object as
 * listener, starts a capture thread and opens the camera. webcamImageObtained throttles images to
 * the configured frame rate and hands each one to the capture loop through threadData under
 * threadLock, and the loop converts and raises it. doStop clears isCapturing, notifies until the
 * loop sets isStopped, then detaches and closes the webcam.
 */
package fm.icelink.java.sarxos;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDriver;
import com.github.sarxos.webcam.WebcamEvent;
import com.github.sarxos.webcam.WebcamListener;
import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.ds.nativeapi.NativeWebcamDriver;

import fm.icelink.Future;
import fm.icelink.IAction0;
import fm.icelink.IAction1;
import fm.icelink.Log;
import fm.icelink.ManagedThread;
import fm.icelink.OperatingSystem;
import fm.icelink.Platform;
import fm.icelink.Promise;
import fm.icelink.SourceInput;
import fm.icelink.VideoBuffer;
import fm.icelink.VideoConfig;
import fm.icelink.VideoFormat;
import fm.icelink.VideoFrame;
import fm.icelink.java.ImageUtility;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a sarxos video source.
 */
public class VideoSource extends fm.icelink.VideoSource implements WebcamListener
{
    /**
     * Width and height are read only in doStart, but the frame rate is read on every obtained
     * image, so setConfig after start changes throttling without changing the view size.
     */
    private VideoConfig config;

    /**
     * Get the config for this video source.
     */
    public VideoConfig getConfig() {
        return config;
    }

    /**
     * Set the config for this video source.
     */
    public void setConfig(VideoConfig videoConfig){
        config = videoConfig;
    }

    /**
     * Get all available sarxos inputs.
     */
    @Override
    public Future<SourceInput[]> getInputs()
    {
        // The promise is resolved before it is returned, with an empty array when no webcams are
        // found. Each webcam's name serves as both id and name, which doStart later matches
        // against the input id.
        Promise<SourceInput[]> promise = new Promise<SourceInput[]>();
        List<SourceInput> inputs = new ArrayList<SourceInput>();
        for (Webcam webcam : Webcam.getWebcams()) {
            inputs.add(new SourceInput(webcam.getName(), webcam.getName()));
        }
        promise.resolve(inputs.toArray(new SourceInput[inputs.size()]));
        return promise;
    }

    /**
     * Get the label for this source.
     */
    public String getLabel() {
        return "Sarxos Webcam Source";
    }

    public static void setWebcamDriver(WebcamDriver driver) {
        Webcam.setDriver(driver);
        Log.debug("Using " + driver.toString() + " driver for webcam capturing.");
    }

    /**
     * Instantiate a new sarxos video source.
     */
    public VideoSource(VideoConfig config) {
        // set the pixel format to RGB.
        super(VideoFormat.getRgb());

        this.config = config;
    }

    /**
     * Assigned in doStart and cleared in doStop, each on its own dispatched thread.
     */
    private Webcam webcam = null;

    /**
     * Do start this element.
     */
    protected Future<Object> doStart() {
        final Promise<Object> promise = new Promise<Object>();
        final VideoSource self = this;
        ManagedThread.dispatch(new IAction0()
        {
            public void invoke() {
                try {
                    // Cleared so a webcam left from an earlier start cannot stand in for a failed
                    // lookup.
                    webcam = null;

                    SourceInput input = getInput();
                    if (input != null) {
                        // If several webcams share the name, the last match is kept.
                        for (Webcam wc : Webcam.getWebcams()) {
                            if (input.getId().equals(wc.getName())) {
                                webcam = wc;
                            }
                        }
                    }
                    if (webcam == null) {
                        webcam = Webcam.getDefault();
                    }
                    // Records the camera actually chosen, so the input reflects the default when
                    // no name matched.
                    setInput(new SourceInput(webcam.getName(), webcam.getName()));

                    Log.debug("Checking if camera (" + getInput().getName() + ") is open.");
                    // The webcam may already be open from another user of the same device; it is
                    // closed first, as the view size of an open webcam cannot be changed.
                    if (webcam.isOpen())
                    {
                        Log.debug("Closing camera (" + getInput().getName() + ").");
                        webcam.close();
                    }

                    Dimension closestSize = null;
                    int closestSizeDistance = -1;
                    // Keeps the size with the smallest distance from the configured size. The
                    // strict comparison keeps the first listed size on ties. With no view sizes,
                    // closestSize stays null and the webcam's size is left unchanged.
                    for (Dimension size : webcam.getViewSizes()) {
                        int sizeDistance = self.getSizeDistance(config.getWidth(), config.getHeight(), size.width, size.height);
                        if (closestSize == null || sizeDistance < closestSizeDistance) {
                            closestSize = size;
                            closestSizeDistance = sizeDistance;
                        }
                    }
                    if (closestSize != null) {
                        webcam.setViewSize(closestSize);
                        Log.info("Video capture: " + closestSize.width + "x" + closestSize.height + ", " + config.getFrameRate() + " fps");
                    }
                    else {
                        Log.info("Video capture: " + config.getFrameRate() + " fps");
                    }

                    // add the event listener
                    webcam.addWebcamListener(self);

                    // Set before the thread starts so the loop does not exit at once, and so stop
                    // or failure waits for the loop to finish.
                    isCapturing = true;
                    isStopped = false;

                    ManagedThread thread = new ManagedThread(new IAction1<ManagedThread>() {
                        @Override
                        public void invoke(ManagedThread thread) {
                            captureLoop(thread);
                        }
                    });
                    thread.start();

                    // Polls the lock up to 10 times, 100 ms apart, so about one second, before the
                    // check below throws into the catch block.
                    for (int i=0; i < 10; i++)
                    {
                        Log.debug("Checking if camera (" + getInput().getName() + ") is locked.");
                        if (!webcam.getLock().isLocked()) {
                            break;
                        }
                        Log.debug(String.format("Waiting for camera (" + getInput().getName() + ") to be released (attempt #%d).", i + 1));
                        try { Thread.sleep(100); } catch (Exception ex2) {  }
                    }
                    if (webcam.getLock().isLocked()) {
                        throw new RuntimeException("Camera (" + getInput().getName() + ") is locked.");
                    }

                    Log.debug("Opening camera.");
                    // Opened only after the listener and capture thread are in place, so the first
                    // images have somewhere to go.
                    webcam.open(true);
                    Log.debug("Camera is ready.");

                    promise.resolve(null);
                }
                catch (Exception ex) {
                    Log.error("Error starting VideoSource.", ex);
                    // End the capture loop and remove the listener before rejecting, as doStop does.
                    isCapturing = false;
                    // Notifies repeatedly until the loop exits, because one notify could arrive
                    // before the loop reaches wait.
                    while (!isStopped) {
                        synchronized (threadLock) {
                            threadLock.notify();
                        }
                        try { ManagedThread.sleep(10); } catch (Exception ex2) {  }
                    }
                    if (webcam != null) {
                        webcam.removeWebcamListener(self);
                    }
                    promise.reject(ex);
                }
            }
        });
        return promise;
    }

    /**
     * Do stop this element.
     */
    protected Future<Object> doStop() {
        final Promise<Object> promise = new Promise<Object>();
        final VideoSource self = this;
        ManagedThread.dispatch(new IAction0()
        {
            public void invoke() {
                try {
                    // stop our capture loop
                    isCapturing = false;
                    // A single notify can be lost if the loop is converting a frame rather than
                    // waiting. Repeating it every 10 ms guarantees that the loop sees isCapturing
                    // false.
                    while (!isStopped) {
                        synchronized (threadLock) {
                            threadLock.notify();
                        }
                        try { ManagedThread.sleep(10); } catch (Exception ex) {  }
                    }

                    if (panel != null)
                    {
                        panel.stop();
                        panel = null;
                    }

                    // The listener is removed before closing so no further images are stored in
                    // threadData.
                    if (webcam != null)
                    {
                        webcam.removeWebcamListener(self);
                        webcam.close();
                        webcam = null;
                    }

                    promise.resolve(null);
                }
                catch (Exception ex) {
                    promise.reject(ex);
                }
            }
        });
        return promise;
    }

    /**
     * Volatile because these flags are written by dispatched threads and read by the capture loop,
     * or the reverse.
     */
    private volatile boolean isCapturing = false;
    private volatile boolean isStopped = true;
    /**
     * Guards threadData, which holds at most one pending image. A newer image replaces one the
     * loop has not yet taken.
     */
    private Object threadLock = new Object();
    private BufferedImage threadData = null;
    private WebcamPanel panel = null;


    static {
        // Runs once when the class loads, before any start. Windows gets the native driver and
        // other systems keep the library default.
        if (Platform.getInstance().getOperatingSystem() == OperatingSystem.Windows) {
            setWebcamDriver(new NativeWebcamDriver());
        }
        else {
            Log.debug("Using default Sarxos driver for webcam capturing.");
        }
    }

    /**
     * Time in System.nanoTime units of the last image accepted, or -1 before the first one.
     */
    private long lastTimestamp = -1;

    /**
     * Occurs when a Webcam is opened.
     */
    public void webcamOpen(WebcamEvent e) {

    }

    /**
     * Occurs when a Webcam is closed.
     */
    public void webcamClosed(WebcamEvent e) {

    }

    /**
     * Occurs when a Webcam is disposed.
     */
    public void webcamDisposed(WebcamEvent e) {

    }

    /**
     * Occurs when an image has been received from the Webcam's stream.
     */
    public void webcamImageObtained(WebcamEvent e) {
        // Throttles frames to the configured rate: 1e9 / frame rate gives the minimum gap, e.g. 30
        // fps keeps at most one image every 33,333,333 ns. A frame rate of zero throws here. The
        // first image passes, as lastTimestamp starts at -1.
        int desiredFrameDurationInNanos = 1000000000 / config.getFrameRate();
        long timestamp = System.nanoTime();
        if (lastTimestamp != -1 && (timestamp - lastTimestamp) < desiredFrameDurationInNanos) {
            // not yet ready for the next frame
            return;
        }
        lastTimestamp = timestamp;

        synchronized (threadLock) {
            // Overwrites any image not yet taken, so a slow loop always gets the most recent image
            // and drops older ones.
            threadData = e.getImage();
            threadLock.notify();
        }
    }

    /**
     * Raises the previously taken image outside the lock, so a slow conversion never blocks the
     * listener. It then waits for the next image. A frame failure is logged and the loop
     * continues.
     */
    private void captureLoop(ManagedThread thread) {
        BufferedImage data = null;
        while (isCapturing) {
            if (data != null) {
                try {
                    VideoBuffer buffer = ImageUtility.bufferedImageToBuffer(data);
                    raiseFrame(new VideoFrame(buffer));
                }
                catch (Exception ex) {
                    Log.error("Could not raise frame from VideoSource.", ex);
                }
            }
            synchronized (threadLock) {
                // no data, or capture thread indicates data
                if (threadData == null) {
                    // Waits only when nothing is pending. A wake-up from stop leaves data null, so
                    // the next pass raises nothing and then sees isCapturing false.
                    try { threadLock.wait(); } catch (Exception e) {  }
                }
                data = threadData;
                threadData = null;
                // grab any data and quickly unlock
            }
        }
        // Tells doStop, or doStart's failure path, that the loop has ended and no more frames will
        // be raised.
        isStopped = true;
    }
}
