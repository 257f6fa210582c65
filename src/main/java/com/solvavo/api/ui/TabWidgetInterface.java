/*
 * Declares what a tab widget built on the base widget must provide: selected, normal and pressed
 * styles, lifecycle calls for attach, show and hide, setters for geometry, padding, margins and
 * accessibility, tab removal by index, and access to its container view. The nested interfaces
 * describe a tab's content provider, a listener told when content items are added and when an
 * index is initialised, and a listener told of index and item selection changes.
 */
package com.solvavo.api.ui;

import android.view.View;

public abstract interface TabWidgetInterface
  extends BaseWidget
{  
  public abstract void setStyles(ViewStyle selected, ViewStyle normal, ViewStyle pressed);
  
  public static abstract interface TabContentProvider
  {    
    public abstract void cleanup();
    
    public abstract boolean isItemReady();
    
    public abstract View getItemView();     

    /** Whether the content needs a scroll container around it when the tabs are paged. */
    public abstract boolean requiresScroll();
  }
  
  public static abstract interface ContentInitListener
  {
    public abstract void onItemAdded(TabPane.Item item);
    
    public abstract void initialize(int index);
  }
  
  public static abstract interface TabClickListener
  {
    public abstract void onIndexChanged(int index);
    
    public abstract void onItemChanged(TabPane.Item item, boolean selected);
  }       
  
  public abstract void onAttach();
  
  public abstract void onShow();
  
  public abstract void onHide();  
  
  public abstract void setIndex(int index);
  
  public abstract void setTitle(String title);
 
  public abstract void setBounds(int[] bounds);
  
  public abstract void setPaddings(int[] padding);
  
  public abstract void setMargins(int[] margins);
 
  public abstract void removeTabAt(int index); 
  
  public abstract void setWeight(float weight);
  
  public abstract void setSelectable(boolean selectable);
  
  public abstract void setHeight(int height);  
  
  public abstract void setAccessibility (String desc, int visible);
   
  public abstract int[] getSize();  
  
  public abstract void setFocus();
  
  public abstract void cleanup();
  
  public abstract View getContainer();
}
