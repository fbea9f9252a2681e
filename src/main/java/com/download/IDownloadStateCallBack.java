/*
 * Defines the Binder contract the download service uses to report a task's progress, completion
 * and deletion back to a client. The receiving side implements Stub and the sender calls through
 * Proxy. Each callback is written into a Parcel under a fixed code, which onTransact maps back to
 * the matching method.
 */
package com.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IDownloadStateCallBack extends IInterface {
	public abstract void onDownloadDeleted(String dbId)
			throws RemoteException;

	public abstract void onDownloadStateChanged(String dbId,
			int currentBytes, int totalBytes) throws RemoteException;

	public abstract void onDownloadStateFinished(String dbId,
			boolean result) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IDownloadStateCallBack {
		private static final String DESCRIPTOR = "com.download.IDownloadStateCallBack";

		public Stub() {
			attachInterface(this, "com.download.IDownloadStateCallBack");
		}

		/**
		 * Uses the same lookup as IContentDownloadManager.Stub.asInterface: null for null, the
		 * local object when it is attached in this process, and otherwise a Proxy over the binder.
		 */
		public static IDownloadStateCallBack asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface localInterface = binder
					.queryLocalInterface("com.download.IDownloadStateCallBack");
			if ((localInterface != null)
					&& ((localInterface instanceof IDownloadStateCallBack)))
				return (IDownloadStateCallBack) localInterface;
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * IDownloadStateCallBack的代理类，通过远程IBinder转发回调
		 *
		 */
		private static class Proxy implements IDownloadStateCallBack {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public void onDownloadDeleted(String dbId)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("com.download.IDownloadStateCallBack");
					data.writeString(dbId);
					this.mRemote.transact(3, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void onDownloadStateChanged(String dbId,
					int currentBytes, int totalBytes) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("com.download.IDownloadStateCallBack");
					data.writeString(dbId);
					data.writeInt(currentBytes);
					data.writeInt(totalBytes);
					// Flags 0 makes this a blocking call, so the sender waits until the receiver's
					// onDownloadStateChanged has returned.
					this.mRemote.transact(1, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void onDownloadStateFinished(String dbId,
					boolean result) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("com.download.IDownloadStateCallBack");
					data.writeString(dbId);
					// The boolean travels as an int, 1 for true and 0 for false; onTransact turns
					// any nonzero value back into true.
					if (result) {
						data.writeInt(1);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(2, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return "com.download.IDownloadStateCallBack";
			}
		}

		public boolean onTransact(int code, Parcel data,
				Parcel reply, int flags) throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply,
						flags);
			// Answers IBinder.INTERFACE_TRANSACTION with the descriptor.
			case 1598968902:
				reply
						.writeString("com.download.IDownloadStateCallBack");
				return true;
			case 1:
				data.enforceInterface("com.download.IDownloadStateCallBack");
				// Java evaluates arguments left to right, so the two readInt calls yield
				// currentBytes and then totalBytes, in the order Proxy wrote them.
				onDownloadStateChanged(data.readString(),
						data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			case 2:
				data.enforceInterface("com.download.IDownloadStateCallBack");
				onDownloadStateFinished(data.readString(),
						data.readInt() != 0);
				reply.writeNoException();
				return true;
			// Code 3 falls out of the switch to the code below, and it is the only code that gets
			// there because every other case returns.
			case 3:
			}
			data.enforceInterface("com.download.IDownloadStateCallBack");
			onDownloadDeleted(data.readString());
			reply.writeNoException();
			return true;
		}
	}
}
