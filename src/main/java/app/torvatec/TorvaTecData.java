/*
 * Plain data holder for a gift pack's title, time and code URL, with no behavior.
 */
package app.torvatec;

public class TorvaTecData {
    /**
	 * 开宝箱（大礼包）标题
	 */
	public String giftTitle;
	
	/**
	 * 开宝箱（大礼包）时间
	 */
	public long giftTime;
	
	/**
	 * 开宝箱（大礼包）的礼包码URL
	 */
	public String giftUrl;
}
