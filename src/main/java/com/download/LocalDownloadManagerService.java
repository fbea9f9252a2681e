/*
 * Keeps one process-wide client of the download service. Init creates the singleton and binds to
 * the service by intent action, and once connected the client registers serviceCallBack with the
 * remote manager. serviceCallBack passes every remote event on to the LoalDownloadCallBack
 * listeners added through register or addLocalListener. The task methods forward to the remote
 * manager when it is connected and otherwise do nothing or return null. Destroy clears the
 * listeners, unregisters the callback, unbinds and drops the singleton, so a later Init starts
 * over.
 */
package com.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.milevia.ui.XApp;

import java.util.ArrayList;
import java.util.List;

public class LocalDownloadManagerService{

	public static LocalDownloadManagerService localDownloadManagerService;
	private boolean isBinded = false;
	Context context;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; each task method copies it
	 * to a local first, so a disconnect between the null check and the call cannot cause a
	 * NullPointerException.
	 */
	IContentDownloadManager remoteManager = null;

	final IDownloadStateCallBack serviceCallBack = new IDownloadStateCallBack.Stub() {
		/**
		 * 把远程服务的回调转发给本地注册的所有回调
		 */
		public void onDownloadDeleted(String dbId) throws RemoteException {
			synchronized (mCallBackList) {
				// Iterating over a copy lets a listener remove itself inside its callback without
				// a ConcurrentModificationException. The lock is still held while listeners run,
				// so a listener registering from another thread waits until delivery ends.
				for (LoalDownloadCallBack backListener : new ArrayList<LoalDownloadCallBack>(mCallBackList)) {
					backListener.onDownloadDeleted(dbId);
				}
			}
		}

		public void onDownloadStateChanged(String dbId,
				int currentBytes, int totalBytes) throws RemoteException {
			synchronized (mCallBackList) {
				for (LoalDownloadCallBack backListener : new ArrayList<LoalDownloadCallBack>(mCallBackList)) {
					backListener.onDownloadStateChanged(dbId, currentBytes,
							totalBytes);
				}
			}

		}

		@Override
		public void onDownloadStateFinished(String dbId,
				boolean result) throws RemoteException {
			synchronized (mCallBackList) {
				for (LoalDownloadCallBack backListener : new ArrayList<LoalDownloadCallBack>(mCallBackList)) {
					backListener.onDownloadStateFinished(dbId, result);
				}
			}

		}

	};

