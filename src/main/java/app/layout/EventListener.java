package app.layout;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Base class for receiving events.
 * Registered listeners receive widget events, hash events, generic events and errors.
 */
public abstract class EventListener {

  /**
   * Created on the first registration. Not synchronized, so registration and dispatch must happen
   * on the same thread.
   */
  private static ArrayList<EventListener> listeners = null;

  public static boolean isActive() {
    return (listeners != null ? listeners.size() : 0) > 0;      
  }

  /**
   * This method registers event handler which will be called on each event
   * @param listener the event listener
   */
  public static void register(EventListener listener) {
    if (listeners == null)
      listeners = new ArrayList<EventListener>();
    // Duplicates are not filtered, so a listener registered twice receives every event twice.
    listeners.add(listener);
  }

  public static final void dispatchWidgetEvent(LuaWidget widget, String name, String data){    
    if (listeners != null && listeners.size() > 0){
      final Iterator<EventListener> it = listeners.iterator();
      // The widget id is read once per dispatch, and a null widget gives listeners a null id.
      String widgetId = widget != null ? (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
      while(it.hasNext()){
        it.next().onWidgetEvent(widgetId,name,data,null);
      }
    }
  }
  
  public static final void dispatchWidgetEventWithData(LuaWidget widget, String name, String data, JSONObject jsonData){    
    if (listeners != null && listeners.size() > 0){
      final Iterator<EventListener> it = listeners.iterator();
      String widgetId = widget != null ? (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
      while(it.hasNext()){
        it.next().onWidgetEvent(widgetId,name,data,jsonData);
      }
    }
  }
  
  public static final void dispatchHashEvent(String name, Hashtable hash, String output){    
    if (listeners != null && listeners.size() > 0){
      final Iterator<EventListener> it = listeners.iterator();
      while(it.hasNext()){
        // The hashtable argument is never passed on; listeners receive only the name and the
        // output.
        it.next().onHashEvent(name,output);
      }
    }
  }
  
  
  
  /**
   * This method dispatches event to the registered handler
   * @param id message id
   * @param type message type
   */
  public static final void dispatchEvent(String id, String type, JSONObject jsonObj) {    
    if (listeners != null && listeners.size() > 0){
      final Iterator<EventListener> it = listeners.iterator();
      while(it.hasNext()){
        it.next().onEvent(id,type,jsonObj);
      }
    }
  }

  /**
   * This method dispatches uncaught exceptions to registered handlers
   * @param error uncaught exception
   */
  public static final void dispatchError(Throwable error) {
    if (listeners != null && listeners.size() > 0){
      final Iterator<EventListener> it = listeners.iterator();
      while(it.hasNext()){
        // Listeners are called in registration order; an exception from one stops the rest from
        // being called.
        it.next().onError(error);
      }
    }
  }
  
  public abstract void onWidgetEvent(String widgetId, String eventId,String eventData, JSONObject jsonObj);

  /**
   * This method is called for dispatched events
   * @param eventId event id
   * @param eventData event content
   */
  public abstract void onEvent(String eventId, String eventData, JSONObject jsonObj);
  
  /**
   * This method is called on uncaught exceptions
   * @param error uncaught exception
   */
  public abstract void  onError(Throwable error);
  
  /**
   * This method is called for hash events
   * @param id message id
   * @param body message body
   */
  public abstract void onHashEvent(String id, String body);
}
