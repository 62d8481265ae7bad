/*
 * Zooms a header view inside an AppBarLayout while the user keeps pulling down at the top, then
 * springs it back. Layout caches the bar height and the header height. Touch pre-scroll events add
 * up the pull distance into a scale factor and push the bar's bottom down with it. Stopping the
 * nested scroll resets the scale, animated unless a fast fling was seen. While the rebound
 * animator runs, scroll events are not passed on to the default behavior.
 */
package com.sybelix.kldao.utils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.sybelix.kldao.R;

public class HomeBehavior extends AppBarLayout.Behavior {
    /**
     * Pull distance in pixels over which the header scale rises from 1 to 2.
     */
    private static final float MAX_ZOOM_HEIGHT = 500f;
    /**
     * Bar height from the latest layout, used as the unzoomed bottom.
     */
    private int mAppbarHeight;
    /**
     * Bottom set by the last zoom step; the rebound starts from here.
     */
    private int mLastBottom;
    ValueAnimator valueAnimator;
    private RelativeLayout rlTop;
    private ImageView ivTop;
    private LinearLayout llHorn;
    private int topViewHeight;
    private float mTotalDy;
    private float mScaleValue;
    private boolean isAnimate;

    public HomeBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        // Runs on every layout, so the cached heights follow the current layout; if the header
        // view is not found, zooming is skipped.
        init(child);
        return handled;
    }

    private void init(AppBarLayout appbar) {
        appbar.setClipChildren(false);
        mAppbarHeight = appbar.getHeight();
        rlTop = appbar.findViewById(R.id.rlTop);
        if (rlTop != null) {
            topViewHeight = rlTop.getHeight();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Each new gesture turns the animated rebound back on; returning true accepts scrolls on
        // any axis.
        isAnimate = true;
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout appbar, View target, int dx, int dy, int[] consumed, int type) {
        // Type 0 is a touch scroll, so fling scrolls never zoom.
        if (rlTop != null && appbar.getBottom() >= mAppbarHeight && dy < 0 && type == 0) {
            //表示下拉的时候，appbar不低于初始高度时进行放大
            zoomHeaderImageView(appbar, dy);
        } else if (rlTop != null && appbar.getBottom() > mAppbarHeight && dy > 0 && type == 0) {
            //表示已经放大，但是上滑的时候，此时需要让缩小优先
            consumed[1] = dy;
            // All of dy has been claimed, so the content does not scroll while the header shrinks
            // by the same amount.
            zoomHeaderImageView(appbar, dy);
        } else if (valueAnimator == null || !valueAnimator.isRunning()) {
            //回弹动画进行中时不交给父类处理滑动
            super.onNestedPreScroll(coordinatorLayout, appbar, target, dx, dy, consumed, type);
        }
    }

    private void zoomHeaderImageView(AppBarLayout appbar, int dy) {
        // Pulling down gives negative dy, so the total grows; e.g. three events of dy −100 give
        // 300 and a scale of 1.6.
        mTotalDy += -dy;
        mTotalDy = Math.min(mTotalDy, MAX_ZOOM_HEIGHT);
        mScaleValue = Math.max(1f, mTotalDy / MAX_ZOOM_HEIGHT + 1);
        ViewCompat.setScaleX(rlTop, mScaleValue);
        ViewCompat.setScaleY(rlTop, mScaleValue);
        //让appbar底部随头图放大一起下移
        mLastBottom = mAppbarHeight + (int) (topViewHeight / 2 * (mScaleValue - 1));
        // The bottom grows by half the header height times the extra scale, e.g. a 400 px header
        // at scale 1.5 adds 100 px; topViewHeight / 2 is integer division.
        appbar.setBottom(mLastBottom);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, float velocityX, float velocityY) {
        // A vertical fling velocity above 100 turns off the animated rebound, so the header snaps
        // back instead.
        if (velocityY > 100){
            isAnimate = false;
        }
        return super.onNestedPreFling(coordinatorLayout, abl, target, velocityX, velocityY);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        // Resets the zoom before the default stop handling runs.
        recovery(abl);
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
    }

    /**
     * 重置头图缩放，避免多次滑动叠加
     */
    private void recovery(final AppBarLayout appbar) {
        // Only a positive pull total triggers a reset, and zeroing it keeps the next gesture from
        // adding to this one.
        if (mTotalDy > 0) {
            mTotalDy = 0;
            if (isAnimate) {
                // Scale runs from the current value to 1 over 220 ms, while the bottom moves
                // linearly by the animated fraction from mLastBottom to the cached height.
                valueAnimator = ValueAnimator.ofFloat(mScaleValue, 1.0f).setDuration(220);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        ViewCompat.setScaleX(rlTop, value);
                        ViewCompat.setScaleY(rlTop, value);
                        //让appbar跟随恢复位置
                        appbar.setBottom((int) (mLastBottom - (mLastBottom - mAppbarHeight) * animation.getAnimatedFraction()));
                    }
                });
                valueAnimator.start();
            } else {
                ViewCompat.setScaleX(rlTop, 1.0f);
                ViewCompat.setScaleY(rlTop, 1.0f);
                //让appbar跟随恢复位置
                appbar.setBottom(mAppbarHeight);
            }
        }
    }


}
