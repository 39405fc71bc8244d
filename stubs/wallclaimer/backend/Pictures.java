// Stand-in for the picture work of the WallClaimer backend and its CDN (which no registry serves):
// uploads decoded from URL-safe base64, re-encoded as JPEG (which drops their metadata), and
// resized for the CDN's "tr:w-N,h-N/" paths, with the JDK's ImageIO.
package wallclaimer.backend;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

final class Pictures {

    private Pictures() {
    }

    /**
     * The bytes of base64 text in either alphabet, with or without line breaks; null if it is not
     * base64.
     */
    static byte[] decodeBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.getUrlDecoder().decode(text.replaceAll("\\s", "").replace('+', '-').replace('/', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String encodeBase64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    /**
     * The picture re-encoded as JPEG, or null when the bytes are no picture ImageIO reads.
     */
    static byte[] toJpeg(byte[] picture) {
        BufferedImage image = read(picture);
        return image == null ? null : toJpeg(image, image.getWidth(), image.getHeight());
    }

    /**
     * The picture scaled to width x height, as JPEG; null when the bytes are no picture.
     */
    static byte[] resized(byte[] picture, int width, int height) {
        BufferedImage image = read(picture);
        return image == null ? null : toJpeg(image, width, height);
    }

    private static BufferedImage read(byte[] picture) {
        if (picture == null) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(picture));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] toJpeg(BufferedImage image, int width, int height) {
        // JPEG has no alpha channel, so the picture is drawn onto an RGB canvas first.
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(rgb, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
