/*
 * Holds one patch entry to download: a relative file name and its version number.
 */
package com.tencent.tmgp.ksmysjhzol;

public class DownPatchData {
	public String fileName;//文件名
	public int fileVer;//版本号

	public DownPatchData(String fileName, int fileVer) {
		this.fileName = fileName;
		this.fileVer = fileVer;
	}
}
