package com.torvero.jialebangyuangong.bean;

import java.io.Serializable;

/**
 * 维修详情（ServiceProgressActivity 的另一种 "data" 入参，只作为 Serializable 传递）
 */
public class MaintainDetailsBean implements Serializable {
}
