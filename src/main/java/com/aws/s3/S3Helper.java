package com.aws.s3;

import android.util.SparseArray;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.model.ResourceNotFoundException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.aws.UserUtil;
import com.fenrivex.reader.XApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.internal.crash.UMCrashManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.SocketTimeoutException;

import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that builds the S3 client and TransferUtility lazily, once UserUtil reports it is
 * inited, and maps transfer ids to the caller's observable so listeners can find whom to notify.
 */
public class S3Helper implements Serializable{
	/**
	 * Buffer size for both copy loops.
	 */
	private static final int SIXTEEN_KB = 1024 * 16;
	/**
	 * Used only by the direct getObject calls; the TransferUtility download takes its bucket from
	 * its own configuration.
	 */
	private static final String defaultBucket = "colorfulreader";
	private volatile static S3Helper instance = null;
	private volatile AmazonS3Client s3 = null;
	private volatile TransferUtility sTransferUtility = null;
	S3DownloadTransListener defaultListner;
	//SparseArray可动态复用的数组，所以需要自己实现同步
	private SparseArray<Object> observableCbList = new SparseArray<Object>();//对应的观察者

	private S3Helper(){
	}

	public static S3Helper Instance(){
		 if (instance == null) {
		       synchronized (S3Helper.class) {
		         if (instance == null) {
		           instance = new S3Helper();
					 instance.init();
		         }
		       }
		     }
		 return instance;
	}

	private  void init(){
		EventBus.getDefault().register(this);
		if(UserUtil.Instance().isInited()){
			doInit();
		}
		else{
			// request AWS initialization
			EventBus.getDefault().post(XMessage.obtain(MessageManager.MSG_AWS_INIT_INITED));
		}
	}

	/**
	 * Each part is built only when still null, so repeated calls from init, checkState and onBus
	 * do nothing extra; s3 must exist before TransferUtility, which is built on it.
	 */
	private synchronized void doInit(){
		if(defaultListner == null){
			defaultListner = new S3DownloadTransListener(this);
		}
		if(s3 == null){
			s3 = new AmazonS3Client(AWSMobileClient.getInstance(), Region.getRegion(Regions.AP_SOUTHEAST_1));
		}
		if(sTransferUtility == null){
			sTransferUtility = TransferUtility.builder()
					.context(XApp.getInstance().getApplicationContext())
					.awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
					.s3Client(s3).build();
		}

	}

