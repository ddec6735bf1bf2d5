/*
 * Restyles a row of five launcher slots into wide rounded cards when switched on, and puts back
 * their original look when switched off. The constructor saves each slot's original layout,
 * padding, backgrounds and scale types in a Slot and adds extra views to it: a plus sign, a name,
 * a background image and a caption. apply swaps between the new style and the saved one. While the
 * style is on, bind, setFocused, animateFocus and setBackgroundImages update a slot's state and
 * then call render. render shows one of three looks: a remote background image, a card coloured
 * from the app icon's dominant colour, or an empty card with a plus sign. Colours resolved
 * asynchronously are dropped unless the slot's colour key still matches when they arrive.
 */
package com.obsaria.gklauncher.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.utils.AppUtils;

import java.util.Random;

/**
 * Must be built while the slot views still have their original styling, because each Slot records
 * those values at construction for styleOff to restore.
 */
public final class WallpaperPlusRowStyle {
   private static final int SLOT_COUNT = 5;
   private static final float FOCUS_SCALE = 1.25F;
   private static final float FOCUS_LIGHTEN = 0.18F;
   private static final int CARD_EMPTY = -3355444;
   private static final int CARD_EMPTY_FOCUSED = -1710619;
   private static final int CARD_FILLED_FALLBACK = -10853776;
   private static final int PLUS_COLOR = -6710887;
   private static final int OPERATE_DIM = 1493172224;
   private static final int PROGRESS_DIM = 436207616;
   private final Context context;
   private final ViewGroup row;
   private final Slot[] slots = new Slot[SLOT_COUNT];
   private final View sixCell;
   private final View sixItem;
   private final int cardHeight;
   private final int cardSideMargin;
   private final int cardRadius;
   private final int iconSize;
   private final int iconLeft;
   private final int nameGap;
   private final int plusSize;
   private final int plusStroke;
   private final int operatePad;
   private final float nameSize;
   private final int rowExtra;
   private final int captionShift;
   private final int captionGap;
   private final int captionHeight;
   private final float captionSize;
   /**
    * The fifth item's right-focus target as found at construction; apply(true) overwrites it and
    * apply(false) restores this value.
    */
   private final int fiveRightOriginal;
   /**
    * Whether the card style is active; render, bind, setFocused, animateFocus and applyColor do
    * nothing while this is false.
    */
   private boolean on;
   /**
    * The row's clipChildren value saved by apply(true), so apply(false) can restore it after
    * clipping was turned off to let scaled cards overflow.
    */
   private boolean rowClipOriginal = true;
   /**
    * True only while the style is on and at least one slot has a background image; it shifts cards
    * up, shows captions and makes the row taller.
    */
   private boolean captionMode;
   /**
    * Sentinel meaning the row's original height has not been recorded yet; applyRowHeight records
    * it on its first call.
    */
   private int rowHeight0 = Integer.MIN_VALUE;

   public WallpaperPlusRowStyle(Context context, ViewGroup row, SlotViews[] views, View sixCell, View sixItem) {
      this.context = context;
      this.row = row;
      this.sixCell = sixCell;
      this.sixItem = sixItem;
      Resources resources = context.getResources();
      // Dimensions are resolved once here as whole pixels; the two text sizes below keep their
      // fractional value from getDimension.
      this.cardHeight = this.px(R.dimen.sm_115);
      this.cardSideMargin = this.px(R.dimen.sm_18);
      this.cardRadius = this.px(R.dimen.sm_20);
      this.iconSize = this.px(R.dimen.sm_60);
      this.iconLeft = this.px(R.dimen.sm_16);
      this.nameGap = this.px(R.dimen.sm_12);
      this.plusSize = this.px(R.dimen.sm_42);
      this.plusStroke = Math.max(2, this.px(R.dimen.sm_4));
      this.nameSize = resources.getDimension(R.dimen.sm_19);
      this.rowExtra = this.px(R.dimen.sm_20);
      this.captionShift = this.px(R.dimen.sm_12);
      this.captionGap = this.px(R.dimen.sm_8);
      this.captionHeight = this.px(R.dimen.sm_22);
      this.captionSize = resources.getDimension(R.dimen.sm_18);
      int operateHeight = 0;

      // The operate icon's intrinsic height sizes its padding below; if it cannot be read, a fixed
      // padding dimension is used instead.
      try {
         operateHeight = resources.getDrawable(R.mipmap.tihuan).getIntrinsicHeight();
      } catch (Throwable ignored) {
         ;
      }

      // Pad the operate icon so that, drawn at the focus scale, it fits inside the card height.
      this.operatePad = operateHeight > 0?Math.max(0, (int)Math.ceil((double)(((float)this.cardHeight - (float)operateHeight / FOCUS_SCALE) / 2.0F))):this.px(R.dimen.sm_14);

      // views must hold at least five entries, or this loop throws. Each Slot also adds its extra
      // views into the card and cell at this point.
      for(int i = 0; i < SLOT_COUNT; ++i) {
         this.slots[i] = new Slot(i, views[i]);
      }

      this.fiveRightOriginal = views[4].item.getNextFocusRightId();
   }

   private int px(int dimenId) {
      return this.context.getResources().getDimensionPixelSize(dimenId);
   }

   public boolean isOn() {
      return this.on;
   }

