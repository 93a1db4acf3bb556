/*
 * Builds a three-part title bar in code on the global color: back text pinned left, a larger title
 * centered, and search text pinned right. Both side texts report taps through one
 * OnTitleBtnClickListener, whose methods do nothing by default.
 */
package com.ixtador.ocs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtador.ocs.R;

/**
 * 标题栏：左边返回按钮、中间标题、右边搜索按钮
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {

    private TextView backView;
    private TextView titleView;
    private TextView searchView;
    private OnTitleBtnClickListener listener;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, so the child views exist whether the bar comes from a layout
        // file or from code.
        setBackgroundColor(getResources().getColor(R.color.global_color));
        backView = createText("返回");
        titleView = createText("");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        searchView = createText("搜索");

        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backView, backParams);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
        LayoutParams searchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        searchParams.addRule(ALIGN_PARENT_RIGHT);
        addView(searchView, searchParams);

        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    private TextView createText(String text) {
        TextView view = new TextView(getContext());
        // 12dp of horizontal padding on each text, for example 24px at density 2; vertical padding
        // is 0 because each text fills the height of the bar.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    // true隐藏搜索按钮
    public void setSearchHint(boolean hide) {
        // GONE rather than INVISIBLE, so a hidden button takes no space; the title stays centered
        // either way because it centers in the parent.
        searchView.setVisibility(hide ? GONE : VISIBLE);
    }

    // true隐藏返回按钮
    public void setBackHint(boolean hide) {
        backView.setVisibility(hide ? GONE : VISIBLE);
    }

    public void setOnTitleBtnClick(OnTitleBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while no listener is set.
        if (listener == null) {
            return;
        }
        if (v == backView) {
            listener.onBack(getContext());
        } else {
            listener.onSearch();
        }
    }

    /**
     * 标题按钮点击，按需重写其中的方法
     */
    public static abstract class OnTitleBtnClickListener {

        public void onBack() {
        }

        // 返回点击，默认交给onBack()
        public void onBack(Context context) {
            // A subclass may override either form; overriding this one without calling super means
            // onBack() is never called.
            onBack();
        }

        public void onSearch() {
        }
    }
}