	/**
	 * True only when both clients exist; when the user is not inited, it posts the init request
	 * and returns false so callers log and bail out.
	 */
	private  boolean checkState(){
		if(s3 == null || sTransferUtility == null){
			if(UserUtil.Instance().isInited()){
				doInit();
			}
			else{
				EventBus.getDefault().post(XMessage.obtain(MessageManager.MSG_AWS_INIT_INITED));
			}
		}
		return s3 != null && sTransferUtility != null;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBus(XMessage msg) {
		switch (msg.what) {
			// AWS initialization finished
			case MessageManager.MSG_AWS_INIT_OK:
				if (UserUtil.Instance().isInited()) {
					doInit();
				}
				break;
		}
	}

	private void destroy(){
		EventBus.getDefault().unregister(this);
	}
	/**
	 * 从S3下载一个文件到指定本地地址
	 * @param folder
	 * @param name
	 * @param localFile
	 * @param observable
	 */
	public void downloadFileFromS3WithUINotify(String folder, String name, File localFile, Object observable){
		downloadFileFromS3WithUINotify(folder, name, localFile, observable, null);
	}

	public void downloadFileFromS3WithUINotify(final String folder, String name, File localFile, Object observable, TransferListener listener){
		if(!checkState()){
			MobclickAgent.onEvent(XApp.getInstance(), "aws_not_inited", "donwload_s3");
			return;
		}
		// The key is folder + "/" + name, e.g. "books" and "a.txt" give "books/a.txt"; with a null
		// observable the download still starts but gets no listener and no entry.
		TransferObserver observer = sTransferUtility.download(folder + "/" + name, localFile);
		if(observable != null){
			// The default listener holds this helper so it can look up the observable by transfer
			// id.
			observer.setTransferListener(listener != null ? listener : defaultListner);
			synchronized (observableCbList){
				observableCbList.put(observer.getId(), observable);
			}
		}
	}

	public void removeS3DownloadTask(Object observable){
		if(observable != null){
			synchronized (observableCbList){
				// SparseArray matches values by identity, and only the first entry holding this
				// observable is cancelled and removed.
				int index = observableCbList.indexOfValue(observable);
				if(index >= 0){
					int key = observableCbList.keyAt(index);
					if(checkState()){
						sTransferUtility.cancel(key);
					}
					else{
						MobclickAgent.onEvent(XApp.getInstance(), "aws_not_inited", "donwload_s3");
					}
					// The entry is dropped even when the clients are not ready and the transfer
					// could not be cancelled.
					observableCbList.remove(key);
				}
			}
		}
	}

	/**
	 * Clients that are not ready surface here as a timeout, whereas downloadS3File returns false.
	 */
	public String downloadStringFromS3(String folder, String name) throws NetErrorTimeoutException, NetErrorResourceNotFoundException {
		S3Object object ;
		if(!checkState()){
			MobclickAgent.onEvent(XApp.getInstance(), "aws_not_inited", "donwload_s3");
			throw new NetErrorTimeoutException();
		}
		GetObjectRequest req = new GetObjectRequest(defaultBucket, folder + "/" + name);
		try {
			object = s3.getObject(req);
			if(object == null){
				throw new NetErrorTimeoutException();
			}
			else{
				return saveToString(object.getObjectContent(), "utf-8");

			}
		} catch (ResourceNotFoundException rnfe) {
			MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_404");
			throw new NetErrorResourceNotFoundException();
		} catch (AmazonServiceException ase) {
			//Caught an AmazonServiceException, which means your request made it
			//to Amazon S3, but was rejected with an error response
			//for some reason.
			UMCrashManager.reportCrash(XApp.getInstance(), ase);
			// A 404 from the service maps to resource-not-found; any other status maps to timeout.
			if(ase.getStatusCode() == 404){
				MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_404");
				throw new NetErrorResourceNotFoundException();
			}
			else{
				MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_timeout");
				throw new NetErrorTimeoutException();
			}
		} catch (AmazonClientException ace) {
			//Caught an AmazonClientException, which means the client encountered
			//an internal error while trying to communicate with S3, 
			//such as not being able to access the network.
			ace.printStackTrace();
			UMCrashManager.reportCrash(XApp.getInstance(), ace);
			MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_timeout");
			throw new NetErrorTimeoutException();
		}catch(Exception e){
			e.printStackTrace();
			MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_timeout");
			UMCrashManager.reportCrash(XApp.getInstance(), e);
			throw new NetErrorTimeoutException();
		}
	}
	
	public boolean downloadS3File(String folder, String name, File localFile) throws NetErrorTimeoutException, NetErrorResourceNotFoundException {
		//文件是可以覆盖的，做为该错误的一个恢复行为
		if(localFile.exists()){
			localFile.delete();
		}
		S3Object object ;
		if(!checkState()){
			MobclickAgent.onEvent(XApp.getInstance(), "aws_not_inited", "donwload_s3");
			// This is the only false return; every other failure throws.
			return false;
		}
		GetObjectRequest req = new GetObjectRequest(defaultBucket, folder + "/" + name);
		try {
			object = s3.getObject(req);
			if(object == null){
				throw new NetErrorTimeoutException();
			}
			saveToFile(object.getObjectContent(), localFile);
			return true;
		} catch (ResourceNotFoundException rnfe) {
			MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_404");
			throw new NetErrorResourceNotFoundException();
		} catch (AmazonServiceException ase) {
			//Caught an AmazonServiceException, which means your request made it
			//to Amazon S3, but was rejected with an error response
			//for some reason.
			UMCrashManager.reportCrash(XApp.getInstance(), ase);
			if(ase.getStatusCode() == 404){
				MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_404");
				throw new NetErrorResourceNotFoundException();
			}
			else{
				MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_timeout");
				throw new NetErrorTimeoutException();
			}
		} catch (AmazonClientException ace) {
			//Caught an AmazonClientException, which means the client encountered
			//an internal error while trying to communicate with S3, 
			//such as not being able to access the network.
			MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_timeout");
			UMCrashManager.reportCrash(XApp.getInstance(), ace);
			ace.printStackTrace();
			throw new NetErrorTimeoutException();
		}catch(Exception e){
			MobclickAgent.onEvent(XApp.getInstance(), "aws_s3_timeout");
			UMCrashManager.reportCrash(XApp.getInstance(), e);
			e.printStackTrace();
			throw new NetErrorTimeoutException();
		}
	}


	/**
	 * Reads the contents of the specified input stream into a string.
	 *
	 * @param inputStream
	 *            The input stream containing the contents to read.
	 * @param charset
	 *            The charset used to decode the contents.
	 *
	 * @return The decoded contents of the input stream.
	 *
	 * @throws NetErrorTimeoutException
	 *             If any problems are encountered reading from the input stream.
	 */
	private static String saveToString(InputStream inputStream, String charset) throws NetErrorTimeoutException {
		ByteArrayOutputStream bs = null;
		String result = null;
		try {
			bs = new ByteArrayOutputStream();
			byte[] buffer = new byte[SIXTEEN_KB];
			int len;
			// Reads 16 KB at a time until -1; the whole object is held in memory before decoding.
			while ((len = inputStream.read(buffer)) != -1) {
				bs.write(buffer, 0, len);
			}
			// Decoding runs only after every chunk is collected, so a multibyte UTF-8 character
			// split across two 16 KB reads still decodes correctly.
			result =  new String(bs.toByteArray(), charset);
		} catch (SocketTimeoutException ste) {
			String message = "SocketTimeoutException: Unable to retrieve contents over network: " + ste.getMessage();
			throw new NetErrorTimeoutException();
		} catch (IOException ioe) {
			throw new NetErrorTimeoutException("Unable to store object contents to disk: " + ioe.getMessage());
		} finally {
			if (null != bs) {
				try {
					bs.close();
				} catch (IOException ioe) {
					// Ignore any failures while closing the stream
				}
			}
			// The input stream is closed on every path, so the S3Object content cannot be read
			// again afterwards.
			try {
				inputStream.close();
			} catch (IOException ioe) {
				// Ignore any failures while closing the stream
			}
		}
		return result;
	}
	/**
	 * Saves the contents of the specified input stream to the specified
	 * destination file.
	 * 
	 * @param inputStream
	 *            The input stream containing the contents to save to the file.
	 * @param destinationFile
	 *            The destination file to write the contents of the input stream.
	 *            
	 * @throws NetErrorTimeoutException
	 *             If any problems are encountered reading from the input stream
	 *             or writing to the destination file.
	 */
	private static void saveToFile(InputStream inputStream, File destinationFile) throws NetErrorTimeoutException {
		// create parent dir if there isn't.
		File parentFile = destinationFile.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
		boolean shouldAppend = false;
		// append to an existing non-empty file
		if (destinationFile.length() > 0) {
			shouldAppend = true;
		} 
		OutputStream outputStream = null;
		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile, shouldAppend));
			byte[] buffer = new byte[SIXTEEN_KB];
			int count;
	        while ((count = inputStream.read(buffer)) != -1) {
	        	outputStream.write(buffer, 0, count);
	        }
			outputStream.flush();
		} catch(SocketTimeoutException ste){
			String message = "SocketTimeoutException: Unable to retrieve contents over network: " + ste.getMessage();
			throw new NetErrorTimeoutException(message);
		} catch (IOException ioe) {
			throw new NetErrorTimeoutException("Unable to store object contents to disk: " + ioe.getMessage());
		} finally {
			// The buffered stream is flushed before this point; an error while closing is swallowed.
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (IOException ioe) {
					// Ignore any failures while closing the stream
				}
			}
			try {
				inputStream.close();
			} catch (IOException ioe) {
				// Ignore any failures while closing the stream
			}
		}
	}

	public Object getObservable(int taskId){
		synchronized (observableCbList){
			return observableCbList.get(taskId);
		}
	}

	/**
	 * Entries stay registered until removed here or by removeS3DownloadTask.
	 */
	public void removeObservable(int taskId){
		synchronized (observableCbList){
			observableCbList.remove(taskId);
		}
	}


}
