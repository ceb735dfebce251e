/*
 * Shows and edits a worker's profile: avatar, nickname, sex and age band. Each time the screen
 * resumes, getUserMsg fetches the profile, and initDatas fills the views from the "data" object of
 * the response. Choices made in the pickers and the action sheet go to editData. It sends one
 * key/value pair to the server and, on success, updates the matching label directly, or for the
 * avatar fetches the whole profile again. A new avatar comes from the picture selector back into
 * onActivityResult with request code 188, where the first chosen file is Base64-encoded and handed
 * to editData. Both requests are registered with RxApiManager under fixed tags that onDestroy
 * removes.
 */
package com.torvero.jialebangyuangong.ui.activity.workers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.RegisterBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.mine.information.EditPasswordActivity;
import com.torvero.jialebangyuangong.ui.mine.information.NicknameActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.GlideManager;
import com.torvero.jialebangyuangong.utils.baseutils.ComUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;
import com.torvero.jialebangyuangong.view.UIActionSheetView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkersPersonalCenterActivity extends BaseActivity{

    private ImageView photo;//头像
    private ImageView msgPoint;
    private TextView name,tv_sex,tv_set_year;//昵称
    /**
     * Built lazily the first time the year picker opens and reused after that, so the same picker
     * instance is shown on every later opening.
     */
    OptionsPickerView pvYearOptions;
    /**
     * Filled by getyearList from initData. The picker's selected index is read straight from this
     * list, so its order decides which label each position submits.
     */
    List<String> yearList = new ArrayList<>();
    /**
     * Holds the two sex labels in picker order: index 0 male, index 1 female. showSex relies on
     * that order.
     */
    List<String> sexList = new ArrayList<>();

    /**
     * Needs no extras, because the profile is loaded from the server in onResume rather than
     * passed in.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, WorkersPersonalCenterActivity.class);
        context.startActivity(starter);
    }
    @Override
    public int initLayoutId() {
        return R.layout.frg_second;
    }

    @Override
    public void initView() {
        setTitle("个人信息");
        setHeaderLeft(R.mipmap.login_back);
        photo = getView(R.id.mine_message1);
        msgPoint = getView(R.id.user_message_point);
        name = getView(R.id.user_name);
        tv_sex = getView(R.id.tv_sex);
        tv_set_year = getView(R.id.tv_set_year);
        // The avatar image itself is clickable and opens the photo source sheet, the same as the
        // row click.
        getViewAndClick(R.id.mine_message1);
        getViewAndClick(R.id.mine_message2);
        getViewAndClick(R.id.message);
        getViewAndClick(R.id.set_login_pwd);
        getViewAndClick(R.id.llayout_set_sex);
        getViewAndClick(R.id.llayout_set_year);
        // The exit button from the shared layout is hidden on this screen.
        getView(R.id.user_exit).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The lists are filled here, before any click can open a picker. Both methods only append,
        // so calling initData again would duplicate the entries.
        getSexList();
        getyearList();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume refreshes the profile after returning from NicknameActivity, which
        // is started without expecting a result.
        getUserMsg();
    }

    @Override
    public void onViewClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llayout_set_sex:
                showSex();
                break;
            case R.id.llayout_set_year:
                showYearList();
                break;
            case R.id.mine_message1:
                showAction();
                break;
            case R.id.mine_message2:
                intent = new Intent();
                intent.setClass(this, NicknameActivity.class);
                // Passes the nickname currently shown, trimmed, to the editing screen.
                intent.putExtra("nick_name", name.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.set_login_pwd:
                startAct(EditPasswordActivity.class);
                break;
            default:
                break;
        }
    }
    /**
     * json is the "data" object. user_avatar holds a relative path that is appended to the image
     * host to build the image URL.
     */
    private void initDatas(JSONObject json) {
        GlideManager.loadRoundImg("http://api.homeservice.example/"+json.getString("user_avatar"), photo);
        name.setText(json.getString("user_nickname"));
        // user_sex codes map to labels: "0" undisclosed, "1" male, "2" female. Any other value
        // leaves the label's previous text in place.
        if (json.getString("user_sex").equals("0")) {
            tv_sex.setText("保密");
        }else if (json.getString("user_sex").equals("1")) {
            tv_sex.setText("男");
        } else if (json.getString("user_sex").equals("2")) {
            tv_sex.setText("女");
        }
        // The age band is written only when non-empty, so otherwise the label keeps its current
        // text.
        if (AppUtil.isNoEmpty(json.getString("nian"))) {
            tv_set_year.setText(json.getString("nian"));
        }

    }

    /**
     * Builds a new picker on every call, unlike the year picker, which is cached in pvYearOptions.
     */
    public void showSex() {

        //弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String str_sex;
                // Index 0 sends "1", and any other index sends "2". For example, picking 女 at
                // index 1 sends user_sex=2. The undisclosed code "0" cannot be chosen here.
                if (sexList.get(options1).equals("男")){
                    str_sex="1";
                }else {
                    str_sex="2";
                }
                editData("user_sex",str_sex);
            }
        })
                .setCancelText("取消")//取消按钮文字
                .setCancelColor(Color.parseColor("#5c5c5c"))
                .setContentTextSize(18)
                .setDividerColor(Color.parseColor("#dcdcdc"))
                .setTextColorCenter(Color.parseColor("#444444"))
                .setTextColorOut(Color.parseColor("#999999"))
                .setTitleColor(Color.parseColor("#000000"))
                .setTitleSize(17)
                .setCyclic(false, false, false)
                .setSubmitText("确认")//确认按钮文字
                .setSubmitColor(Color.parseColor("#00b1ee"))
                .build();

        // Single-level picker, so only options1 is meaningful in the listener.
        pvOptions.setPicker(sexList);
        pvOptions.show();
    }

    /**
     * Appends ten decade labels from newest to oldest. The label text itself, such as "80后", is
     * what gets stored as nian.
     */
    public void getyearList() {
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

        //弹出选择器
        if (pvYearOptions==null){
            pvYearOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String nian=yearList.get(options1);
                    editData("nian",nian);
                }
            })
                    .setCancelText("取消")//取消按钮文字
                    .setCancelColor(Color.parseColor("#5c5c5c"))
                    .setContentTextSize(18)
                    .setDividerColor(Color.parseColor("#dcdcdc"))
                    .setTextColorCenter(Color.parseColor("#444444"))
                    .setTextColorOut(Color.parseColor("#999999"))
                    .setTitleColor(Color.parseColor("#000000"))
                    .setTitleSize(17)
                    .setCyclic(false, false, false)
                    .setSubmitText("确认")//确认按钮文字
                    .setSubmitColor(Color.parseColor("#00b1ee"))
                    .build();


            pvYearOptions.setPicker(yearList);
            pvYearOptions.show();
        }else {
            pvYearOptions.show();
        }
    }
    public void getSexList() {
        sexList.add("男");
        sexList.add("女");

    }

    // 从相机与相册获取图片
    private UIActionSheetView action;// 上传图片弹窗
    /**
     * Set by the action-sheet listener to 0 for camera or 1 for gallery just before the source is
     * opened.
     */
    private int chooseModle = 0;

    /**
     * Maps sheet positions to photo sources: 0 opens the camera, 1 opens the gallery. Any other
     * position does nothing.
     */
    private UIActionSheetView.OnSheetItemListener onActionSheetItemLister = new UIActionSheetView.OnSheetItemListener() {
        @Override
        public void onClick(int whichButton) {
            // which, 0第一个 1第二个...
            switch (whichButton) {
                case 0:
                    chooseModle = 0;
                    openCamera();
                    break;
                case 1:
                    chooseModle = 1;
                    openGallery();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188 is the forResult code used by both openCamera and openGallery, so either source
        // arrives here. Picks that return a result other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK && requestCode == 188) {
            // 图片选择结果回调，取原图path上传
            selectList = PictureSelector.obtainMultipleResult(data);
            try {
                // Only the first selected item is uploaded: its file is read and Base64-encoded as
                // the user_avatar value. Any failure is only printed, so nothing is sent and no
                // message is shown.
                editData("user_avatar",ComUtil.encodeBase64File(new File(selectList.get(0).getPath())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passed to selectionMedia in openGallery, so the images chosen last time are preselected when
     * the gallery opens again.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    private void showAction() {
        // The sheet is configured once and then reused, and show is called in both branches.
        if (action == null) {
            action = new UIActionSheetView(this, 1);
            action.setItems(R.array.array_photo_and_piciture, onActionSheetItemLister);
            action.setTitleColor(Color.GRAY);
            action.setDimAmount(0.3f);
            action.setAlpha(0.9f);
            action.setItemsTextColor(Color.parseColor("#444444"));// 按钮文字颜色
            action.setItemsTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            action.setItemsHeight(58);
            action.setCancelMessageTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            action.setCancelColor(Color.parseColor("#444444"));
            action.show();
        } else {
            action.show();
        }
    }

    /**
     * 打开 照相机
     */

    private void openCamera() {
        // Camera capture of one image, compressed, with no crop step. It returns through
        // onActivityResult with code 188.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())// 只拍照
                .selectionMode(1)// 单选
                .previewImage(true)//是否可预览图片
                .compressGrade(3)//压缩图片等级
                .enableCrop(false)
                .compress(true)// 是否压缩
                .compressMode(1)// 压缩方式
                .glideOverride(160, 160)// glide 加载宽高
                .hideBottomControls(false)// 是否隐藏uCrop工具栏
                .isGif(false)// 是否显示gif图片
                .forResult(188);// 结果回调onActivityResult code
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        // Gallery of images only in single-selection mode with compression on and cropping off. It
        // reports back under the same code 188 as the camera.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 只选图片
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)// 单选
                .previewImage(true)//是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .compressGrade(3)//压缩图片等级
                .isCamera(true)//是否显示拍照按钮
                .isZoomAnim(true)//图片列表后动画
                .enableCrop(false)
                .compress(true)// 是否压缩
                .compressMode(1)// 压缩方式
                .glideOverride(160, 160)// glide 加载宽高
                .hideBottomControls(false)//是否隐藏uCrop工具栏
                .isGif(false)//是否显示gif图片
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(selectList)//默认选中列表
                .forResult(188);//结果回调onActivityResult code
    }


    //获取用户信息
    private void getUserMsg() {

        // Uses the service that returns a raw string, so the reply can be parsed with fastjson.
        // Code 0 means success, and the profile then sits under "data".
        Subscription subscription = ApiUtil.getApiService_GetString(context)
                .user_info(userDeta.getUid(),userDeta.getToken())

                //在IO线程发起请求
                .subscribeOn(Schedulers.io())
                //在主线程处理结果
                .observeOn(AndroidSchedulers.mainThread())
                //订阅
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
                        // The progress dialog opens when subscribing and is closed by onCompleted
                        // on success or by onError on failure.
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

                        JSONObject json = JSON.parseObject(s);
                        int code = json.getIntValue("code");
                        if (code == 0) {
                            json = json.getJSONObject("data");
                            initDatas(json);
                        } else {
                            // On a non-zero code, the server's msg is shown and the views keep
                            // their current values.
                            MyToast.show(context, json.getString("msg"));
                        }

                    }
                });
        // The subscription is stored under a fixed tag so that onDestroy can remove it.
        RxApiManager.get().add("personal_get_wash_user", subscription);
    }


    /**
     * Sends one profile field as a key/value pair. key and value are captured by the subscriber,
     * so onNext knows which label to update once the server accepts it.
     */
    private void editData(String key, String value) {
        Subscription subscription = ApiUtil.getApiService(context)
                .setting_edit(userDeta.getUid(),userDeta.getToken(),key,value)

                //在IO线程发起请求
                .subscribeOn(Schedulers.io())
                //在主线程处理结果
                .observeOn(AndroidSchedulers.mainThread())
                //订阅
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
                    public void onNext(RegisterBean bean) {
                        MyLog.d(new Gson().toJson(bean));

                        if (bean.getCode() == 0) {
                            // Sets the sex label from the sent value with the same "1"/other
                            // mapping that showSex uses, without fetching the profile again.
                            if (key.equals("user_sex")){
                                if (value.equals("1")){
                                    tv_sex.setText("男");
                                }else {
                                    tv_sex.setText("女");
                                }
                            }else if (key.equals("nian")){
                                tv_set_year.setText(value);
                            }else if (key.equals("user_avatar")){
                                getUserMsg();
                            }
                        } else {
                            // On rejection, the server message is shown and no label changes.
                            MyToast.show(context, bean.getMsg());
                        }

                    }
                });
        RxApiManager.get().add("personal_editData", subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the two tags registered by editData and getUserMsg when the screen is destroyed.
        RxApiManager.get().remove("personal_editData");
        RxApiManager.get().remove("personal_get_wash_user");
    }
}
