/*
 * Java entry points into the script MVC layer. Most methods look up a global script function by
 * name on first use, cache it in a static field and call it with their arguments, returning the
 * first result. A function that cannot be found throws a RuntimeException before the call is made.
 * A failure inside the call is logged, and the method returns null, except in
 * invokeControllerFunction, which rethrows. reset clears the caches, so the next calls look the
 * functions up from the current VM.
 */
package app.layout;

import android.util.Log;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import java.util.Vector;

/**
 * Utility calls into the JS MVC framework functions.
 *
 */
public final class MvcUtils {
  
  /**
   * Cached function for calling controller methods
   */
  private static Function executeInJsContextFunction = null;
  
  /**
   * Cached function for initializing a controller
   */
  private static Function initSubViewControllerFunction = null;
  
  /**
   * Cached function for initializing a controller
   */
  private static Function initFormViewControllerFunction = null;
  
  /**
   * Cached function for calling controller methods in the case of cloned forms.
   */
  private static Function callOnClonedControllerFunction = null;
  
  /**
   * Cached function for navigation to formView.
   */
  private static Function navigate2FormFunction = null;
  /**
   * Cached function for initializeMasterController.
   */
  private static Function initMasterControllerFunction = null;
  
  /**
   * Cached function for setMasterContract.
   */
  private static Function setMasterContractFunction = null;
  /**
   * Cached function for destroyController.
   */
  private static Function destroyControllerFunction = null;
  /**
   * Converts Objects array into Vector
   */
  private static Vector<Object> toVector(Object[] startVector) {
    // Returns null for a null array, otherwise a Vector of the same elements in the same order.
    Vector<Object> v = null;
    if (startVector != null) {
      v = new Vector<Object>(startVector.length);
      for (Object o : startVector) {
        v.add(o);
      }
    }
    return v;
  }

  /**
   * Calls the controller method on the nearest widget that has a controller.
   */
  public static Object[] invokeControllerFunction(final Object type, final Object[] args) throws Exception {
    // args must be non-empty with a LuaWidget first. An empty array, a null first element or a
    // wrong type raises an exception inside this try, which is logged and rethrown.
    try{
      // get context object
      LuaWidget context = null;
      if(args[0]!=null){
        final LuaWidget initialWidget = (LuaWidget)args[0];
        LuaWidget node = initialWidget;
        // Walks from args[0] up through its parents to the first widget whose controller-name
        // entry is not nil. If none has one, args[0] itself is used as the context.
        do{
          if (node.getTable("_konyControllerName") != LuaNil.nil) {
            context = node;
            break;
          }
          node = node.getParent();
        }while(node!=null);
      }
      if(context==null)
        context = (LuaWidget)args[0];
      // A widget with a clone id goes to the cloned-controller function, and any other goes to the
      // execute-in-context function. Both get the context, the type and all of args as a Vector,
      // args[0] included.
      if (context.getCloneId() != null) {
        if (callOnClonedControllerFunction == null)
          callOnClonedControllerFunction = com.solvavo.android.KonyMain.getVM().getFunction("_kony.mvc.callFunctionOnClonedController");
        if (callOnClonedControllerFunction == null)
          throw new RuntimeException("callFunctionOnClonedController Function not found");
        // The whole result array is returned here, not only its first element as in the other
        // methods.
        return callOnClonedControllerFunction.executeJSFunction(callOnClonedControllerFunction.getJSCallback(), new Object[] { context, type, toVector(args) },0);
      }else {
        if (executeInJsContextFunction == null)
          executeInJsContextFunction = com.solvavo.android.KonyMain.getVM().getFunction("_kony.mvc.executeInJsContext");
        if (executeInJsContextFunction == null)
          throw new RuntimeException("executeInJsContext Function not found");
        return executeInJsContextFunction.executeJSFunction(executeInJsContextFunction.getJSCallback(), new Object[] { context, type, toVector(args) },0);
      }

        
    }catch(Exception e){
      com.solvavo.android.KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
      // The exception is logged and then rethrown unchanged, so the caller still sees the failure.
      throw e;
    }
  }
  
  /**
   * A template given by name: the script function of that name builds the template widget.
   *
   * @param templateName
   * @return the template, or null when building it failed
   */
  public static Object resolveTemplate(final Object templateName) {
    // Not cached, so the function is looked up on every call. A name that is not a String fails
    // the cast, and a missing function throws before the try.
    final Function builder = com.solvavo.android.KonyMain.getVM().getFunction((String) templateName);
    if (builder == null)
      throw new RuntimeException(templateName + " Function not found");
    try {
      // The builder is called with no arguments. An empty or null result gives null, as does an
      // exception, which is logged.
      final Object[] rtn = builder.executeJSFunction(builder.getJSCallback(), new Object[0], 0);
      if (rtn != null && rtn.length > 0)
        return rtn[0];
    } catch (Exception e) {
      com.solvavo.android.KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
    }
    return null;
  }

