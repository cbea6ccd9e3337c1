// Stand-in for the AndroidViewAnimations library (YoYo): plays a Techniques animation with android.animation.
package com.daimajia.androidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

public class YoYo {

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static class AnimationComposer {
        private final Techniques technique;
        private long duration = 1000;
        private int repeat;

        AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        public AnimationComposer duration(long millis) {
            duration = millis;
            return this;
        }

        public AnimationComposer repeat(int times) {
            repeat = times;
            return this;
        }

        /**
         * Returns the ObjectAnimator itself; the real YoYo's playOn returns a YoYoString handle.
         */
        public ObjectAnimator playOn(View target) {
            ObjectAnimator animator = technique.animatorFor(target);
            animator.setDuration(duration);
            animator.setRepeatCount(repeat);
            animator.start();
            return animator;
        }
    }
}
