package com.tencent.tmgp.ksmysjhzol.utils;

import android.view.View;

/**
 * Confirm and cancel buttons of a ProtocolBaseDialog.
 */
public interface BaseDialogClickListener {
	void performConfirm(View view);

	void performCancel(View view);
}
