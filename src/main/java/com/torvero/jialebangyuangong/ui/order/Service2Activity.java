package com.torvero.jialebangyuangong.ui.order;

import com.torvero.jialebangyuangong.retrofit.ApiUtil;

import rx.Observable;

/**
 * 洗后服务 (type "5"): the ServiceActivity screen after the wash; it submits to end_add_data.
 */
public class Service2Activity extends ServiceActivity {

    @Override
    protected Observable<String> request(String orderNum, String remark, String imgs) {
        return ApiUtil.getApiService_GetString(context)
                .end_add_data(userDeta.getToken(), userDeta.getUid(), orderNum, remark, imgs, "2");
    }
}
