/*
 * Shows a paged message list that can be filtered by type and read status, swiped to delete,
 * opened into a detail screen and checked for new messages every five minutes. createHolder loads
 * the first list page and the type list, and createContentView wires the list, popups and
 * pull-to-refresh to them. Every later reload goes through refreshList, which shares messages,
 * pageNo, the two filters and the loading flag with the delete callback, the detail result and the
 * timer task. Network work is handed to TaskExecutor, and list redraws are posted back to the main
 * thread.
 */
package com.ixtador.ocs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.FinalDetailActivity;
import com.ixtador.ocs.api.MessageApi;
import com.ixtador.ocs.base.BaseFragment;
import com.ixtador.ocs.bean.DeleteBean;
import com.ixtador.ocs.bean.MessageBean;
import com.ixtador.ocs.bean.MessageTypeBean;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.fragment.StatePageView.PageState;
import com.ixtador.ocs.listener.EndlessScrollListener;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.ToastUtil;
import com.ixtador.ocs.task.ResponseTask;
import com.ixtador.ocs.task.TaskExecutor;
import com.ixtador.ocs.view.swipelistview.SwipeMenu;
import com.ixtador.ocs.view.swipelistview.SwipeMenuListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * @description 消息中心
 */
public class MessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeMenuListView messageList;// 消息列表
    private SwipeRefreshLayout refreshLayout;// 刷新控件
    private TextView conditionTypeView;// 分类条件
    private PopupWindow typePopup;// 分类条件弹窗
    private TextView readStatusView;// 阅读状态条件
    private PopupWindow readStatusPopup;// 阅读状态条件弹窗

    /**
     * Rows shown by MessageAdapter; the delete callback, the detail result and refreshList all
     * change it. It can be null before a load or after a page without infolist, and the adapter
     * count treats that as zero rows.
     */
    private ArrayList<MessageBean.MessageData> messages;// 消息信息
    private ArrayList<MessageTypeBean> messageTypes;// 消息分类
    private MessageAdapter adapter;  // 列表的adapter
    /**
     * Set only inside parseMessage; the delete callback reads it, so it relies on a page having
     * been parsed first.
     */
    private Gson gson;// json解析器
    /**
     * Page of the last page loaded. Load-more raises it by one and a refresh resets it to 1; a
     * failed request leaves it as it was.
     */
    private int pageNo = 1;// 当前页码
    /**
     * Set true when refreshList starts a request and back to false on the main thread once it
     * ends, so a second refresh or load-more is ignored meanwhile.
     */
    private boolean loading = false;// 是否正在加载
    /**
     * Empty means no type filter; otherwise it holds the name of the chosen type, as shown in its
     * popup row.
     */
    private String typeFilter = "";// 消息分类过滤条件
    /**
     * Empty for all messages, otherwise "1" or "0" from the read-status popup; "1" is also the
     * isRead value that hides the unread icon.
     */
    private String readFilter = "";// 阅读状态过滤条件
    private ResponseBean messageResponse;// 消息响应
    private Timer checkTimer;// 新消息定时检查

    @Override
    protected StatePageView.PageState createHolder() {
        // The type list is rebuilt on each call, so a repeated load does not duplicate entries.
        if (null == messageTypes) {
            messageTypes = new ArrayList<MessageTypeBean>();
        } else {
            messageTypes.clear();
        }
        // The fixed entry at index 0 is what MessageTypeAdapter treats as clearing the type
        // filter, so the server types are appended after it.
        messageTypes.add(new MessageTypeBean("0", "全部"));
        // Uses whatever pageNo and filters hold at this moment; on the first load that is page 1
        // with no filters.
        messageResponse = MessageApi.fetchOsMessage(pageNo + "", typeFilter, readFilter);

        final ResponseBean typeResponse = MessageApi.fetchMessageType();

        // Either response missing or carrying a non-zero status gives ERROR; success needs no
        // rows, so an empty list still shows the content page.
        if (null != messageResponse && null != typeResponse) {

            if (messageResponse.getStatus() == 0 && typeResponse.getStatus() == 0) {

                final MessageBean messageBean = parseMessage(messageResponse.getResult());

                Type listType = new TypeToken<ArrayList<MessageTypeBean>>() {
                }.getType();
                ArrayList<MessageTypeBean> types = new Gson().fromJson(typeResponse.getResult(), listType);
                messageTypes.addAll(types);
                messages = messageBean.infolist;

                return PageState.SUCCESS;
            } else {
                return PageState.ERROR;
            }
        } else {
            return PageState.ERROR;
        }
    }

    @Override
    protected View createContentView() {
        final View root = View.inflate(hostActivity, R.layout.fragment_msgcenter, null);
        bindViews(root);

        // The adapter reads the messages field directly, so a later reassignment of that field
        // shows up on the next notifyDataSetChanged.
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        setupListeners();

        // First check after 5 * 60 * 1000 = 300000 ms (5 minutes), then every 5 minutes on the
        // Timer's own thread, also while another tab shows. onDestroy cancels it when the main
        // screen closes, and onActivityCreated starts it again when this cached tab comes back
        // with a new one.
        checkTimer = new Timer();
        checkTimer.schedule(new MessageCheckTask(), 5 * 60 * 1000, 5 * 60 * 1000);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null adapter means the content view was already built, and a null timer means
        // onDestroy cancelled it; only then is a new timer started.
        if (null == checkTimer && null != adapter) {
            checkTimer = new Timer();
            checkTimer.schedule(new MessageCheckTask(), 5 * 60 * 1000, 5 * 60 * 1000);
        }
    }

    @Override
    public void onDestroy() {
        // The timer survives destroys in which the activity is not finishing; it is set to null
        // after cancelling so onActivityCreated can start a new one.
        if (null != checkTimer && getActivity().isFinishing()) {
            checkTimer.cancel();
            checkTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 描述：绑定控件
     */
    private void bindViews(View root) {
        messageList = (SwipeMenuListView) root.findViewById(R.id.smlv_list);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_widget);
        conditionTypeView = (TextView) root.findViewById(R.id.fragment_txt_condition1);
        readStatusView = (TextView) root.findViewById(R.id.fragment_txt_condition2);

        refreshLayout.setColorSchemeResources(R.color.global_color);
    }

    /**
     * 解析JSON字符得到MessageBean
     */
    private MessageBean parseMessage(String json) {
        // Replaces the shared gson field as a side effect, which is how the delete callback gets
        // its parser.
        gson = new Gson();
        return gson.fromJson(json, MessageBean.class);
    }


    /**
     * 描述：为各个控件设置监听器
     */
    private void setupListeners() {

        // Only menu index 0, the delete button, does anything; other indexes fall through the
        // switch.
        messageList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        final MessageBean.MessageData row = messages.get(position);
                        TaskExecutor.execute(new ResponseTask() {
                            @Override
                            public ResponseBean request() {
                                // Sends the jobno of the row that was swiped, captured when the menu
                                // was clicked.
                                return MessageApi.deleteMessage(row.getJobno());
                            }

                            @Override
                            public void onSuccess(final String json) {
                                DeleteBean bean = gson.fromJson(json, DeleteBean.class);
                                // Any value other than the string "success", null included, counts
                                // as a failed delete, and the row stays.
                                if ("success".equals(bean.isSuccess)) {
                                    // Removes the same row that was sent, on the main thread, then
                                    // redraws.
                                    ToastUtil.showShort(hostActivity, "删除成功");
                                    AppUtil.postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            messages.remove(row);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    ToastUtil.showShort(hostActivity, "删除失败");
                                }
                            }

                            @Override
                            public void onError(ResponseBean responseBean) {
                                // Shows the info text of the failed response.
                                ToastUtil.showShort(hostActivity, responseBean.getInfo());
                            }

                        });
                        break;
                }
            }
        });

        // Both swipe callbacks only log and change no state.
        messageList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                LogUtil.log("onSwipeStart");
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                LogUtil.log("onSwipeEnd");
            }
        });

        messageList.setOnScrollListener(new EndlessScrollListener() {

            @Override
            public void onTopChanged(boolean isTop) {
                // Pull-to-refresh is enabled only while the listener reports the list at its top.
                refreshLayout.setEnabled(isTop);
            }

            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Load-more goes through refreshList, so it is ignored while another load is
                // running.
                refreshList(true);
            }
        });

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position <= messages.size()) { // 去跳转详情

                    // Detail query parameters: platform, OS release, screen height and width, the
                    // row's jobno and the current user's id, name and company; the LinkedHashMap
                    // keeps this order for buildQueryString.
                    LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
                    paramsMap.put("o", "android");
                    paramsMap.put("v", Build.VERSION.RELEASE);
                    paramsMap.put("h", AppUtil.getScreenHeight() + "");
                    paramsMap.put("w", AppUtil.getScreenWidth() + "");
                    MessageBean.MessageData messageData = messages.get(position);
                    paramsMap.put("jobno", messageData.getJobno());
                    paramsMap.put("userid", OCSApplication.getCurrentUser().getUserid());
                    paramsMap.put("username", OCSApplication.getCurrentUser().getUsername());
                    paramsMap.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
                    String paramsString = HttpUtils.buildQueryString(paramsMap);

                    Bundle bundle = new Bundle();
                    bundle.putString(AppUtil.getString(R.string.intent_read), messageData.getIsRead()); // MessageBean的isRead属性的值
                    bundle.putString(AppUtil.getString(R.string.intent_jobno), messageData.getJobno());
                    bundle.putString(AppUtil.getString(R.string.intent_title), messageData.getList_title());
                    bundle.putString(AppUtil.getString(R.string.intent_params), paramsString);
                    // The row index travels with the intent so onActivityResult can mark that same
                    // row read when the detail screen returns it.
                    bundle.putInt(AppUtil.getString(R.string.intent_position), position);

                    Intent intent = new Intent();
                    intent.setClass(hostActivity, FinalDetailActivity.class);
                    intent.putExtras(bundle);
                    // Request code 907 is the one onActivityResult handles.
                    MessageFragment.this.startActivityForResult(intent, 907);
                }
            }
        });
        conditionTypeView.setOnClickListener(this);
        readStatusView.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Runs on the Timer's thread: it fetches the new-message count, broadcasts it under the action
     * "new_message", and when the count is above zero reloads page 1 on the main thread.
     */
    private class MessageCheckTask extends TimerTask {

        @Override
        public void run() {
            ResponseBean newMessageResponse = MessageApi.fetchNewMessage();
            try {
                // The count arrives as a string in the "newMessageNum" field of the JSON result. A
                // failed request (no result), a malformed body or a missing or non-numeric count is
                // caught below, so the Timer's thread goes on polling.
                final int newMessageNum = Integer.parseInt(HttpUtils.parseJsonToMap(newMessageResponse.getResult()).get("newMessageNum"));
                Intent i = new Intent("new_message");
                i.putExtra(AppUtil.getString(R.string.intent_message), newMessageNum);
                // The broadcast goes out for every count that parses, zero included.
                hostActivity.sendBroadcast(i);

                // refreshList touches views, so it is posted to the main thread; a refresh drops
                // any extra loaded pages and shows page 1 again.
                AppUtil.postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (newMessageNum > 0) {
                            refreshList(false);
                        }
                    }
                });
            } catch (JSONException | NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows of the type popup. Each getView builds a new TextView instead of reusing convertView,
     * and each row's click sets the type filter and reloads from page 1.
     */
    public class MessageTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (messageTypes == null) ? 0 : messageTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return (messageTypes == null) ? null : messageTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TextView typeView = new TextView(hostActivity);
            // The font dimension is read in pixels and passed through AppUtil.pxToDp, and
            // setTextSize reads a plain float as scaled pixels.
            typeView.setTextSize(AppUtil.pxToDp(hostActivity.getResources().getDimensionPixelSize(R.dimen.font_size_big)));
            typeView.setTextColor(AppUtil.getColor(R.color.txt_black));
            typeView.setText(messageTypes.get(position).getNewtype());
            typeView.setGravity(Gravity.CENTER_HORIZONTAL);
            int dp8 = AppUtil.dpToPx(8);
            typeView.setPadding(dp8, dp8, dp8, dp8);
            typeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Index 0 is the fixed entry added in createHolder: it restores the default
                    // label and clears the filter.
                    if (position == 0) {
                        conditionTypeView.setText("消息分类");
                    } else {
                        conditionTypeView.setText(typeView.getText());
                    }
                    // For other rows the filter is the label text just copied from the row, that
                    // is the type's display name.
                    typeFilter = (position == 0) ? "" : conditionTypeView.getText().toString();
                    typePopup.dismiss();
                    // Reloads page 1 with the new filter.
                    refreshList(false);
                }
            });
            return typeView;
        }

    }

    /**
     * Rows of the message list; inflated views are reused through convertView and a ViewHolder
     * kept in the view's tag, so findViewById runs once per inflated row.
     */
    public class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (messages != null) ? messages.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (null == convertView) {
                convertView = View.inflate(hostActivity, R.layout.item_message, null);

                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_txt_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.item_txt_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_txt_time);
                holder.classView = (TextView) convertView.findViewById(R.id.item_txt_classification);
                holder.readIcon = (ImageView) convertView.findViewById(R.id.item_iv_isRead);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position <= messages.size()) {

                MessageBean.MessageData message = messages.get(position);
                holder.titleView.setText(message.getList_title());
                holder.contentView.setText(message.getContent());
                holder.timeView.setText(message.getIntime());
                holder.classView.setText(message.getList_title());
                // An isRead of "1" hides the unread icon; any other value, null included, shows
                // it.
                holder.readIcon.setVisibility("1".equals(message.getIsRead()) ? View.INVISIBLE : View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView contentView;
            TextView classView;
            TextView timeView;
            ImageView readIcon;
        }
    }

    /**
     * Only an OK result for request 907 is handled: the row at the returned position is marked
     * read, the list redrawn and a "new_message" broadcast sent with no count extra. A null
     * intent, missing extras or an index outside the list throws inside the try and is only
     * printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 907: // 阅读完之后，变更消息的已阅状态
                    try {
                        Bundle extras = intent.getExtras();
                        int position = extras.getInt(AppUtil.getString(R.string.intent_position));// 索引
                        messages.get(position).setIsRead("1");
                        adapter.notifyDataSetChanged();
                        hostActivity.sendBroadcast(new Intent("new_message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 with the current filters.
        refreshList(false);
    }

    /**
     * 当为true时，loadMore，为false时，refresh
     *
     * @param loadMore
     */
    public void refreshList(boolean loadMore) {
        // Takes the loading flag, shows the spinner and disables both filter labels, then runs one
        // request; every success and error path posts a step that redraws as needed, hides the
        // spinner, clears the flag and re-enables the labels. Calls made while loading is true do
        // nothing.
        if (!loading) { // 避免重复加载
            loading = true;
            refreshLayout.setRefreshing(true);
            conditionTypeView.setEnabled(false);
            readStatusView.setEnabled(false);
            if (loadMore) { // 加载更多
                TaskExecutor.execute(new ResponseTask() {

                    @Override
                    public ResponseBean request() {
                        // The page number is raised on the worker thread just before that page is
                        // fetched. onError takes it back, so a failed page is asked for again.
                        pageNo += 1;
                        return MessageApi.fetchOsMessage(pageNo + "", typeFilter, readFilter);
                    }

                    @Override
                    public void onSuccess(final String json) {
                        // Rows of a null page are not appended; the list stays as it was. A list
                        // left null by an empty first page is started anew.
                        ArrayList<MessageBean.MessageData> infolist = parseMessage(json).infolist;
                        if (null == messages) {
                            messages = new ArrayList<MessageBean.MessageData>();
                        }
                        if (null != infolist) {
                            messages.addAll(infolist);
                        }
                        AppUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                conditionTypeView.setEnabled(true);
                                readStatusView.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onError(ResponseBean error) {
                        // Example: load-more moved pageNo from 2 to 3 and page 3 failed, so it
                        // goes back to 2 and the next load-more asks for 3 again.
                        pageNo -= 1;
                        AppUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                conditionTypeView.setEnabled(true);
                                readStatusView.setEnabled(true);
                            }
                        });

                        ToastUtil.showShort(hostActivity, error.getInfo());
                    }
                });
            } else { // 刷新
                TaskExecutor.execute(new ResponseTask() {

                    @Override
                    public ResponseBean request() {
                        // A refresh always restarts from page 1. pageNo is reset once that page has
                        // come, so a failed refresh leaves the loaded pages counted.
                        return MessageApi.fetchOsMessage("1", typeFilter, readFilter);
                    }

                    @Override
                    public void onSuccess(final String json) {
                        pageNo = 1;
                        if (null != messages)
                            messages.clear();
                        // The new page's list replaces the old one; a page without infolist leaves
                        // messages null, which the adapter shows as zero rows.
                        messages = parseMessage(json).infolist;
                        AppUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                conditionTypeView.setEnabled(true);
                                readStatusView.setEnabled(true);
                            }
                        });
                    }

                    @Override
                    public void onError(ResponseBean error) {
                        AppUtil.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                loading = false;
                                conditionTypeView.setEnabled(true);
                                readStatusView.setEnabled(true);
                            }
                        });
                        ToastUtil.showShort(hostActivity, error.getInfo());
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the two filter labels and the three choices of the read-status popup,
        // told apart by view id.
        switch (v.getId()) {
            case R.id.fragment_txt_condition1:
                View popView1 = View.inflate(hostActivity, R.layout.view_pop_1, null);
                ListView list = (ListView) popView1.findViewById(R.id.list_classify);
                list.setAdapter(new MessageTypeAdapter());
                // A new popup and adapter are built on each click, half the screen wide, so the
                // popup lists the types loaded by the latest createHolder.
                typePopup = new PopupWindow(popView1, AppUtil.getScreenWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Focusable, with a background and outside touches on, so a touch outside closes
                // it.
                typePopup.setFocusable(true);
                typePopup.setBackgroundDrawable(new BitmapDrawable());
                typePopup.setOutsideTouchable(true);
                typePopup.showAsDropDown(v, 0, 0);
                break;
            case R.id.fragment_txt_condition2:
                View popView2 = View.inflate(hostActivity, R.layout.view_pop_2, null);
                readStatusPopup = new PopupWindow(popView2, AppUtil.getScreenWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                readStatusPopup.setFocusable(true);
                readStatusPopup.setBackgroundDrawable(new BitmapDrawable());
                readStatusPopup.setOutsideTouchable(true);
                // The three choices are wired back to this same onClick and handled by the cases
                // below.
                popView2.findViewById(R.id.txt_all).setOnClickListener(this);
                popView2.findViewById(R.id.txt_read).setOnClickListener(this);
                popView2.findViewById(R.id.txt_not_read).setOnClickListener(this);
                readStatusPopup.showAsDropDown(v, 0, 0);
                break;
            // Each choice sets its label and read filter, closes the popup and reloads page 1.
            case R.id.txt_all:
                readStatusView.setText("阅读状态");
                readFilter = "";
                readStatusPopup.dismiss();
                refreshList(false);
                break;
            case R.id.txt_read:
                readStatusView.setText(getString(R.string.list_read));
                readFilter = "1";
                readStatusPopup.dismiss();
                refreshList(false);
                break;
            case R.id.txt_not_read:
                readStatusView.setText(getString(R.string.list_not_read));
                readFilter = "0";
                readStatusPopup.dismiss();
                refreshList(false);
                break;
        }
    }

}
