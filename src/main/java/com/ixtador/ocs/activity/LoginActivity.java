/*
 * Login screen that takes a username and password, checks runtime permissions, and runs a chain of
 * background requests before it opens HostActivity. onCreate sets the layout, finds the views,
 * clears the saved auto-login flag, attaches the button listener and prefills the last username. A
 * successful login saves the credentials, parses the user, fetches a QQ contact list, tags the
 * push service with the user id and then fetches the new-message count. Only after that last step
 * does it open the home screen. Every failure along the chain ends in updateLoginState(1, ...),
 * which unlocks the inputs on the main thread and toasts the message.
 */
package com.ixtador.ocs.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;
import com.ixtador.ocs.api.LoginApi;
import com.ixtador.ocs.api.MessageApi;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.bean.UserBean;
import com.ixtador.ocs.util.ActivityLauncher;
import com.ixtador.ocs.util.AnalyticsReporter;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.Encoder;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.SystemUtils;
import com.ixtador.ocs.util.ToastUtil;
import com.ixtador.ocs.task.ResponseTask;
import com.ixtador.ocs.task.TaskExecutor;
import com.ixtador.ocs.view.BottomConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 功能：登录界面
 */
public class LoginActivity extends AppCompatActivity {

    private EditText usernameEdit; //用户名输入框
    private EditText passwordEdit; //密码输入框
    /**
     * Filled from the inputs on each click and handed to login as arguments; login itself reads
     * only its parameters.
     */
    private String username;
    private String password;
    private Button loginButton; //登录按钮
    private ProgressBar loginProgress;
    private RadioGroup lineGroup; //登录线路
    /**
     * The two line buttons are disabled while a login runs and re-enabled on failure, together
     * with the text inputs.
     */
    private RadioButton line10010Button;
    private RadioButton line10000Button;

    /**
     * 功能：获取布局ID
     */

    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * 功能：初始化界面
     */

    protected void initViews() {
        // Valid only after setContentView in onCreate; every later method dereferences these
        // fields without a null check.
        usernameEdit = (EditText) findViewById(R.id.edt_user);
        passwordEdit = (EditText) findViewById(R.id.edt_pwd);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginProgress = (ProgressBar) findViewById(R.id.pb_login);
        lineGroup = (RadioGroup) findViewById(R.id.login_rg_line);
        line10010Button = (RadioButton) findViewById(R.id.login_rb_10010);
        line10000Button = (RadioButton) findViewById(R.id.login_rb_10000);
    }

    /**
     * 功能：初始化数据
     */

    protected void initData() {
        // Prefills the username saved by the last successful login; the "" default leaves the box
        // blank on a first run.
        usernameEdit.setText(SystemUtils.getStringPref(this, "username", ""));

        //检测应用浮动权限
        boolean canDrawOverlays = SystemUtils.canDrawOverlays(this);
        LogUtil.log("应用浮动窗权限----" + canDrawOverlays);
        // Only a long toast is shown here and login is not blocked; on Android 6.0 and higher the
        // overlay check is repeated when the button is clicked.
        if (!canDrawOverlays) {
            ToastUtil.showLong(this,"请开启应用浮动窗权限，设置->权限管理->应用权限管理->示例应用->显示悬浮窗->允许");
        }
    }

    /**
     * 功能：清除自动登陆
     */
    protected void clearAutoLogin() {
        // Cleared each time this screen is created and set back to true only in login's success
        // path, so a user who reaches this screen starts with auto-login off.
        SystemUtils.putBoolean(this, "autoLogin", false);
    }

    /**
     * 功能：绑定登陆按钮监听器
     */

    protected void bindLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so edits made after a failed attempt are picked up on the
                // next click.
                username = usernameEdit.getText().toString();
                password = passwordEdit.getText().toString();

