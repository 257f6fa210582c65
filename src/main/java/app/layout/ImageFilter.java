/*
 * Runs one of a fixed set of image effects on a script-supplied bitmap and keeps the result until
 * it is read, replaced or cleared. applyFilter reads a numeric filter id and the input image,
 * validates the parameters for that effect, and computes a new bitmap with a RenderScript kernel,
 * an ImageOps helper, or a Canvas draw under a Porter-Duff mode. The result is stored only after
 * the effect finishes, and getOutputImage wraps the stored bitmap in a new script image object on
 * each call. The parameter readers raise errors with code 100 for missing or short values and 101
 * for values of the wrong kind.
 */
package app.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.Float4;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.renderscript.Type;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.rs.ScriptC_Brightness;
import com.solvavo.rs.ScriptC_ColorClamp;
import com.solvavo.rs.ScriptC_Convolve;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Map;
import java.util.Vector;

public final class ImageFilter extends KonyJSObject {
	/**
	 * Null until an effect succeeds, and reset to null at the start of each applyFilter call and
	 * by clear.
	 */
	private Bitmap outputImage;

	public ImageFilter(long p) {
		// The handle comes from the filter library when the script side creates a filter.
		persistentHandle = p;
	}
	
	/**
	 * applies the specified filter on the input image and stores the result as the output image
	 * 
	 * @param params map containing the filter name and parameters for performing image filter operations
	 */
    @SuppressWarnings("unchecked")
	public final void applyFilter(Map params) {
    	/*
    	 * clear the current output image first
    	 */
    	outputImage = null;
    	
    	// Because the previous output was dropped just above, a call that throws leaves
    	// getOutputImage returning null rather than an older result.
    	Bitmap outImg = null;
    	Bitmap inputBitmap = null;
    	Object value = params.get("filterName");
    	// A null result is treated as an invalid name. Otherwise the Double is truncated below, so
    	// 1000.9 selects filter 1000.
    	value = LuaValues.toNumber(value, 1);
        if (value == null) {
        	throw new LuaError(102, "Error",  "Invalid filter name");
        }
	    int filterName = ((Double)value).intValue();

        // The input image is read before the id is checked, so an unknown id with no inputImage
        // reports the missing image rather than the bad name.
        inputBitmap = getBitmapParam(params, "inputImage");
        
        switch (filterName) {
	        case 1000: {
	        	value = params.get("inputBrightness");
	        	if (value == null || value == LuaNil.nil) {
	        		throw new LuaError(100, "Error",  "Parameter inputBrightness required");
	        	}

        		value = LuaValues.toNumber(value, 1);
	        	if (value == null) {
	        		throw new LuaError(101, "Error",  "Invalid value for parameter inputBrightness");
	        	}
	    		float brightness = ((Double)value).floatValue();        		        		
        		
	    		// Each RenderScript path creates its own context and destroys it in finally, which
	    		// releases the context even when a step throws.
	    		RenderScript rs = RenderScript.create(KonyMain.getAppContext());
	    		try {
	    	    Allocation input = Allocation.createFromBitmap(rs, inputBitmap);	    	    
	    	    input.copyFrom(inputBitmap);	    	    
	    	    // The output allocation shares the input's type, so the result has the same size
	    	    // and pixel format as the input.
	    	    Allocation output = Allocation.createTyped(rs, input.getType());	    	    
	    	    ScriptC_Brightness bright = new ScriptC_Brightness(rs);
			    bright.set_fraction(brightness);
			    bright.forEach_root(input, output);
			    
			    // The result bitmap copies the input's width, height and config so that copyTo
			    // matches the allocation.
			    outImg = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
			    output.copyTo(outImg);

			    bright.destroy();
			    } finally {
			    rs.destroy();
			    }
			    
			    break;
	        }
	        
	        case 1001: {
	        	value = params.get("inputRadius");
	        	if (value == null || value == LuaNil.nil) {
	        		throw new LuaError(100, "Error",  "Parameter inputRadius required");
	        	}

        		value = LuaValues.toNumber(value, 1);
	        	if (value == null) {
	        		throw new LuaError(101, "Error",  "Invalid value for parameter inputRadius");
	        	}
			    // The radius is truncated, so 3.7 gives a radius of 3.
			    int intensity = ((Double)value).intValue();	                
	                
	    		int width = inputBitmap.getWidth();
	    		int height = inputBitmap.getHeight();
	    		RenderScript rs = RenderScript.create(KonyMain.getAppContext());
	    		try {
	    		Allocation input = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED);
	    		input.copyFrom(inputBitmap);
	    		
	    		// The script receives the source pixels through pixelAlloc, plus the image size
	    		// and radius as globals, because its kernel runs over an allocation of coordinates
	    		// rather than over the pixels themselves.
	    		ScriptC_Convolve cv = new ScriptC_Convolve(rs);
				cv.set_width(width);
				cv.set_height(height);		
				cv.set_radius(intensity);
				cv.set_pixelAlloc(input);	
				
				Type.Builder builder = new Type.Builder(rs, Element.U32(rs));
				builder.setX(inputBitmap.getWidth());
				builder.setY(inputBitmap.getHeight());
				Type inPixelsType = builder.create();
				Allocation inPixelsAllocation = Allocation.createTyped(rs, inPixelsType, Allocation.USAGE_SCRIPT);
				// each entry packs the pixel coordinates as (column << 16 | row)
				int [] in = new int[inputBitmap.getWidth()* inputBitmap.getHeight()];
				// Rows advance in the outer loop, so entries are stored row by row. For example,
				// the pixel in column 3, row 5 is stored as (3 << 16) | 5 = 196613. Both
				// coordinates must stay below 65536 to fit in their 16 bits.
				for (int x = 0 , i = 0; x < height; x ++)
					for (int y = 0; y < width; y ++, i ++)
						in[i] = (y << 16 | x);
				inPixelsAllocation.copy2DRangeFrom(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), in);
						
				outImg = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
				Allocation output = Allocation.createTyped(rs, input.getType(), Allocation.USAGE_SHARED);
				// The kernel is driven by the coordinate allocation, and its output has the
				// input's type, so it can be copied into a bitmap of the input's size.
				cv.forEach_root(inPixelsAllocation, output);
				output.copyTo(outImg);					
	    		
				cv.destroy();
				} finally {
				rs.destroy();
				}

    			break;   			
	        }
	        
