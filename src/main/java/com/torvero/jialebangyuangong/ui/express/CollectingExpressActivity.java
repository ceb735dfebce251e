/*
 * Lets the user file a parcel-collection request with a name, a phone number, a parcel type and
 * two photos. Each photo picked from the camera or gallery (through an action sheet) is uploaded
 * right away, and the server path it returns is stored. The commit button validates the form and
 * posts the fields and the joined photo paths. selectList holds the local media that the grid
 * adapter shows and previews, and picList holds the matching server paths; both are appended
 * together on a successful upload and removed together on delete, so index n in each refers to the
 * same photo. Picker results come back through onActivityResult under request code 188.
 */
package com.torvero.jialebangyuangong.ui.express;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.utils.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.GridImageAdapter;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.FullyGridLayoutManager;
import com.torvero.jialebangyuangong.utils.HttpUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;
import com.torvero.jialebangyuangong.view.UIActionSheetView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 代收快递
 */
public class CollectingExpressActivity extends BaseActivity {

    /**
     * Photo grid laid out four cells per row, with the adapter's add icon used to pick more.
     */
    RecyclerView rv_pic;

    private EditText et_name;
    private EditText et_phone;
    private EditText et_express_type;

    private GridImageAdapter adapter;
    /**
     * Callback from the grid adapter: type 0 is a tap on the add icon, type 1 deletes the photo at
     * position.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            //type 0 即为 图片区域的 添加图标的 onClick事件

            switch (type) {
                case 0:
                    // 点击添加图片跳转
                    if (picList.size() >= 2) {
                        MyToast.show(context, "最多上传2张图片");
                    } else {
                        showAction();
                    }
                    break;
                case 1:
                    // 删除图片
                    selectList.remove(position);
                    picList.remove(position);
                    adapter.notifyItemRemoved(position);
                    break;
            }
        }
    };

    /**
     * Created on the first showAction call and reused after that.
     */
    private UIActionSheetView action;

