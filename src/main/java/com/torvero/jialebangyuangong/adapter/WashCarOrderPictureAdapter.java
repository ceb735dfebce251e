/*
 * Shows a set of order pictures in which position 0 is a camera slot and every later position
 * loads its item's url next to a delete button. Taps on a picture or on a delete icon report the
 * bind-time position to the listener set through setOnCheckListener, so that listener must be set
 * before any tap.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.WashCarOrderPictureBean;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.utils.GlideManager;

public class WashCarOrderPictureAdapter extends ListBaseAdapter<WashCarOrderPictureBean> {

    /**
     * Receives picture taps and delete taps by position; the host decides what a tap on position 0
     * does.
     */
    private onCheckListener mOnCheckListener;

    public WashCarOrderPictureAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_washcarorder_picture;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        ImageView ivPicture = holder.getView(R.id.ivPicture);
        ImageView ivDelete = holder.getView(R.id.ivDelete);
        // Slot 0 ignores its data item's url and shows the camera icon with no delete button; a
        // recycled row shows it again for a real picture.
        if (position == 0) {
            ivDelete.setVisibility(View.GONE);
            ivPicture.setImageResource(R.mipmap.washcarorder_camera);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            GlideManager.loadImg(getDataList().get(position).url, ivPicture);
        }
        // The delete listener is attached even on slot 0, but there the icon is gone from the
        // layout and cannot be tapped.
        ivDelete.setOnClickListener(v -> {
            mOnCheckListener.onDel(position);
        });
        ivPicture.setOnClickListener(v -> {
            mOnCheckListener.onChck(position);
        });
    }

    public void setOnCheckListener(onCheckListener mOnCheckListener) {
        this.mOnCheckListener = mOnCheckListener;
    }

    public interface onCheckListener {
        void onDel(int position);

        void onChck(int position);
    }
}
