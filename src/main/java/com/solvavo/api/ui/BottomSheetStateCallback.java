/*
 * Forwards BottomSheetBehavior state changes and slide offsets to the optional callbacks held by a
 * KonyBottomSheetDialog.
 */
package com.solvavo.api.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

final class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback
{
  private KonyBottomSheetDialog owner;

  BottomSheetStateCallback(KonyBottomSheetDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onStateChanged(@NonNull View view, int newState)
  {
    // Collapsed, dragging, settling and expanded each call their callback only when one is set;
    // any other state except hidden is ignored.
    switch(newState)
    {
      case BottomSheetBehavior.STATE_COLLAPSED:
        if(owner.collapsedCallback != null)
        {
          owner.collapsedCallback.onCollapsed();
          return;
        }
        break;

      case BottomSheetBehavior.STATE_DRAGGING:
        if(owner.draggingCallback != null)
        {
          owner.draggingCallback.onDragging();
          return;
        }
        break;

      case BottomSheetBehavior.STATE_SETTLING:
        if(owner.settlingCallback != null)
        {
          owner.settlingCallback.onSettling();
          return;
        }
        break;

      case BottomSheetBehavior.STATE_EXPANDED:
        if(owner.expandedCallback != null)
        {
          owner.expandedCallback.onExpanded();
          return;
        }
        break;

      case BottomSheetBehavior.STATE_HIDDEN:
        // Hiding the sheet dismisses the dialog whether or not callbacks are set, and that
        // dismissal reaches the dismiss callback through DismissListener.
        owner.dismiss();
        break;

      default:
        break;
    }
  }

  @Override
  public void onSlide(@NonNull View bottomSheet, float slideOffset)
  {
    if(owner.slideCallback != null)
    {
      // Runs on every movement of the sheet, so the callback can fire many times during one
      // gesture.
      owner.slideCallback.onSlide(slideOffset);
    }
  }
}
