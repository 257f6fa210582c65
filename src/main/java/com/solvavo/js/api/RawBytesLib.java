/*
 * Wraps ImageData objects for scripts. createInstance builds one from the first argument and an
 * optional integer, and execute reads either the file text or the location of the instance passed
 * first, logging entry and exit.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

import app.layout.ImageData;

public final class RawBytesLib extends JSLibrary {
   private static final String[] methodNames = new String[]{"readAsText", "getResourcePath"};

   public RawBytesLib() {
   }

   public final String[] getMethods() {
      return methodNames;
   }

   public final Object[] execute(int methodIndex, Object[] args) {
      Object[] result = null;
      Object value = null;
      // Entry is logged before the instance check, so a call without an instance logs ENTER but
      // never EXIT.
      KonyApplication.getLogger().log(1, "JSRawBytesLib", " ENTER kony.types.rawbytes." + methodNames[methodIndex]);
      // With zero arguments the instance is null, and the method returns no result.
      ImageData rawBytes = (ImageData)(args.length > 0?args[0]:null);
      if(rawBytes == null) {
         return result;
      } else {
         switch(methodIndex) {
         case 0:
            value = rawBytes.readFileText();
            KonyApplication.getLogger().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + methodNames[methodIndex]);
            break;
         case 1:
            value = rawBytes.getLocation();
            KonyApplication.getLogger().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + methodNames[methodIndex]);
         }

         // A null value from either method gives a null result, not an array holding null.
         if(value != null) {
            result = new Object[]{value};
         }

         return result;
      }
   }

   public final Object createInstance(Object[] args, long jsObject) {
      // With two or more arguments, the second must be a Number, and its int value goes to the
      // three-argument constructor.
      return args.length > 1?new ImageData(args[0], ((Number)args[1]).intValue(), jsObject):new ImageData(args[0], jsObject);
   }

   public final String getNameSpace() {
      return "kony.type";
   }
}
