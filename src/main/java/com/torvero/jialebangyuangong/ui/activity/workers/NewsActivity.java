/*
 * Lists messages in a pull-to-refresh, load-more RecyclerView backed by NewsAdapter, which is
 * wrapped in LRecyclerViewAdapter. initView builds and styles the list, and initData fills it once
 * with twelve empty strings. The refresh and load-more listeners have empty bodies, so pulling or
 * scrolling fetches nothing new.
 */
package com.torvero.jialebangyuangong.ui.activity.workers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.NewsAdapter;
import com.torvero.jialebangyuangong.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {

    private NewsAdapter mNewsAdapter;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter = null;
    private List<String> list;
    public static void start(Context context) {
        Intent starter = new Intent(context, NewsActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        setTitle("我的消息");
        setHeaderLeft(R.mipmap.login_back);
        recyclerView = getView(R.id.l_recycler_view);
        mNewsAdapter = new NewsAdapter(context);
        // NewsAdapter is wrapped so that LRecyclerView can place its own refresh header and
        // load-more footer around the rows.
        recyclerViewAdapter = new LRecyclerViewAdapter(mNewsAdapter);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHeaderViewColor(R.color.colorAccent, R.color.dark, android.R.color.white);
        recyclerView.setFooterViewColor(R.color.colorAccent, R.color.dark, android.R.color.white);
        // The three footer texts are for loading, for no more data, and for a network error that
        // the user can tap to retry.
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setOnRefreshListener(() -> {
        });
        recyclerView.setOnLoadMoreListener(() -> {
        });
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        // Twelve empty entries produce twelve rows. What each row shows is whatever NewsAdapter
        // draws for an empty string.
        for (int i = 0; i <12 ; i++) {
            list.add("");
        }
        mNewsAdapter.addAll(list);
        mNewsAdapter.notifyDataSetChanged();
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

}
