package sdk.plugin.internal.core.module.msgbox.impl;

interface MsgBoxCallback extends com.tencent.ysdk.shell.framework.j.a_2 {

}
