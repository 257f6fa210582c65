/*
 * Wraps a platform toggle switch in its own linear layout container and styles it from a
 * ViewStyle: coloured, optionally underlined on/off labels, custom checked and unchecked track
 * drawables, and an optional thumb drawable. The margin, weight, width, height and gravity setters
 * write into the container's layout params, which addToContainer and refreshLayout then apply to
 * the container. The text and style setters call refreshStyle, which rebuilds the labels and
 * drawables, with each feature gated by API level. An optional overlay controller gets the
 * switch's layout bounds and is told to end capture after each draw pass.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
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
  /**
   * Null unless assigned from within the package; while set, it receives layout bounds and
   * end-of-draw calls, and releaseOverlay detaches it.
   */
  BlurOverlayController overlay;
  /**
   * A value of -1 means no switch has been measured yet; after the first constructor call, every
   * instance uses this one measured height for its track drawables.
   */
  private static int switchHeight = -1;
  private ViewStyle style;
  private Rect padding;
  private Rect margin;
  /**
   * Built lazily by refreshStyle and reused on later refreshes; setStyle sets both to null so the
   * next refresh rebuilds them from the new style.
   */
  private PaddedDrawable uncheckedTrack, checkedTrack;
  private LinearLayout container;
  /**
   * switchParams place this switch inside the container, and containerParams place the container
   * inside its own parent.
   */
  private LinearLayout.LayoutParams switchParams, containerParams; 
  /**
   * Guards addToContainer so the switch is added to the container only once; adding a view that
   * already has a parent throws.
   */
  private boolean attached;
    
  public static void noop()
  {
  }
  
  public FlexWrapView(Context context)
  {
    super(context);
    
    style = null;
    padding = null;
    margin = null;    
    uncheckedTrack = null;
    checkedTrack = null;      
    overlay = null;
    attached = false;
    
    container = new LinearLayout(context); 
    
    containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    switchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      
    AccessibilityManager accman = (AccessibilityManager) KonyMain.getAppContext().
                          getSystemService(Context.ACCESSIBILITY_SERVICE);
    
    // The switch is made focusable here only on platforms older than Jelly Bean that have
    // accessibility enabled; otherwise it keeps its default focusability.
    if ((accman.isEnabled()) && (KonyMain.mSDKVersion < Build.VERSION_CODES.JELLY_BEAN)){
      setFocusable(true);
    }
             
    // Measure a default switch once; its height is shared by all instances
    if (switchHeight == -1)
    {
      Switch defaultSwitch = new Switch(context);
      // Specs of 0 mean UNSPECIFIED, so the measured height is the switch's natural height with no
      // parent limit.
      defaultSwitch.measure(0, 0);    
      switchHeight = defaultSwitch.getMeasuredHeight();
    }     
  }

  /**
   * A null text is ignored. The label is set and restyled only on Jelly Bean and later, and on
   * Lollipop and later the labels are then drawn on the switch.
   */
  public final void setOffText(String text)
  {    
    if (text != null)
    {    
      if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN)
      {
        setTextOff(text);
        refreshStyle();
      }
      
      if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP)
      {
        setShowText(true);
      }
    }
  }
  
  public final void setOnText(String text)
  {
    if (text != null && KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN)
    {
      setTextOn(text);
      refreshStyle();
    }
      
    // Unlike setOffText, text display is turned on here on Lollipop and later even when the text
    // is null.
    if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP)
    {
      setShowText(true);
    }
  }
  
  /**
   * Dropping the cached tracks makes the following refresh build new ones from the new style.
   */
  public final void setStyle(ViewStyle viewStyle)
  {
    style = viewStyle;
    checkedTrack = null;
    uncheckedTrack = null;
    refreshStyle();    
  }
  
  /**
   * Expects at least four values, in the order left, top, right, bottom; they are kept as a Rect
   * and applied to the container's params, not to the switch.
   */
  public final void setMargins(int[] margins)
  {
    margin = new Rect();
    margin.left = margins[0];
    margin.top = margins[1];
    margin.right = margins[2];
    margin.bottom = margins[3];
    
    LayoutUtils.applyMargins(margins, container, containerParams);
  }
  
  /**
   * Uses the same left, top, right, bottom order, but the padding goes on the switch itself rather
   * than on the container.
   */
  public final void applyPadding(int[] paddings)
  {
     padding = new Rect();
     padding.left = paddings[0];
     padding.top = paddings[1];
     padding.right = paddings[2];
     padding.bottom = paddings[3];
     
     setPadding(padding.left, padding.top, padding.right, padding.bottom);
  }                                                                          
                                                               
  public final void refreshStyle()    
  {  
    if (style == null)
      return; 
   
    // Labels are restyled only once a positive default height exists and on Ice Cream Sandwich or
    // later.
    if (switchHeight > 0 && style != null && KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    {        
      int offColor = style.getOffTextColor();
      int onColor = style.getOnTextColor();
      int fontStyle = style.getTextStyle();
    
      setSwitchTypeface(style.getTypeface(), fontStyle);
               
      CharSequence offtext = getTextOff();          
      CharSequence ontext = getTextOn();      
                           
      SpannableString offSS = new SpannableString(offtext);    
      // Each span covers the whole label; for the label "ON", the colour spans indices 0 to 2.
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
      
      if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP)
      {
        setShowText(true);
      }
    }  
    
    // Custom tracks are built only on Jelly Bean and later, and then even when label styling was
    // skipped.
    if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN)
    {         
      if (checkedTrack == null)
        checkedTrack = new PaddedDrawable(style.getTrackOnDrawable());
      if (uncheckedTrack == null)
        uncheckedTrack = new PaddedDrawable(style.getTrackOffDrawable());
        
      if (checkedTrack != null && uncheckedTrack != null)
      {     
        // Pins both tracks to the shared measured height, so a styled switch keeps the height of a
        // default one.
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
                           
        // A thumb id of 0 leaves the current thumb in place.
        if (style.getThumbDrawableId() != 0)
        {
          PaddedDrawable thumbSrc = new PaddedDrawable(style.getThumbDrawableId());
          thumbSrc.setThumbMode(true);
          
          // The inset pads the thumb equally on every side; an inset of 4 gives Rect(4, 4, 4, 4).
          if (inset > 0)
          {
            thumbSrc.applyPadding(new Rect(inset, inset, inset, inset));
          }
          setThumbDrawable(thumbSrc);
        }          
               
        // The state list picks checkedTrack when the view is checked and uncheckedTrack in every
        // other state.
        StateListDrawable stateSet = new StateListDrawable();
        stateSet.addState(new int[]{android.R.attr.state_checked}, checkedTrack);
        stateSet.addState(new int[]{-android.R.attr.state_checked}, uncheckedTrack);

        // After the drawable is set, constant size makes the state list report one size, the
        // largest of its two tracks, so toggling does not change the measured size.
        setTrackDrawable(stateSet);
        ((DrawableContainer.DrawableContainerState) stateSet.getConstantState()).setConstantSize(true);
      }  
    }            
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton view, boolean checked) 
  {            
    
  }      
          
  /**
   * With a statickind of -1, any value other than VISIBLE becomes GONE, so INVISIBLE also
   * collapses the switch; any other statickind uses the value unchanged. The container then copies
   * the switch's resulting visibility.
   */
  public final void applyVisibility (int statickind, int visibility)
  {
    if (statickind == -1)
    {      
      if (visibility == View.VISIBLE)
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
    // A width of 0 lets a horizontal LinearLayout parent share space by weight; the params reach
    // the container on the next addToContainer or refreshLayout.
    containerParams.width = 0;
    containerParams.weight = weight;
  }
  
  public final void setFullHeight(boolean _fullHeight)
  {
    // Sets the switch's height inside its container, not the container's height.
    switchParams.height = _fullHeight?LinearLayout.LayoutParams.MATCH_PARENT:LinearLayout.LayoutParams.WRAP_CONTENT;
  } 
  
  @Override
  public final void setHeight(int height)
  { 
    // Changes only the container's height; the switch's own height is left as it is.
    containerParams.height = height;   
  }
  
  @Override
  public final void setWidth(int width)
  {
    // Unlike setHeight, this sizes both the container and the switch.
    containerParams.width = width;
    super.setWidth(width);
  }  
  
  public final void setAccessibility (String desc, int visible)
  {  
    if (KonyMain.mSDKVersion > Build.VERSION_CODES.CUPCAKE) 
    {   
      // A visible value of 0 clears focusability, 1 sets it, and any other value leaves it
      // unchanged.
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
                
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN)
        {
          setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }                
      }   
      else
      {                 
        // With a null description, Jelly Bean and later mark the switch unimportant for
        // accessibility, while older versions clear the description to an empty string.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN)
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
  public final String getViewTypeName()
  {
    return "KonySwitch";
  }

  @Override
  protected final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);    
  }  
  
  public final void setDuplicateParentState(boolean enabled)
  {
    // Both the container and the switch take their drawable state from their own parent.
    container.setDuplicateParentStateEnabled(enabled);
    setDuplicateParentStateEnabled(enabled);
  }
  
  @Override
  protected final void drawableStateChanged()  
  {  
    super.drawableStateChanged();
  }

  /**
   * Restyles the switch and applies the container params again, then tags the container with this
   * switch so code that holds only the container can get back to it.
   */
  public final void refreshLayout()
  {   
    refreshStyle();
    
    container.setLayoutParams(containerParams);

    container.setTag(this);
  }

  public final void addToContainer()
  {      
    // Later calls return at once, so style and params are applied here just on the first call.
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

  public final void setContainerGravity(int gravity)
  {
    // The params position the container within its parent, and the container's own gravity
    // positions the switch inside it.
    containerParams.gravity = gravity;
    container.setGravity(gravity);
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
      // Setting the field to null stops onLayout and dispatchDraw from calling the detached
      // controller.
      overlay = null;
    }
  }

  public final void cleanup()
  {        
    container.setBackgroundDrawable(null);
    releaseOverlay();
  }

  @Override
  protected final void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    if (overlay != null)
      overlay.layoutBlur(l, t, r, b);
  }

  @Override
  protected final void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
    if (overlay != null)
      overlay.endCapture();
  }
}
