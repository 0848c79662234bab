/*
 * Browser listener used only for the real-name page opened by handler code 1. onClose ignores its
 * close code, skips a null callback and reports the stored type; a() and b() do nothing.
 */
package ysdk.antiaddiction;

import ysdk.antiaddiction.api.callback.InstructionCallback;

class WebLoadCallback implements com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser.OnBrowserStateChangeListener
{
	final InstructionCallback callback;
	final int type;
	
	WebLoadCallback(AntiAddictHandler handler, InstructionCallback callback, int type)
	{
		this.callback = callback;
		this.type = type;
	}
	
	@Override
	public void a() {
	
	}
	
	@Override
	public void onClose(int paramInt) {
		InstructionCallback localInstructionCallback = callback;
		if (localInstructionCallback != null)
			localInstructionCallback.onResult(type);
	}
	
	@Override
	public void b() {
	}
}
