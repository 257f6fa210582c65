package com.solvavo.vm;

public interface ScriptListener {

  public void onStateChanged(String txt, boolean isEx);

  public void onMessage(String txt);
  
  /**
   *  This api should be used to pause all the time related activities in the VM<br>
   *  Like realtime timers etc.. 
   * */
  public void onPause();
  
  /**
   *  This api should be used to resume all the time related activities in the VM<br>
   *  Like realtime timers etc.. after onPause call
   * */
  public void onResume();
  
  /**
   *  This api should be called to destroy/clean all the resources used in VM related to Timers and threads<br>
   *  Like realtime timers etc..
   * */
  public void onStop();
}
