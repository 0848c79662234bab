/*
 * Marker interface giving MsgBoxViewer's callback the framework BasePresenter type, adding no
 * methods.
 */
package sdk.plugin.internal.core.module.msgbox.impl;

interface MsgBoxCallback extends com.tencent.ysdk.shell.framework.mvp.BasePresenter {

}
