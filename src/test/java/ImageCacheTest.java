import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageCacheTest {

    @Test
    public void builtinImagesTakeTheConfiguredColorAndFilesComeFromTheCodeBase() throws Exception {
        PageHost page = new PageHost(PageHost.PARAMS + PageHost.param("tree_builtinmouseoutlinkcolor", "10:20:30"), null);
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", new File(page.folder, "site/pic.png"));
        ImageCache cache = new ImageCache(page.stubbedApplet(), false);
        cache.init();
        cache.addImage("builtinmouseoutlinkimage");
        cache.addImage("pic.png");
        assertTrue(cache.loadAll());

        int[] pixels = new int[256];
        new PixelGrabber(cache.getImage("builtinmouseoutlinkimage"), 0, 0, 16, 16, pixels, 0, 16).grabPixels();
        int colored = 0;
        for (int i = 0; i < pixels.length; i++)
            if (pixels[i] == 0xFF0A141E)
                colored++;
        assertTrue(colored > 20);
        Image pic = cache.getImage("pic.png");
        assertEquals(8, pic.getWidth(null));

        cache = new ImageCache(page.stubbedApplet(), false);
        cache.init();
        cache.addImage("missing.png");
        assertFalse(cache.loadAll());
    }
}
