/*
 * Checks ImageCache against a page's code base: built-in icons take their color from a page
 * parameter, files load from the code base, a missing file makes loadAll fail, and an image packed
 * in the applet's archive is read completely through a class loader that holds that archive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageCacheTest {

    @Test
    public void builtinImagesTakeTheConfiguredColorAndFilesComeFromTheCodeBase() throws Exception {
        // Only the stub is used; the applet itself is never started.
        PageHost page = new PageHost(PageHost.PARAMS + PageHost.param("tree_builtinmouseoutlinkcolor", "10:20:30"), null);
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", new File(page.folder, "site/pic.png"));
        ImageCache cache = new ImageCache(page.stubbedApplet(), false);
        cache.init();
        cache.addImage("builtinmouseoutlinkimage");
        cache.addImage("pic.png");
        assertTrue(cache.loadAll());

        int[] pixels = new int[256];
        // Built-in icons are 16 by 16, so 256 pixels cover the whole image.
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
        // A file missing from the code base makes loadAll return false.
        assertFalse(cache.loadAll());
    }

    @Test
    public void anImageInTheAppletsArchiveIsReadToItsEnd() throws Exception {
        PageHost page = new PageHost(PageHost.PARAMS, null);
        // Random pixels keep the PNG from compressing, so the archive entry stays large.
        BufferedImage photo = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                photo.setRGB(x, y, random.nextInt());
        File jar = new File(page.folder, "site/tree.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new JarEntry("photo.png"));
        ImageIO.write(photo, "png", out);
        out.close();
        // the cache's class comes from the archive's loader, as in a browser that runs the archive
        URLClassLoader archive = new URLClassLoader(new URL[] {
                ImageCache.class.getProtectionDomain().getCodeSource().getLocation(), jar.toURI().toURL() }, null);
        Class archived = archive.loadClass("ImageCache");
        // The class differs from the test's ImageCache, so it is built and called by reflection.
        // It is used through Hashtable, which it extends.
        Hashtable cache = (Hashtable) archived.getConstructor(Applet.class, boolean.class)
                .newInstance(page.stubbedApplet(), Boolean.TRUE);
        archived.getMethod("init").invoke(cache);
        archived.getMethod("addImage", String.class).invoke(cache, "photo.png");
        assertEquals(Boolean.TRUE, archived.getMethod("loadAll").invoke(cache));
        // A width of 300 shows that the whole image was decoded, not just its start.
        assertEquals(300, ((Image) cache.get("photo.png")).getWidth(null));
        archive.close();
    }
}
