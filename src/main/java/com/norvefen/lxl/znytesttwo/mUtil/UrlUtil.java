/*
 * Holds shared constants for requests and image loading: a success code compared with the login
 * response flag, network type codes, server base paths from which the data and file URLs are
 * joined, a mutable first-check flag and one image display option set.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * URL配置
 */
public class UrlUtil {
    public static final int IMAGE_TIMEOUT_MS = 10000;
    public static final float IMAGE_BACKOFF_MULT = 0F;
    public static final int IMAGE_MAX_RETRIES = 1;

    //数据请求
    public static final int Sucess_Code=200;
    public static final int NETWORKTYPE_INVALID = 0;
    public static final int NETWORKTYPE_WAP = 1;
    public static final int NETWORKTYPE_2G = 2;
    public static final int NETWORKTYPE_3G = 3;
    public static final int NETWORKTYPE_WIFI = 4;

    //正式服务器地址
    public static final String ip="http://203.0.113.10/";
    public static final String http="http://203.0.113.10/examination/app/";
    public static final String dataUrl=http+"pull"+".html";
    public static final String fileUrl=ip+"education_resources/";

    //专业选择框是否还没有弹出过
    public static boolean isFistcheck = true;
    //头像和题目图片的加载参数
    public static DisplayImageOptions mImageOptionsUserPic = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
