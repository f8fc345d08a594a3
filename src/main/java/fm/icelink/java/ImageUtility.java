package fm.icelink.java;

import fm.icelink.VideoBuffer;
import fm.icelink.VideoFormat;

import java.awt.image.BufferedImage;

/**
 * Converts images to video buffers.
 */
public class ImageUtility
{
    /**
     * Get an RGB buffer of an image: 3 bytes a pixel (red, green, blue), rows from the top.
     */
    public static VideoBuffer bufferedImageToBuffer(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Returns packed ARGB ints in sRGB, row by row from the top, with scansize width.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        byte[] data = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // The casts keep only the low 8 bits, so alpha is dropped: 0x80123456 gives 0x12,
            // 0x34, 0x56.
            data[i * 3] = (byte)(pixels[i] >> 16);
            data[i * 3 + 1] = (byte)(pixels[i] >> 8);
            data[i * 3 + 2] = (byte)pixels[i];
        }
        return new VideoBuffer(width, height, data, VideoFormat.getRgb());
    }
}
