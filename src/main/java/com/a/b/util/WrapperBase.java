package com.a.b.util;

/**
 * 包装类的公共基类
 */
public class WrapperBase {
}
