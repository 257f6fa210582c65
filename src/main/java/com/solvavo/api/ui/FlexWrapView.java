package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.layout.PaddedDrawable;
import com.solvavo.android.KonyMain;

public final class FlexWrapView
  extends Switch
  implements CompoundButton.OnCheckedChangeListener, ItemWidget
{
  BlurOverlayController overlay;
  private static int switchHeight = -1;
  private ViewStyle style;
  private Rect padding;
  private Rect margin;
  private PaddedDrawable uncheckedTrack, checkedTrack;
  private LinearLayout container;
  private LinearLayout.LayoutParams switchParams, containerParams; 
  private boolean attached;
    
  public static void noop()
  {
  }
  
  public FlexWrapView(Context paramContext)
  {
    super(paramContext);
    
    style = null;
    padding = null;
    margin = null;    
    uncheckedTrack = null;
    checkedTrack = null;      
    overlay = null;
    attached = false;
    
    container = new LinearLayout(paramContext); 
    
    containerParams = new LinearLayout.LayoutParams(-2, -2);
    switchParams = new LinearLayout.LayoutParams(-2, -2);
      
    AccessibilityManager accman = (AccessibilityManager) KonyMain.getAppContext().
                          getSystemService(Context.ACCESSIBILITY_SERVICE);
    
    if ((accman.isEnabled()) && (KonyMain.mSDKVersion < 16)){
      setFocusable(true);
    }
             
    // Measure a default switch once; its height is shared by all instances
    if (switchHeight == -1)
    {
      Switch foo = new Switch(paramContext);
      foo.measure(0, 0);    
      switchHeight = foo.getMeasuredHeight();
    }     
  }

  public final void setOffText(String text)
  {    
    if (text != null)
    {    
      if (KonyMain.mSDKVersion >= 16)
      {
        setTextOff(text);
        refreshStyle();
      }
      
      if (KonyMain.mSDKVersion >= 21)
      {
        setShowText(true);
      }
    }
  }
  
  public final void setOnText(String text)
  {
    if (text != null && KonyMain.mSDKVersion >= 16)
    {
      setTextOn(text);
      refreshStyle();
    }
      
    if (KonyMain.mSDKVersion >= 21)
    {
      setShowText(true);
    }
  }
  
  public final void setStyle(ViewStyle paramViewStyle)
  {
    style = paramViewStyle;
    checkedTrack = null;
    uncheckedTrack = null;
    refreshStyle();    
  }
  
  public final void setMargins(int[] paramArrayOfInt)
  {
    margin = new Rect();
    margin.left = paramArrayOfInt[0];
    margin.top = paramArrayOfInt[1];
    margin.right = paramArrayOfInt[2];
    margin.bottom = paramArrayOfInt[3];
    
    LayoutUtils.applyMargins(paramArrayOfInt, container, containerParams);
  }
  
  public final void applyPadding(int[] paramArrayOfInt)
  {
     padding = new Rect();
     padding.left = paramArrayOfInt[0];
     padding.top = paramArrayOfInt[1];
     padding.right = paramArrayOfInt[2];
     padding.bottom = paramArrayOfInt[3];
     
     setPadding(padding.left, padding.top, padding.right, padding.bottom);
  }                                                                          
                                                               
  public final void refreshStyle()    
  {  
    if (style == null)
      return; 
   
    if (switchHeight > 0 && style != null && KonyMain.mSDKVersion >= 14)
    {        
      int offColor = style.getOffTextColor();
      int onColor = style.getOnTextColor();
      style.getFontSize();
      int fontStyle = style.getTextStyle();
    
      setSwitchTypeface(style.getTypeface(), fontStyle);
               
      CharSequence offtext = getTextOff();          
      CharSequence ontext = getTextOn();      
                           
      SpannableString offSS = new SpannableString(offtext);    
      offSS.setSpan(new ForegroundColorSpan(offColor), 0, offtext.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    
      SpannableString onSS = new SpannableString(ontext);  
      onSS.setSpan(new ForegroundColorSpan(onColor), 0, ontext.length(), 
                   Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    
      if (style.isUnderlined()) 
      {  
        offSS.setSpan(new UnderlineSpan(), 0, offtext.length(), 0);
        onSS.setSpan(new UnderlineSpan(), 0, ontext.length(), 0); 
      }
               
      setTextOff(offSS);
      setTextOn(onSS);         
      
      if (KonyMain.mSDKVersion >= 21)
      {
        setShowText(true);
      }
    }  
    
    if (KonyMain.mSDKVersion >= 16)
    {         
      if (checkedTrack == null)
        checkedTrack = new PaddedDrawable(style.getTrackOnDrawable());
      if (uncheckedTrack == null)
        uncheckedTrack = new PaddedDrawable(style.getTrackOffDrawable());
        
      if (checkedTrack != null && uncheckedTrack != null)
      {     
        checkedTrack.setIntrinsicHeight(switchHeight); 
        uncheckedTrack.setIntrinsicHeight(switchHeight);
        
        int inset = style.getInset();
        int cornerRadius = style.getCornerRadius();
                                       
        if (style.isDisabled())
        {
          checkedTrack.markDisabled();
          uncheckedTrack.markDisabled();
        }                                                                                             
                                       
        checkedTrack.setStrokeStyle(inset, cornerRadius);
        uncheckedTrack.setStrokeStyle(inset, cornerRadius);
                           
        if (style.getThumbDrawableId() != 0)
        {
          PaddedDrawable thumbSrc = new PaddedDrawable(style.getThumbDrawableId());
          thumbSrc.setThumbMode(true);
          
          if (inset > 0)
          {
            thumbSrc.applyPadding(new Rect(inset, inset, inset, inset));
          }
          setThumbDrawable(thumbSrc);
        }          
               
        StateListDrawable stateSet = new StateListDrawable();
        stateSet.addState(new int[]{android.R.attr.state_checked}, checkedTrack);
        stateSet.addState(new int[]{-android.R.attr.state_checked}, uncheckedTrack);

        setTrackDrawable(stateSet);
        DrawableContainer.DrawableContainerState conster = (DrawableContainer.DrawableContainerState) stateSet.getConstantState();
        
        conster.setConstantSize(true);
      }  
    }            
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton view, boolean checked) 
  {            
    
  }      
          
  public final void applyVisibility (int statickind, int visibility)
  {
    if (statickind == -1)
    {      
      if (visibility == 0)
        setVisibility(View.VISIBLE);
      else
        setVisibility(View.GONE);
    }
    else      
      setVisibility(visibility);
    
    container.setVisibility(getVisibility());        
  }    
  
  public final void setWeight(float weight) 
  {    
    containerParams.width = 0;
    containerParams.weight = weight;
  }
  
  public final void setFullHeight(boolean _fullHeight)
  {
    switchParams.height = _fullHeight?-1:-2;
  } 
  
  @Override
  public final void setHeight(int paramInt)
  { 
    containerParams.height = paramInt;   
  }
  
  @Override
  public final void setWidth(int paramInt)
  {
    containerParams.width = paramInt;
    super.setWidth(paramInt);
  }  
  
  public final void setAccessibility (String desc, int visible)
  {  
    if (KonyMain.mSDKVersion > 3) 
    {   
      if (visible == 0)
      {
        setFocusable(false);
      }
      else if (visible == 1)
      {
        setFocusable(true);
      }
        
      if (desc != null)
      {
        setContentDescription(desc);
                
        if (KonyMain.mSDKVersion >= 16)
        {
          setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }                
      }   
      else
      {                 
        if (KonyMain.mSDKVersion >= 16)
        {
          setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        else                   
        {                              
          setContentDescription("");
        }                                    
      }    
    }
  }    

  @Override
  public final String getDisplayText()
  {
    return "KonySwitch";
  }

  @Override
  protected final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);    
  }  
  
  public final void setDuplicateParentState(boolean paramBoolean)
  {
    container.setDuplicateParentStateEnabled(paramBoolean);
    setDuplicateParentStateEnabled(paramBoolean);
  }
  
  @Override
  protected final void drawableStateChanged()  
  {  
    super.drawableStateChanged();
  }

  public final void refreshLayout()
  {   
    refreshStyle();
    
    container.setLayoutParams(containerParams);

    container.setTag(this);
  }

  public final void addToContainer()
  {      
    if (attached)
    {     
      return;
    }
    container.addView(this, switchParams);    
    refreshStyle();
    container.setLayoutParams(containerParams);
        
    container.setTag(this);
    attached = true;
  }

  public final void setContainerGravity(int paramInt)
  {
    containerParams.gravity = paramInt;
    container.setGravity(paramInt);
  }

  public final View getContainer()
  {
    return container;
  }    
  
  public final void releaseOverlay()
  {
    if (overlay != null)
    {
      overlay.detach();
      overlay = null;
    }
  }

  public final void cleanup()
  {        
    container.setBackgroundDrawable(null);
    releaseOverlay();
  }

  @Override
  protected final void onLayout(boolean paramBoolean, int l, int t, int r, int b)
  {
    super.onLayout(paramBoolean, l, t, r, b);
    if (overlay != null)
      overlay.layoutBlur(l, t, r, b);
  }

  @Override
  protected final void dispatchDraw(Canvas paramCanvas)
  {
    super.dispatchDraw(paramCanvas);
    if (overlay != null)
      overlay.endCapture();
  }
}
