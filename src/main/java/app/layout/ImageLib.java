/*
 * Implements the methods that script code calls on a kony.image Image object, and builds that
 * object from script arguments. execute treats args[0] as the target Image and dispatches on the
 * method index. It converts script numbers and tables to int or float before calling the Image.
 * Only the raw-bytes, width and height queries can produce a value; the other operations act on
 * the Image and return null. createInstance chooses an Image constructor from the runtime type of
 * the first argument.
 */
package app.layout;

import android.graphics.Bitmap;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Image Library Implementation for Konylib. Namespace: kony.image
 *
 */
public final class ImageLib extends JSLibrary {
    /**
     * Position is the case number in execute: getImageAsRawBytes is 0 and rotate is 7.
     */
    private static final String[] methodNames = {
            /* saveAsRawBytes */"getImageAsRawBytes",
            /* getWidth       */"getImageWidth",
            /* getHeight      */"getImageHeight",
            /* crop           */"cropToRect",
            /* scale          */"scale",
            /* compress       */"compress",
            /* writeToMediaGallery */ "writeToMediaGallery",
            /*rotate           */"rotate",
    };

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.image";
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        Object result = null;
        KonyApplication.getLogger().log(1, "JSImageLib",
                " ENTRY  <Image Object>." + methodNames[methodIndex]);

        // args[0] is the receiver; a missing or null first argument makes every method log and
        // return null without throwing.
        Image widget = null;
        if (args != null && args.length != 0) {
            widget = (Image) args[0];
        }

        if (widget == null) {
            KonyApplication.getLogger().log(1, "JSImageLib",
                    " EXIT  <Image Object>." + methodNames[methodIndex]
                            + " via with invalid args");
            return null;
        }

        switch (methodIndex) {
            case 0:
                /* getImageAsRawBytes */
                int format = -1;
                if (args.length > 1) {
                    Double temp = (Double) args[1];
                    format = temp.intValue();
                }

                result = widget.toRawBytes(format);
                KonyApplication.getLogger().log(1, "JSImageLib",
                        " EXIT  <Image Object>." + methodNames[methodIndex]);
                break;
            case 1:
                // getWidth();
                Double w = (double)widget.getWidth();
                result = w;
                KonyApplication.getLogger().log(1, "JSImageLib",
                        " EXIT  <Image Object>." + methodNames[methodIndex]);
                break;
            case 2:
                // getHeight();
                Double h = (double)widget.getHeight();
                result = h;
                KonyApplication.getLogger().log(1, "JSImageLib",
                        " EXIT  <Image Object>." + methodNames[methodIndex]);
                break;
            case 3:
                // crop to rect
                LuaTable rect = (LuaTable) args[1];
                Vector<?> value = rect.list;
                widget.crop(((Double) value.get(0)).intValue(), ((Double) value.get(1)).intValue(), ((Double) value.get(2)).intValue(), ((Double) value.get(3)).intValue());
                KonyApplication.getLogger().log(1, "JSImageLib",
                        " EXIT  <Image Object>." + methodNames[methodIndex]);
                break;
            case 4:
                // scale
                widget.scale(((Double) args[1]).floatValue());
                KonyApplication.getLogger().log(1, "JSImageLib",
                        " EXIT  <Image Object>." + methodNames[methodIndex]);
                break;
            case 5:
                // compress
                widget.compress(1, ((Double) args[1]).floatValue());
                KonyApplication.getLogger().log(1, "JSImageLib",
                        " EXIT  <Image Object>." + methodNames[methodIndex]);
                break;
            case 6:
                // write to Gallery
                if (args.length > 1) {
                    widget.writeToMediaGallery2(args[1]);
                } else {
                    widget.writeToMediaGallery2(null);
                }
                KonyApplication.getLogger().log(1, "JSImageLib",
                        " EXIT  <Image Object>." + methodNames[methodIndex]);
                break;
            case 7:
                // The full argument array, receiver included, goes to rotate2, which reads its own
                // parameters from it.
                widget.rotate2(args);
                KonyApplication.getLogger().log(1, "JSImageLib", " EXIT  <Image Object>." + methodNames[methodIndex]);
                break;
        }

        // Only cases 0 to 2 can set result, so cases 3 to 7 always return null.
        if (result != null) {
            return new Object[] { (Object)result };
        } else {
            return null;
        }
    }

    @Override
    public final Object createInstance(Object[] args, long KRef) {
        Image widget = null;
        if (args == null || args.length == 0) {
            throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
        }

        Object o = args[0];
        if (o instanceof ImageData) {
            widget = new Image((ImageData) o, KRef);
        } else if (o instanceof String) {
            widget = new Image((String) o, KRef);
        } else if (o instanceof Image) {
            widget = new Image((Image) o, KRef);
        } else if (o instanceof LuaWidget) {
            // A second argument that is null or LuaNil.nil behaves like false and uses the
            // two-argument snapshot constructor; only a value that converts to true selects the
            // constructor with the extra byte 0.
            if (args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
                // type code 0 requests a Boolean; null means the value could not be converted
                Boolean flag = (Boolean)LuaValues.toBoolean(args[1]);
                // A second argument that cannot be read as a Boolean raises error 101 instead of
                // defaulting to false.
                if (flag == null) {
                    throw new LuaError(101, "Error",
                            "Invalid type of parameter passed to kony.image.CreateImageFromSnapshot(),Expected:Type-Boolean");
                } else if (flag.booleanValue()) {
                    widget = new Image((LuaWidget) o, KRef, (byte)0);
                } else {
                    widget = new Image((LuaWidget) o, KRef);
                }
            } else {
                widget = new Image((LuaWidget) o, KRef);
            }

        } else if (o instanceof Bitmap) {
            widget = new Image((Bitmap) o, KRef);
        } else {
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
        }

        return widget;
    }
}
