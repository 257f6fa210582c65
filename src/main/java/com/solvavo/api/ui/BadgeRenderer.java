/*
 * Paints a counter badge in the top-right corner of a view onto a canvas given by the caller: a
 * rounded rectangle, or a background image, with text on it. The constructor sets default paints
 * and dp-based sizes, and setStyle() overrides them from a ViewStyle. setText() must run before
 * drawBadge(), which recomputes the bounds on every call.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;

public final class BadgeRenderer {
   private static final Context appContext = KonyMain.getAppContext();
   private String text;
   private Paint fillPaint;
   private Paint strokePaint;
   private Paint textPaint;
   private Drawable icon;
   private final int paddingX;
   private final int margin;
   private final int radius;
   private int textAscent;
   private int textDescent;
   private View view;
   private ViewStyle style;

   public BadgeRenderer(View view) {
      this.paddingX = ViewStyle.dpToPx(5);
      this.margin = ViewStyle.dpToPx(2);
      this.radius = ViewStyle.dpToPx(6);
      this.style = null;
      this.view = view;
      this.textPaint = new Paint();
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
      this.textPaint.setTextSize(12.0F * appContext.getResources().getDisplayMetrics().density);
      this.textPaint.setColor(-1);
      this.fillPaint = new Paint();
      this.fillPaint.setAntiAlias(true);
      this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      this.fillPaint.setColor(-65536);
      this.strokePaint = new Paint();
      this.strokePaint.setAntiAlias(true);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setColor(-1);
      this.strokePaint.setStrokeWidth(2.0F);
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final void setStyle(ViewStyle style) {
      this.style = style;
      // A null style changes nothing; a style without a background image leaves any earlier icon
      // in place.
      if(this.style != null) {
         String val = this.style.getBackgroundImage();
         if(val != null) {
            this.icon = ViewStyle.drawableFromName(val);
         }

         this.textPaint.setTextSize(this.style.getFontSize() * appContext.getResources().getDisplayMetrics().density);
         this.textPaint.setColor(this.style.getFontColor());
         this.fillPaint.setColor(this.style.getBackgroundColor());
         this.strokePaint.setColor(this.style.getBorderColor());
         this.strokePaint.setStrokeWidth(this.style.getBorderWidth());
      }

   }

   /**
    * getRight() and getTop() are in the parent's coordinates, so the canvas must use that space
    * too.
    */
   public final void drawBadge(Canvas canvas) {
      this.textAscent = (int)this.textPaint.ascent();
      this.textDescent = (int)this.textPaint.descent();
      this.textPaint.measureText(this.text);
      this.text.length();
      // The alignment is reset on every draw because the overflow branch below sets LEFT and the
      // paint keeps it.
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      int viewRight = this.view.getRight();
      int viewTop = this.view.getTop();
      // Example at density 2 (margin 4px, paddingX 10px): right 300 and top 100 give badgeRight
      // 296 and badgeTop 104; "ab" at 16px wide gives badgeLeft 270 and xPos 283.
      int badgeRight = viewRight - this.margin;
      // Single-character texts are measured as two characters so the badge keeps a minimum width.
      String measured = this.text;
      if(measured.length() <= 1) {
         measured = "ab";
      }

      Rect widthBounds = new Rect();
      this.textPaint.getTextBounds(measured, 0, measured.length(), widthBounds);
      int badgeLeft = badgeRight - (widthBounds.width() + this.paddingX);
      int badgeTop = viewTop + this.margin;
      Rect heightBounds = new Rect();
      this.textPaint.getTextBounds(this.text, 0, this.text.length(), heightBounds);
      // With 17px-high text, badgeBottom is 104 + 17 + 10 = 131.
      int badgeBottom = heightBounds.height() + badgeTop + this.paddingX;
      int xPos = (badgeRight + badgeLeft) / 2;
      // Ascent is negative, so subtracting half of descent + ascent moves the baseline down and
      // centres the glyphs vertically.
      int yPos = (int)((badgeTop + badgeBottom) / 2 - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0F);
      // The left edge is clamped to margin while badgeRight stays, so the badge narrows and the
      // text is left-aligned.
      if(badgeLeft < 0) {
         badgeLeft = this.margin;
         xPos = this.paddingX + this.margin;
         this.textPaint.setTextAlign(Paint.Align.LEFT);
      }

      if(this.icon != null) {
         this.icon.setBounds(new Rect(badgeLeft, badgeTop, badgeRight, badgeBottom));
         this.icon.draw(canvas);
      } else {
         RectF rectf = new RectF();
         rectf.set(badgeLeft, badgeTop, badgeRight, badgeBottom);
         // The fill is drawn before the border so the stroke stays on top.
         canvas.drawRoundRect(rectf, this.radius, this.radius, this.fillPaint);
         canvas.drawRoundRect(rectf, this.radius, this.radius, this.strokePaint);
      }

      canvas.drawText(this.text, xPos, yPos, this.textPaint);
   }
}
