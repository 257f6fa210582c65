/*
 * Debugger callback that forwards a disconnect request to the agent held in the shared one-element
 * array. Status and cancel notifications are ignored.
 */
package app.layout;

import com.solvavo.js.debug.JSDebugAgent;

final class DebuggerCallback implements com.solvavo.vmintf.DebuggerCallback {
  private JSDebugAgent[] debugAgent;

  DebuggerCallback(Automation.AutomationThread thread, JSDebugAgent[] debugAgentFinal) {
    debugAgent = debugAgentFinal;
  }

  @Override
  public final void disconnectDebugger() {
    debugAgent[0].disconnectDebugger();
  }

  @Override
  public final void onDebugStatus(int id) {

  }

  @Override
  public final void onCancel() {

  }
}