  /**
   * Initializes a controller
   * 
   * @param currentForm
   * @return the controller, or null
   */
  public static Object initSubViewController(final Object currentForm) {
    // Looked up only while the cache is null. A failed lookup leaves it null, so every later call
    // retries the lookup and throws again.
    if (initSubViewControllerFunction == null)
      initSubViewControllerFunction = com.solvavo.android.KonyMain.getVM().getFunction("_kony.mvc.initializeSubViewController");
    if (initSubViewControllerFunction == null)
      throw new RuntimeException("initializeSubViewController Function not found");
    try {
      // The form is the only argument. Only the first returned value is used, and the rest are
      // ignored.
      final Object[] rtn = initSubViewControllerFunction.executeJSFunction(initSubViewControllerFunction.getJSCallback(), new Object[] { currentForm },0);
      if (rtn != null && rtn.length > 0)
        return rtn[0];
    } catch (Exception e) {
      com.solvavo.android.KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
    }
    return null;
  }

  /**
   * Initializes a controller
   * 
   * @param currentForm
   * @return the controller, or null
   */
  public static Object initFormViewController(final Object currentForm) {
    // Follows the same cached-lookup pattern, with the form-view initializer instead of the
    // sub-view one.
    if (initFormViewControllerFunction == null)
    	initFormViewControllerFunction = com.solvavo.android.KonyMain.getVM().getFunction("_kony.mvc.initializeFormViewController");
    if (initFormViewControllerFunction == null)
      throw new RuntimeException("initializeFormViewController Function not found");
    try {
      final Object[] rtn = initFormViewControllerFunction.executeJSFunction(initFormViewControllerFunction.getJSCallback(), new Object[] { currentForm },0);
      if (rtn != null && rtn.length > 0)
        return rtn[0];
    } catch (Exception e) {
      com.solvavo.android.KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
    }
    return null;
  }
  
  /**
   * Sets the master contract and returns the result,
   * else it will return null. 
   * @param currentForm - form instance
   */
  public static Object setMasterContract(final Object currentForm) {
    // Same pattern. On a missing function the error message carries the full qualified name.
    if (setMasterContractFunction == null)
    	setMasterContractFunction = com.solvavo.android.KonyMain.getVM().getFunction("_kony.mvc.setMasterContract");
    if (setMasterContractFunction == null)
      throw new RuntimeException("_kony.mvc.setMasterContract Function not found");
    try {
      final Object[] rtn = setMasterContractFunction.executeJSFunction(setMasterContractFunction.getJSCallback(), new Object[] { currentForm },0);
      if (rtn != null && rtn.length > 0)
        return rtn[0];
    } catch (Exception e) {
      com.solvavo.android.KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
    }
    return null;
  }

  /**
   * Initializes a masterController and it returns the inited controller.
   * 
   * else it will return null. 
   * @param currentForm - form instance
   * @param masterController - contract object.
   * @param args
   */
  public static Object initMasterController(final Object currentForm, final Object masterController,final Object[] args) {
    if (initMasterControllerFunction == null)
    	initMasterControllerFunction = com.solvavo.android.KonyMain.getVM().getFunction("_kony.mvc.initializeMasterController");
    if (initMasterControllerFunction == null)
      throw new RuntimeException("_kony.mvc.initializeMasterController Function not found");
    try {
      // A null args array becomes a null Vector argument and not an empty one.
      final Object[] rtn = initMasterControllerFunction.executeJSFunction(initMasterControllerFunction.getJSCallback(), new Object[] { currentForm, masterController,toVector(args) },0);
      if (rtn != null && rtn.length > 0)
        return rtn[0];
    } catch (Exception e) {
      com.solvavo.android.KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
    }
    return null;
  }
  
  /**
   * Navigates to a Form.
   * @param currentForm.
   */
  public static Object navigateToForm(final Object currentForm) {
    // Looks up a global navigation function instead of one under the MVC namespace, caching it in
    // the same way.
    if (navigate2FormFunction == null)
    	navigate2FormFunction = com.solvavo.android.KonyMain.getVM().getFunction("konyNavigate2Form");
    if (navigate2FormFunction == null)
      throw new RuntimeException("konyNavigate2Form Function not found");
    try {
      final Object[] rtn = navigate2FormFunction.executeJSFunction(navigate2FormFunction.getJSCallback(), new Object[] { currentForm },0);
      if (rtn != null && rtn.length > 0)
        return rtn[0];
    } catch (Exception e) {
      com.solvavo.android.KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
    }
    return null;
  }
    /**
   * Destroys the controller
   */
  public static Object destroyController(final Object disappearedForm) {
    if (destroyControllerFunction == null)
    	destroyControllerFunction = com.solvavo.android.KonyMain.getVM().getFunction("_kony.mvc.destroyController");
    if (destroyControllerFunction == null)
      throw new RuntimeException("destroyController Function not found");
    try {
      // A null or empty result and a logged exception both return null, so callers cannot tell the
      // two apart.
      final Object[] rtn = destroyControllerFunction.executeJSFunction(destroyControllerFunction.getJSCallback(), new Object[] { disappearedForm },0);
      if (rtn != null && rtn.length > 0)
        return rtn[0];
    } catch (Exception e) {
      com.solvavo.android.KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
    }
    return null;
  }

  /**
   * The caches are cleared only. The next call of each method repeats its lookup through the VM.
   */
  public static void reset() {
    executeInJsContextFunction = null;
    initSubViewControllerFunction =  null;    
    initFormViewControllerFunction = null;
    callOnClonedControllerFunction = null;
    navigate2FormFunction = null;
    initMasterControllerFunction = null;
    setMasterContractFunction = null;
    destroyControllerFunction = null;
  }
}
