/*
 * Drives the webcam-backed VideoSource through the dummy driver. Each test sets the driver with
 * its own webcam count, builds a source and waits on the start and stop futures with a timeout.
 * The tests cover input names, frame size, format and rate, the default input, sharing an open
 * webcam, failed starts, and the driver picked on Windows.
 */
package fm.icelink.java.sarxos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.ds.dummy.WebcamDummyDriver;
import com.github.sarxos.webcam.ds.nativeapi.NativeWebcamDriver;

import fm.icelink.IAction1;
import fm.icelink.ManagedThread;
import fm.icelink.SourceInput;
import fm.icelink.VideoBuffer;
import fm.icelink.VideoConfig;
import fm.icelink.VideoFormat;
import fm.icelink.VideoFrame;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class VideoSourceTest
{
    /**
     * The driver is set before the source is built, so each test chooses its webcam count; 300x250
     * is the size the source aims for.
     */
    private static VideoSource source(int webcams, int frameRate) {
        VideoSource.setWebcamDriver(new WebcamDummyDriver(webcams));
        return new VideoSource(new VideoConfig(300, 250, frameRate));
    }

    /**
     * The handler can run on another thread while the test reads the list, so a
     * CopyOnWriteArrayList is used.
     */
    private static List<VideoFrame> collectFrames(VideoSource source) {
        final List<VideoFrame> frames = new CopyOnWriteArrayList<VideoFrame>();
        source.addOnRaiseFrame(new IAction1<VideoFrame>() {
            @Override
            public void invoke(VideoFrame frame) {
                frames.add(frame);
            }
        });
        return frames;
    }

    /**
     * Waits at most 10 seconds, so a hung start or stop fails the test instead of blocking it; a
     * rejected future throws ExecutionException.
     */
    private static void await(fm.icelink.Future<?> future) throws Exception {
        future.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void getInputsListsEachWebcamByName() throws Exception {
        SourceInput[] inputs = source(2, 5).getInputs().get();
        assertEquals(2, inputs.length);
        assertEquals("Dummy Webcam 0", inputs[0].getName());
        assertEquals("Dummy Webcam 1", inputs[1].getName());
    }

    @Test
    public void startRaisesRgbFramesOfTheChosenWebcamAtTheClosestSizeAndRate() throws Exception {
        VideoSource source = source(2, 4);
        source.setInput(source.getInputs().get()[1]);
        List<VideoFrame> frames = collectFrames(source);
        await(source.start());
        assertTrue(Webcam.getWebcams().get(1).isOpen());
        assertFalse(Webcam.getWebcams().get(0).isOpen());
        Thread.sleep(1500);
        await(source.stop());
        int count = frames.size();
        // 4 fps over 1.5 s; the dummy webcam gives about 30 images a second.
        assertTrue("frames: " + count, count >= 1 && count <= 7);
        for (VideoFrame frame : frames) {
            VideoBuffer buffer = frame.getBuffer();
            // The test name calls 320x240 the closest size; by getSizeDistance it is |300-320| +
            // |250-240| = 30 from the config.
            assertEquals(320, buffer.getWidth());
            assertEquals(240, buffer.getHeight());
            assertEquals(320 * 240 * 3, buffer.getData().length);
            assertSame(VideoFormat.getRgb(), buffer.getFormat());
        }
        // No frames may arrive after stop resolves; 300 ms is 1.2 frame periods at 4 fps.
        Thread.sleep(300);
        assertEquals(count, frames.size());
    }

    @Test
    public void startWithNoInputTakesTheDefaultWebcam() throws Exception {
        VideoSource source = source(2, 5);
        await(source.start());
        await(source.stop());
        // With no input set, start takes the default webcam and stores it as the input.
        assertEquals("Dummy Webcam 0", source.getInput().getId());
    }

    @Test
    public void startOnAWebcamAnotherSourceHoldsOpenRaisesFrames() throws Exception {
        VideoSource first = source(1, 5);
        await(first.start());
        // This source asks for 640x480 while the first source holds the only webcam open at
        // 300x250; its frames must still be 640 wide.
        VideoSource second = new VideoSource(new VideoConfig(640, 480, 5));
        List<VideoFrame> frames = collectFrames(second);
        try {
            await(second.start());
            Thread.sleep(1000);
            assertFalse(frames.isEmpty());
            assertEquals(640, frames.get(0).getBuffer().getWidth());
        }
        finally {
            await(second.stop());
            await(first.stop());
        }
    }

    @Test
    public void stopAfterAStartThatFoundNoWebcamResolves() throws Exception {
        // With zero webcams, start must be rejected, and a later stop must still resolve.
        VideoSource source = source(0, 5);
        try {
            await(source.start());
            fail("started with no webcam");
        }
        catch (ExecutionException ex) {
            await(source.stop());
        }
    }

    @Test
    public void startOnALockedWebcamIsRejected() throws Exception {
        VideoSource source = source(1, 5);
        Webcam webcam = Webcam.getDefault();
        // Holding the webcam's lock makes the start fail with the lock message checked below.
        webcam.getLock().lock();
        try {
            await(source.start());
            fail("started on a locked webcam");
        }
        catch (ExecutionException ex) {
            assertEquals("Camera (Dummy Webcam 0) is locked.", ex.getCause().getMessage());
            // The failed start leaves no listener and no capture thread behind.
            assertEquals(0, webcam.getWebcamListenersCount());
            // Each ManagedThread still present gets up to 2 seconds to end, and must then be dead.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof ManagedThread) {
                    thread.join(2000);
                    assertFalse(thread.isAlive());
                }
            }
        }
        finally {
            webcam.getLock().unlock();
            await(source.stop());
        }
    }

    @Test
    public void loadingOnWindowsSetsTheNativeDriver() throws Exception {
        String osName = System.getProperty("os.name");
        // Platform reads os.name on each call, so it is faked before loading and restored in
        // finally.
        System.setProperty("os.name", "Windows 10");
        URL[] urls = { location(VideoSource.class), location(Webcam.class), location(LoggerFactory.class) };
        // A loader with no parent loads fresh copies of these classes, so their static setup runs
        // again under the faked os.name, apart from the driver that earlier tests set.
        URLClassLoader loader = new URLClassLoader(urls, null);
        try {
            // Passing true runs VideoSource's static initializer, which the test expects to set
            // the native driver.
            Class.forName(VideoSource.class.getName(), true, loader);
            Object driver = loader.loadClass(Webcam.class.getName()).getMethod("getDriver").invoke(null);
            assertEquals(NativeWebcamDriver.class.getName(), driver.getClass().getName());
        }
        finally {
            System.setProperty("os.name", osName);
            loader.close();
        }
    }

    /**
     * Returns the jar or directory the class was loaded from, for use as a loader entry.
     */
    private static URL location(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }
}
