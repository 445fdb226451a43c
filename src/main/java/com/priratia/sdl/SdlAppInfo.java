/*
 * Carries the app name, HMI type and media flag across a Parcel. writeToParcel and CREATOR must
 * keep their fields in the same order, because a Parcel is read back positionally.
 */
package com.priratia.sdl;

import android.os.Parcel;
import android.os.Parcelable;

import com.havalsdl.proxy.rpc.enums.AppHMIType;

/**
 * What the app tells the SDL service when it connects: its name, HMI type and whether it is a
 * media app. Parcelable because it travels in the connect message's Bundle.
 */
public class SdlAppInfo implements Parcelable {
	private String name;
	private AppHMIType appHMIType;
	private boolean isMedia;

	public SdlAppInfo() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAppHMIType(AppHMIType appHMIType) {
		this.appHMIType = appHMIType;
	}

	public void setIsMedia(boolean isMedia) {
		this.isMedia = isMedia;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// The enum travels as a Serializable, so the reading process needs the same enum class.
		dest.writeSerializable(appHMIType);
		// The flag travels as an int, 1 for true and 0 for false; createFromParcel reads any
		// nonzero value back as true.
		dest.writeInt(isMedia ? 1 : 0);
	}

	public static final Creator<SdlAppInfo> CREATOR = new Creator<SdlAppInfo>() {
		@Override
		public SdlAppInfo createFromParcel(Parcel source) {
			SdlAppInfo info = new SdlAppInfo();
			info.name = source.readString();
			info.appHMIType = (AppHMIType) source.readSerializable();
			info.isMedia = source.readInt() != 0;
			return info;
		}

		@Override
		public SdlAppInfo[] newArray(int size) {
			return new SdlAppInfo[size];
		}
	};
}
