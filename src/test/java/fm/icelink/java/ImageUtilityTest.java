/*
 * Checks that a 2x2 image becomes an RGB buffer of the same size, holding red, green and blue for
 * each pixel, left to right along the top row and then the next row.
 */
package fm.icelink.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fm.icelink.VideoBuffer;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageUtilityTest
{
    @Test
    public void bufferedImageToBufferWritesRedGreenBlueRowsFromTheTop() {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        image.setRGB(1, 0, 0x00FF00);
        image.setRGB(0, 1, 0x0000FF);
        image.setRGB(1, 1, 0x123456);
        VideoBuffer buffer = ImageUtility.bufferedImageToBuffer(image);
        assertEquals(2, buffer.getWidth());
        assertEquals(2, buffer.getHeight());
        byte ff = (byte)0xFF;
        // The last pixel, 0x123456, ends the array as 0x12, 0x34, 0x56; 0xFF needs a cast because
        // it is above Java's byte range.
        assertArrayEquals(new byte[] { ff, 0, 0, 0, ff, 0, 0, 0, ff, 0x12, 0x34, 0x56 }, buffer.getData());
    }
}
