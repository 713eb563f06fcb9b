package com.ms.sdk.baseview.impl;

/**
 * Web 控制接口
 */
public interface MsWebControlImpl {
    /**
     * 关闭页面
     */
    void close();

    /**
     * 刷新
     */
    void refresh();

    /**
     * 前进
     */
    void goForword();

    /**
     * 后退
     */
    void goBack();

    /**
     * H5监测当前页面close
     */
    void autoClose();

    /**
     * 前端js报错时捕获
     * @param lineNumber 行数
     * @param errorMsg 错误信息
     */
    void onError(int lineNumber,String errorMsg);
}
