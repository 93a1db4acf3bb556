package com.ixtador.ocs.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.PathConstants;
import com.ixtador.ocs.R;
import com.ixtador.ocs.activity.FinalDetailActivity;
import com.ixtador.ocs.activity.HostActivity;
import com.ixtador.ocs.activity.LoginActivity;
import com.ixtador.ocs.api.ImageUploadApi;
import com.ixtador.ocs.api.MessageApi;
import com.ixtador.ocs.base.BaseFragment;
import com.ixtador.ocs.bean.ResponseBean;
import com.ixtador.ocs.bean.UserMineBean;
import com.ixtador.ocs.holder.SubscribeList;
import com.ixtador.ocs.task.ResponseTask;
import com.ixtador.ocs.task.TaskExecutor;
import com.ixtador.ocs.util.ActivityLauncher;
import com.ixtador.ocs.util.AnalyticsReporter;
import com.ixtador.ocs.util.AppUtil;
import com.ixtador.ocs.util.HttpUtils;
import com.ixtador.ocs.util.ImageEncoder;
import com.ixtador.ocs.util.LogUtil;
import com.ixtador.ocs.util.ToastUtil;
import com.ixtador.ocs.util.UriUtil;
import com.ixtador.ocs.view.AutoSizeListView;
import com.ixtador.ocs.view.BottomConfirmDialog;
import com.ixtador.ocs.view.BottomListDialog;
import com.ixtador.ocs.view.TitleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Profile tab. It shows the header data, lets the user change the avatar by camera or gallery,
 * opens the contact page and switches account. Request codes 8001, 8003 and 8004 are started here
 * and matched again in onActivityResult.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private SimpleDraweeView portraitView;
    private ImageView headBgView;
    private TextView fontView;
    private AutoSizeListView listView;

    private ResponseBean rb;
    private ArrayList<UserMineBean.SubscribeBean> subscribes;
    private LinearLayout ll_contact;
    /**
     * This is the target file handed to the camera app. onActivityResult reads it back when the
     * camera returns no bitmap, so it must be assigned before request 8001 starts. It is kept in the
     * saved instance state, so a fragment recreated while the camera is open still has it.
     */
    private File photoFile;

    // Downsamples the image to roughly the given width and re-encodes it as JPEG
    private byte[] decodeScaledJpeg(String photoFilePath, int maxWidth) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image size and allocates no pixels, so the full-size
        // image is never loaded just to measure it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFilePath, options);
        int photoWidth = options.outWidth;
        int scaleFactor = 1;
        // For example, width 1000 with maxWidth 100 gives sample size 10. Images no wider than
        // maxWidth keep factor 1 and decode at full size.
        if (photoWidth > maxWidth) {
            scaleFactor = Math.round(photoWidth / maxWidth);
        }
        options.inSampleSize = scaleFactor;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath, options);
        // Quality 40 keeps the uploaded avatar small. A path that is null or does not decode gives
        // no bitmap, and an empty array is returned.
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
        }

        return stream.toByteArray();
    }

    @Override
    protected StatePageView.PageState createHolder() {
        // The bean is kept in rb for createContentView. A null bean maps to EMPTY, status 0 to
        // SUCCESS and any other status to ERROR.
        rb = MessageApi.fetchHeader();
        if (rb == null) {
            return StatePageView.PageState.EMPTY;
        }
        return rb.getStatus() == 0 ? StatePageView.PageState.SUCCESS : StatePageView.PageState.ERROR;
    }

    @Override
    protected View createContentView() {
        TitleView tv = ((HostActivity) hostActivity).getTitleView();
        tv.setSearchHint(true);
        tv.setBackHint(true);

        View view = View.inflate(AppUtil.getAppContext(), R.layout.fragment_user, null);
        portraitView = (SimpleDraweeView) view.findViewById(R.id.sdv_portrait);
        headBgView = (ImageView) view.findViewById(R.id.img_headbg);
        fontView = (TextView) view.findViewById(R.id.txt_font);
        listView = (AutoSizeListView) view.findViewById(R.id.alist_mine);
        ll_contact = (LinearLayout) view.findViewById(R.id.ll_contact_us);
        ll_contact.setOnClickListener(this);
        view.findViewById(R.id.llayout_logout).setOnClickListener(this);

        portraitView.setOnClickListener(this);
        BitmapUtils bitmapUtils = new BitmapUtils(hostActivity);

        Gson gson = new Gson();
        // rb is filled by createHolder, so this needs createHolder to have produced a non-null
        // bean first. If Gson yields null, the view is returned without any user data.
        UserMineBean info = gson.fromJson(rb.getResult(), UserMineBean.class);
        if (info != null) {
            subscribes = info.list;
            fontView.setText(info.font);
            portraitView.setImageURI(Uri.parse(info.headimg));
            bitmapUtils.display(headBgView, info.background);
            new SubscribeList(hostActivity, listView).bind(subscribes);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (8001 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                byte[] bytes;
                if (data != null && data.hasExtra("data")) {
                    // This branch uses the bitmap in the "data" extra. If that bitmap is null, the
                    // stream stays empty and an empty array is uploaded.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        // PNG is lossless, so the quality argument of 60 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                        // The bitmap is recycled only after its bytes are in the stream.
                        bitmap.recycle();
                    }
                    bytes = stream.toByteArray();
                } else {
                    // Without a returned "data" extra, the picture is read from photoFile and
                    // downscaled to about 100 px wide.
                    bytes = decodeScaledJpeg(photoFile.getAbsolutePath(), 100);
                }
                uploadAvatar(bytes);
            }
        } else if (8003 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    Uri imgUri = data.getData();
                    // The content URI is resolved to a file path, then downscaled like the camera
                    // file.
                    byte[] b = decodeScaledJpeg(UriUtil.getPathFromUri(hostActivity, imgUri), 100);
                    uploadAvatar(b);
                }
            }
        } else if (8004 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    Uri imgUri = data.getData();
                    byte[] b = decodeScaledJpeg(UriUtil.getPathFromUri(hostActivity, imgUri), 100);
                    uploadAvatar(b);
                }
            }
        }
    }

    /**
     * Encoding runs on the calling thread; only the upload request goes through TaskExecutor.
     */
    public void uploadAvatar(byte[] bytes) {
        ImageEncoder encoder = new ImageEncoder();
        final String encode = encoder.encode(bytes);
        TaskExecutor.execute(new ResponseTask() {
            @Override
            public ResponseBean request() {
                return ImageUploadApi.uploadImage(encode);
            }

            @Override
            public void onError(ResponseBean responseBean) {
                ToastUtil.showShort(hostActivity, "上传头像失败");
            }

            @Override
            public void onSuccess(final String result) {
                LogUtil.log(result);
                // The result string is used as the new avatar URI. An empty result leaves the
                // current portrait in place.
                if (!TextUtils.isEmpty(result)) {
                    // The portrait update is posted to the main thread whichever thread delivers
                    // onSuccess.
                    AppUtil.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            portraitView.setImageURI(Uri.parse(result));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onHostResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdv_portrait:
                final BottomListDialog dialog = new BottomListDialog(hostActivity);
                ArrayList<String> items = new ArrayList<String>();
                items.add("拍照");
                items.add("从相册选择");
                dialog.show();
                dialog.setItems(items);
                dialog.setOnItemClickListener(new BottomListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        switch (position) {
                            case 0://拍照
                                // From API 23 all three permissions must already be granted, or
                                // the camera is not launched.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    int hasCameraPermission = hostActivity.checkSelfPermission(Manifest.permission.CAMERA);
                                    int hasWritePermission = hostActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    int hasReadPermission = hostActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                                    if (hasWritePermission == PackageManager.PERMISSION_GRANTED &&
                                            hasCameraPermission == PackageManager.PERMISSION_GRANTED &&
                                            hasReadPermission == PackageManager.PERMISSION_GRANTED) {
                                        File dirPath = new File(PathConstants.Paths.imageDir);
                                        if (!dirPath.exists()) {
                                            dirPath.mkdirs();
                                        }
                                        // The timestamp gives every shot a new file name, so an
                                        // earlier photo is never reused.
                                        photoFile = new File(dirPath, "ocs_" + System.currentTimeMillis() + ".jpg");
                                        Uri photoUri = Uri.fromFile(photoFile);
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                        startActivityForResult(intent, 8001);
                                    } else {//请求权限
                                        // The camera is not opened on this tap, so the user has to
                                        // choose again after granting.
                                        hostActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                                                9001);
                                    }

                                } else {
                                    File dirPath = new File(PathConstants.Paths.imageDir);
                                    if (!dirPath.exists()) {
                                        dirPath.mkdirs();
                                    }
                                    photoFile = new File(dirPath, "ocs_" + System.currentTimeMillis() + ".jpg");
                                    Uri photoUri = Uri.fromFile(photoFile);
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    startActivityForResult(intent, 8001);
                                }
                                break;

                            case 1://相册选择
                                Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                                intent2.setType("image/*");

                                // The request code records the SDK level at launch;
                                // onActivityResult treats both codes the same way.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    startActivityForResult(intent2, 8003);
                                } else {
                                    startActivityForResult(intent2, 8004);
                                }
                                break;
                        }
                    }
                });
                break;

            case R.id.ll_contact_us:
                // LinkedHashMap keeps insertion order, so the query string lists the parameters in
                // this order. Compared with the function grid, it adds the device id ("d") and
                // maker plus model ("m").
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("userid", OCSApplication.getCurrentUser().getUserid());
                params.put("username", OCSApplication.getCurrentUser().getUsername());
                params.put("userenter", OCSApplication.getCurrentUser().getCompanyname());
                params.put("o", "android");
                params.put("v", android.os.Build.VERSION.RELEASE);
                params.put("h", AppUtil.getScreenHeight() + "");
                params.put("w", AppUtil.getScreenWidth() + "");
                params.put("d", OCSApplication.getTelephonyDeviceId());
                params.put("m", Build.MANUFACTURER + " " + Build.MODEL);
                String query = HttpUtils.buildQueryString(params);

                Bundle bundle = new Bundle();
                bundle.putString(AppUtil.getString(R.string.intent_title), AppUtil.getString(R.string.user_contact_us));
                bundle.putString(AppUtil.getString(R.string.intent_params), query);
                bundle.putString(AppUtil.getString(R.string.intent_url),"http://www.ocs-service.example:8018/yikatong//html/contactUs.php");
                ActivityLauncher.start(hostActivity, FinalDetailActivity.class, bundle);
                break;

            case R.id.llayout_logout://退出当前--跳转登录界面
                BottomConfirmDialog bcd = new BottomConfirmDialog(hostActivity);
                bcd.show();
                bcd.setTitleText("确认切换账户？");
                bcd.setOnConfirmListener(new BottomConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // An empty set replaces this device's push tags, so tag-targeted messages
                        // for the previous account stop arriving before the login screen opens.
                        HashSet<String> tag = new HashSet<String>();
                        JPushInterface.setTags(hostActivity,tag,null);//重置极光平推对应tag名
                        AnalyticsReporter.reportSessionStart();
                        ActivityLauncher.start(hostActivity, LoginActivity.class);
                    }
                });
                break;

            default:
                break;
        }
    }
}
