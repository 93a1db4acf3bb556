/*
 * Builds in code a full-width confirm dialog pinned to the bottom of the screen, with a title
 * above confirm and cancel buttons. Any button tap dismisses the dialog, and only a tap on confirm
 * calls the OnConfirmListener first.
 */
package com.ixtador.ocs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部确认对话框：标题、确认按钮、取消按钮
 */
public class BottomConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;
    private OnConfirmListener onConfirmListener;

    public BottomConfirmDialog(Context context) {
        super(context);
        // Must run before setContentView, because the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels, for example 32 at density 2, used for the outer padding and for the gap
        // below the title.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setPadding(0, 0, 0, padding);
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(this);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        content.addView(titleView);
        content.addView(confirmButton);
        content.addView(cancelButton);
        setContentView(content);

        // A white background, bottom gravity and MATCH_PARENT width turn the dialog into a sheet
        // along the lower edge of the screen, only as tall as its content.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    // 确认文字为空时不显示确认按钮
    public void setButtonTexts(String confirm, String cancel) {
        // A GONE confirm button takes no space, leaving cancel as the only action.
        confirmButton.setText(confirm);
        confirmButton.setVisibility(TextUtils.isEmpty(confirm) ? View.GONE : View.VISIBLE);
        cancelButton.setText(cancel);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so it can be set or replaced after show(); without a
        // listener, confirm only dismisses the dialog.
        if (v == confirmButton && onConfirmListener != null) {
            onConfirmListener.onConfirm();
        }
        dismiss();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
