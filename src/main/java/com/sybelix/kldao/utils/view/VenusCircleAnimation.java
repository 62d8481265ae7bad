/*
 * Moves the animated view once around a circle of the given radius per cycle, starting left of its
 * origin and passing bottom, right and top, which on a y-down screen is counterclockwise.
 */
package com.sybelix.kldao.utils.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class VenusCircleAnimation extends Animation {

    private int radii;

    public VenusCircleAnimation(int radius) {
        radii = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float angle = interpolatedTime * 360;
        // Wraps one overshoot past a full turn back into range.
        if(angle > 360) angle -= 360;
        int[] location = getNewLocation((int)angle, radii);
        t.getMatrix().setTranslate(location[0], location[1]);
    }

    /**
     * All branches reduce to x = −r·cos(a) and y = r·sin(a), e.g. angle 180 with radius 50 gives
     * (50, 0); the last branch has no upper bound, and negative angles return (0, 0).
     */
    public int[] getNewLocation(int startAngel, int radius) {
        int x = 0;
        int y = 0;
        if (startAngel >= 0 && startAngel <= 90) {
            x = (int) (-(radius * Math.cos(Math.PI * startAngel / 180)));
            y = (int) (radius * Math.sin(Math.PI * startAngel / 180));
        }else if (startAngel >= 90 && startAngel <= 180) {
            x = (int) (radius * Math.cos(Math.PI * (180 - startAngel) / 180));
            y = (int) (radius * Math.sin(Math.PI * (180 - startAngel) / 180));
        }else if (startAngel >= 180 && startAngel <= 270) {
            x = (int) (radius * Math.sin(Math.PI * (270 - startAngel) / 180));
            y = (int) (-(radius * Math.cos(Math.PI * (270 - startAngel) / 180)));
        }else if (startAngel >= 270) {
            x = (int) (-(radius * Math.cos(Math.PI * (360 - startAngel) / 180)));
            y = (int) (-(radius * Math.sin(Math.PI * (360 - startAngel) / 180)));
        }
        return new int[]{x, y};
    }

}
