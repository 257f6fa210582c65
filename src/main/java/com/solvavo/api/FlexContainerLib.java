/*
 * Exposes container operations under the FlexContainer namespace by turning numeric method ids
 * into ScrollableWidget calls. execute compares the id with ids looked up by name in methodIds.
 * add, addat, remove, removeat, removeAll, widgets, replaceat, setDefaultUnit and executeOnParent
 * run at once through invoke and return its result. Every other id is wrapped in a
 * FlexContainerTask, posted with KonyMain.runOnMainThread, and answered with null.
 */
package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.layout.LuaValues;
import app.layout.ScrollableWidget;

final class FlexContainerLib
  implements Library
{
  /**
   * Every branch reads this map with get(...).intValue(), so a name missing from it would unbox
   * null and throw NullPointerException.
   */
  private HashMap<String, Integer> methodIds = LuaValues.buildMethodMap(this);

  public final Object[] execute(int methodId, Object[] args)
  {
    // these methods run on the calling thread; all others are posted to the main thread
    if ((methodId == this.methodIds.get("add").intValue()) || (methodId == this.methodIds.get("addat").intValue()) || (methodId == this.methodIds.get("remove").intValue()) || (methodId == this.methodIds.get("removeat").intValue()) || (methodId == this.methodIds.get("removeAll").intValue()) || (methodId == this.methodIds.get("widgets").intValue()) || (methodId == this.methodIds.get("replaceat").intValue()) || (methodId == this.methodIds.get("setDefaultUnit").intValue()) || (methodId == this.methodIds.get("executeOnParent").intValue())) {
      return invoke(methodId, args);
    }
    KonyMain.runOnMainThread(new FlexContainerTask(this, methodId, args));
    // Posted work hands nothing back to the caller, and FlexContainerTask drops whatever invoke
    // returns later.
    return null;
  }

  /**
   * Runs one method on the container in args[0]; only removeat, widgets and replaceat set a
   * result, and any other id returns null.
   */
  final Object[] invoke(int methodId, Object[] args)
  {
    Object[] result = null;
    if (methodId == this.methodIds.get("add").intValue())
      ((ScrollableWidget)args[0]).addWidgets(args);
    else if (methodId == this.methodIds.get("setvisibility").intValue()) {
      KonyApplication.getLogger().log(0, "WindowsLib", "Setting box visibility");
      // Visibility is true only when args[1] converts to exactly the string "true", so a Boolean
      // true works but "True" gives false; a third argument is passed on when present.
      if (args.length > 2) {
        ((ScrollableWidget)args[0]).setVisibility(args[1].toString().equals("true"), args[2]);
      } else {
        ((ScrollableWidget)args[0]).setVisibility(args[1].toString().equals("true"));
      }
    } else if (methodId == this.methodIds.get("addat").intValue()) {
      // The index may be any object whose string form parses as a double, and it is truncated
      // toward zero, so "2.9" gives 2 and a non-numeric string throws NumberFormatException.
      KonyApplication.getLogger().log(0, "WindowsLib", "Add widget = " + args[1] + " at index = " + args[2] + " to FlexContainer = " + ((ScrollableWidget)args[0]).getID());

      ((ScrollableWidget)args[0]).addWidgetAt(args[1], (int)Double.parseDouble(args[2].toString()));
    } else if (methodId == this.methodIds.get("remove").intValue()) {
      KonyApplication.getLogger().log(0, "WindowsLib", "Remove widget = " + args[1] + " From FlexContainer = " + ((ScrollableWidget)args[0]).getID());

      ((ScrollableWidget)args[0]).removeWidget(args[1], null);
    } else if (methodId == this.methodIds.get("removeat").intValue()) {
      KonyApplication.getLogger().log(0, "WindowsLib", "Remove widget at index = " + args[1] + "From FlexContainer = " + ((ScrollableWidget)args[0]).getID());

      // Parsed the same way as in addat, so 1.0 becomes index 1.
      result = ((ScrollableWidget)args[0]).removeWidgetAt((int)Double.parseDouble(args[1].toString()));
    } else if (methodId == this.methodIds.get("widgets").intValue()) {
      KonyApplication.getLogger().log(0, "WindowsLib", "Get widgets() called on FlexContainer = " + ((ScrollableWidget)args[0]).getID());

      result = ((ScrollableWidget)args[0]).getWidgets();
    } else if (methodId == this.methodIds.get("replaceat").intValue()) {
      result = ((ScrollableWidget)args[0]).replaceWidgetAt(args[1], (int)Double.parseDouble(args[2].toString()));
    } else if (methodId == this.methodIds.get("addAll").intValue())
      ((ScrollableWidget)args[0]).addWidgets(args);
    else if (methodId == this.methodIds.get("removeAll").intValue())
      ((ScrollableWidget)args[0]).removeAll();
    else if (methodId == this.methodIds.get("setDefaultUnit").intValue())
      ((ScrollableWidget)args[0]).setDefaultUnit(args[1]);
    else if (methodId == this.methodIds.get("forceLayout").intValue())
      ((ScrollableWidget)args[0]).forceLayout();
    else if (methodId == this.methodIds.get("scrollToBeginning").intValue()) {
      // Keeps the default of 3 unless exactly two arguments arrive and args[1] is a Double: 1.8
      // becomes 1, while a String there fails the cast, is caught, and leaves 3.
      int duration = 3;
      if (args.length == 2) try {
          duration = ((Double)args[1]).intValue();
        }
        catch (Exception e)
        {
          duration = 3;
        }
      ((ScrollableWidget)args[0]).scrollToBeginning(duration);
    } else if (methodId == this.methodIds.get("scrollToEnd").intValue()) {
      // Same duration rule as scrollToBeginning.
      int duration = 3;
      if (args.length == 2) try {
          duration = ((Double)args[1]).intValue();
        }
        catch (Exception e)
        {
          duration = 3;
        }
      ((ScrollableWidget)args[0]).scrollToEnd(duration);
    } else if (methodId == this.methodIds.get("scrollToWidget").intValue()) {
      // If no third argument is given, null is passed in its place; setContentOffset follows the
      // same rule.
      if (args.length > 2)
        ((ScrollableWidget)args[0]).scrollToWidget(args[1], args[2]);
      else
        ((ScrollableWidget)args[0]).scrollToWidget(args[1], null);
    }
    else if (methodId == this.methodIds.get("setContentOffset").intValue()) {
      if (args.length > 2)
        ((ScrollableWidget)args[0]).setContentOffset(args[1], args[2]);
      else {
        ((ScrollableWidget)args[0]).setContentOffset(args[1], null);
      }
    }
    else if (methodId == this.methodIds.get("executeOnParent").intValue()) {
      // This branch does not cast args[0]; the whole array goes to a static ScrollableWidget
      // method.
      ScrollableWidget.executeOnParent(args);
    }
    return result;
  }

  public final String[] getMethods()
  {
    return new String[] { "add", "setvisibility", "addat", "remove", "removeat", "widgets", "replaceat", "addAll", "removeAll", "setDefaultUnit", "forceLayout", "scrollToBeginning", "scrollToEnd", "scrollToWidget", "setContentOffset", "executeOnParent" };
  }

  public final String getNameSpace()
  {
    return "FlexContainer";
  }
}
