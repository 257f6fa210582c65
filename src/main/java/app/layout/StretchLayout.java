/*
 * Sizes and places children from absolute offsets against the parent. When a width or height is
 * unset, it is derived from two given anchors, clamped at zero and stored in bounds as an exact
 * MeasureSpec. Position then comes from the center, the near edge or the far edge, in that
 * priority. resolveChild records the resulting distances to each parent edge in parentBounds.
 */
package app.layout;

import android.view.View;

// 9221120237041090560L is the bit pattern of NaN and marks an unset value
public final class StretchLayout extends FlexLayoutAlgorithm {
   @Override
   protected final void onPreMeasure(LayoutContext context, AnimatedLayout.LayoutParams params, long reference) {
      // Only an unset width is derived; a width that is already set is left alone.
      if (params.width == 9221120237041090560L) {
         // With a center, the width is twice the distance from the center to whichever edge is
         // set, left before right: center 100 and left 40 give 120.
         if (params.centerX != 9221120237041090560L) {
            int center = (int) AnimatedLayout.Dimens.toPixels(params.centerX, reference, context.getParentWidth());
            if (params.left != 9221120237041090560L) {
               int width = (center - (int) AnimatedLayout.Dimens.toPixels(params.left, reference, context.getParentWidth())) * 2;
               // 1073741824 is View.MeasureSpec.EXACTLY, so bounds.width here holds an encoded
               // spec rather than a bare pixel count; a negative span becomes an exact zero.
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, 1073741824);
            } else if (params.right != 9221120237041090560L) {
               int width = (context.getParentWidth() - (int) AnimatedLayout.Dimens.toPixels(params.right, reference, context.getParentWidth()) - center) * 2;
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, 1073741824);
            }
         } else if (params.left != 9221120237041090560L) {
            int left = (int) AnimatedLayout.Dimens.toPixels(params.left, reference, context.getParentWidth());
            if (params.right != 9221120237041090560L) {
               int width = context.getParentWidth() - (int) AnimatedLayout.Dimens.toPixels(params.right, reference, context.getParentWidth()) - left;
               params.bounds.width = View.MeasureSpec.makeMeasureSpec(width > 0 ? width : 0, 1073741824);
            }
         }

      }
   }

   @Override
   protected final void onPostMeasure(LayoutContext context, AnimatedLayout.LayoutParams params, long reference) {
      // Mirrors onPreMeasure vertically: the height comes from the center with top or bottom, or
      // from top and bottom together, and is stored as an exact spec.
      if (params.height == 9221120237041090560L) {
         if (params.centerY != 9221120237041090560L) {
            int center = (int) AnimatedLayout.Dimens.toPixels(params.centerY, reference, context.getParentHeight());
            if (params.top != 9221120237041090560L) {
               int height = (center - (int) AnimatedLayout.Dimens.toPixels(params.top, reference, context.getParentHeight())) * 2;
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, 1073741824);
            } else if (params.bottom != 9221120237041090560L) {
               // Parent height 400, bottom 50 and center 300 give (400 - 50 - 300) * 2 = 100.
               int height = (context.getParentHeight() - (int) AnimatedLayout.Dimens.toPixels(params.bottom, reference, context.getParentHeight()) - center) * 2;
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, 1073741824);
            }
         } else if (params.top != 9221120237041090560L) {
            int top = (int) AnimatedLayout.Dimens.toPixels(params.top, reference, context.getParentHeight());
            if (params.bottom != 9221120237041090560L) {
               int height = context.getParentHeight() - (int) AnimatedLayout.Dimens.toPixels(params.bottom, reference, context.getParentHeight()) - top;
               params.bounds.height = View.MeasureSpec.makeMeasureSpec(height > 0 ? height : 0, 1073741824);
            }
         }

      }
   }

   @Override
   protected final void onResolveChild(LayoutContext context, AnimatedLayout.LayoutParams params, View view, long reference) {
      // x follows centerX, then left, then right. A right offset aligns the far edge, so parent
      // width 300, right 30 and width 100 give x 170. With none set, x is left unchanged.
      if (params.centerX != 9221120237041090560L) {
         params.bounds.x = (int) (AnimatedLayout.Dimens.toPixels(params.centerX, reference, context.getParentWidth()) - params.bounds.width / 2);
      } else {
         if (params.left != 9221120237041090560L) {
            params.bounds.x = (int) AnimatedLayout.Dimens.toPixels(params.left, reference, context.getParentWidth());
         } else if (params.right != 9221120237041090560L) {
            params.bounds.x = (int) (context.getParentWidth() - AnimatedLayout.Dimens.toPixels(params.right, reference, context.getParentWidth()) - params.bounds.width);
         }

      }
   }

   @Override
   protected final void onPostLayout(LayoutContext context, AnimatedLayout.LayoutParams params, View view, long reference) {
      // y uses the same order, centerY, then top, then bottom, that x uses horizontally.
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
      // Records the final box as distances from each parent edge: parent width 300, x 20 and width
      // 100 give right 180 and centerX 70.
      if (params.parentBounds != null) {
         params.parentBounds.left = params.bounds.x;
         params.parentBounds.top = params.bounds.y;
         params.parentBounds.right = context.getParentWidth() - (params.bounds.x + params.bounds.width);
         params.parentBounds.bottom = context.getParentHeight() - (params.bounds.y + params.bounds.height);
         params.parentBounds.centerX = params.bounds.x + params.bounds.width / 2;
         params.parentBounds.centerY = params.bounds.y + params.bounds.height / 2;
      }

   }
}
