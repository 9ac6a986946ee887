/*
 * Four setup hooks an activity implements: finding views, binding view logic, initializing
 * objects, and attaching listeners.
 */
package com.ixnevex.cxeeditor.baseactivity;

public interface CXEActivityBaseSet
{
    /**
     * 初始化view
     */
    public void findView();

    /**
     * 绑定view的逻辑
     */
    public void setView();

    /**
     * 初始化对象
     */
    public void initeVales();

    /**
     * 初始化监听器
     */
    public void setListener();
}
