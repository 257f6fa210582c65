/*
 * Supplies a namespace named "constants" that holds only named values and no callable methods.
 * getConstants builds a fresh raw Hashtable on each call. It maps upper-case names to a Double for
 * numeric codes, a String for textual codes, or a ContextMenuEntry field for menu item display
 * modes. getMethods returns an empty list of names and execute ignores its input and returns null,
 * so through the LibraryWithConstants contract only the values can be read. No instance state is
 * kept, so the calls may come in any order.
 */
package com.solvavo.api;

import com.solvavo.api.ui.ContextMenuEntry;
import com.solvavo.libintf.LibraryWithConstants;

import java.util.Hashtable;

/**
 * The class and every overriding method are final, so a subclass can't alter the constants or the
 * namespace name; any new constant has to be added inside getConstants.
 */
public final class  ConstantsLibrary implements LibraryWithConstants{
	
	/**
	 * Shared by every instance and returned as-is by getMethods; because it is empty, there are no
	 * method names that could be routed to execute.
	 */
	private static String[] methods = { };

	@Override
	public final String[] getMethods() {
		// Hands back the static array itself rather than a copy, so the same empty array is seen
		// on each call.
		return methods;
	}

	@Override
	public final Hashtable getConstants() {
		// A new table per call means a caller that modifies its result does not affect later
		// calls. The table is raw, so every value comes back as Object and must be cast by its
		// type: Double for numeric codes, String for textual ones. Hashtable rejects null keys and
		// values with NullPointerException, so every value put below must be non-null.
		Hashtable cnstTbl = new Hashtable();
		
		// Numeric codes are boxed as Double rather than Integer, so a consumer comparing with
		// equals must use a Double; for example, Double.valueOf(1) equals this value while
		// Integer.valueOf(1) does not.
		cnstTbl.put("APPLICATION_MODE_NATIVE", new Double(1));
	    cnstTbl.put("APPLICATION_MODE_HYBRID", new Double(2));
	    cnstTbl.put("APPLICATION_MODE_WRAPPER", new Double(3));
		
		cnstTbl.put("TEXTBOX_INPUT_MODE_NUMERIC", "N");
		cnstTbl.put("TEXTBOX_INPUT_MODE_ANY", "A");
		
		// Both keys are put again later with the same strings; Hashtable.put replaces the value of
		// an existing key, so the second put leaves the table unchanged.
		cnstTbl.put("TEXTBOX_VIEW_TYPE_DEFAULT", "textbox");
		cnstTbl.put("TEXTBOX_VIEW_TYPE_SEARCH_VIEW", "searchbox");
		
		cnstTbl.put("CONTAINER_HEIGHT_BY_FORM_REFERENCE", new Double(1));
		cnstTbl.put("CONTAINER_HEIGHT_BY_PARENT_WIDTH", new Double(2));
		
		//Textbox height constants
		
		cnstTbl.put("TEXTBOX_FONT_METRICS_DRIVEN_HEIGHT",new Double(3));
		cnstTbl.put("TEXTBOX_CUSTOM_HEIGHT",new Double(4));
		
		//Keyboard type
		cnstTbl.put("TEXTBOX_KEY_BOARD_STYLE_DEFAULT",new Double(0));
		cnstTbl.put("TEXTBOX_KEY_BOARD_STYLE_EMAIL",new Double(9));
		cnstTbl.put("TEXTBOX_KEY_BOARD_STYLE_URL",new Double(10));
		
		// Chat maps to 0, the same code as the default style, so a consumer reading the value
		// can't tell the two apart.
		cnstTbl.put("TEXTBOX_KEY_BOARD_STYLE_CHAT",new Double(0));
		
		cnstTbl.put("TEXTBOX_KEY_BOARD_STYLE_DECIMAL",new Double(6));
		cnstTbl.put("TEXTBOX_KEY_BOARD_STYLE_NUMBER_PAD",new Double(8));
		// Phone pad and signed number share code 5, so they are indistinguishable by value.
		cnstTbl.put("TEXTBOX_KEY_BOARD_STYLE_PHONE_PAD",new Double(5));
		cnstTbl.put("TEXTBOX_KEY_BOARD_STYLE_SIGNED_NUMBER", new Double(5));
		cnstTbl.put("TEXTBOX_KEY_BOARD_STYLE_SIGNED_DECIMAL_NUMBER", new Double(7));
		
		//Auto capitalize
		cnstTbl.put("TEXTBOX_AUTO_CAPITALIZE_NONE",new Double(0));
		cnstTbl.put("TEXTBOX_AUTO_CAPITALIZE_WORDS",new Double(1));
		cnstTbl.put("TEXTBOX_AUTO_CAPITALIZE_SENTENCES",new Double(2));
		cnstTbl.put("TEXTBOX_AUTO_CAPITALIZE_ALL",new Double(3));
		
		
		// Code 11 is not used by any of the keyboard style keys above, whose codes are 0, 5, 6, 7,
		// 8, 9 and 10.
		cnstTbl.put("TEXTBOX_NUMERIC_PASSWORD",new Double(11));
		
		//Textbox keyboard action button types
		cnstTbl.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_DONE", new Double(0));
		cnstTbl.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_GO", new Double(1));
		cnstTbl.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_NEXT", new Double(2));
		cnstTbl.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_SEARCH", new Double(3));
		cnstTbl.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_SEND", new Double(4));
		cnstTbl.put("TEXTBOX_KEYBOARD_ACTION_BUTTON_PREVIOUS", new Double(5));
		
		
		// Textarea keys carry the same values as their textbox counterparts ("N", "A" and the
		// keyboard and capitalize codes), so a value read under either prefix compares equal.
		cnstTbl.put("TEXTAREA_INPUT_MODE_NUMERIC", "N");
		cnstTbl.put("TEXTAREA_INPUT_MODE_ANY", "A");
		
		cnstTbl.put("TEXTBOX_VIEW_TYPE_DEFAULT", "textbox");
		cnstTbl.put("TEXTBOX_VIEW_TYPE_SEARCH_VIEW", "searchbox");
		//Keyboard type
		cnstTbl.put("TEXTAREA_KEY_BOARD_STYLE_DEFAULT",new Double(0));
		cnstTbl.put("TEXTAREA_KEY_BOARD_STYLE_EMAIL",new Double(9));
		cnstTbl.put("TEXTAREA_KEY_BOARD_STYLE_URL",new Double(10));
		
		cnstTbl.put("TEXTAREA_KEY_BOARD_STYLE_CHAT",new Double(0));
		
		cnstTbl.put("TEXTAREA_KEY_BOARD_STYLE_DECIMAL", new Double(6));
		cnstTbl.put("TEXTAREA_KEY_BOARD_STYLE_NUMBER_PAD",new Double(8));
		cnstTbl.put("TEXTAREA_KEY_BOARD_STYLE_PHONE_PAD",new Double(5));
		cnstTbl.put("TEXTAREA_KEY_BOARD_STYLE_SIGNED_NUMBER", new Double(5));
		cnstTbl.put("TEXTAREA_KEY_BOARD_STYLE_SIGNED_DECIMAL_NUMBER", new Double(7));
		
		//Auto capitalize
		cnstTbl.put("TEXTAREA_AUTO_CAPITALIZE_NONE",new Double(0));
		cnstTbl.put("TEXTAREA_AUTO_CAPITALIZE_WORDS",new Double(1));
		cnstTbl.put("TEXTAREA_AUTO_CAPITALIZE_SENTENCES",new Double(2));
		cnstTbl.put("TEXTAREA_AUTO_CAPITALIZE_ALL",new Double(3));
		
		cnstTbl.put("IMAGE_SCALE_MODE_CROP", new Double(1));
		cnstTbl.put("IMAGE_SCALE_MODE_MAINTAIN_ASPECT_RATIO", new Double(2));
		cnstTbl.put("IMAGE_SCALE_MODE_FIT_TO_DIMENSIONS", new Double(3));
		
		// The same nine names are put again further down with identical values; those later puts
		// replace each entry with an equal Double, so the table ends as it stands after this
		// block.
		cnstTbl.put("WIDGET_ALIGN_TOP_LEFT", new Double(1));
		cnstTbl.put("WIDGET_ALIGN_TOP_CENTER", new Double(2));
		cnstTbl.put("WIDGET_ALIGN_TOP_RIGHT", new Double(3));
		cnstTbl.put("WIDGET_ALIGN_MIDDLE_LEFT", new Double(4));
		cnstTbl.put("WIDGET_ALIGN_CENTER", new Double(5));
		cnstTbl.put("WIDGET_ALIGN_MIDDLE_RIGHT", new Double(6));
		cnstTbl.put("WIDGET_ALIGN_BOTTOM_LEFT", new Double(7));
		cnstTbl.put("WIDGET_ALIGN_BOTTOM_CENTER", new Double(8));
		cnstTbl.put("WIDGET_ALIGN_BOTTOM_RIGHT", new Double(9));
		
		// Checkbox and radio group orientations use the same two strings as the box layout
		// orientation keys, so one string value matches all three groups.
		cnstTbl.put("CHECKBOX_ITEM_ORIENTATION_VERTICAL", "vertical"); 
		cnstTbl.put("CHECKBOX_ITEM_ORIENTATION_HORIZONTAL", "horizontal");
		
		cnstTbl.put("RADIOGROUP_ITEM_ORIENTATION_VERTICAL","vertical" ); 
		cnstTbl.put("RADIOGROUP_ITEM_ORIENTATION_HORIZONTAL", "horizontal");
		
		//LISTBOX_VIEWTYPE
		cnstTbl.put("LISTBOX_VIEW_TYPE_LISTVIEW", new Double(0));
		cnstTbl.put("LISTBOX_VIEW_TYPE_SPINNER", new Double(1));
		
		// BOX_ORIENTATION
		cnstTbl.put("BOX_LAYOUT_HORIZONTAL", "horizontal"); 
		cnstTbl.put("BOX_LAYOUT_VERTICAL", "vertical");
				
		//BOX Alignment
		cnstTbl.put("BOX_LAYOUT_ALIGN_FROM_LEFT", new Double(1)); 
		cnstTbl.put("BOX_LAYOUT_ALIGN_FROM_CENTER",new Double(2));
		cnstTbl.put("BOX_LAYOUT_ALIGN_FROM_RIGHT",new Double(3));
		
		//Box position in Forms
		cnstTbl.put("BOX_POSITION_AS_HEADER",new Double(1));
		cnstTbl.put("BOX_POSITION_AS_FOOTER", new Double(2));
		cnstTbl.put("BOX_POSITION_AS_SCREENLEVEL_SEG_HEADER",new Double(3));
		cnstTbl.put("BOX_POSITION_AS_SCREENLEVEL_SEG_FOOTER", new Double(4));
		
		//Form TYPES
		cnstTbl.put("FORM_TYPE_NATIVE", new Double(0));
		cnstTbl.put("FORM_TYPE_STATIC", new Double(1)); 
		cnstTbl.put("FORM_TYPE_DYNAMIC", new Double(2));
		
		//Form Display Orientation 
		cnstTbl.put("FORM_DISPLAY_ORIENTATION_PORTRAIT", new Double(0)); 
		cnstTbl.put("FORM_DISPLAY_ORIENTATION_LANDSCAPE",new Double(1));
		cnstTbl.put("FORM_DISPLAY_ORIENTATION_BOTH", new Double(2));
		
		//FORM VISIBLE SCREEN REFORMING SETTINGS 
		cnstTbl.put("FORM_ADJUST_RESIZE", new Double(0));
		cnstTbl.put("FORM_ADJUST_PAN", new Double(1)); 
		cnstTbl.put("FORM_FORWARD_NAVIGATION", new Double(2)); 	
		
		//App Menu Position 
		cnstTbl.put("FORM_MENU_POSITION_AFTER_APPMENU", new Double(0));
		cnstTbl.put("FORM_MENU_POSITION_BEFORE_APPMENU", new Double(1));
		
		
		//Popup Type
		cnstTbl.put("POPUP_TYPE_NATIVE", new Double(0));
		cnstTbl.put("POPUP_TYPE_SPA", new Double(1));
		cnstTbl.put("POPUP_TYPE_TC", new Double(2));
		
		//Popup visible screen reforming settings 
		cnstTbl.put("POPUP_ADJUST_RESIZE", new Double(0));
		cnstTbl.put("POPUP_ADJUST_PAN", new Double(1));
		cnstTbl.put("POPUP_FORWARD_NAVIGATION", new Double(2));
		
		//Alert constants
		cnstTbl.put("ALERT_TYPE_INFO", new Double(0));
		cnstTbl.put("ALERT_TYPE_ERROR", new Double(1)); 
		cnstTbl.put("ALERT_TYPE_CONFIRMATION", new Double(2));
		
		//Alert Content Align Constants 
		cnstTbl.put("ALERT_CONTENT_ALIGN_LEFT",new Double(1));
     	cnstTbl.put("ALERT_CONTENT_ALIGN_CENTER",new Double(2));
     	cnstTbl.put("ALERT_CONTENT_ALIGN_RIGHT",new Double(3));
		
		//Alert Icon Position
		cnstTbl.put("ALERT_ICON_POSITION_LEFT",new Double(1)); 
		cnstTbl.put("ALERT_ICON_POSITION_RIGHT",new Double(2));
	    
		//Widget Alignments Constants 
		cnstTbl.put("WIDGET_ALIGN_TOP_LEFT", new Double(1));
		cnstTbl.put("WIDGET_ALIGN_TOP_CENTER", new Double(2));
		cnstTbl.put("WIDGET_ALIGN_TOP_RIGHT", new Double(3));
		cnstTbl.put("WIDGET_ALIGN_MIDDLE_LEFT", new Double(4));
		cnstTbl.put("WIDGET_ALIGN_CENTER", new Double(5));
		cnstTbl.put("WIDGET_ALIGN_MIDDLE_RIGHT", new Double(6));
		cnstTbl.put("WIDGET_ALIGN_BOTTOM_LEFT", new Double(7));
		cnstTbl.put("WIDGET_ALIGN_BOTTOM_CENTER", new Double(8));
		cnstTbl.put("WIDGET_ALIGN_BOTTOM_RIGHT", new Double(9));
		
		 //Box Content Alignment Constants
	     cnstTbl.put("CONTENT_ALIGN_TOP_LEFT", new Double(1));
		 cnstTbl.put("CONTENT_ALIGN_TOP_CENTER", new Double(2));
		 cnstTbl.put("CONTENT_ALIGN_TOP_RIGHT", new Double(3));
		 cnstTbl.put("CONTENT_ALIGN_MIDDLE_LEFT", new Double(4));
		 cnstTbl.put("CONTENT_ALIGN_CENTER", new Double(5));
		 cnstTbl.put("CONTENT_ALIGN_MIDDLE_RIGHT", new Double(6));
		 cnstTbl.put("CONTENT_ALIGN_BOTTOM_LEFT", new Double(7));
		 cnstTbl.put("CONTENT_ALIGN_BOTTOM_CENTER", new Double(8));
		 cnstTbl.put("CONTENT_ALIGN_BOTTOM_RIGHT", new Double(9));
		 
		 //Application Mode Constants
		 cnstTbl.put("APPLICATION_MODE_NATIVE", new Double(1));
		 cnstTbl.put("APPLICATION_MODE_HYBDRID", new Double(2));
		 cnstTbl.put("APPLICATION_MODE_WRAPPER", new Double(3));
		 
		 //Display Orientation Constants
		 cnstTbl.put("DEVICE_ORIENTATION_PORTRAIT", new Double(1));
		 cnstTbl.put("DEVICE_ORIENTATION_LANDSCAPE", new Double(2));
		 
		 //Web Widget Request Method 
		 cnstTbl.put("WEBWIDGET_REQUEST_METHOD_GET", "get");
		 cnstTbl.put("WEBWIDGET_REQUEST_METHOD_POST", "post");
		 
		 //Map Api Constants
		 cnstTbl.put("MAP_PROVIDER_GOOGLE",new Double(1));
		 cnstTbl.put("MAP_VIEW_MODE_NORMAL",new Double(1));
		 cnstTbl.put("MAP_VIEW_MODE_SATELLITE",new Double(2));
		 cnstTbl.put("MAP_VIEW_MODE_STREET",new Double(4));
		 cnstTbl.put("MAP_VIEW_MODE_TRAFFIC",new Double(6));
		 
		 //Calendar Constants
		  cnstTbl.put("CALENDAR_VIEW_TYPE_DEFAULT", new Double(1)); 
	      cnstTbl.put("CALENDAR_VIEW_TYPE_GRID_ONSCREEN", new Double(2)); 
	      cnstTbl.put("CALENDAR_VIEW_TYPE_GRID_POPUP", new Double(3));
	      
	    //SegmentedUI View type Constants 
	      cnstTbl.put("SEGUI_VIEW_TYPE_TABLEVIEW", new Double(0));
	      cnstTbl.put("SEGUI_VIEW_TYPE_PAGEVIEW", new Double(1));
	      cnstTbl.put("SEGUI_VIEW_TYPE_COVERFLOW", new Double(2));
	      cnstTbl.put("SEGUI_VIEW_TYPE_STACK", new Double(3));
	      cnstTbl.put("SEGUI_VIEW_TYPE_LINEAR", new Double(4));
	      cnstTbl.put("SEGUI_VIEW_TYPE_ROTATORY", new Double(5));
	      cnstTbl.put("SEGUI_VIEW_TYPE_INVERTED_ROTARY", new Double(6));
	      cnstTbl.put("SEGUI_VIEW_TYPE_CYLINDER", new Double(7));
	      // The first key keeps its old spelling with a space; the second is the identifier name.
	      cnstTbl.put("SEGUI_VIEW_TYPE_INVERTED_ CYLINDER", new Double(8));
	      cnstTbl.put("SEGUI_VIEW_TYPE_INVERTED_CYLINDER", new Double(8));
	      
	      //Segment UI Behaviour Constants 
	      cnstTbl.put("SEGUI_DEFAULT_BEHAVIOR", new Double(0));
	      cnstTbl.put("SEGUI_SINGLE_SELECT_BEHAVIOR", new Double(1));
	      cnstTbl.put("SEGUI_MULTI_SELECT_BEHAVIOR", new Double(2));
	      
	      //Segmented UI Height Reference
	      cnstTbl.put("SEGUI_HEIGHT_BY_FORM_REFERENCE", new Double(1));
		  cnstTbl.put("SEGUI_HEIGHT_BY_PARENT_WIDTH", new Double(2));

	      //Horizontal Imagestrip Constants 
	      cnstTbl.put("HORIZONTAL_IMAGESTRIP_VIEW_TYPE_STRIPVIEW", new Double(1)); 
	      cnstTbl.put("HORIZONTAL_IMAGESTRIP_VIEW_TYPE_SLOTVIEW", new Double(2)); 
	      cnstTbl.put("HORIZONTAL_IMAGESTRIP_VIEW_TYPE_COVERFLOW", new Double(4));
	      
	      //Camera Access Mode Constants
	      cnstTbl.put("CAMERA_IMAGE_ACCESS_MODE_PUBLIC", new Double(1));
	      cnstTbl.put("CAMERA_IMAGE_ACCESS_MODE_PRIVATE", new Double(2));
	      cnstTbl.put("CAMERA_IMAGE_ACCESS_MODE_INMEMORY", new Double(3));
	      
	      //Camera image format constants
	      cnstTbl.put("CAMERA_IMAGE_FORMAT_PNG", new Double(1));
	      cnstTbl.put("CAMERA_IMAGE_FORMAT_JPEG", new Double(2));
	      
	      //Scroll Box Constants
	      cnstTbl.put("SCROLLBOX_HEIGHT_BY_FORM_REFERENCE", new Double(1));
		  cnstTbl.put("SCROLLBOX_HEIGHT_BY_PARENT_WIDTH", new Double(2));
		  // Height reference and scroll direction codes overlap (both use 1 and 2), so only the
		  // key name, not the value, says which setting a number belongs to.
		  cnstTbl.put("SCROLLBOX_SCROLL_HORIZONTAL", new Double(1));
		  cnstTbl.put("SCROLLBOX_SCROLL_VERTICAL", new Double(2));
		  cnstTbl.put("SCROLLBOX_SCROLL_BOTH", new Double(3));
		  cnstTbl.put("SCROLLBOX_SCROLL_NONE", new Double(4));
		  
		  //TAB PANE VIEW TYPE CONSTANTS
		  cnstTbl.put("TABPANE_VIEW_TYPE_COLLAPSIBLEVIEW", new Double(1)); 
		  cnstTbl.put("TABPANE_VIEW_TYPE_TABVIEW", new Double(2)); 
		  cnstTbl.put("TABPANE_VIEW_TYPE_PAGEVIEW", new Double(3));
		  cnstTbl.put("TABPANE_VIEW_TYPE_PANORAMAVIEW", new Double(4));
		  
		  //Tab Collapsible View Image Position
		  cnstTbl.put("TABPANE_COLLAPSIBLE_IMAGE_POSITION_LEFT", new Double(1)); 
		  cnstTbl.put("TABPANE_COLLAPSIBLE_IMAGE_POSITION_RIGHT", new Double(2));
		  
		  //Collapsible Name Alignment 
		  cnstTbl.put("TABPANE_COLLAPSIBLE_TABNAME_ALIGNMENT_LEFT", new Double(1)); 
		  cnstTbl.put("TABPANE_COLLAPSIBLE_TABNAME_ALIGNMENT_RIGHT", new Double(2));
		  cnstTbl.put("TABPANE_COLLAPSIBLE_TABNAME_ALIGNMENT_CENTER", new Double(3));
		  
		  //Datagrid Column Types
		  cnstTbl.put("DATAGRID_COLUMN_TYPE_TEXT", "text");
		  cnstTbl.put("DATAGRID_COLUMN_TYPE_IMAGE", "image");
		  
		  //Browser Widget Constants
		  cnstTbl.put("BROWSER_REQUEST_METHOD_GET", "get");
		  cnstTbl.put("BROWSER_REQUEST_METHOD_POST", "post");
		  
		  //App Level Loading Indicator
		  cnstTbl.put("LOADING_SCREEN_POSITION_FULL_SCREEN", "fullscreen");
		  cnstTbl.put("LOADING_SCREEN_POSITION_ONLY_CENTER", "center");
		  
		  //Context Menu 
		  cnstTbl.put("MENUITEM_SHOW_AS_ACTION_NEVER",ContextMenuEntry.SHOW_NEVER);
		  cnstTbl.put("MENUITEM_SHOW_AS_ACTION_ALWAYS", ContextMenuEntry.SHOW_ALWAYS);
		  cnstTbl.put("MENUITEM_SHOW_AS_ACTION_IF_ROOM",ContextMenuEntry.SHOW_IF_ROOM);
		  cnstTbl.put("MENUITEM_SHOW_AS_ACTION_ALWAYS_WITH_TEXT",ContextMenuEntry.SHOW_WITH_TEXT);
		  cnstTbl.put("MENUITEM_SHOW_AS_ACTION_IF_ROOM_WITH_TEXT", ContextMenuEntry.SHOW_COLLAPSE);
	      // After the repeated keys are overwritten, each name appears once in the returned table,
	      // and iterating a Hashtable does not follow the order of the puts.
	      return cnstTbl;
	}

	@Override
	public final Object[] execute(int id, Object[] param) {
		// Ignores id and param and always returns null; since getMethods lists no names, no id
		// maps to a method here.
		return null;
	}

	@Override
	public final String getNameSpace() {
		// Fixed string returned on every call; it is the only name this class gives for its table
		// of constants.
		return "constants";
	}

}
