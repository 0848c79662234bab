/*
 * Process-wide singleton over a private preferences file that stores one boolean, whether the
 * player agreed to the protocol.
 */
package com.tencent.tmgp.ksmysjhzol.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the player agreed to the protocols, across starts.
 */
public class SharedInfoService {
	private static final String SP_NAME = "shared_info";
	private static final String KEY_AGREE_PROTOCOL = "is_agree_protocol";
	private static SharedInfoService instance;
	private final SharedPreferences sp;

	private SharedInfoService(Context context) {
		// The application context keeps the singleton from holding an activity alive.
		sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedInfoService getInstance(Context context) {
		if (instance == null) {
			instance = new SharedInfoService(context);
		}
		return instance;
	}

	public void setIsAgreeProtocl(boolean agree) {
		// apply writes to disk in the background, but getIsAgreeProtocl sees the new value at
		// once.
		sp.edit().putBoolean(KEY_AGREE_PROTOCOL, agree).apply();
	}

	public boolean getIsAgreeProtocl() {
		return sp.getBoolean(KEY_AGREE_PROTOCOL, false);
	}
}
