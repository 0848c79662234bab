package com.tencent.ysdk.shell.framework.mvp;

/**
 * Presenter of an MVP pair; the view calls start() once it is ready.
 */
public interface BasePresenter {
    void start();
}
