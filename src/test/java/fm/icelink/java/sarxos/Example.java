/*
 * Shows the capture flow end to end: set the webcam driver, build the source, list its inputs and
 * pick one, then register a frame handler. It then waits on start, sleeps while frames print, and
 * waits on stop.
 */
package fm.icelink.java.sarxos;

import com.github.sarxos.webcam.ds.dummy.WebcamDummyDriver;

import fm.icelink.IAction1;
import fm.icelink.SourceInput;
import fm.icelink.VideoBuffer;
import fm.icelink.VideoConfig;
import fm.icelink.VideoFrame;

/**
 * Lists the webcams of the dummy driver, captures from the second for about a second, and stops.
 */
public class Example
{
    public static void main(String[] args) throws Exception {
        // The driver is set before the source is built; with two dummy webcams, inputs[1] exists.
        VideoSource.setWebcamDriver(new WebcamDummyDriver(2));

        VideoSource source = new VideoSource(new VideoConfig(640, 480, 10));
        SourceInput[] inputs = source.getInputs().get();
        for (SourceInput input : inputs) {
            System.out.println("Input: " + input.getName());
        }
        source.setInput(inputs[1]);

        source.addOnRaiseFrame(new IAction1<VideoFrame>() {
            @Override
            public void invoke(VideoFrame frame) {
                VideoBuffer buffer = frame.getBuffer();
                System.out.println("Frame: " + buffer.getWidth() + "x" + buffer.getHeight() + ", " + buffer.getData().length + " bytes");
            }
        });
        // get() blocks until start resolves, and throws if start was rejected.
        source.start().get();
        System.out.println("Started on " + source.getInput().getName());
        Thread.sleep(1000);
        source.stop().get();
        System.out.println("Stopped.");
    }
}
