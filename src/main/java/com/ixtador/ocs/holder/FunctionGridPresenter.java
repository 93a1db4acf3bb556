package com.ixtador.ocs.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.AppointmentActivity;
import com.ixtador.ocs.activity.CarBindActivity;
import com.ixtador.ocs.activity.PayCheckActivity;
import com.ixtador.ocs.activity.TicketActivity;
import com.ixtador.ocs.activity.TrackingActivity;
import com.ixtador.ocs.base.ViewBinder;
import com.ixtador.ocs.bean.FunctionBean;
import com.ixtador.ocs.fragment.HomeFragment;
import com.ixtador.ocs.util.ActivityLauncher;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.ToastUtil;
import com.ixtador.ocs.view.AutoSizeGridView;
import com.ixtador.ocs.view.FunctionView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Binds FunctionBean items into the grid. It picks 2 or 3 columns, sizes cells to fit maxHeight,
 * and on click maps each item's typename to a screen.
 */
public class FunctionGridPresenter extends ViewBinder<ArrayList<FunctionBean>> {

    private Context context;
    private AutoSizeGridView gridView;
    private HomeFragment iconAnimator;
    private int maxHeight;
    int itemHeight;
    private BitmapUtils imageLoader;

    public FunctionGridPresenter(Context ctx, AutoSizeGridView gridView, int maxHeight, HomeFragment iconAnimator) {
        this.context = ctx;
        this.gridView = gridView;
        this.maxHeight = maxHeight;
        this.iconAnimator = iconAnimator;
    }

    /**
     * Row count rounds up. For example, 5 items in 2 columns give 3 rows, and 6 items in 3 columns
     * give 2.
     */
    private int computeItemHeight(int column, int itemNum) {
        int verticalGap;
        int row;
        if (itemNum % column == 0) {
            row = itemNum / column;
        } else {
            row = itemNum / column + 1;
        }

        // getVerticalSpacing exists only from JELLY_BEAN. On older versions the gap is taken from
        // the dimension resource.
        verticalGap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? gridView.getVerticalSpacing() : AppUtil.getResources().getDimensionPixelSize(R.dimen.oncard_function_vertical_spacing);
        int paddingBottom = gridView.getPaddingBottom();
        int paddingTop = gridView.getPaddingTop();

        // For example, maxHeight 600, padding 0 and a gap of 10 with 3 rows leave 580 px to share
        // among the rows.
        int heightPixels = maxHeight - paddingBottom - paddingTop - (row - 1) * verticalGap;
        // The height is returned in dp, and getView converts it back to px with dpToPx.
        return AppUtil.pxToDp(heightPixels) / row;
    }

