/*
 * Typed response for a version check. DataBean holds the server's version string and download
 * address, read-only through getters, and the envelope fields come from CommonResponse.
 */
package com.torvero.jialebangyuangong.bean;

/**
 * 版本检查结果：{code, msg, data:{version_code, download}}
 */
public class AppVersionBean extends CommonResponse<AppVersionBean.DataBean> {

    /**
     * code : 0
     * msg : 获取成功
     * data : {"version_code":"1.0","download":"http://.../app.apk"}
     */

    public static class DataBean {
        /**
         * version_code : 1.0
         * download : http://.../app.apk
         */

        private String version_code;
        private String download;

        /**
         * Kept as text such as "1.0", so any numeric comparison must parse it first.
         */
        public String getVersion_code() {
            return version_code;
        }

        public String getDownload() {
            return download;
        }
    }
}
