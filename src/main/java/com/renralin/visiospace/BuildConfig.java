package com.renralin.visiospace;

/**
 * <b>功能描述：</b> <br>标识该build是正式版还是调试版<br>
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
