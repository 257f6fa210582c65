/*
 * Converts loosely typed values: a Double or Integer becomes an Integer, and exact class checks
 * tell whether a value is a Boolean or an instance of the imported Function class.
 */
package com.wellato.logger.LogUtils;

import com.solvavo.vm.Function;

public class CustomClassTypeConvertor {

    /**
     * A Double is truncated toward zero by intValue, so 3.9 gives 3 and -3.9 gives -3; any other
     * class, such as Long, gives null.
     */
    public static Integer getInteger(Object value){
        if(value.getClass() == Double.class){
            Double dblValue = (Double)value;
            return ( dblValue != null)?dblValue.intValue():null;
        }else if(value.getClass() == Integer.class){
            return (Integer)value;
        }
        return null;
    }

    public static Boolean IsBool(Object value) {
        if(value.getClass() == Boolean.class) {
            return true;
        }
        return false;
    }

    /**
     * The value must be a Boolean, since it is cast and unboxed directly.
     */
    public static boolean setBool(Object value) {
        return (boolean)value;
    }
    public static boolean IsFunction(Object value) {
        if(value == null){
            return false;
        }

        if(value.getClass() == Function.class) {
            return true;
        }
        return false;
    }

}
