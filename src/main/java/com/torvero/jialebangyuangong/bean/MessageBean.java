/*
 * Typed message-list response nested two levels deep. The envelope's data is a DataBeanX, whose
 * own data field is the list of DataBean items, so callers go getData().getData() to reach the
 * rows.
 */
package com.torvero.jialebangyuangong.bean;

import java.util.List;

/**
 * 消息列表：{code, msg, data:{data:[{id, title, create_time, is_read}]}}
 */
public class MessageBean extends CommonResponse<MessageBean.DataBeanX> {

    /**
     * code : 0
     * msg : 获取成功
     * data : {"data":[{"id":"1","title":"...","create_time":"1500000000","is_read":0}]}
     */

    public static class DataBeanX {

        /**
         * Null when the JSON has no inner "data" array, so check before iterating.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /**
             * id : 1
             * title : ...
             * create_time : 1500000000
             * is_read : 0
             */

            private String id;
            private String title;
            private String create_time;
            /**
             * A primitive int, so a missing value reads as 0, the same as the sample's value.
             */
            private int is_read;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            /**
             * A raw string such as "1500000000", left for the caller to format.
             */
            public String getCreate_time() {
                return create_time;
            }

            public int getIs_read() {
                return is_read;
            }
        }
    }
}
