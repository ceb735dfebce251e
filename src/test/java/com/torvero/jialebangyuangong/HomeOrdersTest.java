package com.torvero.jialebangyuangong;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvero.jialebangyuangong.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HomeOrdersTest extends AppTest {

    @Test
    public void explore() {
        asDispatcher();
        MainActivity main = open(MainActivity.class);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_flyContainer);
        System.out.println("home " + home);
        RecyclerView rv = (RecyclerView) home.getView().findViewById(R.id.l_recycler_view);
        waitFor(() -> !orders(rv).isEmpty());
        System.out.println("orders " + orders(rv) + " toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("children " + rv.getChildCount() + " h " + rv.getHeight());
    }

    static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    static List<String> orders(RecyclerView rv) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView no = (TextView) row(rv, i).findViewById(R.id.order_no);
            if (no != null) list.add(no.getText().toString());
        }
        return list;
    }
}
