package com.torvero.jialebangyuangong.bean;

/**
 * 协议内容：{code, msg, data:{content}}
 */
public class ServiceAgreementBean extends CommonResponse<ServiceAgreementBean.DataBean> {

    /**
     * code : 0
     * msg : 获取成功
     * data : {"content":"<p>...</p>"}
     */

    public static class DataBean {
        /**
         * content : <p>...</p>
         */

        private String content;

        public String getContent() {
            return content;
        }
    }
}
