/*
 * Runs a separate script VM for automation on a thread of its own, and receives the compile
 * results of the scripts it loads. AutomationThread prepares a Looper and creates a handler bound
 * to it. In debug mode it creates a debug agent and shows a waiting alert. It then initializes the
 * automation VM and loads two script archives, passing the outer Automation as the compile
 * listener. Finally it loops until the looper quits. The debug flag is read once inside run, so
 * setDebugMode has to be called before the thread starts.
 */
package app.layout;

import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.debug.DebuggerWaitControl;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * Receives the compile results of the automation scripts; {@link AutomationThread}
 * initializes and runs them.
 */
public final class Automation implements KonyJavaScriptVM.CompileListener {
  /**
   * Read only by AutomationThread.run, so a change after the thread has started has no effect on
   * that run.
   */
  private boolean isDebugMode;
  /**
   * Static, so the value is shared by every Automation. run calls the module-evaluation script
   * function only when it equals 3.
   */
  private static int phase = 1;

  public final class AutomationThread extends Thread {
    /**
     * The outer Automation. Its debug flag decides whether a debug agent is created, and it
     * receives the compile callbacks for both archives.
     */
    private Automation thiz;
    
    public AutomationThread(Automation thiz) {
      this.thiz = thiz;
    }

    /**
     * Assigned only inside run, after Looper.prepare, so it stays null until the thread has
     * started.
     */
    public com.solvavo.vm.MessageHandler jsContext;

    @Override
    public final void run() {
      KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread Successfully Created. Thread ID=" + Thread.currentThread().getId());
      KonyJavaScriptVM jsVM = (KonyJavaScriptVM)KonyMain.getVM();
      // Looper.prepare must come before the handler below is created, so that the handler binds to
      // this thread's looper and not to some other one.
      Looper.prepare();
      jsContext = new com.solvavo.vm.MessageHandler(new MessageHandler(this));
      JSDebugAgent debugAgent = null;
    	if(thiz.isDebugMode) {
			debugAgent = new JSDebugAgent(9222);
			// The one-element array is a holder that the callback keeps, and it reaches the agent
			// through it.
			final JSDebugAgent debugAgentFinal[] = new JSDebugAgent[1];
			debugAgentFinal[0] = debugAgent;
			DebuggerWaitControl.showDebuggerWaitingAlert(new DebuggerCallback(this, debugAgentFinal));
		}
      Object[] params = new Object[2];
      params[0] = com.solvavo.android.AppState.getScriptContext();
      params[1] = debugAgent;      
      // The agent is passed in while it is still unstarted, or as null when not debugging. It is
      // started only after the VM has been initialized with it.
      jsVM.initAutomationVM(params);
      if(thiz.isDebugMode && (debugAgent != null)){
    	  debugAgent.start();
      }
      
      String files[] = new String[2];
      files[0] = "konylibrary.js";
      files[1] = "require.js";
      // The common libraries are loaded before the test-framework scripts. A compile status of 1
      // makes onFileCompiled throw, which ends this run with an exception.
      KonyJavaScriptVM.loadScriptsFromArchive("common-jslibs.kfm", files, thiz);
      
      String otherfiles[] = new String[3];
      otherfiles[0] = "jasmine.js";
      otherfiles[1] = "customreporter.js";
      otherfiles[2] = "boot.js";
      KonyJavaScriptVM.loadScriptsFromArchive("automation-jslibs.kfm", otherfiles, thiz);
      
      jsVM = (KonyJavaScriptVM)KonyMain.getVM();
      jsVM.v8GC();
      
      Function evaluateJasmineModulesQueue = null;
      
      // A missing evaluation function throws out of run. An exception thrown by the call itself is
      // only printed, and the thread still goes on to loop.
      if (phase == 3)
      {
    	  evaluateJasmineModulesQueue = KonyMain.getVM().getFunction("evaluateJasmineModules");

          if (evaluateJasmineModulesQueue == null)
          {
              throw new RuntimeException("evaluateJasmineModules Function not found");
          }
          
          try {
            evaluateJasmineModulesQueue.executeJSFunction(evaluateJasmineModulesQueue.getJSCallback(), null,0);
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
      
      // Blocks here handling messages. The termination log line below runs only after this looper
      // quits.
      Looper.loop();
      KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread Successfully Terminated. Thread ID=" + Thread.currentThread().getId());
    }
  }

  public String scriptName;
  public static String scriptPath = "";

  public Automation() {
    
  }
  
  public final void setDebugMode(boolean debugMode){
    this.isDebugMode = debugMode;
  }

  /**
   * Status 1 logs and throws a LuaError back to the caller. Status 2 only logs that the script was
   * not found. Any other status is just recorded by the first log line.
   */
  @Override
  public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
    KonyApplication.getLogger().log(0, "AutomationThread", "onFileCompiled : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
    if(statusCode == 1) {
      KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread: failed while compiling file");
      throw new LuaError(100, "Jasmine Exception", "failed to load the file");
    } else if(statusCode == 2) {
      KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread: InvalidParameter. AutomationThread script not found");
    }
  }
}