                //输入框不为空，则登陆
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastUtil.showShort(LoginActivity.this, getString(R.string.user_pwd_no_empty));
                    return;
                }

                //6.0版本或更高，需判断权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //申请手机识别码权限和应用浮动窗权限
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // A missing phone-state permission only triggers the request with code
                        // 904; this click starts no login.
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 904);
                    } else {
                        // With the phone permission granted, a missing overlay permission unlocks
                        // the UI through state 1 (which also reports a login failure) and offers a
                        // dialog whose confirm opens the system overlay settings with request code
                        // 905. No login starts in this branch either.
                        if (!Settings.canDrawOverlays(LoginActivity.this)) {
                            updateLoginState(1, null);
                            BottomConfirmDialog dialog = new BottomConfirmDialog(LoginActivity.this);
                            dialog.setOnConfirmListener(new BottomConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    startActivityForResult(intent, 905);
                                }
                            });
                            dialog.show();
                            dialog.setTitleText(getString(R.string.permission_notice_system_alert));
                        } else {
                            // Locks the inputs before login runs; login calls updateLoginState(0,
                            // "") again, which does no harm because state 0 ignores the text.
                            updateLoginState(0, null);
                            login(username, password);
                        }
                    }
                } else {
                    // Below 6.0, permissions are granted at install time, so the login starts
                    // straight away.
                    updateLoginState(0, null);
                    login(username, password);
                }
            }
        });
    }

    /**
     * 功能：填充布局
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: views exist only after setContentView, and both bindLoginButton and
        // initData dereference the fields that initViews sets.
        setContentView(getLayoutId());
        initViews();
        clearAutoLogin();
        bindLoginButton();
        initData();
    }

    /**
     * 功能：登录
     */
    public void login(final String username, final String password) {
        // The 14-digit stamp runs from year to seconds and is taken once, before the task starts,
        // so the request carries the click time.
        final String logintime = SystemUtils.formatCurrentTime("yyyyMMddHHmmss");
        updateLoginState(0, "");
        // request() performs the call; its ResponseBean result is passed either to onError or, as
        // a response string, to onSuccess.
        TaskExecutor.execute(new ResponseTask() {
            @Override
            public ResponseBean request() {
                return LoginApi.login(username, password, logintime, "");
            }

            @Override
            public void onError(ResponseBean response) {
                // Safe to call from the callback thread because updateLoginState posts its work to
                // the main thread.
                updateLoginState(1, response.getInfo());
            }

            @Override
            public void onSuccess(String responseStr) {

                // createInstance must come before getInstance; all stored WebView cookies are then
                // removed, so pages for the new user start without an earlier session's cookies.
                CookieSyncManager.createInstance(LoginActivity.this);
                CookieSyncManager.getInstance().startSync();
                CookieManager.getInstance().removeAllCookie();

                //登录成功保存用户名、密码、首次登录时间
                SystemUtils.putString(LoginActivity.this, "username", username);
                // The password is stored through Encoder.sha256Hex, not as typed, next to the
                // username that initData prefills later.
                SystemUtils.putString(LoginActivity.this, "password", Encoder.sha256Hex(password));
                SystemUtils.putBoolean(LoginActivity.this, "autoLogin", true);
                // Overwritten with the current time on every successful login, not just the first.
                SystemUtils.putLong(LoginActivity.this, "firstLoginTime", SystemUtils.currentTime());
                Gson gson = new Gson();
                // The login response itself is the user JSON; the QQ list is filled in separately
                // below.
                UserBean user = gson.fromJson(responseStr, UserBean.class);
                //登录成功后获取QQ列表
                ResponseBean response = MessageApi.fetchQqKefu();
                // The contact-list call is made directly inside onSuccess. Only status 0 continues
                // the chain; any other status unlocks the UI with the response's info.
                if (response.getStatus() == 0) {
                    // A TypeToken is needed because the element type of ArrayList is erased at
                    // runtime, so ArrayList.class alone would not give UserBean.QQ items.
                    Type type = new TypeToken<ArrayList<UserBean.QQ>>() {
                    }.getType();
                    ArrayList<UserBean.QQ> contacts = gson.fromJson(response.getResult(), type);
                    user.setQq(contacts);
                    // The user is published globally before the push tag is set; the nested
                    // success path later reads its userid back from here.
                    OCSApplication.setCurrentUser(user);

                    //以用户ID绑定JPush标签
                    HashSet<String> tags = new HashSet<>();
                    // The only tag is the user id, which ties push messages to this account.
                    tags.add(user.getUserid());
                    try {
                        // setTags reports its outcome later through gotResult. Code 0 continues
                        // the chain, 6002 is shown as a push-server timeout, and any other code is
                        // shown as, for example, "Failed with errorCode = 6001".
                        JPushInterface.setTags(AppUtil.getAppContext(), tags, new TagAliasCallback() {
                            @Override
                            public void gotResult(int responseCode, String alias, Set<String> tags) {
                                switch (responseCode) {
                                    case 0:
                                        LogUtil.log("设置别名成功");
                                        //绑定成功，获取新消息数接口
                                        TaskExecutor.execute(new ResponseTask() {
                                            @Override
                                            public ResponseBean request() {
                                                return MessageApi.fetchNewMessage();
                                            }

                                            @Override
                                            public void onSuccess(String result) {
                                                try {
                                                    // A response without a newMessageNum key gives null,
                                                    // and that null is stored globally as is.
                                                    LinkedHashMap<String, String> map = HttpUtils.parseJsonToMap(result);
                                                    String newMessageNum = map.get("newMessageNum");

                                                    //上报登录成功
                                                    AnalyticsReporter.reportLoginSuccess(LoginActivity.this);
                                                    // Both analytics reports happen before navigation;
                                                    // the page view is keyed by the user id set above.
                                                    AnalyticsReporter.reportPageView(OCSApplication.getCurrentUser().getUserid());
                                                    //保存到全局
                                                    OCSApplication.setNewMessageNum(newMessageNum);
                                                    ToastUtil.showShort(LoginActivity.this, getString(R.string.notice_login_success));
                                                    //跳转到首页界面
                                                    ActivityLauncher.start(LoginActivity.this, HostActivity.class);

                                                } catch (JSONException e) {
                                                    //返回数据格式有误
                                                    e.printStackTrace();
                                                    // A malformed new-message response unlocks the UI
                                                    // even though login and push binding already
                                                    // succeeded.
                                                    updateLoginState(1, "数据格式有误");
                                                }
                                            }

                                            @Override
                                            public void onError(ResponseBean error) {
                                                updateLoginState(1, error.getInfo());
                                            }
                                        });
                                        break;
                                    case 6002:
                                        LogUtil.log("推送服务器请求超时");
                                        // The push timeout unlocks the inputs, so the user can try
                                        // the whole login again.
                                        updateLoginState(1, "推送服务器请求超时");
                                        break;
                                    default:
                                        String errorMsg = "Failed with errorCode = " + responseCode;
                                        LogUtil.log(errorMsg);
                                        updateLoginState(1, errorMsg);
                                        break;
                                }
                            }
                        });
                    } catch (UnsatisfiedLinkError e) {
                        updateLoginState(1, "推送sdk异常，请联系管理员");
                    }
                } else {
                    // A non-zero contact-list status stops the chain before the current user or
                    // push tag is set.
                    updateLoginState(1, response.getInfo());
                }

                // Logged after the nested requests have been started; their callbacks finish
                // later.
                LogUtil.log(responseStr);
            }
        });
    }


    /**
     * 功能：更新登录状态（0：登录中，1：恢复输入并提示错误信息）
     */
    private void updateLoginState(final int state, final String errorinfo) {
        // Both states touch views, so the change is posted to the main thread; this lets
        // background callbacks call the method directly.
        AppUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    // Locks input and shows the progress bar; errorinfo is ignored here.
                    case 0:
                        usernameEdit.setEnabled(false);
                        passwordEdit.setEnabled(false);
                        loginButton.setClickable(false);
                        loginProgress.setVisibility(View.VISIBLE);
                        line10000Button.setEnabled(false);
                        line10010Button.setEnabled(false);
                        break;
                    // Every unlock also reports a login failure, including the overlay-permission
                    // case. The toast is skipped when errorinfo is null or "".
                    case 1:
                        line10000Button.setEnabled(true);
                        line10010Button.setEnabled(true);
                        usernameEdit.setEnabled(true);
                        passwordEdit.setEnabled(true);
                        loginProgress.setVisibility(View.GONE);
                        loginButton.setClickable(true);
                        AnalyticsReporter.reportLoginFail(LoginActivity.this, "");
                        if (!TextUtils.isEmpty(errorinfo)) {
                            ToastUtil.showShort(LoginActivity.this, errorinfo);
                        }
                        break;
                    // Any other state value is ignored.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Set by the first Back press and cleared 1000 ms later by exitTimer; a second Back inside
     * that window exits.
     */
    private boolean exitPending = false;
    /**
     * One timer for the life of the activity; onDestroy cancels it.
     */
    private Timer exitTimer = new Timer();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default finish on Back never runs.
        boolean value = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (exitPending) {
                finish();
                // After finish, System.exit ends the whole process, not just this screen.
                System.exit(0);
            } else {
                exitPending = true;
                ToastUtil.showLong(LoginActivity.this, AppUtil.getString(R.string.exit_program));
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's thread and reopens the window, so the next Back
                        // shows the toast again.
                        exitPending = false;
                    }
                };
                exitTimer.schedule(timerTask, 1000);
            }
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops any pending reset task and stops the timer thread along with the
        // activity.
        exitTimer.cancel();
        super.onDestroy();
    }
}
