/*
 * Shows a list of text rows in a full-width dialog at the bottom of the screen. setItems builds
 * one centered row per string, and a tap reports the row's index to the listener and then
 * dismisses the dialog.
 */
package com.ixtador.ocs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 底部列表对话框，点击一项后关闭
 */
public class BottomListDialog extends Dialog {

    private LinearLayout itemsLayout;
    private OnItemClickListener onItemClickListener;

    public BottomListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(itemsLayout);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setItems(ArrayList<String> items) {
        // Earlier rows are removed, so repeat calls replace the list instead of appending to it;
        // an empty list leaves the dialog with no rows.
        itemsLayout.removeAllViews();
        // 16dp in pixels on every side of each row, for example 48 at density 3.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            // Copied to a final local because the anonymous listener needs a fixed value for each
            // row; it is the row's index in items.
            final int position = i;
            TextView itemView = new TextView(getContext());
            itemView.setText(items.get(i));
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextColor(Color.DKGRAY);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read on tap, so setOnItemClickListener may be called before
                    // or after setItems.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, v);
                    }
                    dismiss();
                }
            });
            itemsLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
