/*
 * Binds the image factory, image, filter factory, filter and raw-bytes libraries before each test
 * and defines the script helper filtered. Tests pass Java bitmaps, ImageData, files or LuaTable
 * parameters into script functions through call and check the sizes, bytes or pixels that come
 * back. Bitmaps are small solid fills, so every pixel value can be worked out by hand.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.layout.FilterFactoryLib;
import app.layout.FilterLib;
import app.layout.Image;
import app.layout.ImageData;
import app.layout.ImageFactoryLib;
import app.layout.ImageLib;

import com.solvavo.js.api.RawBytesLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image and filter libraries as a JavaScript app reaches them, on small bitmaps. */
@RunWith(RobolectricTestRunner.class)
public class ImageLibrariesTest {

    @Before
    public void bind() throws Exception {
        KonyJSVM.createContext(new Library[] {new ImageFactoryLib(), new ImageLib(), new FilterFactoryLib(),
                new FilterLib(), new RawBytesLib()});
        // Puts the image into the parameter table, applies the filter and returns its output
        // image; used by the brightness and blur tests.
        KonyJSVM.runScript(KonyJSVM.compileScript(
                "function filtered(img, params) { var f = kony.filter.createFilter(); params.inputImage = img;"
                        + " f.applyFilter(params); return f.getOutputImage(); }", "images.js"));
    }

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    /**
     * Returns the script function's results as an array; the first element is its return value.
     */
    private static Object[] call(String function, Object... args) throws Exception {
        return KonyJSVM.getFunction(function).execute(args);
    }

    private static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills every pixel with the one colour.
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void anImageFromRawBytesIsScaledAndCroppedToItsNewSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(40, 20, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        KonyJSVM.runScript(KonyJSVM.compileScript("function sizes(raw) { var img = kony.image.createImage(raw);"
                + " var before = [img.getImageWidth(), img.getImageHeight()]; img.scale(0.5);"
                + " var scaled = [img.getImageWidth(), img.getImageHeight()]; img.cropToRect([2, 1, 8, 6]);"
                + " return before.concat(scaled, [img.getImageWidth(), img.getImageHeight()]); }", "sizes.js"));

        LuaTable sizes = (LuaTable) call("sizes", new ImageData(png.toByteArray(), 0L))[0];
        // 40x20 scaled by 0.5 gives 20x10; cropping with [2, 1, 8, 6] gives 8x6, so the last two
        // values are a width and a height, not a second corner. Numbers come back as doubles.
        assertEquals("[40.0, 20.0, 20.0, 10.0, 8.0, 6.0]", sizes.list.toString());
    }

    @Test
    public void anImageSavedToTheGalleryFolderIsHandedToTheMediaScanner() throws Exception {
        String path = app.layout.ImageDecoder.saveToGallery(bitmap(4, 4, Color.RED), "album", "red", true, "png");
        // The saved path is one the media scanner was asked to scan.
        assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void aCompressedImageGivesJpegRawBytes() throws Exception {
        KonyJSVM.runScript(KonyJSVM.compileScript("function bytes(bmp) { var img = new kony.image.Image(bmp);"
                + " img.compress(0.8); return img.getImageAsRawBytes(); }", "bytes.js"));

        ImageData raw = (ImageData) call("bytes", bitmap(8, 8, Color.RED))[0];
        byte[] data = (byte[]) raw.getData();
        // FF D8 is the JPEG start-of-image marker, so compress turned the bitmap into JPEG bytes.
        assertEquals(0xFF, data[0] & 0xFF);
        assertEquals(0xD8, data[1] & 0xFF);
    }

    @Test
    public void rawBytesOfATextFileReadBackAsItsText() throws Exception {
        File file = File.createTempFile("lines", ".txt");
        Files.writeString(file.toPath(), "first line\nsecond line 2");
        KonyJSVM.runScript(KonyJSVM.compileScript("function text(file) { return new kony.type.RawBytes(file).readAsText(); }"
                + " function typed(file) { return new kony.type.RawBytes(file, 1000).readAsText(); }", "text.js"));
        // The text reads back unchanged, including the newline.
        assertEquals("first line\nsecond line 2", call("text", file)[0]);
        // the content type given as a script's number
        assertEquals("first line\nsecond line 2", call("typed", file)[0]);
    }

    @Test
    public void brightnessAddsToEveryColourChannelAndKeepsTheInput() throws Exception {
        Image input = (Image) KonyJSVM.createJSObject("kony.image.Image", new Object[] {bitmap(4, 3, Color.rgb(100, 50, 30))});
        LuaTable params = new LuaTable();
        params.setTable("filterName", 1000.0);
        params.setTable("inputBrightness", 0.2);

        // Filter 1000 with 0.2 adds 0.2 x 255 = 51 to each channel: 100+51 = 151, 50+51 = 101,
        // 30+51 = 81.
        Image output = (Image) call("filtered", input, params)[0];
        assertEquals(4, output.getWidth());
        assertEquals(Color.rgb(151, 101, 81), output.getBitmap().getPixel(3, 2));
        // The input bitmap keeps its colour, so the filter wrote to a new image.
        assertEquals(Color.rgb(100, 50, 30), input.getBitmap().getPixel(3, 2));
    }

    @Test
    public void boxBlurAveragesEachPixelWithItsNeighbours() throws Exception {
        Bitmap dot = bitmap(3, 3, Color.BLACK);
        dot.setPixel(1, 1, Color.WHITE);
        Image input = (Image) KonyJSVM.createJSObject("kony.image.Image", new Object[] {dot});
        LuaTable params = new LuaTable();
        params.setTable("filterName", 1003.0);
        params.setTable("inputRadius", 1.0);

        Bitmap blurred = ((Image) call("filtered", input, params)[0]).getBitmap();
        // the centre sees nine pixels, a corner four, all of them holding the one white pixel
        assertEquals(Color.rgb(28, 28, 28), blurred.getPixel(1, 1));
        assertEquals(Color.rgb(64, 64, 64), blurred.getPixel(0, 0));
    }

    @Test
    public void aRadiusOutOfRangeIsErrorOneHundredOneAndLeavesNoOutput() throws Exception {
        // f is a global, so output() later reads the same filter that apply failed on.
        KonyJSVM.runScript(KonyJSVM.compileScript("var f = kony.filter.createFilter();"
                + " function apply(img) { f.applyFilter({filterName: 1004, inputImage: img, inputRadius: 3}); }"
                + " function output() { return f.getOutputImage(); }", "bad.js"));
        Image input = (Image) KonyJSVM.createJSObject("kony.image.Image", new Object[] {bitmap(2, 2, Color.GRAY)});

        try {
            call("apply", input);
            fail("no error");
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
            assertTrue(e.getErrorMessage(), e.getErrorMessage().contains("inputRadius out of range"));
        }
        // After the failed apply, no output image was kept: the call for it gives null.
        assertNull(call("output"));
    }
}
