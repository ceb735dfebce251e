/*
 * Records the before-service or after-service state of a wash or repair order, made of two
 * uploaded photos and a text note whose length is shown against 200. Each start overload puts the
 * order bean, page (0 before, 1 after) and type into the intent, and initData reads them back and
 * sets the section heading. Adding a photo opens a camera-or-gallery action sheet, and
 * onActivityResult uploads each picked image right away. On success the server path goes into
 * picList and the LocalMedia into selectList, and the two lists stay index-aligned. Commit joins
 * the paths with "|" and posts them with the note to Sendorder_edit.
 */
package com.torvero.jialebangyuangong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.GridImageAdapter;
import com.torvero.jialebangyuangong.bean.MaintainDetailsBean;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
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
import java.io.Serializable;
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
 * 服务进度
 */

public class ServiceProgressActivity extends BaseActivity {

    private RecyclerView rv_pic;
    private EditText et_content;
    private TextView tv_text_count;

    WashOrderBean bean;
    MaintainDetailsBean maintainBean;

    private int type = 0;//1:维修,0:洗车
    int page;//0:服务前，1：服务后
    private TextView tv_title;
    private LinearLayout btn_commit;

    /**
     * General entry point where the caller chooses type; the bean is stored under "data", and
     * initData tells the two bean classes apart by their type.
     */
    public static void start(Context context, int page, WashOrderBean bean, int type) {
        Intent intent = new Intent(context, ServiceProgressActivity.class);
        intent.putExtra("data", bean);
        intent.putExtra("page", page);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * For a repair order, so it passes type 1.
     */
    public static void start(Context context, int page, MaintainDetailsBean bean) {
        Intent intent = new Intent(context, ServiceProgressActivity.class);
        intent.putExtra("data", bean);
        intent.putExtra("page", page);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Registers the screen in the app's activity collection; onDestroy removes it again.
        getApp().getAct().add(this);
        setHeaderLeft(R.mipmap.login_back);
        setTitle("服务");

        getViewAndClick(R.id.btn_commit);
        tv_title = getView(R.id.tv_title);
        rv_pic = getView(R.id.rv_choose_pic);
        et_content = getView(R.id.et_content);
        tv_text_count = getView(R.id.tv_text_count);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts the whole field after every edit, e.g. 15 characters shows "15/200".
                tv_text_count.setText(et_content.getText().toString().length() + "/200");
            }
        });

        // Grid of four columns. The add and delete callbacks come from onAddPicClickListener,
        // which is already set because field initializers run before any method is called.
        rv_pic.setLayoutManager(new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false));
        rv_pic.setHasFixedSize(true);
        rv_pic.setNestedScrollingEnabled(false);

        adapter = new GridImageAdapter(this, onAddPicClickListener);
        rv_pic.setAdapter(adapter);
        adapter.setOnItemClickListener((position, v) -> {
            // Guarded because position indexes into selectList, which is empty until the first
            // upload succeeds.
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                // The converted type picks the previewer named in the case comments; a value
                // outside 1 to 3 opens nothing.
                int pictureType = PictureMimeType.pictureToVideo(media.getPictureType());
                switch (pictureType) {
                    case 1:
                        // 预览图片
                        PictureSelector.create(ServiceProgressActivity.this).externalPicturePreview(position, selectList);
                        break;
                    case 2:
                        // 预览视频
                        PictureSelector.create(ServiceProgressActivity.this).externalPictureVideo(media.getPath());
                        break;
                    case 3:
                        // 预览音频
                        PictureSelector.create(ServiceProgressActivity.this).externalPictureAudio(media.getPath());
                        break;
                }
            }
        });
        // Hands over selectList, which onActivityResult and the delete callback later change
        // before notifying the adapter.
        adapter.setList(selectList);
    }

    @Override
    public void initData() {
        // A missing type extra defaults to 0, meaning wash; the repair overload of start always
        // passes 1.
        type = getIntent().getIntExtra("type", 0);
        Serializable extra = getIntent().getSerializableExtra("data");
        // A WashOrderBean fills bean, and any other extra is cast into maintainBean; onViewClick
        // reads the send id from whichever of the two is set.
        if (extra instanceof WashOrderBean)
            bean = (WashOrderBean) extra;
        else
            maintainBean = (MaintainDetailsBean) extra;
        page = getIntent().getIntExtra("page", 0);
        // Heading by type and page: type 1 uses the repair headings and any other type the wash
        // ones, while any page other than 0 counts as after.
        if (type == 1) {
            if (page == 0) tv_title.setText("维修前信息");
            else tv_title.setText("维修后信息");
        } else {
            if (page == 0) tv_title.setText("洗车前信息");
            else tv_title.setText("洗车后信息");
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Parameters for Sendorder_edit; the keys used for the text and images depend on
                // page.
                Map<String, String> map = new HashMap<>();
                map.put("uid", userDeta.getUid());
                map.put("access_token", userDeta.getToken());
                String url = "";
                // Fewer than two uploaded paths stops the submit here; since adding a photo is
                // refused at two, a commit carries exactly two.
                if (picList.size() < 2) {
                    MyToast.show(context, "请上传两张照片");
                    return;
                }
                // Adds a bar after each path, e.g. "a.jpg" and "b.jpg" become "a.jpg|b.jpg|"; the
                // substring below then drops the last bar, giving "a.jpg|b.jpg".
                for (String s :
                        picList) {
                    url += s + "|";
                }
                if (!AppUtil.isNoEmpty(url)){
                    MyToast.show(context, "请上传照片");
                    return;
                }
                url = url.substring(0, url.length() - 1);
                // page 0 sends type "1" with start_text and start_img; any other page sends type
                // "2" with end_text and end_img.
                if (page == 0) {
                    map.put("type", "1");
                    map.put("start_text", et_content.getText().toString());
                    map.put("start_img", url);
                } else {
                    map.put("type", "2");
                    map.put("end_text", et_content.getText().toString());
                    map.put("end_img", url);
                }
                // The dispatch id comes from whichever bean the screen was started with.
                map.put("id", bean != null ? bean.getSend_id() : maintainBean.getSend_id());
                Subscription subscribe = ApiUtil.getApiService_GetString(context).Sendorder_edit(map)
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
                                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(s);
                                MyToast.show(context, obj.getString("msg"));
                                // On code 0 the "refresh" flag is set and removeAct is called; the
                                // server's message is toasted in every case.
                                if (obj.getIntValue("code") == 0) {
                                    getApp().putValue("refresh",true);
                                    getApp().removeAct();
                                }
                            }
                        });
                // onDestroy removes this key.
                RxApiManager.get().add("washcar_submit", subscribe);
                break;
        }
    }

    private int chooseModle = 0;
    private UIActionSheetView action;

    /**
     * The action sheet is built and styled on first use and reused after that; both branches end
     * by showing it.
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
     * Sheet item 0 opens the camera and item 1 the gallery, and chooseModle records which of the
     * two was picked.
     */
    private UIActionSheetView.OnSheetItemListener onActionSheetItemLister = position -> {
        switch (position) {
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
    };

    /**
     * type 0 is an add request, which is refused once two paths are uploaded; type 1 deletes,
     * removing the same index from both selectList and picList so they stay aligned.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                case 0:
                    if (picList.size() >= 2) {
                        MyToast.show(context, "最多上传2张图片");
                        break;
                    }
                    showAction();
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
     * Server paths of uploaded images, in the same order as selectList; a path is added only when
     * its upload returns code 0.
     */
    private List<String> picList = new ArrayList<>();

    /**
     * Camera results come back through onActivityResult with request code 188, the same code the
     * gallery uses.
     */
    private void openCamera() {
        PictureSelector.create(ServiceProgressActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .selectionMode(1)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .compressGrade(3)// luban压缩档次
                .enableCrop(false)// 只裁剪单张
                .compress(true)// 是否压缩
                .compressMode(1)// 压缩模式
                .glideOverride(160, 160)// glide 加载宽高
                .hideBottomControls(false)// 是否显示uCrop工具栏
                .isGif(false)// 是否显示gif图片
                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * Local media shown in the grid; it is also passed to the gallery as the items already
     * selected.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Opens the gallery with images only, one or two picks, and returns through the same request
     * code 188.
     */
    private void openGallery() {
        // 进入相册
        PictureSelector.create(ServiceProgressActivity.this)
                .openGallery(PictureMimeType.ofImage())// 只选图片
                .maxSelectNum(2)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .compressGrade(3)// luban压缩档次
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 单独裁剪
                .compress(true)// 是否压缩
                .compressMode(1)// 压缩模式
                .glideOverride(160, 160)// glide 加载宽高
                .hideBottomControls(false)// 是否显示uCrop工具栏
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(selectList)// 是否传入已选图片
                .forResult(188);
    }

    private GridImageAdapter adapter;

    /**
     * Handles camera and gallery results the same way: the first returned item is uploaded, and it
     * joins the lists only once the server answers with code 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 188) {
            LocalMedia media = null;
            if (chooseModle == 0)
                media = PictureSelector.obtainMultipleResult(data).get(0);
            else {
                media = PictureSelector.obtainMultipleResult(data).get(0);
            }
            // 图片选择结果回调
            File file;
            // Uploads the compressed file if compression produced one, otherwise the original
            // file.
            if (media.isCompressed()) {
                file = new File(media.getCompressPath());
            } else {
                file = new File(media.getPath());
            }
            // Logs the size in KB and then in bytes, e.g. a file of 204800 bytes logs "200
            // 204800".
            MyLog.d(file.length() / 1024 + " " + file.length());
            MultipartBody.Part part = HttpUtil.parsePart("uploadFile", file);
            // A final copy of media, so the subscriber can add it to selectList.
            LocalMedia finalMedia = media;
            // Sends the file as the form part "uploadFile" together with a plain "img" body.
            Subscription subscribe = ApiUtil.getApiService_GetString(context).uploadImage(RequestBody.create(null, "img"), part)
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
                            JSONObject obj = AppUtil.getJson(s);
                            // A reply without a code counts as code 1, a failure. On success the
                            // path is read from data.path and added to picList at the same time as
                            // the media is added to selectList, which keeps their indices matched.
                            if (obj.optInt("code", 1) == 0) {
                                picList.add(obj.optJSONObject("data").optString("path"));
                                selectList.add(finalMedia);
                                adapter.notifyDataSetChanged();
                            } else {
                                MyToast.show(context, obj.optString("msg"));
                            }
                        }
                    });
            // onDestroy removes this key.
            RxApiManager.get().add("serviceProgress_pic", subscribe);
        }
    }

    @Override
    protected void onDestroy() {
        // Takes the screen out of the activity collection and drops the submit and upload
        // subscriptions.
        super.onDestroy();
        getApp().removeThisAct(this);
        RxApiManager.get().remove("washcar_submit");
        RxApiManager.get().remove("serviceProgress_pic");
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_service_progress;
    }
}
