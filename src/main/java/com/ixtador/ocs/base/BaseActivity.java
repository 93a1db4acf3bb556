/*
 * Base class for screens that runs a fixed setup order in onCreate and coordinates the shared
 * FloatViewManager across all open activities. A static activityStack lists activities between
 * onResume and onStop. A static userLeftHint flag records whether the user left through
 * onUserLeaveHint. Together they decide when floatView is posted, shown or given hint(). Each
 * instance registers a receiver for screen on, screen off, user-present and the custom
 * "on_server_click" action, all routed to handleBroadcast, where only the front-most activity
 * handles the service click.
 */
package com.ixtador.ocs.base;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.PathConstants;
import com.ixtador.ocs.R;
import com.ixtador.ocs.bean.UserBean;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.SystemUtils;
import com.ixtador.ocs.util.ToastUtil;
import com.ixtador.ocs.view.BottomConfirmDialog;
import com.ixtador.ocs.view.floating.FloatViewManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 基础Activity，管理悬浮视图的显示隐藏及屏幕、客服点击广播
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created at the end of onCreate by registerScreenReceiver and unregistered in onDestroy.
     */
    public  BroadcastReceiver      screenReceiver;//屏幕广播接收者
    public  IntentFilter           screenFilter;//屏幕报文拦截过滤器
    private OCSApplication         app;//全局Application
    protected FloatViewManager     floatView = null;//悬浮视图管理对象
    /**
     * Raw list shared by every instance, in resume order; handleBroadcast treats the last element
     * as the front-most screen.
     */
    protected static ArrayList     activityStack = new ArrayList ();
    /**
     * One flag for the whole app: set in onUserLeaveHint and cleared in every onResume.
     */
    private static   boolean       userLeftHint = false; //用户是否主动离开（如按home键）


    /**
     * 初始化设置的东西
     */
    abstract protected void initVariables ();

    /**
     * 获取具体的视图
     */
    abstract protected int getLayoutId ();

    /**
     * 初始化视图
     */
    abstract protected void initViews ();

    /**
     * 加载数据
     */
    abstract protected void loadData ();

    /**
     * 设置监听器
     */
    abstract protected void setListeners ();

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        app = ( OCSApplication ) getApplicationContext ();
        // The float manager is fetched before setContentView, so an IllegalArgumentException from
        // getFloatManager aborts creation before any layout is set.
        floatView = app.getFloatManager ( this );
        setContentView ( getLayoutId () );
        // initViews runs before initVariables, so subclasses may use their views in initVariables;
        // WebActivity relies on this to build its WebView before fetchData runs from loadData.
        initViews ();
        initVariables ();
        setListeners ();
        loadData ();
        // Registering last means no broadcast reaches handleBroadcast before the setup methods
        // above have finished.
        registerScreenReceiver (); //注册屏幕锁锁屏和屏幕打开广播监听器
    }

    @Override
    protected void onDestroy () {
        unregisterReceiver ( screenReceiver ); //取消屏幕广播的注册
        super.onDestroy ();
    }

    @Override
    protected void onNewIntent ( Intent intent ) {
        super.onNewIntent ( intent );
        floatView.hint ();
        LogUtil.log ( "BaseActivity========" + getLocalClassName () + "==========onNewIntent,hint FloatView" );
    }

    @Override
    protected void onPause () {
        super.onPause ();
        com.b.a.b_2.a ( this );

    }

    @Override
    protected void onPostResume () {
        super.onPostResume ();

    }

    @Override
    public void onRequestPermissionsResult ( int requestCode, String[] permissions,
                                             int[] grantResults ) {
        switch (requestCode) {
            case 9001: //权限通过后打开相机拍照
                // The camera opens only if at least three results came back and the first three
                // are all granted; for example, a two-element grantResults array falls through to
                // the toast.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager
                        .PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    File file = new File ( PathConstants.Paths.imageDir );
                    if (!file.exists ()) {
                        LogUtil.log ( "创建文件" + file.mkdirs () );
                    }
                    // The name comes from the current millisecond time, so each capture writes a
                    // new file of the form ocs_<millis>.jpg inside imageDir.
                    String filename = "ocs_" + System.currentTimeMillis ();
                    Intent in = new Intent ( MediaStore.ACTION_IMAGE_CAPTURE );
                    Uri temp = Uri.fromFile ( new File ( file, filename + ".jpg" ) );
                    in.putExtra ( MediaStore.EXTRA_OUTPUT, temp );
                    // The photo result comes back with request code 8001.
                    startActivityForResult ( in, 8001 );
                    LogUtil.log ( temp.getPath () );

                } else {
                    ToastUtil.showLong ( this, "sd卡读写权限被禁止，该功能不可用！" );
                }
                break;
            default:
                super.onRequestPermissionsResult ( requestCode, permissions, grantResults );
        }
    }

    @Override
    protected void onResume () {
        super.onResume ();
        userLeftHint = false;
        // The check runs before this activity is added, so an empty list means no app screen was
        // in the foreground and the float manager is handed to AppUtil.postToMainThread.
        if (activityStack.isEmpty ()) {
            AppUtil.postToMainThread ( floatView );
            LogUtil.log ( "BaseActivity========" + getLocalClassName () + "==========onResume,show FloatView" );
        }
        // Guards against duplicates when onResume runs again without an onStop, for example after
        // onPause.
        if (!activityStack.contains ( this )) {
            activityStack.add ( this );
        }
        com.b.a.b_2.b ( this );

    }

    @Override
    protected void onStop () {
        super.onStop ();
        LogUtil.log ( "BaseActivity========" + getLocalClassName () + "==========onStop" );
        if (activityStack.contains ( this )) {
            activityStack.remove ( this );
        }
        // When the last screen stops and the user did not leave via onUserLeaveHint, hint() is
        // called here; in the other case onUserLeaveHint has already called it.
        if (activityStack.isEmpty () && !userLeftHint) {
            floatView.hint ();
            LogUtil.log ( "BaseActivity========" + getLocalClassName () + "==========onStop,hint FloatView" );
        }
    }

    @Override
    protected void onUserLeaveHint () {
        super.onUserLeaveHint ();
        // onUserLeaveHint runs before this activity's onStop, so setting the flag here makes
        // onStop skip a second hint().
        userLeftHint = true;
        floatView.hint ();
        LogUtil.log ( "BaseActivity========" + getLocalClassName () + "==========onUserLeaveHint,hint FloatView" );
    }

    //统一的广播处理方法
    protected void handleBroadcast ( Context context, Intent intent ) {
        if ("on_server_click".equals ( intent.getAction () )) {
            // Every live activity has its own receiver, so each gets this broadcast; with A then B
            // resumed the list is [A, B] and only B continues.
            if (activityStack.isEmpty () || activityStack.get ( activityStack.size () - 1 ) != this) {
                return; //只由最前面的界面处理客服点击
            }
            // The broadcast must carry this extra; only ActivityNotFoundException is caught below.
            final UserBean.QQ qq = ( UserBean.QQ ) intent.getSerializableExtra ( getString ( R.string.intent_qq_flag ) );
            try {
                floatView.hide ();
                // Flag "1" leads to the dialer, "2" opens a QQ group card and "0" opens a QQ chat;
                // any other flag only calls hide().
                if ("1".equals ( qq.getFlag () )) {
                    LogUtil.log ( "电话客服" + qq.getQq () );
                    Intent intent1 = new Intent ( Intent.ACTION_DIAL, Uri.parse ( "tel:" + qq.getQq () ) );
                    intent1.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                    String className = SystemUtils.getTopActivityName ( this );
                    LogUtil.log ( this.getClass ().getName () );
                    // The confirm dialog is built only when SystemUtils reports this class as the
                    // top activity.
                    if (this.getClass ().getName ().equals ( className )) {
                        final Intent finalIntent = intent1;
                        final BottomConfirmDialog confirmDialog = new BottomConfirmDialog ( this );
                        confirmDialog.show ();
                        boolean flag = true;
                        long time = System.currentTimeMillis ();
                        //获取当前星期几
                        int week = SystemUtils.getDayOfWeek ( time );
                        String msg = "服务时间为";
                        // Wsystem "1" allows days 1 to 5, "2" allows 1 to 6, and anything else
                        // allows 1 to 7, using SystemUtils.getDayOfWeek's numbering. Both branches
                        // append the same label, so only flag differs. Example: day 6 with "1"
                        // gives flag false and msg "服务时间为工作日(begin-end)".
                        if ("1".equals ( qq.getWsystem () )) {
                            //工作日(周一到周五)--服务号为周1~周5
                            if (week < 1 || week > 5) {
                                flag = false;
                                msg += "工作日";
                            }else{
                                msg += "工作日";
                            }
                        } else if ("2".equals ( qq.getWsystem () )) {    //(周一到周六)--服务号为周1~周6
                            if (week < 1 || week > 6) {
                                flag = false;
                                msg += "星期一到星期六";
                            }else{
                                msg += "星期一到星期六";
                            }
                        } else {   //（周一到周日）--服务号为周1~周7

                            if (week < 1 || week > 7) {
                                flag = false;
                                msg += "";
                            }else{
                                msg += "";
                            }
                        }
                        msg += "(" + qq.getBegintime () + "-" + qq.getEndtime () + ")";
                        // Outside the allowed days or hours, the title shows the service hours and
                        // the confirm text is empty with no confirm listener. Only inside both
                        // ranges does the title show the number and confirm start the dial intent.
                        if (!flag) {
                            confirmDialog.setButtonTexts ( "", "取消" );
                            confirmDialog.setTitleText ( msg );
                        } else if (!SystemUtils.isTimeInRange ( System.currentTimeMillis (),
                                qq.begintime, qq.endtime )) {
                            confirmDialog.setButtonTexts ( "", "取消" );
                            confirmDialog.setTitleText ( msg );
                        } else {
                            confirmDialog.setButtonTexts ( "立即拨打", "取消" );
                            confirmDialog.setTitleText ( qq.getQq () );
                            confirmDialog.setOnConfirmListener ( new BottomConfirmDialog.OnConfirmListener () {
                                @Override
                                public void onConfirm () {
                                    startActivity ( finalIntent );
                                }
                            } );

                        }
                    }
                } else if ("2".equals ( qq.getFlag () )) {
                    LogUtil.log ( "qq群" + qq.getQq () );
                    // Opens a QQ group card with the number as uin; if no app handles the URI, the
                    // catch below shows the install toast.
                    String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + qq.getQq ()
                            + "&card_type=group&source=qrcode";
                    Intent i = new Intent ( Intent.ACTION_VIEW, Uri.parse ( url ) );
                    i.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                    startActivity ( i );

                } else if ("0".equals ( qq.getFlag () )) {
                    LogUtil.log ( "QQ号" + qq.getQq () );
                    String QQUrl =
                            "mqqwpa://im/chat?chat_type=wpa&uin=" + qq.getQq ();
                    Intent i = new Intent ( Intent.ACTION_VIEW, Uri.parse ( QQUrl ) );
                    i.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                    startActivity ( i );
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace ();
                ToastUtil.showShort ( this, "请先安装qq" );
            }

        } else if (Intent.ACTION_USER_PRESENT.equals ( intent.getAction () )) {//屏幕解锁后，页面显示
            KeyguardManager km = ( KeyguardManager ) context.getSystemService ( Context.KEYGUARD_SERVICE );
            LogUtil.log ( "解锁=====" + km.inKeyguardRestrictedInputMode () + "===isUserLeaveHint====" + userLeftHint );

            // After unlock the float view is shown only if the user had not left the app through
            // onUserLeaveHint.
            if (!userLeftHint) {
                floatView.show ();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals ( intent.getAction () )) {//屏幕关闭
            KeyguardManager km = ( KeyguardManager ) context.getSystemService ( Context.KEYGUARD_SERVICE );
            boolean flag = km.inKeyguardRestrictedInputMode ();
            LogUtil.log ( "关屏幕======" + ( flag ? "上锁了" : "没上锁" ) );
            // Screen off always calls hint(), whatever the lock state.
            floatView.hint ();

        } else if (Intent.ACTION_SCREEN_ON.equals ( intent.getAction () )) {//屏幕打开

            KeyguardManager km = ( KeyguardManager ) context.getSystemService ( Context.KEYGUARD_SERVICE );
            boolean flag = km.inKeyguardRestrictedInputMode ();
            LogUtil.log ( "开屏幕======" + ( flag ? "上锁了" : "没上锁" ) + "=====" + ( userLeftHint ? "没有后台" : "后台了" ) );
            //仍处于锁屏时隐藏悬浮视图，否则在未离开应用时显示
            if (flag) {
                floatView.hint ();
            } else if (!userLeftHint) {
                floatView.show ();
            }

        }
    }

    //初始化filter
    protected void initFilter () {
        screenFilter = new IntentFilter ();
        screenFilter.addAction ( Intent.ACTION_USER_PRESENT ); //用户解锁屏幕（手机解锁）
        screenFilter.addAction ( Intent.ACTION_SCREEN_OFF );    //屏幕关闭
        screenFilter.addAction ( Intent.ACTION_SCREEN_ON );     //屏幕点亮
        // Custom action that carries the service-click request handled in handleBroadcast.
        screenFilter.addAction ( "on_server_click" );
    }

    //注册屏幕广播接收者
    protected void registerScreenReceiver () {
        initFilter ();
        //定义广播接收者,监听屏幕解锁
        screenReceiver = new BroadcastReceiver () {

            @Override
            public void onReceive ( Context context, Intent intent ) {
                handleBroadcast ( context, intent );

            }
        };
        // The receiver is registered per activity instance with the activity's own context, which
        // is why onDestroy must unregister it.
        registerReceiver ( screenReceiver, screenFilter );
    }




}