    /**
     * Two phases run: 0.8 to 1.2, then 1.2 back to 1.0, started from onAnimationEnd. The second phase
     * is what leaves the view at scale 1.0.
     */
    private void playBounce(final View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.2f), ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.2f));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1.0f), ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f));
                set.setDuration(500L).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(500L).start();
    }


    @Override
    protected View createView() {
        // Returns no view of its own, because the grid is supplied in the constructor.
        imageLoader = new BitmapUtils(AppUtil.getAppContext());
        return null;
    }

    @Override
    protected void bindData(ArrayList<FunctionBean> list) {
        // More than 6 items gives 3 columns, otherwise 2. For example, 7 or 8 items give 3 columns
        // in 3 rows.
        gridView.setNumColumns(data.size() > 6 ? 3 : 2);
        // Below 9 items, all rows share maxHeight. From 9 items on, cells are sized as for 2 rows
        // of 3, so the extra rows extend past maxHeight.
        if (data.size() < 9) {
            itemHeight = computeItemHeight(data.size() > 6 ? 3 : 2, data.size());
        } else {
            itemHeight = computeItemHeight(3, 6);
        }
        gridView.setAdapter(new FunctionAdapter());
    }

    private class FunctionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return null == data ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return null == data ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtil.log("getView--position" + position);
            View itemView;
            if (null == convertView) {
                itemView = View.inflate(AppUtil.getAppContext(), R.layout.item_function, null);
            } else {
                itemView = convertView;
            }
            ((FunctionView) itemView).setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(itemHeight)));

            final FunctionBean item = data.get(position);
            ((FunctionView) itemView).setName(item.getTitle());
            // bgcolor must be hex digits without the '#'. parseColor throws
            // IllegalArgumentException for anything it cannot parse.
            int color = Color.parseColor("#" + item.getBgcolor());
            ((FunctionView) itemView).setBackground(color);
            final ImageView iconView = ((FunctionView) itemView).getIconView();
            imageLoader.display(iconView, item.getIcon());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String typename = item.getTypename();
                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("userid", OCSApplication.getCurrentUser().getUserid());
                    params.put("username", OCSApplication.getCurrentUser().getUsername());
                    params.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
                    params.put("o", "android");
                    params.put("v", android.os.Build.VERSION.RELEASE);
                    params.put("h", AppUtil.getScreenHeight() + "");
                    params.put("w", AppUtil.getScreenWidth() + "");
                    String query = HttpUtils.buildQueryString(params);

                    Bundle bundle = new Bundle();
                    bundle.putString(AppUtil.getString(R.string.intent_title), item.getTitle());
                    bundle.putString(AppUtil.getString(R.string.intent_params), query);
                    bundle.putString(AppUtil.getString(R.string.intent_title_search), item.getSearch());
                    // Only isOpen exactly 1 opens the function; any other value shows the not-open
                    // toast.
                    if (1 == item.getIsOpen()) {//是否开启
                        // Each typename opens its own screen. An empty linkurl falls back to a
                        // page under getBaseUrl().
                        if ("5".equals(typename)) {//预约
                            String defaultUrl = OCSApplication.getBaseUrl() + "html/Appointment.php";
                            String appointUrl = TextUtils.isEmpty(item.getLinkurl()) ? defaultUrl : item.getLinkurl();
                            bundle.putString(AppUtil.getString(R.string.intent_url), appointUrl);
                            ActivityLauncher.start(context, AppointmentActivity.class, bundle);
                        } else if ("1".equals(typename)) {
                            String defaultUrl = OCSApplication.getBaseUrl() + "html/notOpen.php";
                            String bindUrl = TextUtils.isEmpty(item.getLinkurl()) ? defaultUrl : item.getLinkurl();
                            bundle.putString(AppUtil.getString(R.string.intent_url), bindUrl);
                            ActivityLauncher.start(context, CarBindActivity.class, bundle);
                        } else if ("2".equals(typename)) {//支付
                            String defaultUrl = OCSApplication.getBaseUrl() + "html/PayCheck.php";
                            String payUrl = TextUtils.isEmpty(item.getLinkurl()) ? defaultUrl : item.getLinkurl();
                            bundle.putString(AppUtil.getString(R.string.intent_url), payUrl);
                            ActivityLauncher.start(context, PayCheckActivity.class, bundle);
                        } else if ("3".equals(typename)) {//跟踪
                            String defaultUrl = OCSApplication.getBaseUrl() + "html/Track.php";
                            String trackUrl = TextUtils.isEmpty(item.getLinkurl()) ? defaultUrl : item.getLinkurl();
                            bundle.putString(AppUtil.getString(R.string.intent_url), trackUrl);
                            ActivityLauncher.start(context, TrackingActivity.class, bundle);
                        } else if ("6".equals(typename)) {
                            String defaultUrl = OCSApplication.getBaseUrl() + "html/focusPlan.php";
                            String planUrl = TextUtils.isEmpty(item.getLinkurl()) ? defaultUrl : item.getLinkurl();
                            bundle.putString(AppUtil.getString(R.string.intent_url), planUrl);
                            // Typename "6" sends a broadcast carrying the same bundle instead of
                            // starting an activity.
                            Intent intent = new Intent("cyplan_action");
                            intent.putExtras(bundle);
                            context.sendBroadcast(intent);
                        } else if ("4".equals(typename)) {
                            String defaultUrl = OCSApplication.getBaseUrl() + "html/BoxTicket.php";
                            String appUrl = TextUtils.isEmpty(item.getLinkurl()) ? defaultUrl : item.getLinkurl();
                            bundle.putString(AppUtil.getString(R.string.intent_url), appUrl);
                            ActivityLauncher.start(context, TicketActivity.class, bundle);
                        } else {
                            String defaultUrl = OCSApplication.getBaseUrl() + "html/Appointment.php";
                            String appUrl = TextUtils.isEmpty(item.getLinkurl()) ? defaultUrl : item.getLinkurl();
                            bundle.putString(AppUtil.getString(R.string.intent_url), appUrl);
                            ActivityLauncher.start(context, AppointmentActivity.class, bundle);
                        }
                        ToastUtil.showShort(context, item.getTitle());
                    } else {
                        ToastUtil.showShort(context, AppUtil.getString(R.string.function_not_open));
                    }
                }
            });
            // A registration is made on every getView with the item's position, so the icon
            // bounces when HomeFragment resumes.
            iconAnimator.registerResumeCallback(new HomeFragment.ResumeCallback() {
                @Override
                public void onResumed() {
                    playBounce(iconView);
                }
            }, position);

            return itemView;
        }
    }
}
