package com.torvero.jialebangyuangong.bean;

/**
 * 协议内容：{code, msg, data:{content}}
 */
public class ServiceAgreementBean {

    /**
     * code : 0
     * msg : 获取成功
     * data : {"content":"<p>...</p>"}
     */

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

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
