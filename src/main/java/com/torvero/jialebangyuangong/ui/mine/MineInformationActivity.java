/*
 * Shows the signed-in user's profile and lets them edit it. On every resume, loadData fetches
 * user_info and fills the avatar, nickname, real name, sex, birthday and masked phone views.
 * Avatar and birthday changes go through updateData, which posts one field to setting_edit and
 * reloads on success. The sex dialog reloads through its listener, while the nickname, real-name,
 * password and phone screens rely on the onResume reload when the user comes back. Each request is
 * registered in RxApiManager under a string key, and onDestroy cancels those keys; permission and
 * activity results are passed back to the CameraUtil created when the avatar is tapped.
 */
package com.torvero.jialebangyuangong.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.RegisterBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.dialog.PhotographDialog;
import com.torvero.jialebangyuangong.ui.dialog.SelectSexDialog;
import com.torvero.jialebangyuangong.ui.mine.information.BindPhoneNumberActivity;
import com.torvero.jialebangyuangong.ui.mine.information.EditPasswordActivity;
import com.torvero.jialebangyuangong.ui.mine.information.NicknameActivity;
import com.torvero.jialebangyuangong.ui.mine.information.RealityNameActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.CameraUtil;
import com.torvero.jialebangyuangong.utils.GlideManager;
import com.torvero.jialebangyuangong.utils.baseutils.ComUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fields userDeta, camera and context are not declared here, so they come from BaseActivity or
 * its supertypes; userDeta supplies the uid and token that every request sends.
 */
public class MineInformationActivity extends BaseActivity {

    private ImageView           avatar;
    private TextView            txt_nickname;
    private TextView            txt_phone;
    private TextView            txt_reality;
    private TextView            txt_sex;
    private TextView            txt_birthday;
    /**
     * Overlay shown only by setPhoto before an avatar upload, and hidden when updateData completes
     * or fails.
     */
    private LinearLayout loading;
    /**
     * Holds the last non-empty true_name; a later response with an empty name leaves the old value
     * in place.
     */
    private String    real_name = "";
    /**
     * Rebuilt on every birthday tap, so it always starts from the fixed initial date rather than
     * the current birthday.
     */
    private TimePickerView pvTime;

    @Override
    public int initLayoutId() {
        return R.layout.act_mineinformation;
    }

    @Override
    public void initView() {

        setTitle("编辑个人信息");
        setHeaderLeft(R.mipmap.login_back);
        // 头像
        getViewAndClick(R.id.ivPicture);
        // 性别
        getViewAndClick(R.id.info_sex);
        // 生日
        getViewAndClick(R.id.info_birthday);
        // 昵称
        getViewAndClick(R.id.info_nickname);
        // 密码
        getViewAndClick(R.id.info_password);
        // 绑定手机号
        getViewAndClick(R.id.info_bindphonenumber);
        // 真实姓名
        getViewAndClick(R.id.info_realityname);

        avatar = getView(R.id.avatar);
        txt_nickname = getView(R.id.txt_nickname);
        txt_phone = getView(R.id.txt_phone);
        txt_reality = getView(R.id.txt_reality);
        txt_sex = getView(R.id.txt_sex);
        txt_birthday = getView(R.id.txt_birthday);
        // The overlay is registered for clicks, but its case in onViewClick does nothing, so taps
        // on it have no effect.
        loading = getViewAndClick(R.id.loading);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initData means the first display and every return from an
        // edit screen both refresh the views.
        loadData();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View view) {
        // One Intent is built for every click, but only the nickname and real-name cases fill it
        // in and use it.
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.ivPicture:
                // 头像
                camera = new CameraUtil(this, this);
                PhotographDialog photographDialog = new PhotographDialog(context, camera);
                photographDialog.show();
                break;
            case R.id.info_sex:
                // 性别
                SelectSexDialog selectSexDialog = new SelectSexDialog(this, userDeta.getUid(),
                        userDeta.getToken());
                // The dialog sends its own request with the uid and token; this listener only
                // refreshes the views once it fires.
                selectSexDialog.setListener(dialog -> loadData());
                selectSexDialog.show();
                break;
            case R.id.info_birthday:
                // 生日
                initTimePicker();
                pvTime.show();
                break;
            case R.id.info_nickname:
                // 昵称
                intent.setClass(this, NicknameActivity.class);
                // The nickname currently shown, trimmed, is handed to the edit screen as its
                // starting text.
                intent.putExtra("nick_name", txt_nickname.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.info_password:
                // 密码
                startAct(EditPasswordActivity.class);
                break;
            case R.id.info_bindphonenumber:
                // 绑定手机号
                startAct(BindPhoneNumberActivity.class);
                break;
            case R.id.info_realityname:
                // 真实姓名
                intent.setClass(this, RealityNameActivity.class);
                // Empty until a load has returned a non-empty true_name.
                intent.putExtra("real_name", real_name);
                startActivity(intent);
                break;
            case R.id.loading:
                break;
        }
    }

