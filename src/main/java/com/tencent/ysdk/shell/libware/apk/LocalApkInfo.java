/*
 * Holds one installed package's details and carries them across processes as a Parcelable.
 * Identity rests on getLocalApkInfoKey, which both equals and hashCode use, so two entries match
 * when package name, version code and gray version code match, whatever their other fields hold.
 * writeToParcel and CREATOR must write and read the same fields in the same order. Only some
 * fields are parceled, and the rest come back with their declared defaults.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.ysdk.libware.util.YSDKTextUtils;

/**
 * 本地安装的apk信息.
 */
public class LocalApkInfo implements Parcelable {
    /**
     * getAppType returns one of these two values, derived from the FLAG_SYSTEM bit in flags.
     */
    public static final byte APP_INSTALL_TYPE_NO_SYSTEM = 1;
    public static final byte APP_INSTALL_TYPE_SYSTEM = 2;
    public static final int APK_STATE_NORMAL = 1;
    public static final int APK_STATE_INSTALL = 2;
    public static final int APK_STATE_SILENT_INSTALL = 3;
    public static final int INSTALL_LOCATION_PHONE = 1;
    public static final int INSTALL_LOCATION_SDCARD = 2;
    /**
     * Marks a launch time that is not known; both launch time fields start at this value.
     */
    public static final int ILLEGAL_LAUNCH_TIME = -1;
    public String mPackageName;
    public int mVersionCode;
    public String mVersionName;
    public String mAppName;
    public String mSortKey;
    public int mAppIconRes;
    public long occupySize = 0;
    public int launchCount;
    // 该App安装时间
    public long mInstallDate;
    public String signature;
    public String manifestMd5;
    // app安装位置
    public String mLocalFilePath;
    public long mLastLaunchTime = ILLEGAL_LAUNCH_TIME;
    public long mFakeLastLaunchTime = ILLEGAL_LAUNCH_TIME;
    public long mDataUsage = 0;
    public long mBatteryUsage = 0;
    public byte mInstalleLocation = INSTALL_LOCATION_PHONE;
    public int flags; // 用于找出是不是系统应用
    public long mLastModified = 0;
    public boolean mInstall = false;
    public boolean mIsSelect = false;
    public int mApkState = APK_STATE_NORMAL;
    /**
     * Part of the key from getLocalApkInfoKey but not parceled, so after a round trip through a
     * Parcel it reads 0 and the key can differ from the sender's.
     */
    public int mGrayVersionCode = 0;
    public boolean mIsInternalDownload = true;
    public boolean mIsEmpty = false;
    //用来判断是否是历史数据
    public boolean mIsHistory = false;
    public boolean mIsSmartSlect = false;
    //是否是更新apk
    public boolean mIsUpdateApk = false;
    public boolean mIsEnabled = true;
    public int mUid;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LocalApkInfo)) {
            return false;
        }
        // Compares keys only; two entries whose keys are both null count as equal.
        String otherKey = ((LocalApkInfo) o).getLocalApkInfoKey();
        String key = getLocalApkInfoKey();
        return key == null ? otherKey == null : key.equals(otherKey);
    }

    public byte getAppType() {
        // A set FLAG_SYSTEM bit gives APP_INSTALL_TYPE_SYSTEM (2), anything else
        // APP_INSTALL_TYPE_NO_SYSTEM (1).
        return (this.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? APP_INSTALL_TYPE_SYSTEM : APP_INSTALL_TYPE_NO_SYSTEM;
    }

    /**
     * When YSDKTextUtils.ckIsEmpty accepts the package name, that name is returned as the key
     * unchanged. Otherwise the three values are concatenated as text, for example com.a with
     * version 12 and gray version 0 gives com.a120.
     */
    public String getLocalApkInfoKey() {
        if (YSDKTextUtils.ckIsEmpty(mPackageName)) {
            return mPackageName;
        }
        return mPackageName + mVersionCode + mGrayVersionCode;
    }

    /**
     * Asks the package manager for the launch intent of mPackageName; this is null when the
     * package has no launcher entry.
     */
    public Intent getStartIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(mPackageName);
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which keeps hashCode consistent with equals treating two null
        // keys as equal.
        String key = getLocalApkInfoKey();
        return (key == null ? 0 : key.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in CREATOR; changing one side alone shifts every
        // later read into the wrong field.
        dest.writeString(mPackageName);
        dest.writeString(mVersionName);
        dest.writeString(mAppName);
        dest.writeString(mSortKey);
        dest.writeInt(mAppIconRes);
        dest.writeInt(mVersionCode);
        dest.writeInt(launchCount);
        dest.writeInt(this.flags);
        dest.writeLong(occupySize);
        dest.writeLong(mInstallDate);
        dest.writeString(signature);
        dest.writeString(manifestMd5);
        dest.writeString(mLocalFilePath);
        dest.writeLong(mLastLaunchTime);
        dest.writeLong(mFakeLastLaunchTime);
        dest.writeLong(mDataUsage);
        dest.writeLong(mBatteryUsage);
        dest.writeByte(mInstalleLocation);
        dest.writeInt(mUid);
        // Booleans go out as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        dest.writeByte((byte) (mIsSelect ? 1 : 0));
        dest.writeByte((byte) (mIsSmartSlect ? 1 : 0));
        dest.writeByte((byte) (mIsEnabled ? 1 : 0));
    }

    /**
     * Builds a fresh entry from the parcel. Fields that writeToParcel skips, such as mApkState,
     * mLastModified and mIsHistory, keep the defaults from their declarations.
     */
    public static final Creator CREATOR = new Creator() {
        public LocalApkInfo createFromParcel(Parcel source) {
            LocalApkInfo info = new LocalApkInfo();
            info.mPackageName = source.readString();
            info.mVersionName = source.readString();
            info.mAppName = source.readString();
            info.mSortKey = source.readString();
            info.mAppIconRes = source.readInt();
            info.mVersionCode = source.readInt();
            info.launchCount = source.readInt();
            info.flags = source.readInt();
            info.occupySize = source.readLong();
            info.mInstallDate = source.readLong();
            info.signature = source.readString();
            info.manifestMd5 = source.readString();
            info.mLocalFilePath = source.readString();
            info.mLastLaunchTime = source.readLong();
            info.mFakeLastLaunchTime = source.readLong();
            info.mDataUsage = source.readLong();
            info.mBatteryUsage = source.readLong();
            info.mInstalleLocation = source.readByte();
            info.mUid = source.readInt();
            info.mIsSelect = (source.readByte() != 0);
            info.mIsSmartSlect = source.readByte() != 0;
            info.mIsEnabled = source.readByte() != 0;
            return info;
        }

        public LocalApkInfo[] newArray(int size) {
            return null;
        }
    };
}
