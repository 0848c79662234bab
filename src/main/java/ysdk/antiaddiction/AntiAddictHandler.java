/*
 * Runs anti-addiction UI work on the looper it is built with, choosing the work by the
 * Message.what codes that AntiAddictModule posts. Codes 1, 4 and 6 carry a PendingInstruction and
 * open web pages through module.loadUrl. Codes 2 and 3 carry an AntiAddictRet and route it to the
 * module's login-limit or time-limit handling. Code 5 fires the module's window-close listener.
 * Unknown codes, and messages whose obj is not the expected type, are dropped without a log, and
 * codes 2 to 5 catch any Throwable and pass it to ReportUtil.reportException so that a failing
 * listener does not escape handleMessage.
 */
package ysdk.antiaddiction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import java.util.HashMap;
import java.util.Iterator;

import ysdk.antiaddiction.model.InstructionList;
import ysdk.antiaddiction.model.PendingInstruction;
import ysdk.base.log.Logger2;
import ysdk.module.report.ReportUtil;

class AntiAddictHandler extends Handler
{
	/**
	 * Supplies loadUrl, both listeners and the limit handlers that every case uses; being final,
	 * it is fixed at construction.
	 */
	final AntiAddictModule  module;
	
	AntiAddictHandler(AntiAddictModule module, Looper looper)
	{
		// AntiAddictModule.onInit passes Looper.getMainLooper(), so every case below runs on the
		// main thread.
		super(looper);
		this.module = module;
	}

	@Override
	public void handleMessage(Message paramMessage)
	{
		PendingInstruction localPendingInstruction;
		HashMap paramsMap;
		switch (paramMessage.what)
		{
			default:
				return;
				
			// Posted by dispatchInstruction for an unregistered real-name instruction and by
			// resendPendingInstruction. The page is the instruction's url, tagged with pushId
			// YSDKRealNameRegister.
			case 1: // 需要注册
				if (!(paramMessage.obj instanceof PendingInstruction))
					return;
				Logger2.info("YSDK", "execute real name");
				localPendingInstruction = (PendingInstruction) paramMessage.obj;
				AntiAddictRet localAntiAddictRet = localPendingInstruction.getRet();
				int type = localPendingInstruction.getExtra().status;
				paramsMap = new HashMap();
				paramsMap.put("webview_outer_close", "false");
				paramsMap.put("webview_portrait_height", "100");
				paramsMap.put("webview_portrait_width", "100");
				paramsMap.put("webview_landscape_height", "100");
				paramsMap.put("webview_landscape_width", "100");
				paramsMap.put("webview_force_fullscreen", "1");
				paramsMap.put("pushId", "YSDKRealNameRegister");
				String str = localAntiAddictRet.url;
				// The status is captured now and passed to the instruction callback when
				// WebLoadCallback.onClose(int) runs.
				module.loadUrl(str, paramsMap, new WebLoadCallback(this, localPendingInstruction.getCallback(), type));
				// This runs as soon as loadUrl has posted the page, not when the page closes. The
				// current time in milliseconds becomes the report's event time, and the same value
				// divided by 1000 becomes its duration field.
				module.executeInstruction(localAntiAddictRet, System.currentTimeMillis());
				break;
				
			case 2: // 登陆限制
				try
				{
					if (!(paramMessage.obj instanceof AntiAddictRet))
						return;
					// With dialogSwitch off, handleLoginLimit calls the listener without a null
					// check, so a missing listener ends the message here.
					if (module.listener == null)
						return;
					AntiAddictRet ret = (AntiAddictRet) paramMessage.obj;
					module.handleLoginLimit(ret);
				} catch (Throwable t)
				{
					ReportUtil.reportException(null, t);
				}
				break;
				
			case 3: // 游戏时长限制
				try
				{
					if (!(paramMessage.obj instanceof AntiAddictRet))
						return;
					if (module.listener == null)
						return;
					AntiAddictRet ret = (AntiAddictRet) paramMessage.obj;
					module.handleTimeLimit(ret);
				} catch (Throwable t)
				{
					ReportUtil.reportException(null, t);
				}
				break;
				
			case 4: // 访客模式
				try
				{
					if (!(paramMessage.obj instanceof PendingInstruction))
						return;
					localPendingInstruction = (PendingInstruction) paramMessage.obj;
					String popupUrl = localPendingInstruction.getExtra().visitorUrl;
					InstructionList instrcutList = localPendingInstruction.getExtra().loginInstructions; // 登陆限制指令
					// A null list, code -1 or an empty list counts as no login instructions. In
					// that case only the visitor popup is shown, and only if visitorUrl is
					// non-empty. Otherwise each instruction is wrapped with the list's traceId and
					// sent through handleLoginLimit.
					if ((instrcutList == null) || (instrcutList.code == -1) || (instrcutList.instructions == null) || (instrcutList.instructions.size() <= 0))
					{
						if (!TextUtils.isEmpty(popupUrl)) // 没有返回登陆指令，有访客弹窗地址
						{
							paramsMap = new HashMap();
							paramsMap.put("webview_outer_close", "false");
							paramsMap.put("pushId", "YSDKVisitorWindow");
							paramsMap.put("webview_showed_delay", "true");
							module.loadUrl(popupUrl, paramsMap, null);
						}
					} else
					{
						// 有返回登陆指令
						for (Iterator localIterator = instrcutList.instructions.iterator(); localIterator.hasNext(); )
						{
							SingleInstructionModel model = (SingleInstructionModel) localIterator.next();
							AntiAddictRet ret = new AntiAddictRet(model, instrcutList.traceId);
							module.handleLoginLimit(ret);
						}
						return;
					}
				} catch (Throwable t)
				{
					ReportUtil.reportException(null, t);
				}
				break;
				
			// Posted by notifyWindowClose so that the listener runs on this handler's thread;
			// nothing happens when no listener is set.
			case 5:
				try
				{
					if (module.windowCloseListener == null)
						return;
					module.windowCloseListener.onWindowClose();
				} catch (Throwable t)
				{
					ReportUtil.reportException(null, t);
				}
				break;
				
			case 6:
				Object obj = paramMessage.obj;
				if (!(obj instanceof PendingInstruction))
					return;
				localPendingInstruction = (PendingInstruction) obj;
				// The guide page opens only when guideUrl is non-empty; it is given no close
				// listener.
				String url = localPendingInstruction.getExtra().guideUrl;
				if (!TextUtils.isEmpty(url))
				{
					paramsMap = new HashMap();
					paramsMap.put("webview_outer_close", "false");
					paramsMap.put("pushId", "YSDKVisitorGuideWindow");
					module.loadUrl(url, paramsMap, null);
					break;
				}
		}
	}
}
