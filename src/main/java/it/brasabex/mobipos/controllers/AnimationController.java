/*
 * Slides a LinearLayout along the axis of its orientation to hide it or bring it back, and rotates
 * a view, each over 300 ms. Hiding leaves a strip margin dp wide in view, so the hide and show
 * calls should use the same margin.
 */
package it.brasabex.mobipos.controllers;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.LinearLayout;

import it.brasabex.utilslibrary.Utils;

public class AnimationController {
    /**
     * Animates from 0 to size minus margin. With a vertical layout 400 px tall and a margin that
     * converts to 40 px, it ends at 360 px and leaves 40 px showing. The size is read now, so the
     * layout must already be measured.
     */
    public static void hideLinearLayout(LinearLayout ll, int mOrientation, int margin) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll,
                mOrientation == LinearLayout.VERTICAL ? View.TRANSLATION_Y : View.TRANSLATION_X,
                0, (mOrientation == LinearLayout.VERTICAL ? ll.getHeight() : ll.getWidth()) - Utils.dpToPx(margin));
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Runs the hide motion in reverse, starting from the offset hideLinearLayout ends at with the
     * same margin.
     */
    public static void showLinearLayout(LinearLayout ll, int mOrientation, int margin) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll,
                mOrientation == LinearLayout.VERTICAL ? View.TRANSLATION_Y : View.TRANSLATION_X,
                (mOrientation == LinearLayout.VERTICAL ? ll.getHeight() : ll.getWidth()) - Utils.dpToPx(margin), 0);
        animator.setDuration(300);
        animator.start();
    }

    public static void rotateView(View view, int degrees) {
        // The target wraps modulo 360. From 270 with 180 degrees the target is 90, so the
        // animation runs from 270 down to 90 rather than on to 450.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, view.getRotation(), (view.getRotation() + degrees) % 360f);
        animator.setDuration(300);
        animator.start();
    }
}
