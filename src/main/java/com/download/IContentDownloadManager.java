/*
 * Defines the Binder contract through which a client asks the download service to add, delete or
 * look up tasks and to register a state callback. On the service side, asInterface returns the
 * local object when the binder lives in the same process. Otherwise it wraps the binder in Proxy,
 * which writes each call into a Parcel under a numeric code. Stub.onTransact reads that Parcel
 * back in the same order and calls the real implementation, so the codes and argument order in
 * Proxy and onTransact must stay paired.
 */
package com.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IContentDownloadManager extends IInterface {
	public void addNewTask(String dbId, String bid)
			throws RemoteException;

	public void deleteDownloadTask(String dbId) throws RemoteException;

	public RemoteDownloadState getDownloadState(String dbId)
			throws RemoteException;

	public void registerCallBack(IDownloadStateCallBack callBack)
			throws RemoteException;

	public void unregisterCallBack(IDownloadStateCallBack callBack)
			throws RemoteException;

	public static abstract class Stub extends Binder implements
			IContentDownloadManager {

		private static final String DESCRIPTOR = "com.download.IContentDownloadManager";
		/**
		 * Attaching under the descriptor is what lets queryLocalInterface in asInterface find this
		 * object for same-process callers, skipping Parcel marshalling.
		 */
		public Stub() {
			attachInterface(this, "com.download.IContentDownloadManager");
		}
		
		/**
		 * Returns null for a null binder, the local implementation when one is attached under the
		 * descriptor, and a new Proxy otherwise.
		 */
		public static IContentDownloadManager asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface localInterface = binder
					.queryLocalInterface("com.download.IContentDownloadManager");
			if ((localInterface != null)
					&& ((localInterface instanceof IContentDownloadManager)))
				return (IContentDownloadManager) localInterface;
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * 
		 * IContentDownloadManager的代理类，通过远程IBinder访问服务
		 *
		 */
		private static class Proxy implements IContentDownloadManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public void addNewTask(String dbId, String bid)
					throws RemoteException {
				// Both parcels come from the platform pool and are recycled in the finally block
				// even when transact throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// onTransact checks this token with enforceInterface and throws on a mismatch
					// instead of reading arguments.
					data
							.writeInterfaceToken("com.download.IContentDownloadManager");
					data.writeString(dbId);
					data.writeString(bid);
					// Code 3 must match the addNewTask case in onTransact; flags 0 makes the call
					// block until the service has written its reply.
					this.mRemote.transact(3, data, reply, 0);
					// Rethrows any exception the service wrote into the reply, so service-side
					// failures surface from this method.
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public void deleteDownloadTask(String dbId)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("com.download.IContentDownloadManager");
					data.writeString(dbId);
					this.mRemote.transact(2, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public RemoteDownloadState getDownloadState(String dbId)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data
							.writeInterfaceToken("com.download.IContentDownloadManager");
					data.writeString(dbId);
					this.mRemote.transact(1, data, reply, 0);
					reply.readException();
					
					RemoteDownloadState state = null;
					// The service writes 1 before a state and 0 for null, so a 0 returns null
					// without reading further; a 1 followed by the four state fields yields a new
					// RemoteDownloadState.
					if (reply.readInt() != 0)
						state = RemoteDownloadState.CREATOR
								.createFromParcel(reply);
					return state;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void registerCallBack(IDownloadStateCallBack callBack)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("com.download.IContentDownloadManager");
					IBinder callBackBinder = null;
					if (callBack != null)
						callBackBinder = callBack.asBinder();
					// A null callback is sent as a null binder, which onTransact turns back into a
					// null argument through IDownloadStateCallBack.Stub.asInterface.
					data.writeStrongBinder(callBackBinder);
					this.mRemote.transact(4, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void unregisterCallBack(IDownloadStateCallBack callBack)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("com.download.IContentDownloadManager");
					IBinder callBackBinder = null;
					if (callBack != null)
						callBackBinder = callBack.asBinder();
					data.writeStrongBinder(callBackBinder);
					this.mRemote.transact(5, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return "com.download.IContentDownloadManager";
			}
		}

		public boolean onTransact(int code, Parcel data,
				Parcel reply, int flags) throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply,
						flags);
			// This is the value of IBinder.INTERFACE_TRANSACTION; answering with the descriptor
			// tells a client which interface this binder implements.
			case 1598968902:
				reply.writeString("com.download.IContentDownloadManager");
				return true;
			case 1:
				data.enforceInterface("com.download.IContentDownloadManager");
				RemoteDownloadState state = getDownloadState(data
						.readString());
				reply.writeNoException();
				if (state != null) {
					reply.writeInt(1);
					// The fields follow the presence marker in writeToParcel order, which must
					// match CREATOR.createFromParcel in RemoteDownloadState.
					state.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			case 2:
				data.enforceInterface("com.download.IContentDownloadManager");
				deleteDownloadTask(data.readString());
				reply.writeNoException();
				return true;
			case 3:
				data.enforceInterface("com.download.IContentDownloadManager");
				// Arguments are read in the order Proxy.addNewTask wrote them: dbId first, then
				// bid.
				addNewTask(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			case 4:
				data.enforceInterface("com.download.IContentDownloadManager");
				registerCallBack(IDownloadStateCallBack.Stub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 5:
				data.enforceInterface("com.download.IContentDownloadManager");
				unregisterCallBack(IDownloadStateCallBack.Stub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
		}
	}
}
