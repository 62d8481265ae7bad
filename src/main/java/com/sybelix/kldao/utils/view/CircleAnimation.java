/*
 * Moves the animated view once around a circle of the given radius per animation cycle,
 * translating it each frame to a point found from the elapsed fraction. The path starts above the
 * view's origin and passes right, bottom and left, which on a y-down screen is clockwise.
 */
package com.sybelix.kldao.utils.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleAnimation extends Animation {

    private int radii;

    public CircleAnimation(int radius) {
        radii = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float angle = interpolatedTime * 360;//用于控制旋转的角度(0-360度)
        // Wraps one overshoot past a full turn, e.g. an interpolated time of 1.1 gives 396, then
        // 36.
        if(angle > 360) angle -= 360;
        int[] location = getNewLocation((int)angle, radii);//得到圆上的坐标点
        t.getMatrix().setTranslate(location[0], location[1]);//平移到圆上对应的位置
    }

    /**
     * All four branches reduce to x = r·sin(a) and y = −r·cos(a), e.g. angle 90 with radius 100
     * gives (100, 0); angles outside 0–360 return (0, 0).
     */
    public int[] getNewLocation(int startAngel, int radius) {
        int x = 0;
        int y = 0;
        if (startAngel >= 0 && startAngel <= 90) {
            x = (int) (radius * Math.sin(Math.PI * startAngel / 180));
            y = (int) (-(radius * Math.cos(Math.PI * startAngel / 180)));
        } else if (startAngel >= 90 && startAngel <= 180) {
            x = (int) (radius * Math.sin(Math.PI * (180 - startAngel) / 180));
            y = (int) (radius * Math.cos(Math.PI * (180 - startAngel) / 180));
        } else if (startAngel >= 180 && startAngel <= 270) {
            x = (int) (-(radius * Math.cos(Math.PI * (270 - startAngel) / 180)));
            y = (int) (radius * Math.sin(Math.PI * (270 - startAngel) / 180));
        } else if (startAngel >= 270 && startAngel <= 360) {
            x = (int) (-(radius * Math.sin(Math.PI * (360 - startAngel) / 180)));
            y = (int) (-(radius * Math.cos(Math.PI * (360 - startAngel) / 180)));
        }
        return new int[]{x, y};
    }

}
