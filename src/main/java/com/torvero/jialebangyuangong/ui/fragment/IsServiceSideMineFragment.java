/*
 * Drives the service-side user's profile screen: it loads the profile on every resume and shows
 * the avatar, nickname, unread-message badge, sex and birth decade. The user can change sex and
 * birth decade through pickers, change the avatar through a camera or gallery image sent as
 * Base64, open nickname and password screens, or log out. Each network call runs as an Rx
 * subscription on the io scheduler and delivers results on the main thread. Each subscription is
 * registered in RxApiManager under a string key, and onDestroy cancels those keys. setTitle must
 * run before any profile response arrives, because initDatas writes to the badge view that
 * setTitle creates.
 */
package com.torvero.jialebangyuangong.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.AppVersionBean;
import com.torvero.jialebangyuangong.bean.RegisterBean;
import com.torvero.jialebangyuangong.common.BaseFragment;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.activity.workers.NewsActivity;
import com.torvero.jialebangyuangong.ui.dialog.PhotographDialog;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.ui.mine.MessageListActivity;
import com.torvero.jialebangyuangong.ui.mine.information.EditPasswordActivity;
import com.torvero.jialebangyuangong.ui.mine.information.NicknameActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.CameraUtil;
import com.torvero.jialebangyuangong.utils.GlideManager;
import com.torvero.jialebangyuangong.utils.baseutils.ComUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;
import com.torvero.jialebangyuangong.utils.versionutils.UpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IsServiceSideMineFragment extends BaseFragment {
    private ImageView photo;
    private TextView name, tv_sex, tv_set_year;
    private TextView versionText, clearText;
    private CheckBox checkBox;
    /**
     * Number dialed once the call permission (request 2004) is granted; it is appended to "tel:"
     * unchanged, so an empty value gives a bare "tel:" URI.
     */
    private String phoneStr = "";

    @Override
    public void initView() {
        // Runs first so biv_icon exists before onResume's profile request can deliver data to
        // initDatas.
        setTitle();
        photo = getView(R.id.mine_message1);
        name = getView(R.id.user_name);
        tv_sex = getView(R.id.tv_sex);
        tv_set_year = getView(R.id.tv_set_year);
        // The avatar view was already fetched above; this also registers its click, so tapping the
        // avatar reaches onViewClick and opens the photo dialog.
        getViewAndClick(R.id.mine_message1);
        getViewAndClick(R.id.mine_message2);
        getViewAndClick(R.id.message);
        getViewAndClick(R.id.set_login_pwd);
        getViewAndClick(R.id.llayout_set_sex);
        getViewAndClick(R.id.llayout_set_year);
        getViewAndClick(R.id.user_exit);
    }

    @Override
    public void onRightClick(View v) {
        NewsActivity.start(context);
    }

    @Override
    public int initLayoutId() {
        return R.layout.frg_second;
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }

    @Override
    public void initData() {
        // Both lists are filled by appending without clearing, so the picker entries repeat if
        // initData runs more than once on the same instance.
        getSexList();
        getyearList();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a nickname changed in NicknameActivity appears when the user
        // returns to this screen.
        getUserMsg();
    }

    public void setTitle() {
        Toolbar vHeader = (Toolbar) getHeader();
        View vTitle = vHeader.findViewById(R.id.head_vTitle);
        // The title view is added to the toolbar only once, so calling setTitle again does not
        // stack a second header. biv_icon is assigned only in this branch, and initDatas depends
        // on it. Its head_vRight leads to onRightClick.
        if (vTitle == null) {
            vTitle = View.inflate(context, R.layout.frg_home_head, null);
            getViewAndClick(vTitle, R.id.fl_message);
            getViewAndClick(vTitle, R.id.head_vRight);
            biv_icon = getView(vTitle, R.id.biv_icon);
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (layoutParams != null) {
                layoutParams.gravity = Gravity.CENTER;
            }
            vHeader.addView(vTitle, layoutParams);
        }
    }

    private BGABadgeImageView biv_icon;

    @Override
    public void onViewClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.mine_message1:
                // A new CameraUtil is made on each avatar tap and kept in camera, so
                // onRequestPermissionsResult can resume the chosen action on that same instance.
                // Its results come back through onCameraTakeSuccess or onCameraPickSuccess.
                camera = new CameraUtil(this, this);
                new PhotographDialog(context, camera).show();
                break;
            case R.id.mine_message2:          //  修改用户昵称
                Intent intent = new Intent();
                intent.setClass(getContext(), NicknameActivity.class);
                // Sends the nickname currently shown, trimmed, so the edit screen can start from
                // it.
                intent.putExtra("nick_name", name.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.set_login_pwd:
                startAct(EditPasswordActivity.class);
                break;
            case R.id.llayout_set_sex:
                showSex();
                break;
            case R.id.llayout_set_year:
                showYearList();
                break;
            case R.id.user_exit:
                logout();
                break;
            case R.id.fl_message:       //消息
                MessageListActivity.start(context);
                break;
            default:
                break;
        }
    }

    /**
     * Built on the first showYearList call and reused afterwards, so the wheel keeps its last
     * position between openings.
     */
    OptionsPickerView pvYearOptions;
    List<String> yearList = new ArrayList<>();  //出生年份

    public void getyearList() {
        // The picker index maps straight back into this list, and the chosen label itself is the
        // value sent. For example, selecting index 1 calls editData("nian", "80后").
        yearList.add("90后");
        yearList.add("80后");
        yearList.add("70后");
        yearList.add("60后");
        yearList.add("50后");
        yearList.add("40后");
        yearList.add("30后");
        yearList.add("20后");
        yearList.add("10后");
        yearList.add("00后");
    }

    public void showYearList() {
        if (pvYearOptions == null) {
            // Only options1 is read because the picker has a single column.
            pvYearOptions = new OptionsPickerView.Builder(getActivity(), (options1, options2, options3, v) -> {
                    editData("nian", yearList.get(options1));
            }).setCancelText("取消")
                    .setCancelColor(Color.parseColor("#5c5c5c"))
                    .setContentTextSize(18)
                    .setDividerColor(Color.parseColor("#dcdcdc"))
                    .setTextColorCenter(Color.parseColor("#444444"))
                    .setTextColorOut(Color.parseColor("#999999"))
                    .setTitleColor(Color.parseColor("#000000"))
                    .setTitleSize(17)
                    .setCyclic(false, false, false)
                    .setSubmitText("确认")
                    .setSubmitColor(Color.parseColor("#00b1ee"))
                    .build();
            // The list is bound only while building; later calls take the else branch and just
            // show the existing picker again.
            pvYearOptions.setPicker(yearList);
            pvYearOptions.show();
        } else {
            pvYearOptions.show();
        }
    }

    List<String> sexList = new ArrayList<>();  //性别

    public void getSexList() {
        sexList.add("男");
        sexList.add("女");
    }

    public void showSex() {
        // Unlike the year picker, a new sex picker is built on every call, so it always opens at
        // its default position.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Maps the label to the server code: "男" (index 0) sends "1", and any other entry
                // sends "2". Code "0", which initDatas shows as 保密, cannot be chosen here.
                String str_sex = "1";
                if (sexList.get(options1).equals("男")) {
                    str_sex = "1";
                } else {
                    str_sex = "2";
                }
                editData("user_sex", str_sex);
            }
        }).setCancelText("取消")
                .setCancelColor(Color.parseColor("#5c5c5c"))
                .setContentTextSize(18)
                .setDividerColor(Color.parseColor("#dcdcdc"))
                .setTextColorCenter(Color.parseColor("#444444"))
                .setTextColorOut(Color.parseColor("#999999"))
                .setTitleColor(Color.parseColor("#000000"))
                .setTitleSize(17)
                .setCyclic(false, false, false)
                .setSubmitText("确认")
                .setSubmitColor(Color.parseColor("#00b1ee"))
                .build();
        pvOptions.setPicker(sexList);
        pvOptions.show();
    }

    private void logout() {
        // Builds the two push tags to drop: a shared "jlb" tag and one made from the current
        // token. The token is read here, before USERDATA is cleared two lines below.
        Set tags = new HashSet();
        tags.add("jlb");
        tags.add("jlb_" + userDeta.getToken());
        JPushInterface.deleteTags(getActivity(), 1, tags);
        // The stored user data is blanked, the login screen is opened, and the host activity is
        // finished so Back does not return to this screen.
        myShare.putString("USERDATA", "");
        startAct(LoginActivity.class);
        getActivity().finish();
    }

    private void initDatas(JSONObject jsonObject) {
        // user_avatar is a relative path from the response and is appended to a fixed base address
        // before Glide loads it as a round image.
        GlideManager.loadRoundImg("http://api.homeservice.example/" + jsonObject.getString("user_avatar"), photo);
        name.setText(jsonObject.getString("user_nickname"));
        // The badge shows only a non-empty, non-"0" count: "3" shows 3, while "0" or an empty
        // value hides it.
        if (!AppUtil.isEmpty(jsonObject.getString("message_num")) && !"0".equals(jsonObject.getString("message_num"))) {
            biv_icon.showTextBadge(jsonObject.getString("message_num"));
        } else {
            biv_icon.hiddenBadge();
        }
        // Sex codes map 0→保密, 1→男, 2→女; any other value leaves the label as it was.
        if (jsonObject.getString("user_sex").equals("0")) {
            tv_sex.setText("保密");
        } else if (jsonObject.getString("user_sex").equals("1")) {
            tv_sex.setText("男");
        } else if (jsonObject.getString("user_sex").equals("2")) {
            tv_sex.setText("女");
        }
        // An empty decade leaves the current label in place instead of blanking it.
        if (AppUtil.isNoEmpty(jsonObject.getString("nian"))) {
            tv_set_year.setText(jsonObject.getString("nian"));
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserMsg() {
        // Uses the string variant of the API service, so the raw body is parsed here with fastjson
        // instead of into a bean.
        Subscription subscription = ApiUtil.getApiService_GetString(context)
                .service_info(userDeta.getUid(), userDeta.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
                        buildProgressDialog(true);
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(context, "网络异常！");
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        MyLog.d(s);
                        JSONObject jsonObject = JSON.parseObject(s);
                        // A code of 0 means success and the "data" object is shown; any other code
                        // shows the server's msg as a toast.
                        if (jsonObject.getIntValue("code") == 0) {
                            initDatas(jsonObject.getJSONObject("data"));
                        } else {
                            MyToast.show(context, jsonObject.getString("msg"));
                        }
                    }
                });
        // This key is cancelled in onDestroy.
        RxApiManager.get().add("get_wash_user", subscription);
    }

    /**
     * 修改头像、性别、年代
     */
    private void editData(final String type, String content) {
        // type names the field being changed ("user_sex", "nian" or "user_avatar") and content
        // holds its new value. On success, sex and decade update their labels locally, but the
        // avatar triggers a full reload, because the displayed image path comes back from the
        // server.
        Subscription subscription = ApiUtil.getApiService(context)
                .service_edit(userDeta.getUid(), userDeta.getToken(), type, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterBean>() {
                    @Override
                    public void onStart() {
                        buildProgressDialog(true);
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(getContext(), "网络异常！");
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(RegisterBean assginBean) {
                        MyLog.d(new Gson().toJson(assginBean));
                        if (assginBean.getCode() == 0) {
                            if (type.equals("user_sex")) {
                                // content is the sex code sent by showSex, so "1" shows 男 and any
                                // other value shows 女.
                                if (content.equals("1")) {
                                    tv_sex.setText("男");
                                } else {
                                    tv_sex.setText("女");
                                }
                            } else if (type.equals("nian")) {
                                tv_set_year.setText(content);
                            } else if (type.equals("user_avatar")) {
                                // The upload response is not read for the new path; getUserMsg
                                // fetches it and initDatas reloads the image.
                                getUserMsg();
                            }
                        } else {
                            MyToast.show(getContext(), assginBean.getMsg());
                        }
                    }
                });
        RxApiManager.get().add("sideMine_editData", subscription);
    }

    private void loadPush(String data) {
        // Saves the "android_push" setting with the given value. The server's msg is shown
        // whatever the result code is.
        Subscription subscription = ApiUtil.getApiService(context)
                .setting_edit(userDeta.getUid(), userDeta.getToken(), "android_push", data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterBean>() {
                    @Override
                    public void onStart() {
                        buildProgressDialog(true);
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(context, "网络异常！");
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(RegisterBean assginBean) {
                        MyLog.d(new Gson().toJson(assginBean));
                        MyToast.show(context, assginBean.getMsg());
                    }
                });
        RxApiManager.get().add("loadPush", subscription);
    }


    /**
     * 加载版本更新
     */
    private void loadUpdate() {
        // On code 0, the trimmed text of versionText is compared with the server's version_code.
        // An exact match shows 已是最新版本, and any difference opens checkVersion.
        Subscription subscription = ApiUtil.getApiService(context)
                .setting_update("2", "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppVersionBean>() {
                    @Override
                    public void onStart() {
                        buildProgressDialog(true);
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(context, "网络异常！");
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(AppVersionBean assginBean) {
                        MyLog.d(new Gson().toJson(assginBean));
                        if (assginBean.getCode() == 0) {
                            if (versionText.getText().toString().trim().equals(assginBean.getData().getVersion_code())) {
                                MyToast.show(context, "已是最新版本！");
                            } else {
                                checkVersion(assginBean);
                            }
                        } else {
                            MyToast.show(context, assginBean.getMsg());
                        }
                    }
                });
        RxApiManager.get().add("loadUpdate", subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all four keys used by this fragment, so no callback reaches its views after
        // destruction.
        RxApiManager.get().cancel("get_wash_user");
        RxApiManager.get().cancel("loadPush");
        RxApiManager.get().cancel("loadUpdate");
        RxApiManager.get().cancel("sideMine_editData");
    }

    //------------------头像上传------------------
    @Override
    public void onCameraTakeSuccess(String myPath) {
        // Camera and gallery results both go through setPhoto, so the two sources share one upload
        // path.
        setPhoto(myPath);
    }

    @Override
    public void onCameraPickSuccess(String imgPath) {
        setPhoto(imgPath);
    }

    public void setPhoto(String imgPath) {
        try {
            // The dialog opens before encoding because the whole file is turned into Base64 first.
            // If encoding throws, editData never runs, so the dialog is closed in the catch.
            buildProgressDialog(true);
            File file = new File(imgPath);
            String fileBase64 = ComUtil.encodeBase64File(file);
            editData("user_avatar", fileBase64);
        } catch (Exception e) {
            e.printStackTrace();
            cancelProgressDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permissions are checked again with checkSelfPermission rather than read from
        // grantResults. 2001 resumes taking a photo, 2002 resumes picking from the gallery, and
        // 2004 places the call.
        switch (requestCode) {
            case 2001:
                // Either the camera or the storage grant is enough to continue with the camera
                // action.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    MyLog.d("获取相机或文件读写权限成功");
                    if (camera != null) {
                        camera.onDlgCameraClick();
                    }
                } else {
                    MyToast.show(context, "您没有摄像头或文件读写权限，请去权限管理中心开启");
                }
                break;
            case 2002:
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    MyLog.d("获取文件写权限成功");
                    if (camera != null) {
                        camera.onDlgPhotoClick();
                    }
                } else {
                    MyToast.show(context, "您没有文件存储权限，请去权限管理中心开启");
                }
                break;
            case 2004:
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    MyLog.d("获取电话权限成功");
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr));
                    startActivity(intent);
                } else {
                    MyToast.show(context, "您没有拨打电话权限，请去权限管理中心开启");
                }
                break;
        }
    }

    private void checkVersion(final AppVersionBean appVersionBean) {
        //发现新版本，提示用户更新
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("提示");
        alert.setMessage(getString(R.string.update_version));
        alert.setPositiveButton(getString(R.string.now_upgrade), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //开启更新服务UpdateService
                Intent updateIntent = new Intent(getActivity(), UpdateService.class);
                // The download address from the version response goes to UpdateService as the
                // "apkUrl" extra.
                updateIntent.putExtra("apkUrl", appVersionBean.getData().getDownload());
                getActivity().startService(updateIntent);
            }
        });
        alert.setNegativeButton(getString(R.string.next_upgrade), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back and outside taps cannot close the dialog; only the two buttons can.
        alert.setCancelable(false);
        alert.create().show();
    }
}
