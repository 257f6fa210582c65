package app.layout;

import android.view.View;

public final class MarginLayout extends FlexLayout {
   @Override
   protected final void onResolveChild(LayoutContext context, AnimatedLayout.LayoutParams params, View previousView, long reference) {
      if (params.centerX != 9221120237041090560L) {
         params.viewParams.leftMargin = (int) (AnimatedLayout.Dimens.toPixels(params.centerX, reference, context.getParentWidth()) - params.viewParams.width / 2);
      } else if (params.left != 9221120237041090560L) {
         params.viewParams.leftMargin = (int) AnimatedLayout.Dimens.toPixels(params.left, reference, context.getParentWidth());
      }

      if (params.right != 9221120237041090560L) {
         params.viewParams.rightMargin = (int) AnimatedLayout.Dimens.toPixels(params.right, reference, context.getParentWidth());
      }

      if (previousView != null) {
         AnimatedLayout.LayoutParams previousParams = (AnimatedLayout.LayoutParams) previousView.getLayoutParams();
         if (previousParams != null && previousParams.viewParams != null) {
            // Keeps any x already on this child as an added offset.
            params.viewParams.x = previousParams.viewParams.x + previousParams.viewParams.width + previousParams.viewParams.rightMargin + params.viewParams.x;
         }

         params.viewParams.x += params.viewParams.leftMargin;
      } else {
         params.viewParams.x += params.viewParams.leftMargin;
      }

   }

   @Override
   protected final void onPostLayout(LayoutContext context, AnimatedLayout.LayoutParams params, View previousView, long reference) {
      if (params.centerY != 9221120237041090560L) {
         params.viewParams.y = (int) (AnimatedLayout.Dimens.toPixels(params.centerY, reference, context.getParentHeight()) - params.viewParams.height / 2);
      } else {
         if (params.top != 9221120237041090560L) {
            params.viewParams.y = (int) AnimatedLayout.Dimens.toPixels(params.top, reference, context.getParentHeight());
         } else if (params.bottom != 9221120237041090560L) {
            params.viewParams.y = (int) (context.getParentHeight() - AnimatedLayout.Dimens.toPixels(params.bottom, reference, context.getParentHeight()) - params.viewParams.height);
         }

      }
   }

   @Override
   protected final void resolveChild(LayoutContext context, View view, AnimatedLayout.LayoutParams params, View sibling, long reference) {
      super.resolveChild(context, view, params, sibling, reference);
      if (params.parentBounds != null) {
         // Horizontal bounds report margins, not absolute positions, unlike StretchLayout.
         params.parentBounds.left = params.viewParams.leftMargin;
         params.parentBounds.top = params.viewParams.y;
         params.parentBounds.right = params.viewParams.rightMargin;
         params.parentBounds.bottom = context.getParentHeight() - (params.viewParams.y + params.viewParams.height);
         params.parentBounds.centerX = params.viewParams.leftMargin + params.viewParams.width / 2;
         params.parentBounds.centerY = params.viewParams.y + params.viewParams.height / 2;
      }

   }

   @Override
   protected final void onAttachChild(LayoutContext context, AnimatedLayout.LayoutParams params, View previousView) {
      if (previousView != null) {
         AnimatedLayout.LayoutParams previousParams = (AnimatedLayout.LayoutParams) previousView.getLayoutParams();
         if (previousParams != null && previousParams.viewParams != null) {
            params.viewParams.x = previousParams.viewParams.x - previousParams.viewParams.leftMargin;
         }

         params.viewParams.x -= params.viewParams.width + params.viewParams.rightMargin;
      } else {
         params.viewParams.x = context.getContentTop() - (params.viewParams.width + params.viewParams.rightMargin);
      }

   }
}