   /**
    * Returns true only when the state actually changes, so repeated calls with the same value
    * change nothing.
    */
   public boolean apply(boolean on) {
      boolean wasOn = this.on;
      if(on == wasOn) {
         return false;
      } else {
         this.on = on;
         if(on) {
            // Clipping is turned off so a card scaled to 1.25 can draw past the row's bounds
            // instead of being cut off.
            this.rowClipOriginal = this.row.getClipChildren();
            this.row.setClipChildren(false);
            this.row.setClipToPadding(false);
            this.sixCell.setVisibility(View.GONE);
            this.sixItem.setVisibility(View.GONE);
            // Pointing the fifth item's right-focus at itself keeps focus inside the row while the
            // sixth cell is hidden.
            this.slots[4].v.item.setNextFocusRightId(this.slots[4].v.item.getId());
            this.captionMode = false;
            for(int i = 0; i < SLOT_COUNT; ++i) {
               if(this.slots[i].bgUrl != null) {
                  this.captionMode = true;
               }
            }

            this.applyRowHeight(this.captionMode);
            Slot[] slotArray = this.slots;
            int count = slotArray.length;

            for(int i = 0; i < count; ++i) {
               this.styleOn(slotArray[i]);
            }
         } else {
            // The caption state and row height are reset before the slots are restyled, so the row
            // goes back to its recorded original height.
            this.row.setClipChildren(this.rowClipOriginal);
            this.row.setClipToPadding(true);
            this.captionMode = false;
            this.applyRowHeight(false);
            this.sixCell.setVisibility(View.VISIBLE);
            this.sixItem.setVisibility(View.VISIBLE);
            this.slots[4].v.item.setNextFocusRightId(this.fiveRightOriginal);
            Slot[] slotArray = this.slots;
            int count = slotArray.length;

            for(int i = 0; i < count; ++i) {
               this.styleOff(slotArray[i]);
            }
         }

         return true;
      }
   }

