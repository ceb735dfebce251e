package com.torvero.jialebangyuangong.bean;

/**
 * 服务人员信息（getWashUserMsg 的返回类型；项目中无调用方读取其成员）
 */
public class WashUserBean {
}
