/*
 * Shows the user's booked appointments in a caller-supplied AutoSizeListView, one row per
 * SubscribeBean with a remotely loaded image and a title. createView only creates the BitmapUtils,
 * and bindData stores the list and installs a new adapter. getView uses that BitmapUtils, so it
 * needs createView to have run first. Tapping a row opens AppointmentActivity with a Bundle
 * holding the item's link, title and search text, plus a query string built from the current user.
 */
package com.ixtador.ocs.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.AppointmentActivity;
import com.ixtador.ocs.base.ViewBinder;
import com.ixtador.ocs.bean.UserMineBean;
import com.ixtador.ocs.util.ActivityLauncher;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.view.AutoSizeListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 *
 * 类描述: 已预约列表<br/>
 *
 */
public class SubscribeList extends ViewBinder<ArrayList<UserMineBean.SubscribeBean>> {

    /**
     * Set only in createView and null until then, so a row drawn before that call would throw in
     * getView.
     */
    private BitmapUtils bitmapUtils;
    private AutoSizeListView listView;
    private Context context;

    public SubscribeList(Context context, AutoSizeListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    protected View createView() {
        bitmapUtils = new BitmapUtils(AppUtil.getAppContext());
        return null;
    }

    @Override
    protected void bindData(ArrayList<UserMineBean.SubscribeBean> data) {
        // Stored before the adapter is set, because SubscribeAdapter reads this field rather than
        // any argument.
        this.data = data;
        listView.setAdapter(new SubscribeAdapter());
    }
    /**
     * Each getView call inflates a fresh row and ignores convertView.
     */
    @SuppressWarnings("deprecation")
    private class SubscribeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = View.inflate(context, R.layout.item_user_mine, null);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.img_icon);
            TextView textView = (TextView) rootView.findViewById(R.id.txt_font);
            final UserMineBean.SubscribeBean subscribeBean = data.get(position);
            bitmapUtils.display(imageView, subscribeBean.imgpath);
            textView.setText(subscribeBean.title);

            String urlLink = subscribeBean.linkurl;
            // LinkedHashMap keeps insertion order, so the string comes out as
            // userid=...&username=...&userenter=... in that order. The values are read when the
            // row is drawn, not when it is tapped. getCurrentUser() is dereferenced without a null
            // check, so a logged-in user is required here.
            LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
            params.put("userid", OCSApplication.getCurrentUser().getUserid());
            params.put("username",OCSApplication.getCurrentUser().getUsername());
            params.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
            final String paramsString = HttpUtils.buildQueryString(params);
            // Declared final so the anonymous click listener can capture it; each key comes from a
            // string resource.
            final Bundle bundle = new Bundle();
            bundle.putString(AppUtil.getString(R.string.intent_url), urlLink);
            bundle.putString(AppUtil.getString(R.string.intent_title), subscribeBean.title);
            bundle.putString(AppUtil.getString(R.string.intent_params), paramsString);
            bundle.putString(AppUtil.getString(R.string.intent_title_search), subscribeBean.search);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.start(context, AppointmentActivity.class, bundle);
                }
            });
            return rootView;
        }
    }
}
