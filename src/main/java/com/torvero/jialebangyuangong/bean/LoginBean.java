package com.torvero.jialebangyuangong.bean;

/**
 * 登录结果：{code, msg, data:{uid, token, village_id, user_type}}；data 以 Gson 存入 MyShare "USERDATA"
 */
public class LoginBean extends CommonResponse<LoginBean.DataBean> {

    /**
     * code : 0
     * msg : 登录成功
     * data : {"uid":"1","token":"...","village_id":"1","user_type":2}
     */

    public static class DataBean {
        /**
         * uid : 1
         * token : ...
         * village_id : 1
         * user_type : 2
         */

        private String uid;
        private String token;
        private String village_id;
        private int user_type;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getVillage_id() {
            return village_id;
        }

        public int getUser_type() {
            return user_type;
        }
    }
}
