/*
 * Keeps a floating service button in its own window above the app's screens; tapping the button
 * toggles a service list above it. Nothing is added until attach has stored an activity and show
 * runs, either directly or by posting this object as a Runnable. The root view is added to the
 * window manager once, and after that it is only shown or hidden.
 */
package com.ixtador.ocs.view.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.base.BaseActivity;
import com.ixtador.ocs.holder.QqServiceList;
import com.ixtador.ocs.view.AutoSizeListView;

/**
 * 悬浮客服按钮：应用自己的悬浮窗，停留在各界面之上，点击展开/收起当前用户的客服列表
 */
public class FloatViewManager implements Runnable {

    /**
     * Serves only as a null check for readiness; the window manager comes from rootView's context
     * instead.
     */
    private BaseActivity activity;
    private LinearLayout rootView;
    private AutoSizeListView listView;
    private QqServiceList serviceList;

    public FloatViewManager(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.END);

        // 客服列表在按钮上方
        listView = new AutoSizeListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setVisibility(View.GONE);
        rootView.addView(listView, new LinearLayout.LayoutParams((int) (180 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        serviceList = new QqServiceList(context, listView);

        TextView buttonView = new TextView(context);
        buttonView.setText("客服");
        buttonView.setTextColor(Color.WHITE);
        buttonView.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(context.getResources().getColor(R.color.global_color));
        buttonView.setBackground(circle);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.getVisibility() == View.VISIBLE) {
                    hide();
                } else {
                    // The list is bound again to the current user's getQq() value on every open,
                    // so a change of user shows on the next tap.
                    serviceList.bind(OCSApplication.getCurrentUser().getQq());
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        // 56dp square, for example 112px at density 2; the oval background makes the button round.
        int size = (int) (56 * density);
        rootView.addView(buttonView, new LinearLayout.LayoutParams(size, size));
    }

    public boolean isReady() {
        return activity != null;
    }

    // 依附到Activity：有了前台界面后悬浮视图才可显示
    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        show();
    }

    // 悬浮窗加在应用自己的窗口管理器上，停留在应用各界面之上
    public void show() {
        if (activity == null) {
            return;
        }
        // Guards the one-time addView, because adding a view that is already attached throws;
        // later calls only change visibility.
        if (rootView.getParent() == null) {
            // Android O and later need TYPE_APPLICATION_OVERLAY for app overlay windows;
            // FLAG_NOT_FOCUSABLE leaves key input with the screen underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.END | Gravity.BOTTOM;
            // 80dp up from the bottom edge, for example 240px at density 3.
            params.y = (int) (80 * rootView.getResources().getDisplayMetrics().density);
            ((WindowManager) rootView.getContext().getSystemService(Context.WINDOW_SERVICE)).addView(rootView, params);
        }
        rootView.setVisibility(View.VISIBLE);
    }

    // 全部隐藏
    public void hint() {
        // The list is collapsed too, so the next show reveals only the button.
        listView.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
    }

    // 收起客服列表
    public void hide() {
        listView.setVisibility(View.GONE);
    }
}
