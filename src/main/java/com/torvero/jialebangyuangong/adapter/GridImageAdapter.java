/*
 * Backs a grid of picked media that ends in an add cell. While the list holds fewer than selectMax
 * items, one extra position past its end shows an add icon. Tapping the add cell calls
 * onAddPicClick(0, position), and tapping a picture's delete area calls onAddPicClick(1,
 * position). The adapter does not edit the list itself; the listener decides what to pick or
 * remove. Pictures are loaded with Glide from the cut, compressed or original path of each
 * LocalMedia.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.jialebangyuangong.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    /**
     * View type of the trailing add cell. TYPE_PICTURE marks every cell backed by a list item.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;
    private LayoutInflater mInflater;
    protected OnItemClickListener mItemClickListener;
    private onAddPicClickListener mOnAddPicClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Cap on held items. Once the list reaches this size, getItemCount drops the add cell.
     */
    private int selectMax = 9;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface onAddPicClickListener {
        void onAddPicClick(int type, int position);
    }

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * Stores the caller's list reference without notifying, so the caller must call a notify
     * method afterwards. A null list would make getItemCount throw.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // For example, with selectMax 9, three items give 4 positions and the last one is the add
        // cell. Nine items give 9 positions and no add cell.
        return this.list.size() < this.selectMax ? this.list.size() + 1 : this.list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isShowAddItem(position) ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.mInflater.inflate(R.layout.gv_filter_image, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The listener is read when a holder is created, so setOnItemClickListener must run before
        // the grid first lays out. Holders that already exist never pick up a later listener.
        if (this.mItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the position stays right after
                    // items shift.
                    mItemClickListener.onItemClick(viewHolder.getAdapterPosition(), v);
                }
            });
        }
        return viewHolder;
    }

    private boolean isShowAddItem(int position) {
        // The add cell is the position one past the last item, which exists only while size is
        // below selectMax.
        return position == this.list.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            viewHolder.mImg.setImageResource(R.mipmap.select_pic_add);
            viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 0 asks the listener to add media.
                    mOnAddPicClickListener.onAddPicClick(0, viewHolder.getAdapterPosition());
                }
            });
            // The delete area keeps its space on the add cell.
            viewHolder.ll_del.setVisibility(View.INVISIBLE);
            return;
        }
        viewHolder.ll_del.setVisibility(View.VISIBLE);
        viewHolder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 1 asks the listener to remove the item at the current adapter position.
                mOnAddPicClickListener.onAddPicClick(1, viewHolder.getAdapterPosition());
            }
        });
        LocalMedia media = this.list.get(position);
        int mediaType = media.getMimeType();
        String path = "";
        // A cut-but-uncompressed item shows its cut path. Any compressed item shows its compressed
        // path. Everything else falls back to the original path.
        if (media.isCut() && !media.isCompressed()) {
            path = media.getCutPath();
        } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
            path = media.getCompressPath();
        } else {
            path = media.getPath();
        }
        // Type 1 loads the file directly. Type 2 logs its duration and asks Glide for a half-size
        // thumbnail while the full image loads. Other types set no image.
        switch (mediaType) {
            case 1:
                if (media.isCompressed()) {
                    // Size is logged in whole kilobytes by integer division. For example, 2560
                    // bytes logs "2k".
                    Log.i("compress image result", (new File(media.getCompressPath()).length() / 1024) + "k");
                    Log.i("原图地址::", media.getPath());
                    Log.i("压缩地址::", media.getCompressPath());
                }
                Glide.with(viewHolder.itemView.getContext()).load(path).into(viewHolder.mImg);
                return;
            case 2:
                Log.i("时长:", media.getDuration() + "");
                Glide.with(viewHolder.itemView.getContext()).load(path).thumbnail(0.5f).into(viewHolder.mImg);
                return;
            default:
                return;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        LinearLayout ll_del;

        public ViewHolder(View view) {
            super(view);
            this.mImg = view.findViewById(R.id.fiv);
            this.ll_del = view.findViewById(R.id.ll_del);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
