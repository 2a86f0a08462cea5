/*
 * Records in isCancel whether an animation was cancelled, and when the animation ends it turns off
 * the painter of the PathView given through setTarget. setTarget must be called before the
 * animation ends.
 */
package com.norvavel.kdb.effect;

import android.animation.Animator;

/**
 * 动画监听类
 *
 * */
public class PathAnimatorListener implements Animator.AnimatorListener {

    private PathView mPathView;

    protected boolean isCancel = false;

    public void setTarget(PathView pathView) {
        this.mPathView = pathView;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        isCancel = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        mPathView.setShowPainterActually(false);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        isCancel = true;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
