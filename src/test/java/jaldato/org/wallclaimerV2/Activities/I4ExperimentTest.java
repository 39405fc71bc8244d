package jaldato.org.wallclaimerV2.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import jaldato.org.wallclaimerV2.testutil.Backend;

@RunWith(RobolectricTestRunner.class)
public class I4ExperimentTest {
    @Test
    public void timing() throws Exception {
        Backend.Client c = Backend.newUser("exp_" + System.nanoTime() % 100000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB), "jpg", out);
        String body = "{\"content\":\"" + Base64.getUrlEncoder().encodeToString(out.toByteArray()) + "\"}";
        System.out.println("BODY " + body.length());
        for (String verdict : new String[]{null, "CONTENT_WARNING", null}) {
            Backend.start().setModeration(p -> verdict);
            long t = System.currentTimeMillis();
            try {
                c.call("PUT", "/users/profilePicture", body);
                System.out.println("OK " + verdict + " " + (System.currentTimeMillis() - t));
            } catch (RuntimeException e) {
                System.out.println("ERR " + verdict + " " + (System.currentTimeMillis() - t) + " " + e);
            }
        }
    }
}
