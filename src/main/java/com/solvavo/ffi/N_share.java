/*
 * Exposes one script-callable method, listed under the namespace "share". execute picks a case by
 * method index. For index 0 it checks for exactly nine arguments and turns each into a String or
 * null. It then passes them to compartirAndroid.compartir through TextOrImage. A wrong argument
 * count returns the code 100 with a message, and a completed call returns nil with 0.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import share.compartirAndroid;

public class N_share extends JSLibrary {
    /**
     * Method names in index order; position 0 matches case 0 in execute.
     */
    String methods[] = {"TextOrImage" };
    Library libs[] = null;

    @Override
    public Library[] getClasses() {
        libs = new Library[0]; //If there are no sublibraries
        return libs;
    }


   @Override
   public Object[] execute(int index, java.lang.Object[] params) {
        int len = params.length;
        Object[] out = null;
        switch(index){
            
            case 0:
                // For example, eight arguments return {100.0, "Invalid Params"} without calling
                // anything.
                if(len !=9) return new Object[]{new Double(100), "Invalid Params"};
                // Java null and the script nil both become null; any other value is cast to
                // String, so a number throws ClassCastException.
                String text = params[0] == null || params[0] == LuaNil.nil? null : (String)params[0];
                String subject = params[1] == null || params[1] == LuaNil.nil? null : (String)params[1];
                String imagePath = params[2] == null || params[2] == LuaNil.nil? null : (String)params[2];
                String mimeType = params[3] == null || params[3] == LuaNil.nil? null : (String)params[3];
                String title = params[4] == null || params[4] == LuaNil.nil? null : (String)params[4];
                String packageName = params[5] == null || params[5] == LuaNil.nil? null : (String)params[5];
                String email = params[6] == null || params[6] == LuaNil.nil? null : (String)params[6];
                String cc = params[7] == null || params[7] == LuaNil.nil? null : (String)params[7];
                String bcc = params[8] == null || params[8] == LuaNil.nil? null : (String)params[8];
    		    out = TextOrImage(text,subject,imagePath,mimeType,title,packageName,email,cc,bcc);
                break;
        }

        // Any index other than 0 returns null.
        return out;
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    //Methods

    public static final String TextOrImage = "TextOrImage";



 public final Object[] TextOrImage(String text,String subject,String imagePath,String mimeType,String title,String packageName,String email,String cc,String bcc){
        
        
            compartirAndroid.compartir(text, subject, imagePath, mimeType, title, packageName, email, cc, bcc);


			// The result is always nil then 0.0 unless compartir throws.
			Object out[] = new Object[2];
			out[0] = LuaNil.nil;
			out[1] = new Double(0);
			return out;
	}


    @Override
    public String getNameSpace() {
        return "share";
    }
}
