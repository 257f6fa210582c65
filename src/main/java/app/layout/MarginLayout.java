/*
 * Places children horizontally as a chain of margins and vertically from absolute offsets, by
 * overriding hooks of FlexLayoutAlgorithm. An offset equal to the unset marker that StretchLayout
 * documents is skipped; a set one is converted through AnimatedLayout.Dimens.toPixels against the
 * parent's width or height. onResolveChild chains each view after the previous one from the left,
 * and onAttachChild chains leftward from the parent's right edge. resolveChild then copies the
 * result into parentBounds.
 */
package app.layout;

import android.view.View;

public final class MarginLayout extends FlexLayoutAlgorithm {
   @Override
   protected final void onResolveChild(LayoutContext context, AnimatedLayout.LayoutParams params, View previousView, long reference) {
      // centerX wins over left, and the left margin becomes the center less half the width, so a
      // center of 100 px and a width of 30 give 85. With neither set, leftMargin keeps its prior
      // value.
      if (params.centerX != 9221120237041090560L) {
         params.bounds.leftMargin = (int) (AnimatedLayout.Dimens.toPixels(params.centerX, reference, context.getParentWidth()) - params.bounds.width / 2);
      } else if (params.left != 9221120237041090560L) {
         params.bounds.leftMargin = (int) AnimatedLayout.Dimens.toPixels(params.left, reference, context.getParentWidth());
      }

      // right only feeds rightMargin, which the next chained view adds after this view's width.
      if (params.right != 9221120237041090560L) {
         params.bounds.rightMargin = (int) AnimatedLayout.Dimens.toPixels(params.right, reference, context.getParentWidth());
      }

      // Chains after the previous view by adding its x, width and right margin to this view's own
      // x, then adding the left margin. Previous x 10, width 50 and right margin 5, with own x 0
      // and left margin 8, give 73. Without a previous view, or when its params carry no bounds,
      // only the left margin is added.
      if (previousView != null) {
         AnimatedLayout.LayoutParams previousParams = (AnimatedLayout.LayoutParams) previousView.getLayoutParams();
         if (previousParams != null && previousParams.bounds != null) {
            params.bounds.x = previousParams.bounds.x + previousParams.bounds.width + previousParams.bounds.rightMargin + params.bounds.x;
         }

         params.bounds.x += params.bounds.leftMargin;
      } else {
         params.bounds.x += params.bounds.leftMargin;
      }

   }

   @Override
   protected final void onPostLayout(LayoutContext context, AnimatedLayout.LayoutParams params, View previousView, long reference) {
      // centerY wins over top, and top wins over bottom. bottom anchors the lower edge, so parent
      // height 400, bottom 20 and height 50 give y 330. With none of them set, y is left as it
      // was.
      if (params.centerY != 9221120237041090560L) {
         params.bounds.y = (int) (AnimatedLayout.Dimens.toPixels(params.centerY, reference, context.getParentHeight()) - params.bounds.height / 2);
      } else {
         if (params.top != 9221120237041090560L) {
            params.bounds.y = (int) AnimatedLayout.Dimens.toPixels(params.top, reference, context.getParentHeight());
         } else if (params.bottom != 9221120237041090560L) {
            params.bounds.y = (int) (context.getParentHeight() - AnimatedLayout.Dimens.toPixels(params.bottom, reference, context.getParentHeight()) - params.bounds.height);
         }

      }
   }

   @Override
   protected final void resolveChild(LayoutContext context, View view, AnimatedLayout.LayoutParams params, View sibling, long reference) {
      super.resolveChild(context, view, params, sibling, reference);
      // Filled after the superclass step: left and right hold the margins rather than x, centerX
      // is measured from the left margin, and bottom is the gap to the parent's lower edge.
      if (params.parentBounds != null) {
         params.parentBounds.left = params.bounds.leftMargin;
         params.parentBounds.top = params.bounds.y;
         params.parentBounds.right = params.bounds.rightMargin;
         params.parentBounds.bottom = context.getParentHeight() - (params.bounds.y + params.bounds.height);
         params.parentBounds.centerX = params.bounds.leftMargin + params.bounds.width / 2;
         params.parentBounds.centerY = params.bounds.y + params.bounds.height / 2;
      }

   }

   @Override
   protected final void onAttachChild(LayoutContext context, AnimatedLayout.LayoutParams params, View previousView) {
      // Chains leftward by starting at the previous view's x less its left margin, then stepping
      // back by this view's width and right margin. Previous x 200 and left margin 10, with width
      // 40 and right margin 6, give 144.
      if (previousView != null) {
         AnimatedLayout.LayoutParams previousParams = (AnimatedLayout.LayoutParams) previousView.getLayoutParams();
         if (previousParams != null && previousParams.bounds != null) {
            params.bounds.x = previousParams.bounds.x - previousParams.bounds.leftMargin;
         }

         params.bounds.x -= params.bounds.width + params.bounds.rightMargin;
      } else {
         // With no previous view, the view sits against the parent's right edge less its right
         // margin: parent width 300, width 40 and margin 6 give 254.
         params.bounds.x = context.getParentWidth() - (params.bounds.width + params.bounds.rightMargin);
      }

   }
}
