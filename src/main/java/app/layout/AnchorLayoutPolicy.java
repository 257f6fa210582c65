/*
 * Turns anchor constraints into pixel bounds for each child by overriding FlexLayoutAlgorithm
 * hooks. onResolveChild sets x from one horizontal constraint, and onPostLayout sets the vertical
 * margins and stacks y below the previous view. onLayoutChild instead stacks y upward from the
 * parent bottom. resolveChild then copies the result into parentBounds as edge and center
 * distances. Constraints equal to the NaN marker are skipped, and values go through
 * AnimatedLayout.Dimens.toPixels against the parent size.
 */
package app.layout;

import android.view.View;
import android.view.ViewGroup;

public final class AnchorLayoutPolicy extends FlexLayoutAlgorithm {

        // 9221120237041090560L is the bit pattern of a double NaN and marks a constraint that is not set.

        @Override
        protected final void onResolveChild(LayoutContext context, AnimatedLayout.LayoutParams params, View previousView, long units) {
            long l;
            // Only one horizontal constraint applies, checked in the order centerX, left, right;
            // if none is set, bounds.x keeps its prior value. With a parent width of 400, centerX
            // resolving to 200 px and width 100, x becomes 150.
            if (params.centerX != 9221120237041090560L) {
                l = params.centerX;
                params.bounds.x = (int)(AnimatedLayout.Dimens.toPixels(l, units, context.getParentWidth()) - params.bounds.width / 2);
                return;
            }
            if (params.left != 9221120237041090560L) {
                l = params.left;
                params.bounds.x = (int)AnimatedLayout.Dimens.toPixels(l, units, context.getParentWidth());
                return;
            }
            if (params.right != 9221120237041090560L) {
                l = params.right;
                // right is a distance from the parent's right edge, so parent width 400, right 20
                // px and width 100 give x = 280.
                params.bounds.x = (int)(context.getParentWidth() - AnimatedLayout.Dimens.toPixels(l, units, context.getParentWidth()) - params.bounds.width);
                return;
            }
        }

        @Override
        protected final void onPostLayout(LayoutContext context, AnimatedLayout.LayoutParams params, View previousView, long units) {
            long l;
            // centerY wins over top, and both write into topMargin; bottom is resolved on its own
            // into bottomMargin.
            if (params.centerY != 9221120237041090560L) {
                l = params.centerY;
                params.bounds.topMargin = (int)(AnimatedLayout.Dimens.toPixels(l, units, context.getParentHeight()) - params.bounds.height / 2);
            } else if (params.top != 9221120237041090560L) {
                l = params.top;
                params.bounds.topMargin = (int)AnimatedLayout.Dimens.toPixels(l, units, context.getParentHeight());
            }
            if (params.bottom != 9221120237041090560L) {
                l = params.bottom;
                params.bounds.bottomMargin = (int)AnimatedLayout.Dimens.toPixels(l, units, context.getParentHeight());
            }
            if (previousView != null) {
                AnimatedLayout.LayoutParams previousParams = (AnimatedLayout.LayoutParams)previousView.getLayoutParams();
                // y moves past the end of the previous view: prior y 10, height 50, bottomMargin 5
                // and topMargin 20 take a child starting at y 0 to 85.
                if (previousParams != null && previousParams.bounds != null)
                    params.bounds.y = params.bounds.y + previousParams.bounds.y + previousParams.bounds.height + previousParams.bounds.bottomMargin;
                params.bounds.y += params.bounds.topMargin;
                return;
            }
            params.bounds.y += params.bounds.topMargin;
        }

        @Override
        protected final void resolveChild(LayoutContext context, View child, AnimatedLayout.LayoutParams params, View previousView, long units) {
            super.resolveChild(context, child, params, previousView, units);
            if (params.parentBounds != null) {
                params.parentBounds.left = params.bounds.x;
                params.parentBounds.top = params.bounds.topMargin;
                // right is stored as the gap to the parent's right edge, so parent width 400, x
                // 150 and width 100 give right 150 and centerX 200.
                params.parentBounds.right = context.getParentWidth() - (params.bounds.x + params.bounds.width);
                params.parentBounds.bottom = params.bounds.bottomMargin;
                params.parentBounds.centerX = params.bounds.x + params.bounds.width / 2;
                params.parentBounds.centerY = params.bounds.topMargin + params.bounds.height / 2;
            }
        }

        @Override
        protected final void onLayoutChild(LayoutContext context, AnimatedLayout.LayoutParams params, View previousView) {
            if (previousView != null) {
                ViewGroup.LayoutParams viewParams = previousView.getLayoutParams();
                if (viewParams != null) {
                    AnimatedLayout.LayoutParams previousParams = (AnimatedLayout.LayoutParams)viewParams;
                    if (previousParams.bounds != null)
                        params.bounds.y = previousParams.bounds.y - previousParams.bounds.topMargin;
                }
                // Children stack upward: y restarts at the previous view's y minus its topMargin,
                // but only when its bounds exist, then moves up by this child's height plus
                // bottomMargin.
                params.bounds.y -= params.bounds.height + params.bounds.bottomMargin;
                return;
            }
            // The first child sits on the parent bottom, so bottom 800, height 100 and
            // bottomMargin 10 give y = 690.
            params.bounds.y = context.getParentBottom() - (params.bounds.height + params.bounds.bottomMargin);
        }
    }