   /**
    * Turns one slot into card form. Any running card animation and any item focus animation are
    * stopped first, so neither can fight the fixed scales set here.
    */
   private void styleOn(Slot slot) {
      this.cancel(slot);
      // The cell's clipping is saved here rather than in the Slot constructor, so styleOff
      // restores the value the cell had just before the style was applied.
      slot.cellClip0 = slot.v.cell.getClipChildren();
      slot.v.cell.setClipChildren(false);
      resetItemScale(slot);
      LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.cardHeight);
      cardParams.leftMargin = this.cardSideMargin;
      cardParams.rightMargin = this.cardSideMargin;
      cardParams.gravity = 1;
      slot.v.card.setLayoutParams(cardParams);
      slot.v.card.setPadding(0, 0, 0, 0);
      // The icon is placed against the card's left edge and centred vertically. The name is laid
      // out to its right, which is why the icon needs an id.
      RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.iconSize, this.iconSize);
      iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
      iconParams.leftMargin = this.iconLeft;
      slot.v.icon.setLayoutParams(iconParams);
      slot.v.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // A RIGHT_OF rule needs a real view id, so an id is generated when the icon has none.
      if(slot.v.icon.getId() == -1) {
         slot.v.icon.setId(View.generateViewId());
      }

      RelativeLayout.LayoutParams plusParams = new RelativeLayout.LayoutParams(this.plusSize, this.plusSize);
      plusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      slot.plus.setLayoutParams(plusParams);
      RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      nameParams.addRule(RelativeLayout.RIGHT_OF, slot.v.icon.getId());
      nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
      nameParams.leftMargin = this.nameGap;
      nameParams.rightMargin = this.nameGap;
      slot.name.setLayoutParams(nameParams);
      slot.v.label.setVisibility(View.GONE);
      // The operate overlay gets a rounded, tinted background matching the card's corner radius.
      GradientDrawable operateBg = new GradientDrawable();
      operateBg.setCornerRadius((float)this.cardRadius);
      operateBg.setColor(OPERATE_DIM);
      setBackgroundCompat(slot.v.operate, operateBg);
      slot.v.operate.setPadding(this.operatePad, this.operatePad, this.operatePad, this.operatePad);
      slot.v.operate.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // The progress circle and its background take the same rectangle as the card, so they cover
      // it exactly at any scale.
      slot.v.progress.setLayoutParams(this.cardRectInCell());
      slot.v.progress.setRoundClip((float)this.cardRadius);
      slot.v.progressBg.setLayoutParams(this.cardRectInCell());
      GradientDrawable progressBg = new GradientDrawable();
      progressBg.setCornerRadius((float)this.cardRadius);
      progressBg.setColor(PROGRESS_DIM);
      setBackgroundCompat(slot.v.progressBg, progressBg);
      boolean focused;
      // The slot counts as focused if the item or any of its children holds focus. Its starting
      // scale then matches the focus state without animating.
      if(!slot.v.item.hasFocus() && !slot.v.item.isFocused()) {
         focused = false;
      } else {
         focused = true;
      }

      slot.focused = focused;
      RelativeLayout card = slot.v.card;
      float scaleX;
      if(slot.focused) {
         scaleX = FOCUS_SCALE;
      } else {
         scaleX = 1.0F;
      }

      card.setScaleX(scaleX);
      RelativeLayout cardY = slot.v.card;
      float scaleY;
      if(slot.focused) {
         scaleY = FOCUS_SCALE;
      } else {
         scaleY = 1.0F;
      }

      cardY.setScaleY(scaleY);
      if(slot.focused) {
         this.setOverlayScale(slot, FOCUS_SCALE);
      } else {
         this.setOverlayScale(slot, 1.0F);
      }

      this.render(slot);
   }

   /**
    * Undoes styleOn using the values the Slot saved. It also hides every added view and removes
    * any translation applied in caption mode.
    */
   private void styleOff(Slot slot) {
      this.cancel(slot);
      slot.v.cell.setClipChildren(slot.cellClip0);
      slot.v.card.setLayoutParams(slot.cardLp0);
      slot.v.card.setPadding(slot.cardPadL0, slot.cardPadT0, slot.cardPadR0, slot.cardPadB0);
      setBackgroundCompat(slot.v.card, slot.cardBg0);
      slot.v.card.setScaleX(1.0F);
      slot.v.card.setScaleY(1.0F);
      slot.v.icon.setLayoutParams(slot.iconLp0);
      slot.v.icon.setScaleType(slot.iconScale0);
      slot.v.icon.setVisibility(slot.iconVis0);
      slot.v.label.setVisibility(slot.labelVis0);
      setBackgroundCompat(slot.v.operate, slot.operateBg0);
      slot.v.operate.setPadding(slot.opPadL0, slot.opPadT0, slot.opPadR0, slot.opPadB0);
      slot.v.operate.setScaleType(slot.operateScale0);
      slot.v.progress.setLayoutParams(slot.progressLp0);
      slot.v.progress.setRoundClip(-1.0F);
      slot.v.progressBg.setLayoutParams(slot.progressBgLp0);
      setBackgroundCompat(slot.v.progressBg, slot.progressBgBg0);
      this.setOverlayScale(slot, 1.0F);
      slot.plus.setVisibility(View.GONE);
      slot.name.setVisibility(View.GONE);
      this.hideBackgroundImage(slot);
      slot.caption.setVisibility(View.GONE);
      slot.v.card.setTranslationY(0.0F);
      slot.v.progress.setTranslationY(0.0F);
      slot.v.progressBg.setTranslationY(0.0F);
      // A focused item gets a 1.1 scale back on the item itself, since card form moved the focus
      // scale onto the card.
      boolean focused = slot.v.item.isFocused();
      float scaleY = 1.0F;
      float scaleX;
      if(focused) {
         scaleX = 1.1F;
      } else {
         scaleX = 1.0F;
      }

      slot.v.item.setScaleX(scaleX);
      ViewGroup item = slot.v.item;
      if(focused) {
         scaleY = 1.1F;
      }

      item.setScaleY(scaleY);
      // Clearing the key makes the next bind after re-enabling resolve the colour again, and it
      // discards any colour result still on its way.
      slot.colorKey = null;
   }

   /**
    * Ignored when the style is off or the index is outside 0..4. An empty slot keeps no package,
    * so it draws the plus card.
    */
   public void bind(int index, boolean filled, String name, String pkg, String icon) {
      if(this.on && index >= 0 && index < SLOT_COUNT) {
         Slot slot = this.slots[index];
         slot.filled = filled;
         String slotPkg;
         if(filled) {
            slotPkg = pkg;
         } else {
            slotPkg = null;
         }

         slot.pkg = slotPkg;
         slot.name.setText(name);
         if(filled) {
            // The colour key combines the package with the icon string's hash. For example,
            // package "a.b" with a null icon gives "a.b|0". Colour is only resolved again when
            // this key changes.
            StringBuilder builder = new StringBuilder();
            String pkgPart;
            if(pkg == null) {
               pkgPart = "";
            } else {
               pkgPart = pkg;
            }

            StringBuilder keyBuilder = builder.append(pkgPart).append("|");
            int iconHash;
            if(icon == null) {
               iconHash = 0;
            } else {
               iconHash = icon.hashCode();
            }

            String key = keyBuilder.append(iconHash).toString();
            if(!key.equals(slot.colorKey)) {
               slot.colorKey = key;
               // The colour is reset to the fallback before resolving, so an asynchronous lookup
               // shows a neutral card rather than the previous app's colour. Synchronous lookups
               // overwrite it before the render below.
               slot.color = CARD_FILLED_FALLBACK;
               this.resolveColor(slot, key, pkg, icon);
            }
         } else {
            slot.colorKey = null;
         }

         this.render(slot);
      }
   }

   /**
    * Changes only the focus flag and the colours that depend on it, with no animation. Card scale
    * is changed by animateFocus or styleOn.
    */
   public void setFocused(int index, boolean focused) {
      if(this.on && index >= 0 && index < SLOT_COUNT) {
         this.slots[index].focused = focused;
         this.render(this.slots[index]);
      }
   }

   /**
    * Animates the card from its current scale, so reversing mid-animation continues smoothly.
    * Differences under 0.001 are skipped. This changes scale only; the lightened colour comes from
    * setFocused.
    */
   public void animateFocus(int index, boolean focused) {
      if(this.on && index >= 0 && index < SLOT_COUNT) {
         Slot slot = this.slots[index];
         this.cancel(slot);
         resetItemScale(slot);
         float from = slot.v.card.getScaleX();
         float to;
         if(focused) {
            to = FOCUS_SCALE;
         } else {
            to = 1.0F;
         }

         if(Math.abs(from - to) >= 0.001F) {
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{from, to}).setDuration(200L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
               @Override
               public void onAnimationUpdate(ValueAnimator animation) {
                  float value = ((Float)animation.getAnimatedValue()).floatValue();
                  slot.v.card.setScaleX(value);
                  slot.v.card.setScaleY(value);
                  WallpaperPlusRowStyle.this.setOverlayScale(slot, value);
               }
            });
            // The animator is kept on the slot so cancel can stop it before another animation, or
            // a restyle, sets the scale.
            slot.anim = animator;
            animator.start();
         }

      }
   }

   /**
    * Stops the item-level focus animator stored under tag_focus_animator, if there is one, and
    * resets the item scale to 1. Card form scales the card instead of the item.
    */
   private static void resetItemScale(Slot slot) {
      Object tag = slot.v.item.getTag(R.id.tag_focus_animator);
      if(tag instanceof Animator) {
         ((Animator)tag).cancel();
      }

      slot.v.item.setScaleX(1.0F);
      slot.v.item.setScaleY(1.0F);
   }

   /**
    * A new params object is built on each call, because one layout params instance cannot be
    * shared between the progress view and its background.
    */
   private RelativeLayout.LayoutParams cardRectInCell() {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.cardHeight);
      params.leftMargin = this.cardSideMargin;
      params.rightMargin = this.cardSideMargin;
      params.addRule(RelativeLayout.CENTER_VERTICAL);
      return params;
   }

   /**
    * Keeps the progress overlay and the caption in line with the card's current scale. It is
    * called on every animation frame.
    */
   private void setOverlayScale(Slot slot, float scale) {
      slot.v.progress.setScaleX(scale);
      slot.v.progress.setScaleY(scale);
      slot.v.progressBg.setScaleX(scale);
      slot.v.progressBg.setScaleY(scale);
      this.placeCaption(slot, scale);
   }

   /**
    * Example: with an original height of 200 and an extra of 20, the extended height is 220.
    * Original heights of 0 or below, such as the match-parent or wrap-content values, are never
    * extended.
    */
   private void applyRowHeight(boolean extended) {
      ViewGroup.LayoutParams params = this.row.getLayoutParams();
      if(params == null) {
         return;
      }

      if(this.rowHeight0 == Integer.MIN_VALUE) {
         this.rowHeight0 = params.height;
      }

      int height;
      if(extended && this.rowHeight0 > 0) {
         height = this.rowHeight0 + this.rowExtra;
      } else {
         height = this.rowHeight0;
      }

      // The layout params are only set again when the height changes, which avoids needless layout
      // passes.
      if(params.height != height) {
         params.height = height;
         this.row.setLayoutParams(params);
      }

   }

   /**
    * The caption is centred vertically in the cell, so its offset from the centre is half the
    * scaled card height plus the gap plus half the caption height. Example: −12 + 115 × 1.25 / 2 +
    * 8 + 22 / 2 = 78.875 px.
    */
   private void placeCaption(Slot slot, float scale) {
      float shift = 0.0F;
      if(this.captionMode) {
         shift = (float)(-this.captionShift);
      }

      // Place the caption just below the (scaled) card.
      float translation = shift + (float)this.cardHeight * scale / 2.0F + (float)this.captionGap + (float)this.captionHeight / 2.0F;
      slot.caption.setTranslationY(translation);
   }

   /** Splits "caption|url" into {caption, url}; a value without a caption part yields {null, value}. */
   static String[] splitCaption(String value) {
      // A null input gives {null, null}; empty parts also become null.
      if(value == null) {
         return new String[]{null, null};
      } else {
         String trimmed = value.trim();
         int separator = trimmed.indexOf(124);
         if(separator >= 0) {
            String caption = trimmed.substring(0, separator).trim();
            String url = trimmed.substring(separator + 1).trim();
            if(!caption.contains("://")) {
               String captionResult;
               if(caption.isEmpty()) {
                  captionResult = null;
               } else {
                  captionResult = caption;
               }

               String urlResult;
               if(url.isEmpty()) {
                  urlResult = null;
               } else {
                  urlResult = url;
               }

               return new String[]{captionResult, urlResult};
            }
         }

         String whole;
         if(trimmed.isEmpty()) {
            whole = null;
         } else {
            whole = trimmed;
         }

         return new String[]{null, whole};
      }
   }

   private void cancel(Slot slot) {
      if(slot.anim != null) {
         slot.anim.cancel();
         slot.anim = null;
      }

   }

   /**
    * Does nothing while the style is off. The caption and offsets are handled first, then one of
    * three card looks is chosen.
    */
   private void render(Slot slot) {
      if(this.on) {
         this.renderCaption(slot);
         if(slot.bgUrl != null) {
            slot.v.icon.setVisibility(View.GONE);
            slot.name.setVisibility(View.GONE);
            slot.plus.setVisibility(View.GONE);
            // In image mode the card's own background is a plain rounded fill. It shows underneath
            // the rounded image while the image loads or where the image does not cover it.
            GradientDrawable imageBg = new GradientDrawable();
            imageBg.setCornerRadius((float)this.cardRadius);
            imageBg.setColor(CARD_EMPTY);
            setBackgroundCompat(slot.v.card, imageBg);
            this.showBackgroundImage(slot);
         } else {
            this.hideBackgroundImage(slot);
            Object background;
            if(slot.filled) {
               int color;
               if(slot.focused) {
                  // Focus lightens the colour by 18% toward white. For example, a red channel of
                  // 100 becomes 100 + round(155 × 0.18) = 128.
                  color = lighten(slot.color, FOCUS_LIGHTEN);
               } else {
                  color = slot.color;
               }

               String pkg = slot.pkg;
               long seed;
               if(pkg == null) {
                  seed = 0L;
               } else {
                  // The package hash seeds the decoration, so each package always gets the same
                  // circle layout. Empty-package cards all share seed 0.
                  seed = (long)slot.pkg.hashCode();
               }

               background = new DecoratedCardDrawable(color, (float)this.cardRadius, seed);
               slot.v.icon.setVisibility(View.VISIBLE);
               slot.name.setVisibility(View.VISIBLE);
               // Text colour is chosen from the unlightened colour. Above a luminance of 0.55 the
               // name uses one fixed colour, otherwise white, so focus never flips the text
               // colour.
               double luminance = luminance(slot.color);
               TextView name = slot.name;
               int textColor;
               if(luminance > 0.55D) {
                  textColor = -14737633;
               } else {
                  textColor = Color.WHITE;
               }

               name.setTextColor(textColor);
               slot.plus.setVisibility(View.GONE);
            } else {
               GradientDrawable emptyBg = new GradientDrawable();
               emptyBg.setCornerRadius((float)this.cardRadius);
               int color;
               if(slot.focused) {
                  color = CARD_EMPTY_FOCUSED;
               } else {
                  color = CARD_EMPTY;
               }

               emptyBg.setColor(color);
               slot.v.icon.setVisibility(View.GONE);
               slot.name.setVisibility(View.GONE);
               slot.plus.setVisibility(View.VISIBLE);
               background = emptyBg;
            }

            setBackgroundCompat(slot.v.card, (Drawable)background);
         }
      }
   }

   /**
    * In caption mode the card and its overlays move up by captionShift, making room for the
    * caption in the taller row.
    */
   private void renderCaption(Slot slot) {
      float shift = 0.0F;
      if(this.captionMode) {
         shift = (float)(-this.captionShift);
      }

      slot.v.card.setTranslationY(shift);
      slot.v.progress.setTranslationY(shift);
      slot.v.progressBg.setTranslationY(shift);
      String text = null;
      // Caption text is shown only for image slots in caption mode. An explicit caption wins;
      // otherwise a filled slot falls back to its app name.
      if(this.captionMode && slot.bgUrl != null) {
         if(slot.captionText != null) {
            text = slot.captionText;
         } else if(slot.filled && slot.name.getText() != null) {
            text = slot.name.getText().toString().trim();
         }
      }

      if(TextUtils.isEmpty(text)) {
         slot.caption.setVisibility(View.GONE);
      } else {
         slot.caption.setText(text);
         slot.caption.setVisibility(View.VISIBLE);
      }

      this.placeCaption(slot, slot.v.card.getScaleX());
   }

   /**
    * Missing or null entries clear that slot's image and caption. More than five entries are
    * ignored. URLs are stored even while the style is off, but render draws nothing until it is
    * on.
    */
   public void setBackgroundImages(String[] images) {
      int imageCount = 0;
      int namedCount = 0;

      for(int i = 0; i < SLOT_COUNT; ++i) {
         String entry;
         if(images != null && i < images.length) {
            entry = images[i];
         } else {
            entry = null;
         }

         String[] parts = splitCaption(entry);
         this.slots[i].captionText = parts[0];
         Slot slot = this.slots[i];
         String url;
         if(TextUtils.isEmpty(parts[1])) {
            url = null;
         } else {
            url = parts[1];
         }

         slot.bgUrl = url;
         if(this.slots[i].bgUrl != null) {
            ++imageCount;
            if(parts[0] != null) {
               ++namedCount;
            }
         }
      }

      boolean captionMode;
      // Caption mode and the taller row apply only while the style is on and at least one slot has
      // an image.
      if(this.on && imageCount > 0) {
         captionMode = true;
      } else {
         captionMode = false;
      }

      this.captionMode = captionMode;
      this.applyRowHeight(this.captionMode);

      for(int i = 0; i < SLOT_COUNT; ++i) {
         this.render(this.slots[i]);
      }

      XLog.i(LogModule.CFG, "WALLPAPER_PLUS_BG", "on=" + this.on + " images=" + imageCount + " named=" + namedCount);
   }

   private void showBackgroundImage(Slot slot) {
      slot.bgImage.setVisibility(View.VISIBLE);
      // bgLoadedUrl prevents reloading the same URL on every render. It is set before the request,
      // so a load that throws is not retried until the URL changes or the image is hidden.
      if(!slot.bgUrl.equals(slot.bgLoadedUrl)) {
         slot.bgLoadedUrl = slot.bgUrl;

         try {
            // Glide crops the image and rounds its corners to the card radius, so the image
            // matches the card's shape.
            Glide.with(this.context).load(slot.bgUrl).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(this.cardRadius)))).into(slot.bgImage);
         } catch (Throwable e) {
            XLog.e(LogModule.CFG, "WALLPAPER_PLUS_BG_LOAD_FAIL", "slot=" + (slot.index + 1), e);
         }
      }

   }

   private void hideBackgroundImage(Slot slot) {
      // This only acts when something is showing or loaded, so the frequent calls from render cost
      // nothing for slots without an image.
      if(slot.bgImage.getVisibility() != View.GONE || slot.bgLoadedUrl != null) {
         slot.bgImage.setVisibility(View.GONE);
         slot.bgLoadedUrl = null;

         try {
            // Clearing the Glide request stops a pending load from filling the view after it has
            // been hidden.
            Glide.with(this.context).clear(slot.bgImage);
         } catch (Throwable ignored) {
            ;
         }

         slot.bgImage.setImageDrawable(null);
      }

   }

   /**
    * A string containing "http" is loaded asynchronously as a 48×48 bitmap, and its result arrives
    * through applyColor. Any other non-empty string is decoded in place. If that fails, or no icon
    * is given, the installed package's icon is used. The synchronous paths set slot.color without
    * rendering, because bind renders afterwards.
    */
   private void resolveColor(Slot slot, String key, String pkg, String icon) {
      boolean noIcon = TextUtils.isEmpty(icon);
      if(!noIcon && icon.contains("http")) {
         try {
            Glide.with(this.context).asBitmap().load(icon).override(48, 48).into(new CustomTarget<Bitmap>() {
               @Override
               public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                  WallpaperPlusRowStyle.this.applyColor(slot, key, dominantColor(bitmap), "url");
               }

               @Override
               public void onLoadCleared(Drawable placeholder) {
               }

               @Override
               public void onLoadFailed(Drawable errorDrawable) {
                  WallpaperPlusRowStyle.this.applyColor(slot, key, WallpaperPlusRowStyle.this.packageColor(pkg), "package(url-failed)");
               }
            });
            // The return skips the package fallback, because the callbacks supply the colour
            // later. The package fallback runs only if starting the request throws.
            return;
         } catch (Throwable ignored) {
            ;
         }
      } else if(!noIcon) {
         Integer iconColor = drawableColor(AppUtils.base64ToDrawable(icon));
         if(iconColor != null) {
            slot.color = iconColor.intValue();
            this.logColor(slot, "base64");
            return;
         }
      }

      Integer packageColor = this.packageColor(pkg);
      if(packageColor != null) {
         slot.color = packageColor.intValue();
         this.logColor(slot, "package");
      }

   }

   private void logColor(Slot slot, String source) {
      XLog.i(LogModule.CFG, "WALLPAPER_PLUS_COLOR", "slot=" + (slot.index + 1) + " from=" + source + " color=#" + Integer.toHexString(slot.color & 16777215) + " name=" + slot.name.getText());
   }

   /**
    * Drops results when the style is off, when no colour was found, or when the slot was rebound
    * to a different key while the load ran.
    */
   private void applyColor(Slot slot, String key, Integer color, String source) {
      if(this.on && color != null && key.equals(slot.colorKey)) {
         slot.color = color.intValue();
         this.logColor(slot, source);
         this.render(slot);
      }
   }

   /**
    * Any failure, including a package that is not installed, gives null. The slot then keeps its
    * fallback colour.
    */
   private Integer packageColor(String pkg) {
      if(TextUtils.isEmpty(pkg)) {
         return null;
      } else {
         try {
            Drawable icon = this.context.getPackageManager().getApplicationIcon(pkg);
            return drawableColor(icon);
         } catch (Throwable e) {
            return null;
         }
      }
   }

   private static Integer drawableColor(Drawable drawable) {
      if(drawable == null) {
         return null;
      } else {
         try {
            // A bitmap-backed drawable is sampled directly. Other drawables are drawn into a
            // temporary 48×48 bitmap, which is recycled afterwards.
            if(drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() != null) {
               return dominantColor(((BitmapDrawable)drawable).getBitmap());
            } else {
               byte size = 48;
               Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
               Canvas canvas = new Canvas(bitmap);
               // The drawable's bounds are saved and put back, so rendering it here does not move
               // it wherever else it is drawn.
               Rect oldBounds = new Rect(drawable.getBounds());
               drawable.setBounds(0, 0, size, size);
               drawable.draw(canvas);
               drawable.setBounds(oldBounds);
               Integer color = dominantColor(bitmap);
               bitmap.recycle();
               return color;
            }
         } catch (Throwable e) {
            return null;
         }
      }
   }

   /**
    * Picks the most common saturated colour bucket (3 bits per channel) of a 24x24 sample,
    * falling back to the average colour of all opaque pixels.
    */
   static Integer dominantColor(Bitmap bitmap) {
      // Returns null for a null or recycled bitmap, and when no pixel is at least half opaque.
      if(bitmap != null && !bitmap.isRecycled()) {
         Bitmap sample = bitmap;
         byte size = 24;
         if(bitmap.getWidth() != size || bitmap.getHeight() != size) {
            sample = Bitmap.createScaledBitmap(bitmap, size, size, true);
         }

         int[] pixels = new int[size * size];
         sample.getPixels(pixels, 0, size, 0, 0, size, size);
         // Only the scaled copy made here is recycled. A bitmap that is already 24×24 belongs to
         // the caller and is left alone.
         if(sample != bitmap) {
            sample.recycle();
         }

         int[] bucketCounts = new int[512];
         long[] bucketRed = new long[512];
         long[] bucketGreen = new long[512];
         long[] bucketBlue = new long[512];
         long totalRed = 0L;
         long totalGreen = 0L;
         long totalBlue = 0L;
         int opaqueCount = 0;

         for(int i = 0; i < pixels.length; ++i) {
            int pixel = pixels[i];
            // Pixels with alpha below 128 are skipped. All other pixels count toward the overall
            // average, even if they are too grey to enter a bucket.
            if(pixel >>> 24 >= 128) {
               int red = pixel >> 16 & 255;
               int green = pixel >> 8 & 255;
               int blue = pixel & 255;
               totalRed += (long)red;
               totalGreen += (long)green;
               totalBlue += (long)blue;
               ++opaqueCount;
               int max = Math.max(red, Math.max(green, blue));
               int min = Math.min(red, Math.min(green, blue));
               // Only colourful pixels are bucketed. The spread between the highest and lowest
               // channel must be at least 28, the highest channel at least 40 (not near black),
               // and the lowest at most 225 (not near white).
               if(max - min >= 28 && max >= 40 && min <= 225) {
                  // The top three bits of each channel form the index. For example, (200, 60, 30)
                  // gives 6 × 64 + 1 × 8 + 0 = 392, in the range 0..511.
                  int bucket = (red >> 5 << 6) + (green >> 5 << 3) + (blue >> 5);
                  ++bucketCounts[bucket];
                  bucketRed[bucket] += (long)red;
                  bucketGreen[bucket] += (long)green;
                  bucketBlue[bucket] += (long)blue;
               }
            }
         }

         if(opaqueCount == 0) {
            return null;
         } else {
            int best = -1;

            for(int i = 0; i < 512; ++i) {
               // When counts tie, the lower bucket index wins, because only a strictly larger
               // count replaces the current best.
               if(bucketCounts[i] > 0 && (best < 0 || bucketCounts[i] > bucketCounts[best])) {
                  best = i;
               }
            }

            // The winning bucket must hold at least a twentieth of the opaque pixels; with 576
            // opaque pixels that is 28. The result is the average of the pixels in the bucket, not
            // the bucket's centre.
            if(best >= 0 && bucketCounts[best] >= opaqueCount / 20) {
               return Integer.valueOf(Color.rgb((int)(bucketRed[best] / (long)bucketCounts[best]), (int)(bucketGreen[best] / (long)bucketCounts[best]), (int)(bucketBlue[best] / (long)bucketCounts[best])));
            } else {
               int averageRed = (int)(totalRed / (long)opaqueCount);
               int averageGreen = (int)(totalGreen / (long)opaqueCount);
               long count = (long)opaqueCount;
               return Integer.valueOf(Color.rgb(averageRed, averageGreen, (int)(totalBlue / count)));
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Scales each channel toward black. For example, amount 0.22 turns 200 into round(200 × 0.78) =
    * 156. Alpha is dropped, so the result is fully opaque.
    */
   static int darken(int color, float amount) {
      float red = (float)Color.red(color);
      float factor = 1.0F - amount;
      int newRed = Math.round(red * factor);
      int newGreen = Math.round((float)Color.green(color) * factor);
      int newBlue = Math.round((float)Color.blue(color) * factor);
      return Color.rgb(newRed, newGreen, newBlue);
   }

   /**
    * Moves each channel a fraction of its distance to 255. An amount of 0 leaves the colour
    * unchanged and 1 gives white; the result is always opaque.
    */
   static int lighten(int color, float amount) {
      int red = Color.red(color);
      int green = Color.green(color);
      int blue = Color.blue(color);
      int newRed = red + Math.round((float)(255 - red) * amount);
      int newGreen = green + Math.round((float)(255 - green) * amount);
      int newBlue = blue + Math.round((float)(255 - blue) * amount);
      return Color.rgb(newRed, newGreen, newBlue);
   }

   /**
    * sRGB relative luminance from 0 for black to 1 for white. Each channel is linearised before
    * weighting, so green counts most.
    */
   static double luminance(int color) {
      double red = (double)Color.red(color) / 255.0D;
      double green = (double)Color.green(color) / 255.0D;
      double blue = (double)Color.blue(color) / 255.0D;
      return 0.2126D * channel(red) + 0.7152D * channel(green) + 0.0722D * channel(blue);
   }

   private static double channel(double value) {
      return value <= 0.03928D?value / 12.92D:Math.pow((value + 0.055D) / 1.055D, 2.4D);
   }

   private static void setBackgroundCompat(View view, Drawable drawable) {
      view.setBackgroundDrawable(drawable);
   }

   /**
    * Draws the empty-slot plus sign as two stroked lines with round caps, centred in its bounds.
    */
   private static final class PlusDrawable extends Drawable {
      private final Paint paint;

      PlusDrawable(int color, int strokeWidth) {
         this.paint = new Paint(1);
         this.paint.setColor(color);
         this.paint.setStrokeWidth((float)strokeWidth);
         this.paint.setStrokeCap(Paint.Cap.ROUND);
         this.paint.setStyle(Paint.Style.STROKE);
      }

      @Override
      public void draw(Canvas canvas) {
         Rect bounds = this.getBounds();
         // Half the stroke width is subtracted so the round caps stay inside the bounds. For
         // example, a 42 px box with a 4 px stroke gives arms reaching 19 px from the centre.
         float half = (float)Math.min(bounds.width(), bounds.height()) / 2.0F - this.paint.getStrokeWidth() / 2.0F;
         float centerX = bounds.exactCenterX();
         float centerY = bounds.exactCenterY();
         canvas.drawLine(centerX - half, centerY, centerX + half, centerY, this.paint);
         canvas.drawLine(centerX, centerY - half, centerX, centerY + half, this.paint);
      }

      @Override
      public void setAlpha(int alpha) {
         this.paint.setAlpha(alpha);
      }

      @Override
      public void setColorFilter(ColorFilter filter) {
         this.paint.setColorFilter(filter);
      }

      @Override
      public int getOpacity() {
         return -3;
      }
   }

   /**
    * Draws a rounded card in the base colour with three translucent circles on it. The circles are
    * placed from a seeded random sequence, so the same seed always produces the same picture.
    */
   static final class DecoratedCardDrawable extends Drawable {
      private final Paint fill;
      private final Paint deco;
      private final RectF rect;
      private final int base;
      private final float radius;
      private final long seed;

      DecoratedCardDrawable(int base, float radius, long seed) {
         this.fill = new Paint(1);
         this.deco = new Paint(1);
         this.rect = new RectF();
         this.base = base;
         this.radius = radius;
         this.seed = seed;
         this.fill.setColor(base);
         this.deco.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
      }

      @Override
      public void draw(Canvas canvas) {
         Rect bounds = this.getBounds();
         if(!bounds.isEmpty()) {
            float width = (float)bounds.width();
            float height = (float)bounds.height();
            this.rect.set(bounds);
            // Drawing into a separate layer lets the circles use SRC_ATOP. They then appear only
            // over the rounded fill and are cut to the card's shape.
            int saveCount = canvas.saveLayer(this.rect, (Paint)null, 31);
            canvas.drawRoundRect(this.rect, this.radius, this.radius, this.fill);
            // Seeded so that the same package always gets the same decoration.
            Random random = new Random(this.seed);
            boolean flag;
            // Light bases, with luminance above 0.6, get darker circles; all other bases get
            // lighter ones, so the circles stay visible.
            if(WallpaperPlusRowStyle.luminance(this.base) > 0.6D) {
               flag = true;
            } else {
               flag = false;
            }

            int decoColor;
            if(flag) {
               decoColor = WallpaperPlusRowStyle.darken(this.base, 0.22F);
            } else {
               decoColor = WallpaperPlusRowStyle.lighten(this.base, 0.38F);
            }

            float left = (float)bounds.left;
            float top = (float)bounds.top;
            // A large circle centred near the right edge and partly above the top, so only its
            // lower part shows.
            this.circle(canvas, decoColor, alpha(random, 0.22F, 0.36F), left + range(random, 0.78F, 1.0F) * width, top + range(random, -0.25F, 0.1F) * height, height * range(random, 0.55F, 0.8F), 0.0F);
            // A medium circle centred near the bottom edge, between 42% and 68% across the width.
            this.circle(canvas, decoColor, alpha(random, 0.18F, 0.32F), left + range(random, 0.42F, 0.68F) * width, top + range(random, 0.92F, 1.15F) * height, height * range(random, 0.24F, 0.38F), 0.0F);
            float smallRadius = height * range(random, 0.06F, 0.11F);
            // The third, small circle is randomly either a filled disc or a ring with a stroke
            // width of at least 1.5 px.
            if(random.nextBoolean()) {
               flag = true;
            } else {
               flag = false;
            }

            float stroke;
            if(flag) {
               stroke = Math.max(1.5F, height * 0.018F);
            } else {
               stroke = 0.0F;
            }

            this.circle(canvas, decoColor, alpha(random, 0.3F, 0.5F), left + width * range(random, 0.45F, 0.85F), top + range(random, 0.2F, 0.75F) * height, smallRadius, stroke);
            canvas.restoreToCount(saveCount);
         }
      }

      /**
       * One Paint is reused for all circles, so colour, alpha, style and stroke width are all set
       * again on each call.
       */
      private void circle(Canvas canvas, int color, int alpha, float cx, float cy, float circleRadius, float strokeWidth) {
         this.deco.setColor(color);
         this.deco.setAlpha(alpha);
         Paint paint = this.deco;
         Paint.Style style;
         if(strokeWidth > 0.0F) {
            style = Paint.Style.STROKE;
         } else {
            style = Paint.Style.FILL;
         }

         paint.setStyle(style);
         this.deco.setStrokeWidth(strokeWidth);
         canvas.drawCircle(cx, cy, circleRadius, this.deco);
      }

      /**
       * Returns a uniform value in [min, max). Each call uses up one value from the seeded
       * sequence.
       */
      private static float range(Random random, float min, float max) {
         return min + random.nextFloat() * (max - min);
      }

      private static int alpha(Random random, float min, float max) {
         return Math.round(255.0F * range(random, min, max));
      }

      /**
       * Alpha and colour filters reach only the base fill, not the decoration circles.
       */
      @Override
      public void setAlpha(int alpha) {
         this.fill.setAlpha(alpha);
      }

      @Override
      public void setColorFilter(ColorFilter filter) {
         this.fill.setColorFilter(filter);
      }

      @Override
      public int getOpacity() {
         return -3;
      }
   }

   /**
    * Per-slot state, with the original view settings saved at construction for styleOff. Fields
    * ending in 0 are those saved originals.
    */
   private final class Slot {
      final int index;
      final SlotViews v;
      final ViewGroup.LayoutParams cardLp0;
      final ViewGroup.LayoutParams iconLp0;
      final Drawable cardBg0;
      final int cardPadL0;
      final int cardPadT0;
      final int cardPadR0;
      final int cardPadB0;
      final ImageView.ScaleType iconScale0;
      final int iconVis0;
      final int labelVis0;
      final Drawable operateBg0;
      final int opPadL0;
      final int opPadT0;
      final int opPadR0;
      final int opPadB0;
      final ImageView.ScaleType operateScale0;
      final ViewGroup.LayoutParams progressLp0;
      final ViewGroup.LayoutParams progressBgLp0;
      final Drawable progressBgBg0;
      final ImageView plus;
      final TextView name;
      final ImageView bgImage;
      final TextView caption;
      /**
       * The card-scale animation started by animateFocus, or null when none is running.
       */
      ValueAnimator anim;
      boolean filled;
      boolean focused;
      boolean cellClip0 = true;
      String pkg;
      /**
       * Identifies the package and icon the current colour belongs to. Async results are applied
       * only while it still matches.
       */
      String colorKey;
      int color = CARD_FILLED_FALLBACK;
      /**
       * The background image URL set by setBackgroundImages; bgLoadedUrl is the one actually
       * requested from Glide.
       */
      String bgUrl;
      String captionText;
      String bgLoadedUrl;

      Slot(int index, SlotViews views) {
         this.index = index;
         this.v = views;
         this.cardLp0 = views.card.getLayoutParams();
         this.iconLp0 = views.icon.getLayoutParams();
         this.cardBg0 = views.card.getBackground();
         this.cardPadL0 = views.card.getPaddingLeft();
         this.cardPadT0 = views.card.getPaddingTop();
         this.cardPadR0 = views.card.getPaddingRight();
         this.cardPadB0 = views.card.getPaddingBottom();
         this.iconScale0 = views.icon.getScaleType();
         this.iconVis0 = views.icon.getVisibility();
         this.labelVis0 = views.label.getVisibility();
         this.operateBg0 = views.operate.getBackground();
         this.opPadL0 = views.operate.getPaddingLeft();
         this.opPadT0 = views.operate.getPaddingTop();
         this.opPadR0 = views.operate.getPaddingRight();
         this.opPadB0 = views.operate.getPaddingBottom();
         this.operateScale0 = views.operate.getScaleType();
         this.progressLp0 = views.progress.getLayoutParams();
         this.progressBgLp0 = views.progressBg.getLayoutParams();
         this.progressBgBg0 = views.progressBg.getBackground();
         this.plus = new ImageView(WallpaperPlusRowStyle.this.context);
         this.plus.setImageDrawable(new WallpaperPlusRowStyle.PlusDrawable(PLUS_COLOR, WallpaperPlusRowStyle.this.plusStroke));
         this.plus.setVisibility(View.GONE);
         this.name = new TextView(WallpaperPlusRowStyle.this.context);
         this.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, WallpaperPlusRowStyle.this.nameSize);
         this.name.setMaxLines(2);
         this.name.setEllipsize(TextUtils.TruncateAt.END);
         this.name.setGravity(Gravity.CENTER_VERTICAL);
         this.name.setIncludeFontPadding(false);
         this.name.setVisibility(View.GONE);
         // The plus and name are inserted right after the icon in the card. If the icon is not a
         // child, they go at the start.
         int position = Math.max(0, views.card.indexOfChild(views.icon) + 1);
         views.card.addView(this.plus, position);
         views.card.addView(this.name, position + 1);
         this.bgImage = new ImageView(WallpaperPlusRowStyle.this.context);
         this.bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
         this.bgImage.setVisibility(View.GONE);
         // The background image goes in at index 0, behind every other child of the card, and
         // fills the card.
         views.card.addView(this.bgImage, 0, new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         this.caption = new TextView(WallpaperPlusRowStyle.this.context);
         this.caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, WallpaperPlusRowStyle.this.captionSize);
         this.caption.setTextColor(Color.WHITE);
         this.caption.getPaint().setFakeBoldText(true);
         this.caption.setShadowLayer(2.0F, 0.0F, 1.0F, 1711276032);
         this.caption.setSingleLine(true);
         this.caption.setEllipsize(TextUtils.TruncateAt.END);
         this.caption.setGravity(Gravity.CENTER);
         this.caption.setIncludeFontPadding(false);
         this.caption.setVisibility(View.GONE);
         android.widget.RelativeLayout.LayoutParams captionParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WallpaperPlusRowStyle.this.captionHeight);
         captionParams.leftMargin = WallpaperPlusRowStyle.this.cardSideMargin;
         captionParams.rightMargin = WallpaperPlusRowStyle.this.cardSideMargin;
         captionParams.addRule(RelativeLayout.CENTER_VERTICAL);
         // The caption is added to the cell rather than the card, so it is not scaled with the
         // card. placeCaption moves it below the card instead.
         views.cell.addView(this.caption, captionParams);
      }
   }

   /**
    * Holds the existing views of one slot that the style changes; the caller builds one per slot.
    */
   public static final class SlotViews {
      final RelativeLayout cell;
      final LinearLayout item;
      final RelativeLayout card;
      final ImageView icon;
      final TextView label;
      final ImageView operate;
      final MyProgressCircle progress;
      final View progressBg;

      public SlotViews(RelativeLayout cell, LinearLayout item, RelativeLayout card, ImageView icon, TextView label, ImageView operate, MyProgressCircle progress, View progressBg) {
         this.cell = cell;
         this.item = item;
         this.card = card;
         this.icon = icon;
         this.label = label;
         this.operate = operate;
         this.progress = progress;
         this.progressBg = progressBg;
      }
   }
}