    /**
     * 0 拍照
     * 1 相册
     */
    private int chooseModle = 0;
    /**
     * Sheet item 0 opens the camera and item 1 opens the gallery; chooseModle records which source
     * was used.
     */
    private UIActionSheetView.OnSheetItemListener onActionSheetItemLister = new UIActionSheetView.OnSheetItemListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 0://拍照
                    chooseModle = 0;
                    openCamera();
                    break;
                case 1://相册
                    chooseModle = 1;
                    openGallery();
                    break;
            }
        }
    };

    /**
     * Local media shown in the grid; the gallery also receives it as its preselection, and
     * onViewClick counts it to check for two photos.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private List<String> picList = new ArrayList<>();//我们服务器网络图片的路径


    /**
     * Convenience launcher so callers need not build the Intent themselves.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, CollectingExpressActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        setTitle("代收快递");
        setHeaderLeft(R.mipmap.login_back);
        rv_pic = getView(R.id.rv_pic);
        et_name = getView(R.id.et_name);
        et_phone = getView(R.id.et_phone);
        et_express_type = getView(R.id.et_express_type);
        getViewAndClick(R.id.btn_commit);

        rv_pic.setLayoutManager(new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false));
        rv_pic.setHasFixedSize(true);
        rv_pic.setNestedScrollingEnabled(false);

        adapter = new GridImageAdapter(this, onAddPicClickListener);
        rv_pic.setAdapter(adapter);

        // Tapping a photo previews it; the early return covers the case where nothing has been
        // picked yet. The case values 1, 2 and 3 from pictureToVideo select image, video or audio
        // preview.
        adapter.setOnItemClickListener((position, v) -> {
            if (selectList.isEmpty()) {
                return;
            }
            LocalMedia media = selectList.get(position);
            String pictureType = media.getPictureType();
            int mediaType = PictureMimeType.pictureToVideo(pictureType);
            switch (mediaType) {
                case 1:
                    // 预览图片
                    PictureSelector.create(CollectingExpressActivity.this).externalPicturePreview(position, selectList);
                    break;
                case 2:
                    // 预览视频
                    PictureSelector.create(CollectingExpressActivity.this).externalPictureVideo(media.getPath());
                    break;
                case 3:
                    // 预览音频
                    PictureSelector.create(CollectingExpressActivity.this).externalPictureAudio(media.getPath());
                    break;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves both lists untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 188 is the request code that both openCamera and openGallery pass to forResult.
            case 188://选择照片返回
                List<LocalMedia> mediaList = null;
                // Both branches read the result the same way, so chooseModle does not change what
                // happens here.
                if (chooseModle == 0) {//拍照
                    mediaList = PictureSelector.obtainMultipleResult(data);
                } else {//相册
                    mediaList = PictureSelector.obtainMultipleResult(data);
                }
                // Only the first returned item is uploaded and added; any further items in the
                // result are not used.
                LocalMedia media = mediaList.get(0);
                //上传到我们自己的服务器
                MultipartBody.Part part = HttpUtil.parsePart("uploadFile",new File(media.getCompressPath()));
                Subscription subscribe = ApiUtil.getApiService_GetString(context)
                        .uploadImage(RequestBody.create(null, "img"),part)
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
                                MyLog.d(e.toString());
                                cancelProgressDialog();
                            }

                            @Override
                            public void onNext(String s) {
                                MyLog.d(s);
                                JSONObject json = AppUtil.getJson(s);
                                // A missing code defaults to 1, so a reply without one is treated
                                // as a failure and its msg is shown.
                                int code = json.optInt("code", 1);
                                if (0 == code) {
                                    // The server path and the media are added only on success,
                                    // which keeps picList and selectList the same length.
                                    picList.add(json.optJSONObject("data").optString("path"));
                                    selectList.add(media);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    MyToast.show(context, json.optString("msg"));
                                }
                            }
                        });
                // Registered with RxApiManager under the key "serviceProgress_pic".
                RxApiManager.get().add("serviceProgress_pic",subscribe);
                break;
        }
    }

    /**
     * The sheet is styled once when first built; later calls only show it again.
     */
    private void showAction() {
        if (action == null) {
            action = new UIActionSheetView(this, 1);
            action.setItems(R.array.array_photo_and_piciture, onActionSheetItemLister);
            action.setTitleColor(Color.GRAY);
            action.setDimAmount(0.3f);
            action.setAlpha(0.9f);
            action.setItemsTextColor(Color.parseColor("#444444"));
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
     * Captures a single image, compresses it, and skips cropping; the result arrives in
     * onActivityResult under 188.
     */
    private void openCamera() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .selectionMode(1)
                .previewImage(true)
                .compressGrade(3)
                .enableCrop(false)
                .compress(true)
                .compressMode(1)
                .glideOverride(160, 160)
                .hideBottomControls(false)
                .isGif(false)
                .forResult(188);
    }

    /**
     * Opens an image-only gallery in single-selection mode, preselecting the photos already shown,
     * with compression on and cropping off.
     */
    private void openGallery() {
        PictureSelector.create(CollectingExpressActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(2)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true) // 是否可播放音频
                .compressGrade(3)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .compressMode(1)
                .glideOverride(160, 160)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(selectList)
                .forResult(188);
    }

    @Override
    public void initData() {
        // The adapter is given selectList; the add and delete paths then refresh it with notify
        // calls.
        adapter.setList(selectList);
    }

    @Override
    public void onViewClick(View v) {
        // Checks run in order and stop at the first failure, showing a toast for the field that is
        // missing.
        String name = et_name.getText().toString();
        String phone = et_phone.getText().toString();
        String type = et_express_type.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast("请输入您的姓名");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast("请输入您的手机号码");
            return;
        }
        if (TextUtils.isEmpty(type)) {
            ToastUtils.showShortToast("请输入快递类型");
            return;
        }
        // An empty selection gets its own message; any count below two is then rejected before
        // submitting.
        if (selectList.isEmpty()) {
            ToastUtils.showShortToast("请上传快递照片");
            return;
        }
        if (selectList.size() < 2) {
            ToastUtils.showShortToast("请上传2张快递照片");
            return;
        }
        updata();
    }

    /**
     * 提交代收快递
     */
    private void updata() {
        // The request carries the logged-in user's id, token and village along with the three form
        // fields.
        Map<String,String> params = new HashMap<>();
        params.put("uid",userDeta.getUid());
        params.put("access_token",userDeta.getToken());
        params.put("mail_name",et_express_type.getText().toString());

        // 图片路径以 | 分隔
        String paths = "";
        for (String p : picList){
            paths = paths + p +"|";
        }
        params.put("mail_img", AppUtil.isNoEmpty(paths)?paths.substring(0,paths.length()-1):paths);

        params.put("mail_recipients_tel",et_phone.getText().toString());
        params.put("mail_recipients",et_name.getText().toString());
        params.put("village_id",userDeta.getVillage_id());

        Subscription subscribe = ApiUtil.getApiService_GetString(context)
                .Mail_add(params)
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
                        MyLog.e(s);
                        JSONObject json = AppUtil.getJson(s);
                        // The server message is shown whatever the outcome; optInt returns 0 when
                        // "code" is absent, so only a code of 0 or a missing code closes the
                        // screen.
                        MyToast.show(context, json.optString("msg"));
                        if (json.optInt("code") == 0) {
                            finish();
                        }
                    }
                });
        // Registered with RxApiManager under the key "wash_order".
        RxApiManager.get().add("wash_order",subscribe);
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_collecting_express;
    }
}
