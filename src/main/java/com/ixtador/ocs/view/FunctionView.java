/*
 * Home function tile whose name and icon views are its inflated children txt_name and img_icon,
 * looked up by id on every call.
 */
package com.ixtador.ocs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtador.ocs.R;

/**
 * 首页功能格子，item_function的根布局：图标、名称、背景色
 */
public class FunctionView extends LinearLayout {

    public FunctionView(Context context) {
        super(context);
    }

    public FunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setName(String name) {
        ((TextView) findViewById(R.id.txt_name)).setText(name);
    }

    // 背景颜色值
    public void setBackground(int color) {
        // Overloads View.setBackground(Drawable) by parameter type and takes a packed color int,
        // not a drawable.
        setBackgroundColor(color);
    }

    public ImageView getIconView() {
        return (ImageView) findViewById(R.id.img_icon);
    }
}