	        case 1002: {
	        	value = params.get("inputRadius");
	        	if (value == null || value == LuaNil.nil) {
	        		throw new LuaError(100, "Error",  "Parameter inputRadius required");
	        	}

        		value = LuaValues.toNumber(value, 1);
	        	if (value == null) {
	        		throw new LuaError(101, "Error",  "Invalid parameter inputRadius");
	        	}

	        	int intensity = ((Double)value).intValue();
	        	// The truncated radius must lie between 1 and 25. For example, 25.5 becomes 25 and
	        	// passes, while 0.5 becomes 0 and is rejected.
	        	if (intensity <= 0 || intensity > 25) {
	        		throw new LuaError(101, "Error",  "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");	        		
	        	}
	        	
	    		RenderScript rs = RenderScript.create(KonyMain.getAppContext());
	    		try {
	    		Allocation input = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);	    				
	    		Allocation output = Allocation.createTyped(rs, input.getType());
	    		ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
	    		blur.setInput(input);
	    		(blur).setRadius(intensity);
	    		blur.forEach(output);
	    		outImg = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
	    		output.copyTo(outImg);
	 		    
	    		blur.destroy();
	    		} finally {
	    		rs.destroy();	
	    		}
	    		
    			break;   			
	        }
	        
	        case 1003: {
	        	value = params.get("inputRadius");
	        	if (value == null || value == LuaNil.nil) {
	        		throw new LuaError(100, "Error",  "Parameter inputRadius required");
	        	}

        		value = LuaValues.toNumber(value, 1);
	        	if (value == null) {
	        		throw new LuaError(101, "Error",  "Invalid parameter inputRadius");
	        	}

	        	int intensity = ((Double)value).intValue();
	        	// For these helper operations, only a radius of 1 or 2 is accepted after
	        	// truncation, so 2.9 is accepted as 2.
	        	if (intensity != 1 && intensity != 2) {
	        		throw new LuaError(101, "Error",  "Parameter inputRadius out of range. Valid values are 1 or 2");	        		
	        	}
	        	
				outImg = ImageOps.blur(inputBitmap, intensity);
	    		
    			break;
	        }
	        
	        case 1004: {
	        	value = params.get("inputRadius");
	        	if (value == null || value == LuaNil.nil) {
	        		throw new LuaError(100, "Error",  "Parameter inputRadius required");
	        	}

        		value = LuaValues.toNumber(value, 1);
	        	if (value == null) {
	        		throw new LuaError(101, "Error",  "Invalid parameter inputRadius");
	        	}
	        	
	        	int intensity = ((Double)value).intValue();
	        	if (intensity != 1 && intensity != 2) {
	        		throw new LuaError(101, "Error",  "Parameter inputRadius out of range. Valid values are 1 or 2");	        		
	        	}
	        	
				outImg = ImageOps.dilate(inputBitmap, intensity);
				
    			break;
	        }
	        
	        case 1005: {
	        	value = params.get("inputRadius");
	        	if (value == null || value == LuaNil.nil) {
	        		throw new LuaError(100, "Error",  "Parameter inputRadius required");
	        	}

        		value = LuaValues.toNumber(value, 1);
	        	if (value == null) {
	        		throw new LuaError(101, "Error",  "Invalid value for parameter inputRadius");
	        	}
	        	
	        	int intensity = ((Double)value).intValue();
	        	if (intensity != 1 && intensity != 2) {
	        		throw new LuaError(101, "Error",  "Parameter inputRadius out of range. Valid values are 1 or 2");	        		
	        	}

	        	outImg = ImageOps.erode(inputBitmap, intensity);	
	        	
	    		break;
	        }
	        
	        case 1006: {
	        	// Each vector must be a script list of at least four numbers. The five vectors go
	        	// to the helper in red, green, blue, alpha, bias order.
	        	float[] rVector = getFloatVector(params, "inputRVector");
	        	float[] gVector = getFloatVector(params, "inputGVector");
	        	float[] bVector = getFloatVector(params, "inputBVector");
	        	float[] aVector= getFloatVector(params, "inputAVector");
	        	float[] bias = getFloatVector(params, "inputBiasVector");
	        	
        		outImg = ImageOps.applyColorMatrix(inputBitmap, rVector, gVector, bVector, aVector, bias);
				
        		break;
	        }
	        
	        case 1007: {
	        	float[] minComponents = getFloatVector(params, "inputMinComponents");
	        	float[] maxComponents = getFloatVector(params, "inputMaxComponents");

	        	RenderScript rs = RenderScript.create(KonyMain.getAppContext());
	        	try {
	        	outImg = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
	        	Allocation input = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED);
	        	input.copyFrom(inputBitmap);
				Allocation output = Allocation.createTyped(rs, input.getType(), Allocation.USAGE_SHARED);	
				// The four components of each bound fill the Float4 in list order, so a list of
				// {0, 0, 0, 255} sets only the last component to 255.
				Float4 kmin = new Float4(minComponents[0], minComponents[1], minComponents[2], minComponents[3]);
				Float4 kmax = new Float4(maxComponents[0], maxComponents[1], maxComponents[2], maxComponents[3]);
				ScriptC_ColorClamp cc = new ScriptC_ColorClamp(rs);
				cc.set_minVector(kmin);
				cc.set_maxVector(kmax);
				cc.forEach_root(input, output);
				output.copyTo(outImg);
					        	
	        	cc.destroy();
	        	} finally {
	        	rs.destroy();
	        	}
	        	
        		break;
	        }
	        
	        case 1008: {	
	        	// These are fixed values. Each colour row holds -1 at its own channel, the bias
	        	// adds 255 to red, green and blue, and the alpha row keeps only alpha.
	        	float []rVector = new float[]{-1,0,0,0};
	        	float []gVector = new float[]{0,-1,0,0};
	        	float []bVector = new float[]{0,0,-1,0};
	        	float []aVector= new float[]{0,0,0,1};
	        	float []bias = new float[]{255,255,255,0};
	        	
         		outImg = ImageOps.applyColorMatrix(inputBitmap, rVector, gVector, bVector, aVector, bias);		
	        	
        		break;
	        }
	        
	        case 1009: {
	        	// Each blend case draws the input over inputBackgroundImage with one Porter-Duff
	        	// mode; only the mode differs among these cases.
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.ADD);	        	
        		break;
	        }
	        
	        case 1010: {
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.CLEAR);	        	
        		break;
	        }
	        
	        case 1011: {	        	
				outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.DARKEN);
				
        		break;
	        }

	        case 1012: {	        	
				outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.LIGHTEN);

				break;
	        }
	        
	        case 1013: {
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.MULTIPLY);
	        	
				break;
	        }

	        case 1014: {
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.OVERLAY);
	        	
				break;
	        }
	        
	        case 1015: {
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.SCREEN);
	        	
				break;
	        }
	        
	        case 1016: {
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.SRC_ATOP);
	        	
				break;
	        }

	        case 1017: {
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.SRC_IN);
	        	
				break;
	        }

	        case 1018: {
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.SRC_OUT);
	        	
				break;
	        }

	        case 1019: {
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.SRC_OVER);
	        	
				break;
	        }

	        case 1020: {
	        	outImg = blendWithMode(inputBitmap, params, PorterDuff.Mode.XOR);
	        	
				break;
	        }
	        
	        case 1021: {
	        	// These are fixed values. All three colour rows hold 0.5 for red, green and blue,
	        	// the alpha row keeps only alpha, and the bias is zero.
	        	float[] rVector = new float[]{0.5f,0.5f,0.5f,0};
	        	float[] gVector = new float[]{0.5f,0.5f,0.5f,0};
	        	float[] bVector = new float[]{0.5f,0.5f,0.5f,0};
	        	float[] aVector= new float[]{0,0,0,1};
	        	float[] bias = new float[]{0,0,0,0};
	        	
         		outImg = ImageOps.applyColorMatrix(inputBitmap, rVector, gVector, bVector, aVector, bias);		
	        		        	
	        	break;
	        }

	        default:
	        	throw new LuaError(102, "Error",  "Invalid filter name");
        }
        
        // If a helper returns null, the output stays cleared rather than keeping an older image.
        if (outImg != null) {
        	outputImage = outImg;
        }
    }
    
    /**
     * Rejects a missing or nil value with code 100, a value that is not an Image with 101, and an
     * Image that holds no bitmap with 101.
     */
    private static Bitmap getBitmapParam(final Map params, final String name) {
		Object value = params.get(name);
		Bitmap bmp = null;
    	if (value == null || value == LuaNil.nil) {
    		throw new LuaError(100, "Error", "Parameter " + name + " required");
    	}

    	if (!(value instanceof Image)) {
    		throw new LuaError(101, "Error",  "Invalid type of value for parameter " + name);
    	}
    		
		bmp = ((Image)value).getBitmap();
    	if (bmp == null) {
    		throw new LuaError(101, "Error",  "Invalid parameter " + name);
    	}
    	    	
    	return bmp;
    }
    
    /**
     * This method will clear the resources previous created by this object
     */
    public final void clear() {
    	
    	/*
    	 * Set output img as null, which will be cleaned up
    	 * by the GC.
    	 */
    	outputImage = null;
    }
    
    public final Image getOutputImage() {
    	if (outputImage != null) {
        	// Each call wraps the stored bitmap in a new script image object; the bitmap stays
        	// stored until the next applyFilter or clear.
        	return (Image)KonyJSVM.createJSObject("kony.image.Image", new Object[]{outputImage});
    	}
    	
    	return null;
    }
    
    @SuppressWarnings("unchecked")
	private static float[] getFloatVector(final Map params, final String name) {
    	Object value = params.get(name);
    	if (value == null || value == LuaNil.nil) {
    		throw new LuaError(100, "Error",  "Parameter " + name + " required");
    	}
    	
    	if (value instanceof LuaTable == false) {
    		throw new LuaError(101, "Error",  "Invalid value for paramter " + name);
    	}

	    final LuaTable table = (LuaTable)value;	    
	    final Vector vec = table.list;
	    if (vec.size() < 4) {
    		throw new LuaError(100, "Error",  "Insufficient values for parameter " + name);
	    }

	    float[] vector = new float[4];
	    for (int i = 0; i < 4; i ++) {
	    	value = vec.get(i);
    		value = LuaValues.toNumber(value, 1);
    		// Any entry that is not numeric fails the whole vector with code 101.
    		if (value == null) {
    			throw new LuaError(101, "Error",  "Invalid value for paramter " + name);
    		}
    		vector[i] = ((Double)value).floatValue();
	    }

	    return vector;
    }
    
    /**
     * The result takes the background's size and is always ARGB_8888, whatever the configs of the
     * inputs.
     */
    private Bitmap blendWithMode(Bitmap srcBmp, Map params, PorterDuff.Mode mode) {	
		Bitmap bkgBmp = getBitmapParam(params, "inputBackgroundImage");
				
		//create result bitmap
		Bitmap resultBitmap = Bitmap.createBitmap(bkgBmp.getWidth(), bkgBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		// The background is drawn plainly first, so it acts as the destination that the mode
		// combines the source with.
		canvas.drawBitmap(bkgBmp, 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(mode));
		// The source is drawn at the top-left corner. With a 100x100 background and a 200x50
		// source, the result is 100x100 and the part of the source beyond 100 pixels wide is cut
		// off.
		canvas.drawBitmap(srcBmp, 0, 0, paint);

	    return resultBitmap;
    }

}