	private List<LoalDownloadCallBack> mCallBackList = new ArrayList<LoalDownloadCallBack>();
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name,
				IBinder binder) {
			// 绑定后获取远程接口，注册监听器
			remoteManager = IContentDownloadManager.Stub.asInterface(binder);
			try {
				// A RemoteException here is ignored and remoteManager stays set, so task calls are
				// still forwarded.
				remoteManager.registerCallBack(serviceCallBack);
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			remoteManager = null;
		}
	};

	public static synchronized void Destroy() {
		if (localDownloadManagerService != null)
			localDownloadManagerService.destroy();
		// Nulling the singleton lets the next Init build and bind a fresh instance.
		localDownloadManagerService = null;
	}

	/**
	 * 初始化，负责连接到服务端，并且注册服务端的回调
	 */
	public static synchronized void Init() {
		if (localDownloadManagerService == null) {
			localDownloadManagerService = new LocalDownloadManagerService(XApp
					.getInstance().getApplicationContext());
			localDownloadManagerService.start();
		}
	}

	/**
	 * Not synchronized; returns null before Init or after Destroy, in which case register and
	 * unregister silently do nothing.
	 */
	public static LocalDownloadManagerService Instance() {
		return localDownloadManagerService;
	}

	private void bindDownloadService() {
		if (!isBinded) {
			Intent localIntent = new Intent();
			// setPackage limits resolution to the app's own package, so only a service there with
			// this action is bound.
			localIntent.setAction("com.download.ContentDownloadManager");
			localIntent.setPackage(XApp.getInstance().getAppPackName());
			context.bindService(localIntent, this.mConnection, Context.BIND_AUTO_CREATE);
			// isBinded keeps repeated start calls from binding a second connection.
			isBinded = true;
		}
	}

	public static void register(LoalDownloadCallBack callback) {
		LocalDownloadManagerService lManager;
		if ((lManager = Instance()) != null)
			lManager.addLocalListener(callback);
	}

	private void unBindAndStopDownloadService() {
		if (isBinded) {
			// Cleared first so that a second call does nothing; the callback is unregistered
			// before unbinding, while the remote can still be reached.
			isBinded = false;
			IContentDownloadManager manager = remoteManager;
			if (manager != null) {
				try {
					manager
							.unregisterCallBack(serviceCallBack);
				} catch (Exception e) {
				}
			}
			try {
				// Unbinds whenever bound, also before the connection is made or after
				// onServiceDisconnected.
				if (mConnection != null) {
					context
							.unbindService(mConnection);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消注册回调函数
	 * @param callback
	 *            回调函数
	 */
	public static void unregister(LoalDownloadCallBack callback) {
		LocalDownloadManagerService lManager;
		if ((lManager = Instance()) != null)
			lManager.removeListener(callback);
	}

	public LocalDownloadManagerService(Context context) {
		this.context = context;
	}

	/**
	 * 添加本地回调，{@link #register(LoalDownloadCallBack)}通过该方法注册
	 * @param callback
	 *            回调函数，为null时忽略
	 */
	public void addLocalListener(LoalDownloadCallBack callback) {
		if (callback == null) {
			return;
		}
		synchronized (mCallBackList) {
			// Removing before adding keeps one entry per equal listener and moves a re-registered
			// listener to the end of the delivery order.
			mCallBackList.remove(callback);
			mCallBackList.add(callback);
		}
	}

	/**
	 * 删除下载的书籍
	 * @param dbId
	 *            书籍在数据库的id
	 */
	public void deleteDownloadTask(String dbId) {
		IContentDownloadManager manager = remoteManager;
		try {
			if (manager != null) {
				manager.deleteDownloadTask(dbId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destroy() {
		synchronized (mCallBackList) {
			// Listeners are cleared first, so events that arrive during teardown reach nobody.
			mCallBackList.clear();
		}
		try {
			unBindAndStopDownloadService();
		} catch (Exception e) {
		}
		// Nulled only after unbinding, since unbindService needs the context.
		context = null;
	}

	/**
	 * 获取dbId下载书籍的下载状态，未连接服务或出错时返回null
	 */
	public RemoteDownloadState getDownloadState(String dbId) {
		IContentDownloadManager manager = remoteManager;
		try {
			if (manager != null) {
				return manager.getDownloadState(dbId);
			}
			return null;
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 移除本地回调，{@link #unregister(LoalDownloadCallBack)}通过该方法取消注册
	 * @param callback
	 *            回调函数，为null时忽略
	 */
	public void removeListener(LoalDownloadCallBack callback) {
		if (callback == null) {
			return;
		}
		synchronized (mCallBackList) {
			mCallBackList.remove(callback);
		}
	}

	/**
	 * 绑定下载服务，该方法在{@link #Init()}中已经调用
	 */
	public void start() {
		try {
			bindDownloadService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startDownloadBook(String dbId, String bid) {
		// A null or empty dbId or bid skips the request entirely, as does a missing connection.
		if ((!TextUtils.isEmpty(dbId)) && (!TextUtils.isEmpty(bid))) {
			IContentDownloadManager manager = remoteManager;
			try {
				if (manager != null) {
					manager.addNewTask(dbId, bid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The other version's call: its books are keyed by their server book id, which serves as
	 * both ids of the task.
	 */
	public void startDownloadBook(lib.common.bean.DownloadBook book) {
		if (book != null) {
			startDownloadBook(book.getBookId(), book.getBookId());
		}
	}

	public static interface LoalDownloadCallBack {
		/**
		 * 删除书籍队列
		 * @param dbId
		 *            删除书籍在数据库的id
		 */
		public abstract void onDownloadDeleted(String dbId);

		/**
		 * 下载状态发生变化
		 * @param currentBytes
		 *            当前进度
		 * @param totalBytes
		 *            总量
		 */
		public abstract void onDownloadStateChanged(String dbId,
				int currentBytes, int totalBytes);

		/**
		 * 下载完成
		 * @param dbId
		 *            书籍在数据库的id
		 * @param result
		 *            下载结果
		 */
		public abstract void onDownloadStateFinished(String dbId,
				boolean result);
	}
}
