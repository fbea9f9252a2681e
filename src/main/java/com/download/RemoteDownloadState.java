/*
 * Carries a task's progress and state between processes, written to and read from a Parcel in a
 * fixed field order.
 */
package com.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RemoteDownloadState implements Serializable, Parcelable {

	public static final android.os.Parcelable.Creator<RemoteDownloadState> CREATOR = new android.os.Parcelable.Creator<RemoteDownloadState>() {

		public RemoteDownloadState createFromParcel(Parcel parcel) {
			RemoteDownloadState state = new RemoteDownloadState();
			// Reads in the order writeToParcel writes (max, process, downloadState, dbId);
			// changing one side without the other shifts every field.
			state.max = parcel.readInt();
			state.process = parcel.readInt();
			state.downloadState = parcel.readInt();
			state.dbId = parcel.readString();
			return state;
		}

		public RemoteDownloadState[] newArray(int size) {
			return new RemoteDownloadState[size];
		}
	};
	private static final long serialVersionUID = 1L;

	/**
	 * 0 means waiting, 1 downloading and 2 pausing; a new instance starts as waiting, and only
	 * downloading can change the state here.
	 */
	private int downloadState = 0;

	/**
	 * With the defaults, a new state reports 0 of 100.
	 */
	public int max = 100;

	public int process = 0;

	public String dbId;

	public RemoteDownloadState() {
	}

	public void downloading() {
		this.downloadState = 1;
	}

	public int describeContents() {
		return 0;
	}

	public int getMax() {
		return this.max;
	}

	public int getProcess() {
		return this.process;
	}

	public boolean isDownloading() {
		return this.downloadState == 1;
	}

	public boolean isPausing() {
		return this.downloadState == 2;
	}

	public boolean isWaiting() {
		return this.downloadState == 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.max);
		parcel.writeInt(this.process);
		parcel.writeInt(this.downloadState);
		parcel.writeString(this.dbId);
	}
}
