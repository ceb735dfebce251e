package com.torvero.jialebangyuangong.bean

/**
 * Open, so subclasses can extend it; every field is mutable.
 */
open class CommonResponse<T> {
    var code: Int = 0
    /**
     * Stays null until assigned, whatever type T is.
     */
    var data: T? = null
    var msg: String = ""
}
