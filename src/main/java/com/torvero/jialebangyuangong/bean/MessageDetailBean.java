/*
 * Typed response for one message, with title, time and body readable through getters only.
 */
package com.torvero.jialebangyuangong.bean;

/**
 * 消息详情：{code, msg, data:{title, create_time, content}}
 */
public class MessageDetailBean extends CommonResponse<MessageDetailBean.DataBean> {

    /**
     * code : 0
     * msg : 获取成功
     * data : {"title":"...","create_time":"1500000000","content":"<p>...</p>"}
     */

    public static class DataBean {
        /**
         * title : ...
         * create_time : 1500000000
         * content : <p>...</p>
         */

        private String title;
        private String create_time;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getCreate_time() {
            return create_time;
        }

        /**
         * Holds HTML markup such as "<p>...</p>". Given straight to TextView.setText, the tags
         * would show literally, so it needs HTML rendering.
         */
        public String getContent() {
            return content;
        }
    }
}
