package com.tencent.ysdk.shell.module.stat;

/**
 * Event state kept between reports.
 */
public class StatEvent {
	/** The buy type of the current pay ("recharge" / "buygoods"), added to every pay report. */
	public static class PayEvent {
		private static volatile String sBuyType = "";

		public static void setBuyType(String buyType) {
			sBuyType = buyType;
		}

		public static String getBuyType() {
			return sBuyType;
		}
	}
}
