/*
 * Maps a type code to a new engine: TYPE_NATIVE gives a NativeVM, TYPE_JS a KonyJavaScriptVM. Any
 * other value, including TYPE_UNKNOWN, returns null.
 */
package com.solvavo.vmintf;

public final class VmFactory {

  public static int TYPE_UNKNOWN = 0x0;
  public static int TYPE_NATIVE = 0x01;
  public static int TYPE_JS = 0x02;
  public static VmBridge create(int vmType){
    VmBridge vm = null;
    if (vmType == TYPE_NATIVE){
      vm =new NativeVM();
    }
    else if (vmType == TYPE_JS){
      vm =new KonyJavaScriptVM();
    }
    return vm;
  }
}
