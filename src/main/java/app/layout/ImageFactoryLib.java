/*
 * Exposes image creation, cropping and gallery lookup to script code under the kony.image
 * namespace. Each position in the name array corresponds to a case number in execute. The creation
 * cases check the first argument's type and then ask the script VM to build a kony.image.Image
 * object. The cropping cases turn script numbers and tables into grid sizes or Rect bounds and
 * hand them to Image. A non-null result is wrapped in a one-element array, and a null result makes
 * execute return null.
 */
package app.layout;

import android.graphics.Rect;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

/**
 * Implementation For ImageFactory Library exposed via "kony.image.*"
 *
 */
public final class ImageFactoryLib implements Library {
    /**
     * Array position is the method index that execute switches on, so createImage is 0 and
     * findImageInGallery is 4; reordering or inserting a name shifts every later case.
     */
    private String[] methodNames = {
            /* createImage */ "createImage",
            /* createImageFromSnapShot */ "createImageFromSnapShot",
            /* cropImageInTiles */"cropImageInTiles",
            /* cropImageInTilesForRects */"cropImageInTilesForRects",
            /* findImageInGallery */"findImageInGallery",
    };

    @Override
    public final String[] getMethods() {
        // Returns the field itself, so changing an element also changes the names that execute
        // logs.
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.image";
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        // Stays null when a case produces nothing, such as an empty crop, and execute then returns
        // null rather than an array.
        Object result = null;
        KonyApplication.getLogger().log(1, "JSImageFactoryLib", " ENTRY  kony.image."
                + methodNames[methodIndex]);

        switch (methodIndex) {
            case 0:
            /* Create Image */
                if (args == null || args.length == 0) {
                    KonyApplication.getLogger().log(1, "JSImageFactoryLib",
                            " EXIT  kony.image.createImage via with invalid no of args");
                    throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
                }

                Object o = args[0];
                // Accepts only ImageData, String or Image; a LuaWidget is accepted only by case 1,
                // and any other type raises error 101 before any object is built.
                if (!((o instanceof ImageData) || (o instanceof String) || (o instanceof Image))) {
                    KonyApplication.getLogger().log(1, "JSImageFactoryLib",
                            " EXIT  kony.image.createImage via with invalid args");
                    throw new LuaError(101, "Error", "Invalid types of parameters " +
                            "passed to kony.image.createImage()");
                }

                // The whole argument array goes to the VM unchanged, together with the
                // kony.image.Image type name.
                result = (Image)KonyJSVM.createJSObject("kony.image.Image", args);
                KonyApplication.getLogger().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImage");

                break;
            case 1:
            /* Create ImageFromSnapshot */
                if (args == null || args.length == 0) {
                    KonyApplication.getLogger()
                            .log(1, "JSImageFactoryLib",
                                    " EXIT  kony.image.createImageFromSnapshot via with invalid no of args");
                    throw new LuaError(100, "Error", "Empty parameters passed to kony.image" +
                            ".createImageFromSnapshot()");
                }

                o = args[0];

                if (!((o instanceof LuaWidget))) {
                    KonyApplication.getLogger().log(1, "JSImageFactoryLib",
                            " EXIT  kony.image.createImageFromSnapshot via with invalid args");
                    throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImageFromSnapshot()");
                }

                // Makes the same construction call as case 0; the only difference is the
                // first-argument type that was accepted.
                result = (Image)KonyJSVM.createJSObject("kony.image.Image", args);
                KonyApplication.getLogger().log(1, "JSImageFactoryLib", " EXIT  kony.image.createImageFromSnapshot");

                break;
            case 2:
            /* create image in tiles */
                result = cropTiles(args);
                break;
            case 3:
                result = cropTilesForRects(args);
                break;
            case 4:
                if (args == null || args.length == 0) {
                    throw new LuaError(100, "Error", "Empty parameters " +
                            "passed to kony.image.findImageInGallery()");
                }
                // The first argument must be a script table; it goes to Image.findImageInGallery
                // as is, and that call's return value becomes the result.
                if (!((args[0] instanceof LuaTable))) {
                    throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.findImageInGallery()");
                }
                result = Image.findImageInGallery(args[0]);
                break;
        }

        // Script callers get either a one-element array holding the result or null; for example,
        // an empty tile list from cropTiles surfaces as null.
        if (result != null) {
            return new Object[] { (Object)result };
        }
        else {
            return null;
        }
    }

    /**
     * Splits the Image in args[0] into a grid of tiles and returns them as a script list, or
     * returns null when Image.splitGrid yields nothing.
     */
    private static LuaTable cropTiles(Object[] args) {
        LuaTable tiles = null;

        Image widget = (Image) args[0];
        // Script numbers arrive as Double, so intValue truncates the grid counts: 2.9 becomes 2.
        Image[] cropped = Image.splitGrid(widget, ((Double) args[1]).intValue(), ((Double) args[2]).intValue());
        String consoleMsg = String.format("cropImageInTiles  with param { %s ,%s , %s }", Image.class.getSimpleName(), args[1], args[2]);
        KonyApplication.getLogger().log(1, "JSImageFactoryLib", consoleMsg);

        // A null or empty tile array gives null rather than an empty table, so the script sees no
        // return value.
        if (cropped == null || cropped.length <= 0) {
            tiles = null;
        }
        else {
            // The table is pre-sized to the tile count and filled in the order in which splitGrid
            // returned the tiles.
            tiles = new LuaTable(cropped.length, 0);
            for (Image temp : cropped) {
                tiles.list.add(temp);
            }
        }

        KonyApplication.getLogger().log(1, "JSImageFactoryLib", " EXIT  kony.image.cropImageInTiles");
        return tiles;
    }

    /**
     * Builds one Rect for each entry of the script table in args[1], crops the Image in args[0] to
     * those regions, and returns the pieces as a script list or null.
     */
    private static LuaTable cropTilesForRects(Object[] args) {
        LuaTable tiles = null;

        Image widget = (Image) args[0];
        LuaTable rects = (LuaTable) args[1];

        String consoleMsg = String.format("cropImageInTiles  with param { %s ,%s  }",
                Image.class.getSimpleName(), LuaTable.class.getSimpleName());
        KonyApplication.getLogger().log(1, "JSImageFactoryLib", consoleMsg);

        // Only the table's list part is read, so the rectangles must be stored as a sequence.
        Vector<Object> rectCoords = rects.list;
        final int size = rectCoords.size();
        Rect[] cropRects = new Rect[size];

        for (int i = 0; i < size; i++) {

            LuaTable i_th = (LuaTable) rectCoords.get(i);
            Vector<Object> value = i_th.list;
    
            // Each entry holds four numbers in Rect order (left, top, right, bottom), truncated to
            // int: {10, 20, 110, 70} becomes a 100 by 50 region whose corner is at (10, 20).
            cropRects[i] = new Rect(((Double) value.get(0)).intValue(), ((Double) value.get(1)).intValue(), ((Double) value.get(2)).intValue(), ((Double) value.get(3)).intValue());
        }
        // cropRegions receives the rectangles in the same order as the script table.
        Image[] cropped = Image.cropRegions(widget, cropRects);

        if (cropped == null || cropped.length <= 0) {
            tiles = null;
        }
        else {
            tiles = new LuaTable(cropped.length, 0);
            for (Image temp : cropped) {
                tiles.list.add(temp);
            }
        }

        KonyApplication.getLogger().log(1, "JSImageFactoryLib", " EXIT  kony.image.cropImageInTilesForRects");
        return tiles;
    }
}
