/*
 * Bottom sheet dialog that reports show, dismiss and sheet state events through settable
 * single-method callbacks. The constructor registers DismissListener and ShowListener, and
 * setContentView installs BottomSheetStateCallback on the sheet's behavior; each of these reads
 * the callback fields directly. The peek height, skip-collapsed and state setters do nothing until
 * setContentView has created the behavior, so it must be called first.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final public class KonyBottomSheetDialog extends BottomSheetDialog implements ItemWidget
{
  /**
   * Window dim level, which setBlurAmount sets.
   */
  private float dimAmount = 0.6F;

  CollapsedCallback collapsedCallback;
  ExpandedCallback expandedCallback;
  DismissCallback dismissCallback;
  SettlingCallback settlingCallback;
  DraggingCallback draggingCallback;
  SlideCallback slideCallback;
  ShowCallback showCallback;
  private View contentView;
  private BottomSheetBehavior<View> behavior;
  private DialogInterface.OnDismissListener dismissListener = new DismissListener(this);
  private DialogInterface.OnShowListener showListener = new ShowListener(this);


  public interface CollapsedCallback
  {
    void onCollapsed();
  }

  public interface ExpandedCallback
  {
    void onExpanded();
  }

  public interface DismissCallback
  {
    void onDismiss();
  }

  public interface DraggingCallback
  {
    void onDragging();
  }

  public interface SettlingCallback
  {
    void onSettling();
  }

  public interface SlideCallback
  {
    void onSlide(float slideOffset);
  }

  public interface ShowCallback
  {
    void onShown();
  }

  public KonyBottomSheetDialog(Context context)
  {
    super(context);
    setOnDismissListener(dismissListener);
    setOnShowListener(showListener);
  }

  public void setBlurAmount(int amount)
  {
    KonyApplication.getLogger().log(0, "KonyBottomSheet", "SetBlur = " + amount);
    // The cast to float before dividing keeps the fraction: amount 40 gives |1 - 0.4| = 0.6, and
    // 150 gives |1 - 1.5| = 0.5, because the absolute value folds amounts over 100 back into
    // range.
    dimAmount = Math.abs((1 - ((float) amount / 100)));
    if(getWindow() != null)
    {
      getWindow().setDimAmount(dimAmount);
    }
  }

  public void setCollapsedCallback(CollapsedCallback callback)
  {
    collapsedCallback = callback;
  }

  public void setExpandedCallback(ExpandedCallback callback)
  {
    expandedCallback = callback;
  }

  public void setDismissCallback(DismissCallback callback)
  {
    dismissCallback = callback;
  }

  public void setDraggingCallback(DraggingCallback callback)
  {
    draggingCallback = callback;
  }

  public void setSettlingCallback(SettlingCallback callback)
  {
    settlingCallback = callback;
  }

  public void setSlideCallback(SlideCallback callback)
  {
    slideCallback = callback;
  }

  public void setShowCallback(ShowCallback callback)
  {
    showCallback = callback;
  }

  @Override
  public void show()
  {
    KonyMain konyMain = KonyMain.getActContext();
    // Returns without showing when no activity context is available or that activity is finishing.
    if(konyMain == null || (konyMain != null && konyMain.isFinishing()))
    {
      return;
    }
    super.show();
  }

  public void setPeekHeight(int i)
  {
    if(behavior != null)
    {
      behavior.setPeekHeight(i);
    }
  }

  public void setSkipCollapsed(boolean skipCollapsed)
  {
    if(behavior != null)
    {
      behavior.setSkipCollapsed(skipCollapsed);
    }
  }

  public void setState(int state)
  {
    // Only expanded and collapsed are accepted; other states such as hidden are ignored here, so
    // closing the sheet goes through dismiss instead.
    if(behavior != null && (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED))
    {
      behavior.setState(state);
    }
  }

  @Override
  public void setContentView(View content)
  {
    ViewGroup viewGroup = (ViewGroup)content.getParent();
    // A view that already has a parent cannot be added elsewhere, and Android's addView throws in
    // that case, so the view is detached first.
    if(viewGroup != null)
    {
      KonyApplication.getLogger().log(0, "KonyBottomSheet", "The child being added already has a parent so removing it");
      viewGroup.removeView(content);
    }
    contentView = content;
    super.setContentView(contentView);
    // The behavior belongs to the container the base class wraps the content in, so it is looked
    // up on the content's parent; setting the callback replaces any earlier one.
    behavior = BottomSheetBehavior.from((View) contentView.getParent());
    behavior.setBottomSheetCallback(new BottomSheetStateCallback(this));
  }

  @Override
  public void dismiss()
  {
    super.dismiss();
  }

  public void removeAll()
  {
    // Clears only the content's children: the content view stays in the dialog, and content that
    // is not a ViewGroup is left as is.
    if(contentView instanceof ViewGroup)
    {
      ((ViewGroup)contentView).removeAllViews();
    }
  }

  @Override
  public String getViewTypeName()
  {
    return "KonyBottomSheet";
  }
}
