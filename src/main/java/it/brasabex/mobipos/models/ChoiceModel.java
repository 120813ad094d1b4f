/*
 * Turns a label resource, an int value and optional image and background resources into a
 * clickable vertical LinearLayout. The optional image sits above an upper-case bold label. The
 * label and image tint are picked by sampling the centre pixel of the rendered background. The
 * value is stored as the view's tag, so one listener shared by many buttons can tell which choice
 * was pressed.
 */
package it.brasabex.mobipos.models;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.utilslibrary.Utils;

public class ChoiceModel {
    /**
     * The image and background ids use -1 for "none". The checks below test > 0, so 0 is also
     * treated as absent.
     */
    private final int resName, value, resImg, resBackground;

    public ChoiceModel(int resName, int value, int resImg, int resBackground) {
        this.resName = resName;
        this.value = value;
        this.resImg = resImg;
        this.resBackground = resBackground;
    }

    public ChoiceModel(int resName, int value, int resImg) {
        this(resName, value, resImg, -1);
    }

    public ChoiceModel(int resName, int value) {
        this(resName, value, -1, -1);
    }

    public LinearLayout getButton(Context context, View.OnClickListener onClickListener, int width) {
        // A fixed pixel width with weight 0 keeps the button from stretching inside a horizontal
        // row.
        return getButton(context, onClickListener, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
    }

    public LinearLayout getButton(Context context, View.OnClickListener onClickListener) {
        // MATCH_PARENT with weight 1.0f makes sibling buttons built this way share the parent's
        // space equally.
        return getButton(context, onClickListener, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    public LinearLayout getButton(Context context, View.OnClickListener onClickListener, LinearLayout.LayoutParams params) {
        LinearLayout btn = new LinearLayout(context);
        ImageView imageView = new ImageButton(context);
        TextView textView = new TextView(context);

        btn.setOrientation(LinearLayout.VERTICAL);
        // The margins and gravity are written into the caller's params object, so reusing one
        // params instance across buttons carries these settings along.
        params.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));
        params.gravity = Gravity.CENTER;
        btn.setPadding(Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20), Utils.dpToPx(20));

        textView.setText(resName);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        textView.setAllCaps(true);

        btn.setGravity(Gravity.CENTER);
        btn.setLayoutParams(params);

        imageView.setBackgroundColor(context.getResources().getColor(R.color.transparent, context.getTheme()));
        imageView.setClickable(false);
        // The ImageButton is always created but only added to the layout when resImg > 0. Without
        // an image the button holds just the label.
        if (this.resImg > 0) {
            imageView.setImageDrawable(context.getDrawable(this.resImg));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50), 0));
            btn.addView(imageView);
        }
        if (this.resBackground > 0) {
            btn.setBackground(context.getDrawable(this.resBackground));
        } else {
            // With no custom background, the shared primary payment selector drawable is used, and
            // that is what the colour sampling below reads.
            btn.setBackground(context.getDrawable(R.drawable.shape_primary_payment_selector));
        }
        textView.setTextSize(16);
        // darkness of the background: dark text on light backgrounds, light text on dark ones
        int bgColor = getCenterColor(btn.getBackground());
        // This uses the common luma weights. White (255,255,255) gives 0 and gets Black text. Pure
        // red (255,0,0) gives 1 − 0.299 = 0.701 and gets WhiteSmoke.
        double darkness = 1 - (0.299 * Color.red(bgColor) + 0.587 * Color.green(bgColor) + 0.114 * Color.blue(bgColor)) / 255;
        int colorRes = darkness < 0.5 ? R.color.Black : R.color.WhiteSmoke;
        textView.setTextColor(context.getResources().getColor(colorRes, context.getTheme()));
        textView.setTypeface(null, Typeface.BOLD);
        // The image is tinted with the same colour as the label, so an icon stays readable on the
        // sampled background even when it is not shown.
        imageView.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(colorRes, context.getTheme())));
        btn.addView(textView);
        // The value goes into the tag, which is how the shared OnClickListener can read back which
        // choice this button stands for.
        btn.setTag(value);
        btn.setOnClickListener(onClickListener);
        return btn;
    }

    /**
     * Draws the drawable into a 64×64 ARGB bitmap and reads pixel (32,32). A null drawable returns
     * 0, which has red, green and blue all 0. That gives darkness 1 in the caller, so the text is
     * WhiteSmoke. The bitmap is recycled at once because one is allocated for every button built.
     */
    private static int getCenterColor(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(bitmap));
        int color = bitmap.getPixel(32, 32);
        bitmap.recycle();
        return color;
    }
}
