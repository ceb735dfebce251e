/*
 * Service record screen for an order. A 4-column grid shows the uploaded photos, and its add cell
 * opens an action sheet for the camera or the gallery. The picked picture is uploaded at once and
 * kept only if the server returns a path. submit sends the remark and the joined paths through
 * request, which Service2Activity overrides. The order number comes from the Intent extra
 * order_num, and the title from the extra type.
 */
package com.torvero.jialebangyuangong.ui.order;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;

/**
 * 洗前服务 (type "4"): the worker writes a remark and uploads up to 2 photos before the wash, then
 * submits them with the extra "order_num" to start_add_data (imgs = server paths joined with ",").
 * Service2Activity is the same screen after the wash (type "5", end_add_data).
 */
public class ServiceActivity extends BaseActivity {

    private EditText et_remark;
    private RecyclerView rv_pic;
    private GridImageAdapter adapter;
    private UIActionSheetView action;

    /**
     * selectList holds the local pictures shown in the grid, picList their server paths in the
     * same order. Both grow only after an upload succeeds.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private List<String> picList = new ArrayList<>();

    @Override
    public int initLayoutId() {
        return R.layout.act_service;
    }

    @Override
    public void initView() {
        // Only type "5" gives the after-wash title; any other value, or no extra at all, shows the
        // before-wash title.
        setTitle("5".equals(getIntent().getStringExtra("type")) ? "洗后服务" : "洗前服务");
        setHeaderLeft(R.mipmap.login_back);
        et_remark = getView(R.id.et_remark);
        rv_pic = getView(R.id.rv_pic);
        getViewAndClick(R.id.btn_commit);

        rv_pic.setLayoutManager(new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        // With nested scrolling off, the grid scrolls with its parent instead of on its own.
        rv_pic.setNestedScrollingEnabled(false);
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        // The grid gets a limit of 2, and onAddPicClick checks the same limit against picList.
        adapter.setSelectMax(2);
        adapter.setList(selectList);
        rv_pic.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                submit();
                break;
        }
    }

    /**
     * The request of this screen; Service2Activity sends end_add_data instead.
     */
    protected Observable<String> request(String orderNum, String remark, String imgs) {
        return ApiUtil.getApiService_GetString(context)
                .start_add_data(userDeta.getToken(), userDeta.getUid(), orderNum, remark, imgs, "2");
    }

    private void submit() {
        // A submit needs at least one uploaded photo; the remark may be empty.
        if (picList.size() == 0) {
            MyToast.show(context, "请上传照片");
            return;
        }
        // ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
        String imgs = TextUtils.join(",", picList);
        // The tag "service_submit" is the one onDestroy cancels.
        send(request(getIntent().getStringExtra("order_num"), et_remark.getText().toString(), imgs), "service_submit", s -> {
            MyLog.d(s);
            JSONObject obj = AppUtil.getJson(s);
            MyToast.show(context, obj.optString("msg"));
            // optInt with the default 1 treats a missing or non-numeric code as failure, so the
            // screen stays open. The message is shown in either case.
            if (obj.optInt("code", 1) == 0) {
                finish();
            }
        });
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick(int type, int position) {
            switch (type) {
                case 0:
                    // Type 0 is a tap on the add cell. The limit is counted on picList, so only
                    // photos whose upload succeeded count toward the 2.
                    if (picList.size() >= 2) {
                        MyToast.show(context, "最多上传2张图片");
                        break;
                    }
                    showAction();
                    break;
                case 1:
                    // 删除图片
                    selectList.remove(position);
                    // The same position is removed from selectList just above, which keeps each
                    // shown photo paired with its server path.
                    picList.remove(position);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Item 0 opens the camera and item 1 the gallery, as listed in array_photo_and_piciture.
     */
    private void showAction() {
        // The action sheet is built on the first tap and reused on later ones.
        if (action == null) {
            action = new UIActionSheetView(this, 1);
            action.setItems(R.array.array_photo_and_piciture, which -> {
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
            });
        }
        action.show();
    }

    private void openCamera() {
        // Request code 188 is what onActivityResult checks. compress(true) is set because the
        // result is uploaded from getCompressPath.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .compress(true)
                .forResult(188);
    }

    private void openGallery() {
        // The gallery uses the same code 188 and compress setting as the camera, so both results
        // take the same upload path.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(1)
                .compress(true)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first picked picture is uploaded at once; it joins the grid when the server returns
        // its path.
        if (resultCode == RESULT_OK && requestCode == 188) {
            // Only the first picked picture is used.
            LocalMedia media = PictureSelector.obtainMultipleResult(data).get(0);
            File file = new File(media.getCompressPath());
            MultipartBody.Part part = HttpUtil.parsePart("uploadFile", file);
            // The upload sends a text part "img" with no media type, next to the file part
            // "uploadFile".
            send(ApiUtil.getApiService_GetString(context).uploadImage(RequestBody.create(null, "img"), part), "service_pic", s -> {
                MyLog.d(s);
                JSONObject obj = AppUtil.getJson(s);
                if (obj.optInt("code", 1) == 0) {
                    // The server path and the local picture are both added at the end, so the two
                    // lists stay aligned by index. A failed upload adds to neither list and shows
                    // the server's message.
                    picList.add(obj.optJSONObject("data").optString("path"));
                    selectList.add(media);
                    adapter.notifyDataSetChanged();
                } else {
                    MyToast.show(context, obj.optString("msg"));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tags used with send on this screen are cancelled.
        RxApiManager.get().cancel("service_submit");
        RxApiManager.get().cancel("service_pic");
    }
}
