package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import share.compartirAndroid;

public class N_share extends JSLibrary {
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
                if(len !=9) return new Object[]{new Double(100), "Invalid Params"};
                String param0 = params[0] == null || params[0] == LuaNil.nil? null : (String)params[0];
                String param1 = params[1] == null || params[1] == LuaNil.nil? null : (String)params[1];
                String param2 = params[2] == null || params[2] == LuaNil.nil? null : (String)params[2];
                String param3 = params[3] == null || params[3] == LuaNil.nil? null : (String)params[3];
                String param4 = params[4] == null || params[4] == LuaNil.nil? null : (String)params[4];
                String param5 = params[5] == null || params[5] == LuaNil.nil? null : (String)params[5];
                String param6 = params[6] == null || params[6] == LuaNil.nil? null : (String)params[6];
                String param7 = params[7] == null || params[7] == LuaNil.nil? null : (String)params[7];
                String param8 = params[8] == null || params[8] == LuaNil.nil? null : (String)params[8];
    		    out = TextOrImage(param0,param1,param2,param3,param4,param5,param6,param7,param8);
                break;
        }

        return out;
    }

    @Override
    public String[] getMethods() {
        return methods;
    }

    //Methods

    public static final String TextOrImage = "TextOrImage";



 public final Object[] TextOrImage(String param0,String param1,String param2,String param3,String param4,String param5,String param6,String param7,String param8){
        
        
            compartirAndroid.compartir(param0, param1, param2, param3, param4, param5, param6, param7, param8);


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
