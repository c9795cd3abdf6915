/*
 * Sets a view's margins as fractions of the screen size.
 */
package com.brivetor.media.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /**
     * 按屏幕宽高的比例设置控件四周的边距
     */
    public static void reSizeView(Context context, View view, float left, float up, float right, float lower) {
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        // The cast requires the view to already have MarginLayoutParams; any other params type
        // throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Horizontal fractions scale by width and vertical ones by height, truncated. For example,
        // left 0.1 on a 1920-pixel-wide screen gives 192.
        params.setMargins((int) (left * width), (int) (up * height), (int) (right * width), (int) (lower * height));
        view.setLayoutParams(params);
    }
}