    /**
     * Fetches the profile as a raw string and parses it by hand. A progress dialog is shown in
     * onStart and closed in onCompleted or onError, and views update only for fields that pass
     * each check.
     */
    private void loadData() {
        Subscription subscription = ApiUtil.getApiService_GetString(context)
                .user_info(userDeta.getUid(), userDeta.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Subscriber<String>() {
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
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // A response with no code reads as -1 and is treated as a
                                    // failure, so its msg (possibly empty) is shown as a toast.
                                    if (jsonObject.optInt("code", -1) == 0) {
                                        // 请求成功
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        // 头像
                                        GlideManager.loadRoundImg(data.optString("user_avatar"), avatar);
                                        // 昵称
                                        if (AppUtil.isNoEmpty(data.optString("user_nickname"))) {
                                            txt_nickname.setText(data.optString("user_nickname"));
                                        }
                                        // 真实姓名
                                        if (AppUtil.isNoEmpty(data.optString("true_name", ""))) {
                                            txt_reality.setText(data.optString("true_name", ""));
                                            real_name = data.optString("true_name", "");
                                        }
                                        // 性别
                                        if (data.optString("user_sex").equals("0")) {
                                            txt_sex.setText("保密");
                                        } else if (data.optString("user_sex").equals("1")) {
                                            txt_sex.setText("男");
                                        } else if (data.optString("user_sex").equals("2")) {
                                            txt_sex.setText("女");
                                        }
                                        // 生日
                                        if (AppUtil.isNoEmpty(data.optString("user_birthday"))) {
                                            txt_birthday.setText(data.optString("user_birthday"));
                                        }
                                        // 手机号
                                        if (AppUtil.isNoEmpty(data.optString("user_mobile")) && data.optString("user_mobile").length() > 6) {
                                            txt_phone.setText(AppUtil.phoneToStar(data.optString("user_mobile"), 3, 6));
                                        }

                                    } else {
                                        MyToast.show(context, jsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

        // Registered under a fixed key so that onDestroy can cancel it.
        RxApiManager.get().add("loadData_mineinfo", subscription);
    }

    /**
     * Here type is both the field name sent to setting_edit and the RxApiManager key, which is why
     * onDestroy cancels "user_avatar" and "user_birthday". The server's msg is always shown, and a
     * reload happens only on code 0. onStart is empty because setPhoto shows the overlay itself;
     * for birthday updates the overlay is never shown, so hiding it does nothing.
     */
    private void updateData(String type, String value) {
        Subscription subscription = ApiUtil.getApiService(context)
                .setting_edit(userDeta.getUid(), userDeta.getToken(), type, value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterBean>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted() {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(context, "网络异常！");
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(RegisterBean registerBean) {
                        // Logs the parsed response re-serialised to JSON.
                        MyLog.d(new Gson().toJson(registerBean));
                        MyToast.show(context, registerBean.getMsg());
                        if (registerBean.getCode() == 0) {
                            loadData();
                        }
                    }
                });
        RxApiManager.get().add(type, subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These keys match the type strings passed to updateData and the key used in loadData.
        RxApiManager.get().cancel("user_avatar");
        RxApiManager.get().cancel("user_birthday");
        RxApiManager.get().cancel("loadData_mineinfo");
    }

    /**
     * Builds a year-month-day picker whose range runs from 1900-01-23 to the moment it is built.
     * Confirming a date posts it as user_birthday.
     */
    private void initTimePicker() {

        Calendar selectedDate = Calendar.getInstance();
        // May 7, 1984 is the picker's initial date.
        selectedDate.set(1984, Calendar.MAY, 7);
        Calendar startDate = Calendar.getInstance();
        // endDate is left at now, so future birthdays can't be chosen.
        startDate.set(1900, Calendar.JANUARY, 23);
        Calendar endDate = Calendar.getInstance();

        //时间选择器
        pvTime = new TimePickerView.Builder(this, (date, v) -> { //选中事件回调
            // Choosing 7 May 1984, for example, sends "1984-05-07".
            updateData("user_birthday", getTime(date));

        }, (date, v) -> {

        })
                .setTitleColor(Color.WHITE)
                .setTitleText("ok")
                .setTitleBgColor(Color.WHITE)
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setLabel("年", "月", "日", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
    }

    private String getTime(Date date) {
        // The pattern zero-pads month and day, so 3 Jan 2001 becomes "2001-01-03"; a new formatter
        // is made on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * 必须重写
     */
    @Override
    public void onCameraTakeSuccess(String path) {
        // Photos taken with the camera and photos picked from the gallery both go through
        // setPhoto.
        setPhoto(path);
    }

    /**
     * 必须重写
     */
    @Override
    public void onCameraPickSuccess(String path) {
        setPhoto(path);

    }

    /**
     * Sends the whole image file as a Base64 string in the avatar field. If encoding throws, for
     * example on an unreadable path, the overlay is hidden again and nothing is sent.
     */
    public void setPhoto(String path) {
        try {
            loading.setVisibility(View.VISIBLE);
            String fileBase64 = ComUtil.encodeBase64File(new File(path));
            updateData("user_avatar", fileBase64);
        } catch (Exception e) {
            e.printStackTrace();
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both branches re-check the current permission state instead of reading grantResults. The
        // first needs camera and write-storage access and retries the camera action; the second
        // needs only write-storage access and retries the photo pick.
        switch (requestCode) {
            case 2001     //相机权限
                    :
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat
                        .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    MyToast.show(context, "您没有摄像头或文件读写权限，请去权限管理中心开启");
                } else {
                    MyLog.d("获取相机或文件读写权限成功");
                    // The null check skips the retry when no CameraUtil has been assigned yet.
                    if (null != camera) {
                        camera.onDlgCameraClick();
                    }
                }

                break;
            case 2002     //文件读写权限
                    :
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    MyToast.show(context, "您没有文件存储权限，请去权限管理中心开启");
                } else {
                    MyLog.d("获取文件写权限成功");
                    if (null != camera) {
                        camera.onDlgPhotoClick();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded unchanged whenever a CameraUtil exists, with no
        // filtering by request code here.
        if (null != camera) {
            camera.onActivityResult(requestCode, resultCode, data);
        }
    }
}
