/*
 * Full-screen image viewer. The caller passes a parcelable list of ImageInfo under TAG_DATA, a
 * start position under TAG_INDEX and a title under TAG_TITLE, and without TAG_DATA the activity
 * finishes at once. initData builds one PhotoView and one indicator dot per item, in list order,
 * and updateUI hands the views to a ViewPagerAdapter and jumps to the start page. onPageSelected
 * keeps the title, index and dots in step as the user swipes. A tap on a photo, or on the view
 * around it, closes the viewer.
 */
package com.torvero.jialebangyuangong.ui.image;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.BaseDialog;
import com.torvero.jialebangyuangong.ui.dialog.SaveDialog;
import com.torvero.jialebangyuangong.ui.image.view.PhotoView;
import com.torvero.jialebangyuangong.ui.image.view.PhotoViewAttacher;
import com.torvero.jialebangyuangong.ui.image.view.ViewPagerAdapter;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.SignUtils;
import com.torvero.jialebangyuangong.utils.baseutils.ComUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 图片查看
 */

public class ImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        PhotoViewAttacher.OnPhotoTapListener, View.OnLongClickListener, PhotoViewAttacher.OnViewTapListener {

    /**
     * Bundle keys that callers use to launch this activity.
     */
    public static final String TAG_DATA = "TAG_DATA";
    public static final String TAG_INDEX = "TAG_INDEX";
    public static final String TAG_TITLE = "TAG_TITLE";

    private ViewPager vPager;
    private LinearLayout llyPoint;


    /**
     * datas, views and the dots in llyPoint share positions: entry i of each belongs to the same
     * image.
     */
    private List<ImageInfo> datas;
    /**
     * Current page, first read from TAG_INDEX and then updated by onPageSelected.
     */
    private int index;
    private List<View> views;

    private ViewPagerAdapter adapter;
    private SaveDialog saveDlg;

    @Override
    public void initView() {
        vPager = getView(R.id.image_vPager);
        llyPoint = getView(R.id.image_llyPoint);
        vPager.addOnPageChangeListener(this);
    }

    @Override
    public void initData() {
        Bundle bundle = getBundle();
        if (bundle == null || !bundle.containsKey(TAG_DATA)) {
            finish();
            return;
        }
        setTitle(bundle.getString(TAG_TITLE));
        setHeaderLeft(R.mipmap.login_back);

        datas = bundle.getParcelableArrayList(TAG_DATA);
        // getInt returns 0 when TAG_INDEX is absent, so the viewer then starts on the first image.
        index = bundle.getInt(TAG_INDEX);

        // Clearing old dots keeps a repeated initData from adding a second set.
        llyPoint.removeAllViews();
        views = new ArrayList<View>();
        int i = 0;
        int pHeight = AppUtil.dip2px(context, 8);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        for (ImageInfo info : datas) {
            PhotoView hPhotoView = new PhotoView(context);
            // Image source precedence: a drawable resource id wins, then a non-empty local path,
            // and otherwise the URL.
            if (info.getDrawId() != 0) {
                hPhotoView.setImageResource(info.getDrawId());
            } else if (AppUtil.isNoEmpty(info.getPath())) {
                ComUtil.displayImage(context, hPhotoView, info.getPath());
            } else {
                ComUtil.displayImage(context, hPhotoView, info.getUrl());
            }
            // Both tap callbacks finish the activity; a long click only logs.
            hPhotoView.setOnViewTapListener(this);
            hPhotoView.setOnPhotoTapListener(this);
            hPhotoView.setOnLongClickListener(this);

            views.add(hPhotoView);

            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pHeight,
                    pHeight);
            params.leftMargin = margin;
            iv.setLayoutParams(params);
            iv.setImageResource(R.drawable.btn_circle_selector);
            // Pre-selects the dot that matches the start page.
            if (i == index) {
                iv.setSelected(true);
            }
            llyPoint.addView(iv);
            i++;
        }
        updateUI();
    }

    /**
     * The first call creates the adapter and sets the start page; later calls only refresh the
     * existing adapter with the current views list.
     */
    public void updateUI() {
        if (adapter == null) {
            adapter = new ViewPagerAdapter(views);
            vPager.setAdapter(adapter);
            // Page 0 is already shown by default, and an out-of-range index is ignored; for
            // example, index 5 with 3 images stays on page 0.
            if (index > 0 && index < datas.size()) {
                vPager.setCurrentItem(index);
            }
        } else {
            adapter.refresh(views);
        }
        llyPoint.setVisibility(datas.size() > 1 ? View.VISIBLE : View.GONE);
        llyPoint.setVisibility(View.GONE);
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The title becomes position plus one over the total, e.g. "2/3" for position 1 of 3,
        // replacing the TAG_TITLE text once the page changes.
        setTitle((position + 1) + "/" + datas.size());
        index = position;
        int count = llyPoint.getChildCount();
        // Exactly one dot, the one at the new position, ends up selected.
        for (int i = 0; i < count; i++) {
            llyPoint.getChildAt(i).setSelected(i == position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        MyLog.e(getClass(), "onPhotoTap");
        finish();
    }

    @Override
    public void onOutsidePhotoTap() {
        MyLog.e(getClass(), "onOutsidePhotoTap");
    }

    @Override
    public boolean onLongClick(View v) {
        MyLog.e(getClass(), "onLongClick");
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * Does nothing unless the current item has a URL; the dialog is built once, reused on later
     * calls, and its confirm button calls downAndSave.
     */
    private void showSaveDlg() {
        if (!AppUtil.isNoEmpty(datas.get(vPager.getCurrentItem()).getUrl())) {
            return;
        }
        if (saveDlg == null) {
            saveDlg = new SaveDialog(context);
            saveDlg.setListener(new BaseDialog.IConfirmListener() {
                @Override
                public void onDlgConfirm(BaseDialog dlg) {
                    downAndSave();
                }
            });
        }
        saveDlg.show();
    }

    private void downAndSave() {
        // Stops here when the storage permission check fails; the result of any permission request
        // arrives in onRequestPermissionsResult.
        if (!ComUtil.requesStoragetPermission(this)) {
            return;
        }
        String url = datas.get(vPager.getCurrentItem()).getUrl();
        String path = AppUtil.getCachePathAlbum(context);
        if (path == null) {
            MyToast.show(context, "您没有文件存储权限");
            return;
        }
        // The file name is the MD5 of the URL, so the same URL always maps to the same file, and
        // an existing file is reported as already saved.
        String imageName = SignUtils.md5(url) + ".jpg";
        File imageFile = new File(path, imageName);
        if (imageFile.exists()) {
            MyToast.show(context, "您已经保存该图片");
            return;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 2002 is handled. It rechecks WRITE_EXTERNAL_STORAGE directly instead
        // of reading grantResults, and on success asks the user to save again.
        if (requestCode == 2002) {
            int write = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (write == PackageManager.PERMISSION_GRANTED) {
                MyToast.show(context, "获取权限成功，请重新保存图片");
            } else {
                MyToast.show(context, "您没有文件存储权限，请去权限管理中心开启");
            }
        }
    }


    @Override
    public void onViewTap(View view, float x, float y) {
        MyLog.e(getClass(), "onViewTap");
        finish();
    }

    @Override
    public int initLayoutId() {
        return R.layout.act_image;
    }

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }
}
