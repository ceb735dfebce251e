package com.torvero.jialebangyuangong.bean;

/**
 * 通用操作结果（修改资料、修改密码、绑定手机等）：{code, msg}
 */
public class RegisterBean extends CommonResponse<Object> {

    /**
     * code : 0
     * msg : 修改成功
     */
}
