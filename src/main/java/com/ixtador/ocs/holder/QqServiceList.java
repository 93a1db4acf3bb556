/*
 * Binds a list of QQ service contacts into a caller-supplied AutoSizeListView rather than building
 * a view of its own. bindData installs a fresh ServiceAdapter that reads the inherited data field.
 * Each row shows an icon chosen by the contact's flag, plus its name. Tapping a row sends a
 * broadcast with action "on_server_click" that carries the tapped contact, so the response is left
 * to whichever receiver registers for that action.
 */
package com.ixtador.ocs.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtador.ocs.R;
import com.ixtador.ocs.base.ViewBinder;
import com.ixtador.ocs.bean.UserBean;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.view.AutoSizeListView;

import java.util.ArrayList;

/**
 * 
 * 类描述: 在线客服列表<br/>
 * 
 */
public class QqServiceList extends ViewBinder<ArrayList<UserBean.QQ>> {

    private Context context;

    private AutoSizeListView listView;

    public QqServiceList(Context context, AutoSizeListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    protected View createView() {
        // Returns null because rows are drawn into the supplied listView, not into a view owned by
        // this binder.
        return null;
    }

    @Override
    protected void bindData(ArrayList<UserBean.QQ> data) {
        // The argument is not stored here; the adapter reads the inherited data field, so that
        // field must already hold the list.
        listView.setAdapter(new ServiceAdapter());
    }

    private class ServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is never reused.
            View rootView = View.inflate(context, R.layout.item_service, null);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.img_icon);
            TextView textView = (TextView) rootView.findViewById(R.id.txt_name);
            final UserBean.QQ qq = data.get(position);
            // Comparing from the literal side keeps a null flag from throwing: only "1" gives
            // overmes_01_06, and any other value, null included, gives overmes_03.
            imageView.setImageResource("1".equals(qq.getFlag()) ? R.mipmap.overmes_01_06 : R.mipmap.overmes_03);
            textView.setText(qq.getName());
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("on_server_click");
                    intent.putExtra(AppUtil.getString(R.string.intent_qq_flag), qq);
                    context.sendBroadcast(intent);
                }
            });
            return rootView;
        }
    }

}
