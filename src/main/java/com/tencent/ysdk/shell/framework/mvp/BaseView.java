/*
 * Lets an MVP view receive its presenter of type T.
 */
package com.tencent.ysdk.shell.framework.mvp;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
