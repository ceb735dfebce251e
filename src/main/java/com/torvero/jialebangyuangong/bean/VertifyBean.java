package com.torvero.jialebangyuangong.bean;

/**
 * 发送验证码结果：{code, msg, data:{check_code}}
 */
public class VertifyBean extends CommonResponse<VertifyBean.DataBean> {

    /**
     * code : 0
     * msg : 发送成功
     * data : {"check_code":"..."}
     */

    public static class DataBean {
        /**
         * check_code : ...
         */

        private String check_code;

        public String getCheck_code() {
            return check_code;
        }
    }
}
