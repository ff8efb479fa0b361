package com.calvanix.wezeit.interfac;

import com.calvanix.wezeit.entity.Pager;

import java.util.ArrayList;

/**
 * 网络请求回调接口
 */
public interface OnPageDataRequestListener {
    /**
     * 数据加载成功时回调
     * @param pagersList 加载得到的数据文章列表
     */
    void onLoadDataSuccess(ArrayList<Pager> pagersList);

    /**
     * 数据加载失败时回调
     * @param msg 失败的提示信息
     */
    void onLoadDataFailded(String msg);

    /**
     * 没有更多加载数据回调
     */
    void onHasNoData();
}
