// Stand-in for the native capture driver, which no registry serves: it hands on to
// webcam-capture's dummy driver with one dummy webcam, so the Windows path runs without a device.
package com.github.sarxos.webcam.ds.nativeapi;

import com.github.sarxos.webcam.ds.dummy.WebcamDummyDriver;

/**
 * Stand-in for the native webcam driver.
 */
public class NativeWebcamDriver extends WebcamDummyDriver
{
    /**
     * Create the driver with one dummy webcam.
     */
    public NativeWebcamDriver() {
        // One fixed dummy webcam, unlike the real driver, which lists attached devices.
        super(1);
    }
}
