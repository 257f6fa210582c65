package com.solvavo.api.ui;

import android.view.View;

public abstract interface TabWidgetInterface
  extends BaseWidget
{  
  public abstract void setStyles(ViewStyle vs, ViewStyle vs1, ViewStyle vs2);
  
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
    public abstract void onItemAdded(TabPane.Item paramItem);
    
    public abstract void initialize(int paramInt);
  }
  
  public static abstract interface TabClickListener
  {
    public abstract void onIndexChanged(int paramInt);
    
    public abstract void onItemChanged(TabPane.Item paramItem, boolean paramBoolean);
  }       
  
  public abstract void onAttach();
  
  public abstract void onShow();
  
  public abstract void onHide();  
  
  public abstract void setIndex(int paramInt);
  
  public abstract void setTitle(String paramString);
 
  public abstract void setBounds(int[] paramArrayOfInt);
  
  public abstract void setPaddings(int[] paramArrayOfInt);
  
  public abstract void setMargins(int[] paramArrayOfInt);
 
  public abstract void removeTabAt(int paramInt); 
  
  public abstract void setWeight(float paramFloat);
  
  public abstract void setSelectable(boolean paramBoolean);
  
  public abstract void setHeight(int paramInt);  
  
  public abstract void setAccessibility (String desc, int visible);
   
  public abstract int[] getSize();  
  
  public abstract void setFocus();
  
  public abstract void cleanup();
  
  public abstract View getContainer();
}
