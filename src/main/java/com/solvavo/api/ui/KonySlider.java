/*
 * Builds a slider widget: a SeekBar placed inside a vertical LinearLayout, with a row below it
 * that holds an optional left label and right label. Callers first set the images, styles, range,
 * step and labels. Then attach() adds the bar and the label row to the container, applies the
 * initial progress and builds the drawables; relayout() rebuilds them after later changes. The
 * SeekBar itself runs from 0 to max, and min is only an offset added when the value is read, with
 * keyStep snapping it to multiples. The container forwards every intercepted touch event to an
 * optional TouchInterceptor before normal dispatch.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import app.layout.AppConfig;
import app.layout.PaddedDrawable;
import app.layout.SeekBarProgressDrawable;
import app.layout.ThumbLayerDrawable;
import app.layout.TimeRange;
import app.layout.TouchInterceptor;

public final class KonySlider extends SeekBar implements ItemWidget {

   /**
    * Layered track drawable for API 23 and above; it is created once and its layers are swapped by
    * id on later rebuilds.
    */
   private LayerDrawable progressLayer;
   /**
    * Default progress and background layers taken from the platform drawable in the constructor;
    * they fill in for whichever style is missing on API 23 and above.
    */
   private Drawable progressLayerItem;
   private Drawable backgroundLayerItem;
   private ViewStyle bgStyle;
   private ViewStyle progressStyle;
   /**
    * Set by the style setters; it forces refreshDrawables to rebuild the track drawable even when
    * one already exists.
    */
   private boolean dirty;
   private Drawable progressDrawable;
   private Drawable thumbNormal;
   private Drawable thumbPressed;
   private StateListDrawable thumbState;
   private SliderContainer container;
   private RelativeLayout labelLayout;
   private TextView rightLabel;
   private TextView leftLabel;
   private ViewStyle leftLabelStyle;
   private ViewStyle rightLabelStyle;
   private Drawable leftLabelBg;
   private Drawable rightLabelBg;
   /**
    * Offset added to the SeekBar position when reading the value; it is never passed to the
    * SeekBar, so the bar spans 0..max and the value spans min..min+max.
    */
   private int min;
   private int keyStep;
   private int max;
   /**
    * Requested starting value in the min-based scale; it is used only when progressSet is true.
    */
   private int progress;
   private Rect innerPadding;
   /**
    * Guards attach() so the container is filled and the drawables are built only once.
    */
   private boolean attached;
   private int thickness;
   /**
    * A negative value (-1 by default) means padding is computed from innerPadding and the thumb
    * width in refreshDrawables; zero or more is passed as the thumb offset instead.
    */
   private int thumbInset;
   private int thumbPaddingSize;
   /**
    * Horizontal padding of 1dp on each side, applied to label backgrounds that are PaddedDrawable
    * instances.
    */
   private Rect thumbPadding;
   private boolean progressSet;
   private LinearLayout.LayoutParams containerParams;
   private LinearLayout.LayoutParams seekParams;
   private RelativeLayout.LayoutParams labelParams;

   public KonySlider(KonyMain activity) {
      super(activity);
      this.bgStyle = null;
      this.progressStyle = null;
      this.dirty = false;
      this.progressDrawable = null;
      this.thumbNormal = null;
      this.thumbPressed = null;
      this.container = null;
      this.labelLayout = null;
      this.rightLabel = null;
      this.leftLabel = null;
      this.leftLabelStyle = null;
      this.rightLabelStyle = null;
      this.leftLabelBg = null;
      this.rightLabelBg = null;
      this.min = 0;
      this.keyStep = 1;
      this.progress = 0;
      this.innerPadding = new Rect(0,0,0,0);
      this.attached = false;
      // The default track thickness is 20 converted to pixels; setThickness replaces it but
      // affects only drawables built afterwards.
      this.thickness = ViewStyle.toPixels(20);
      this.thumbInset = -1;
      this.thumbPaddingSize = ViewStyle.toPixels(1);
      this.thumbPadding = new Rect(this.thumbPaddingSize,0,this.thumbPaddingSize,0);
      this.progressSet = false;
      this.container = new SliderContainer(activity);
      this.labelLayout = new RelativeLayout(activity);
      this.container.setOrientation(LinearLayout.VERTICAL);
      this.containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
      this.seekParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
      this.labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
      this.leftLabel = new TextView(this.getContext());
      this.rightLabel = new TextView(this.getContext());
      this.leftLabel.setText("");
      this.rightLabel.setText("");
      
      RelativeLayout.LayoutParams leftlabelparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
      leftlabelparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      RelativeLayout.LayoutParams rightlabelparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
      rightlabelparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      this.leftLabel.setLayoutParams(leftlabelparams);
      this.rightLabel.setLayoutParams(rightlabelparams);
      this.labelLayout.addView(leftLabel);
      this.labelLayout.addView(rightLabel);

      
      // On API 23 and above, the platform's default progress drawable may be a LayerDrawable or a
      // StateListDrawable holding one. The first LayerDrawable child found supplies the stock
      // progress and background layers, which are kept as fallbacks.
      if (KonyMain.mSDKVersion >= 23) {
         Drawable progressDrawable = getProgressDrawable();
         LayerDrawable layerDrawable = null;
         if (progressDrawable instanceof LayerDrawable) {
            layerDrawable = (LayerDrawable) progressDrawable;
         } else if (progressDrawable instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) progressDrawable;
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListDrawable
                  .getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            if (children != null && children.length > 0) {
               for (int counter = 0; counter < children.length; counter++) {
                  if (children[counter] instanceof LayerDrawable) {
                     layerDrawable = (LayerDrawable) children[counter];
                     break;
                  }
               }
            }
         }

         if (layerDrawable != null) {
            progressLayerItem = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            backgroundLayerItem = layerDrawable.findDrawableByLayerId(android.R.id.background);
         }
      }
      // Split track is turned off on API 21 and above so the track is drawn continuously beneath
      // the thumb.
      if (KonyMain.mSDKVersion >= 21) {
         setSplitTrack(false);
      }
   }
   /**
    * A non-empty string is loaded as a drawable resource name; anything else, including an empty
    * string, goes through ViewStyle.fromObject. The image takes effect only at the next
    * refreshDrawables.
    */
   public void setThumbImage(Object icon)
   {
      if(icon instanceof String && !((String)icon).equalsIgnoreCase(""))
         thumbNormal = ViewStyle.loadDrawable((String)icon);
      else
         thumbNormal = ViewStyle.fromObject(icon);
   }
   public void setPressedThumbImage(Object icon)
   {
      if(icon instanceof String && !((String)icon).equalsIgnoreCase(""))
         thumbPressed = ViewStyle.loadDrawable((String)icon);
      else
         thumbPressed = ViewStyle.fromObject(icon);
   }
   /**
    * Only records the style and marks the track dirty; nothing is rebuilt until refreshDrawables
    * runs through attach() or relayout().
    */
   public void setProgressStyle(ViewStyle style)
   {
      progressStyle = style;
      dirty = true;
   }
   public void setBackgroundStyle(ViewStyle style)
   {
      bgStyle = style;
      dirty = true;
   }
   /**
    * Outer layout that holds the SeekBar and the label row; the widget's getContainerView returns
    * it for placement in the parent.
    */
   final class SliderContainer extends LinearLayout implements TimeRange{
      private KonySlider outer;
      public SliderContainer(Context context){
         super(context);
         outer = KonySlider.this;
      }
      
      @Override
      public long getStartTime() {
        
         return AppConfig.getLong("SliderWidth");
      }
      @Override
      public long getEndTime() {
        
         return AppConfig.getLong("SliderHeight");
      }
      /**
       * Passes each event to the widget's touchListener, if one is set, and then returns the
       * default result, so this layout never takes the gesture away from its children on its own.
       */
      @Override
      public boolean onInterceptTouchEvent (MotionEvent ev){
         if(outer.touchListener != null)
         {
            outer.touchListener.onDragEvent(ev);
         }
         return super.onInterceptTouchEvent(ev);
      }
      
   }
   public void setContainerVisibility(int visibility)
   {
      this.container.setVisibility(visibility);
   }

   public int getKeyStep() {
      return keyStep;
   }
   /**
    * Also sets the SeekBar's key increment, so each arrow-key press moves the bar by one step.
    */
   public void setKeyStep(int step) {
      keyStep = step;
      setKeyProgressIncrement(keyStep);
   }
   /**
    * Sets the SeekBar range to 0..maximum. Example: min 10 and maximum 100 give readable values
    * from 10 to 110.
    */
   public void setMaximum(int maximum){
      max = maximum;
      setMax(max);
   }
   /**
    * Stores the offset only; the SeekBar range is unchanged.
    */
   public void setMinimum(int minimum){
      min = minimum;
   }
   public int getMinimum(){
      return min;
   }
   public int getMaximum(){
      return max;
   }
   public void setMargins(int[] margins)
   {
      LayoutUtils.applyMargins(margins, container, containerParams);
   }
   /**
    * Expects at least four entries ordered left, top, right, bottom. They are used only when
    * thumbInset is negative, at the next refreshDrawables.
    */
   public void  setInnerPadding(int[] padding)
   {
      innerPadding.left = padding[0];
      innerPadding.top =padding[1];
      innerPadding.right =padding[2];
      innerPadding.bottom = padding[3];
   }
   /**
    * Takes a value in the min-based scale; applyProgress converts it when the bar is first
    * inserted into the container.
    */
   public void setInitialProgress(int progress)
   {
         this.progress = progress;
         this.progressSet = true;
   }
   
   /**
    * Converts the raw bar position to the public value by flooring it to a multiple of keyStep and
    * then adding min. Example: position 37, keyStep 5 and min 10 give 35 + 10 = 45.
    */
   public int getSteppedValue(){
      int ret  = this.getProgress();
      if(keyStep > 1)
      {
         ret = (ret/keyStep)*keyStep;
      }
      ret = ret + min;
      return ret;
   }
   
   /**
    * Converts the stored value to a bar position by subtracting min and clamping to 0..max; if no
    * value was set, it uses max/2 instead. With a step above 1, the result is rounded to the
    * nearest multiple. Example: min 10, max 100, step 5, progress 47 gives 37, then 37/5 = 7.4,
    * which rounds to 7, giving position 35.
    */
   public void applyProgress()
   {
      if(keyStep > 1)
      {
         int effectiveProgress =0;
         if(this.progressSet)// progress was set
         {
            effectiveProgress = (this.progress-min);
            if(effectiveProgress <0 )//progress is set lesser than min
            {
               effectiveProgress = 0;
            }
            else if(effectiveProgress > this.max)//progress is set greater than max
            {
               effectiveProgress = this.max;
            }            
         }else
         {
            // When no value was set, max/2 is used as a raw position, so min is not subtracted.
            // Example: max 100 gives position 50, which reads back as min + 50.
            effectiveProgress = this.max/2;
         }
         // now we calculate the effective progress in steps and
         // apply it as progress
         if(effectiveProgress>0)
         {
            //normalize to discrete values
            float scaledProgress = ((float)effectiveProgress)/((float)keyStep);
            effectiveProgress = Math.round(scaledProgress);
            effectiveProgress = effectiveProgress * keyStep;
         }
         setProgress(effectiveProgress);
      }else
      {
         int effectiveProgress =0;
         int maxActual = this.max;
         // When no progress was set, no min offset or clamping is applied here, and the value
         // falls back to max/2.
         if(this.progressSet)
         {
            // Positions within 0..max are applied as they are. Below 0 the position becomes 0, and
            // above max it becomes getMax().
            effectiveProgress = this.progress - this.min;
            
            if(effectiveProgress <= maxActual && effectiveProgress >= 0){
               setProgress(effectiveProgress);               
            }
            else if(effectiveProgress <= maxActual)
            {
               setProgress(0);
            }
            else
            {
               setProgress(getMax());
            }
         }else
         {
            if(this.progressSet)
            {
               setProgress(this.progress);
            }
            else
            {
               setProgress(this.max/2);
            }
         }
      }
   }
   public View getContainerView(){
      return container;
   }
   /**
    * Steps run in this order: insert, which also applies progress; then build the drawables; then
    * apply the container's layout params. Calls after the first one do nothing.
    */
   public void attach() {
      if(this.attached)
         return;
      insertIntoContainer();
      refreshDrawables();
      container.setLayoutParams(containerParams);
      this.attached = true;
   }
   public void insertIntoContainer(){
      // The child check stops the bar and the label row from being added twice, because adding a
      // view that already has a parent throws; progress is also applied only on this first
      // insertion.
      if(container.indexOfChild(this) == -1){
         labelLayout.setLayoutParams(labelParams);
         container.addView(this,seekParams);
         container.addView(labelLayout);
         applyProgress();
      }
   }
   public void refreshDrawables(){
      //rebuild the thumb from the normal and pressed images
      Rect oldBounds = null;
      // The old thumb's bounds are copied to the new state list so the thumb keeps its position
      // until the next layout.
      if(thumbState != null){
         oldBounds = thumbState.getBounds();
      }
      thumbState = new StateListDrawable();
      // Pressed, selected and focused states show the pressed image. The empty state set matches
      // any state, so the normal image is added last to act as the fallback.
      if(thumbPressed != null){
         thumbState.addState(PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET, thumbPressed);
         thumbState.addState(SELECTED_WINDOW_FOCUSED_STATE_SET, thumbPressed);
         thumbState.addState(FOCUSED_WINDOW_FOCUSED_STATE_SET, thumbPressed);
      }
      if(thumbNormal != null){
         thumbState.addState(EMPTY_STATE_SET, thumbNormal);
      }
      
      if(thumbNormal != null || thumbPressed != null){
         
         if(oldBounds != null){
            thumbState.setBounds(oldBounds);
         }
         setThumb(thumbState);
         if(thumbInset >= 0)
         {
            setThumbOffset(thumbInset);
         }
         thumbState.setState(EMPTY_STATE_SET);
      }
      // Automatic padding: each side gets its innerPadding plus the distance between half the
      // thumb's width and the thumb offset, so the thumb stays inside the view at both ends.
      // Example: a 40px thumb, offset 8 and left inner padding 10 give 10 + |20 − 8| = 22.
      if(thumbInset < 0){
         int left = innerPadding.left;
         int right = innerPadding.right;
         int top = innerPadding.top;
         int bottom = innerPadding.bottom;
         int consideration = 0;
         if(thumbNormal!= null)
         {
            consideration = Math.abs((thumbNormal.getIntrinsicWidth()/2) - getThumbOffset());
         }
         else
         {
            consideration = getThumbOffset();
         }
         left += consideration;
         right += consideration;
         setPadding(left,top, right,bottom);
      }
      // The track is rebuilt only when none exists yet or a style has changed; otherwise the
      // existing drawable is set again.
      if(progressDrawable == null || dirty)
      {
         Drawable backgroundStyleDrawable = null;
         Drawable progressStyleDrawable = null;
         if(bgStyle != null){
            backgroundStyleDrawable = bgStyle.createDrawable();
         }
         if(progressStyle != null){
            progressStyleDrawable = progressStyle.createDrawable();
         }
         if(backgroundStyleDrawable!= null || progressStyleDrawable != null)
         {
          
            // The background style is wrapped in a ClipDrawable that is cut from the left
            // according to the level, and it serves as both the progress and the secondary
            // progress layer. The progress style becomes the full background layer, and each
            // missing style falls back to the stock layer item.
            if(KonyMain.mSDKVersion >= 23) {
               Drawable fillClipDrawable;
              
               if(backgroundStyleDrawable != null) {
                  fillClipDrawable = new ClipDrawable(backgroundStyleDrawable,Gravity.LEFT,ClipDrawable.HORIZONTAL);
               }
               else {
                  fillClipDrawable = progressLayerItem;
               }
               Drawable fillDrawable;
               if(progressStyleDrawable != null) {
                  fillDrawable = progressStyleDrawable;
               }
               else {
                  fillDrawable = backgroundLayerItem;
               }
               if(progressLayer == null) {
                  Drawable[] fillLayers = {fillDrawable,fillClipDrawable,fillClipDrawable};
                  progressLayer = new ThumbLayerDrawable(fillLayers,thickness);
                  
                  progressLayer.setId(0, android.R.id.background);
                  progressLayer.setId(1, android.R.id.progress);
                  progressLayer.setId(2, android.R.id.secondaryProgress);
               }
               else {
                  
                  progressLayer.setDrawableByLayerId(android.R.id.progress,fillClipDrawable);
                  progressLayer.setDrawableByLayerId(android.R.id.secondaryProgress,fillClipDrawable);
                  progressLayer.setDrawableByLayerId(android.R.id.background,fillDrawable);
               }
               progressDrawable = progressLayer;
            }else {
               // Below API 23, the current platform progress drawable is passed to
               // SeekBarProgressDrawable together with both styles and the thickness.
               progressDrawable = new SeekBarProgressDrawable(getProgressDrawable(),backgroundStyleDrawable,progressStyleDrawable,thickness);
            }
         }
         
         if(progressDrawable != null)
            setProgressDrawable(progressDrawable);
         dirty = false;
      }
      else
         setProgressDrawable(progressDrawable);
      
      // A label with empty text is hidden and left unstyled; otherwise its style and background
      // are applied and it is shown.
      if(leftLabel.getText().equals("")){
         leftLabel.setVisibility(View.GONE);
      }
      else{
      if(leftLabelStyle != null){
         leftLabelStyle.applyTo(leftLabel);
      }
      if(leftLabelBg != null){
         if(leftLabelBg instanceof PaddedDrawable){
            PaddedDrawable pd = (PaddedDrawable)leftLabelBg;
            pd.applyPadding(thumbPadding);
         }
      }
      // When leftLabelBg is null, this clears any background the label had before.
      leftLabel.setBackgroundDrawable(leftLabelBg);
      leftLabel.setVisibility(View.VISIBLE);
      }
      
      if(rightLabel.getText().equals("")){
         rightLabel.setVisibility(View.GONE);
      }
      else{
         if(rightLabelStyle != null){
            rightLabelStyle.applyTo(rightLabel);
         }
         if(rightLabelBg != null){
            if(rightLabelBg instanceof PaddedDrawable){
               PaddedDrawable pd = (PaddedDrawable)rightLabelBg;
               pd.applyPadding(thumbPadding);
            }
         }
         rightLabel.setBackgroundDrawable(rightLabelBg);
         rightLabel.setVisibility(View.VISIBLE);
         }
      
      // Moving the progress one step away and back makes the new drawables redraw at the current
      // level. At max it goes down first, because setProgress clamps to the range and a step up
      // would not change anything.
      int val = getProgress();
      if(val == getMax())
      {
         //nudge the progress to force a redraw
         setProgress(val-1);
         setProgress(val+1);
      }else
      {
         setProgress(getProgress()+1);
         setProgress(getProgress()-1);
      }
   }
   /**
    * Clears the drawables' callbacks so they no longer point back to this view, and drops the
    * touch listener.
    */
   public void cleanup(){
      if(progressDrawable != null){
         progressDrawable.setCallback(null);
      }
      if(thumbNormal != null)
         thumbNormal.setCallback(null);
      if(thumbPressed != null)
         thumbPressed.setCallback(null);
      touchListener = null;
   }
   /**
    * Optional receiver for every touch the container intercepts; cleanup() resets it to null.
    */
   TouchInterceptor touchListener;
   /**
    * A width of zero lets the parent LinearLayout share space by weight. Any later setWidth call
    * overrides it.
    */
   public void setWeight(float weight){
      containerParams.width = 0;
      containerParams.weight =weight;
   }
   /**
    * Does not mark the track dirty, so an existing track drawable keeps its old thickness until a
    * style change forces a rebuild.
    */
   public void setThickness(int size){
      thickness = ViewStyle.toPixels(size);
   }
   public void setSliderGravity(int gravity){
      containerParams.gravity = gravity;
      container.setGravity(gravity);
   }
   public void setRightLabel(String label){
      rightLabel.setText(label);
   }
   
   public void setLeftLabel(String label){
      leftLabel.setText(label);
   }
   /**
    * The label background is created from the style at once and padded with thumbPadding later in
    * refreshDrawables; a null style removes both the style and the background.
    */
   public void setLeftLabelStyle(ViewStyle style){
      leftLabelStyle = style;
      if(leftLabelStyle != null){
         leftLabelBg = leftLabelStyle.createBackground(true);
      }else{
         leftLabelBg = null;
      }
   }
   public void setRightLabelStyle(ViewStyle style){
      rightLabelStyle = style;
      if(rightLabelStyle != null){
         rightLabelBg = rightLabelStyle.createBackground(true);
      }else{
         rightLabelBg = null;
      }
   }
   /**
    * Rebuilds the drawables and then applies the container's current params again, so the layout
    * runs once more with the new padding and sizes.
    */
   public void relayout()
   {
      refreshDrawables();
      ViewGroup.LayoutParams params = container.getLayoutParams();
      if(params != null)
         container.setLayoutParams(params);
   }
   public void setHeight(int height)
   {
      containerParams.height = height;
      container.setLayoutParams(containerParams);
   }
   public void setWidth(int width)
   {
      containerParams.width = width;
      container.setLayoutParams(containerParams);
   }
   /**
    * Turns focus and touch input on or off together.
    */
   public void setInteractive(boolean state)
   {
      setFocusable(state);
      setEnabled(state);
   }
   public void setThumbInset(int inset)
   {
      thumbInset = inset;
   }
   
   /**
    * Method to set accessibilityLabel to seekbar widget in android platform
    * @param label
    *    for accessibility service
    */
   public void setAccessibilityLabel(String label) {
      // A non-null label becomes the content description, and the view is marked important for
      // accessibility on API 16 and above. A null label marks the view not important on API 16 and
      // above, and on older versions sets an empty description instead.
      if (KonyMain.mSDKVersion > 3) {
         if (label != null) {
            setContentDescription(label);
            if (KonyMain.mSDKVersion >= 16) {
               setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
         } else {
            if (KonyMain.mSDKVersion >= 16) {
               setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
               setContentDescription("");
            }
         }
      }
   }

   @Override
   public String getViewTypeName() {
      return "KonySeekBar";
   }
}
