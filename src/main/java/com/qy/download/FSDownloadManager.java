/*
 * A single background thread runs file downloads and tracks each one as a handler in one of three
 * places: a FIFO queue, a downloading list of at most three, or a paused list. addHandler queues a
 * handler and starts the thread if needed. The run loop moves queued handlers to the downloading
 * list and starts them, and a finished handler removes itself through completeHandler, which frees
 * a slot. Pausing interrupts a running handler and parks a rebuilt copy, and continuing puts it
 * back on the queue. All three collections are shared between the caller threads, the run loop and
 * the download callbacks, so they are changed while holding the manager's lock.
 */
package com.qy.download;

import android.os.Environment;
import android.text.TextUtils;

import com.qy.util.FSUtil;
import com.ta.net.AsyncHttpClient;
import com.ta.net.AsyncHttpResponseHandler;
import com.ta.net.DownLoadCallback;
import com.ta.net.FileHttpResponseHandler;
import com.ta.net.TAStringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FSDownloadManager extends Thread{

	/**
	 * The send methods only pass on to DownLoadCallback. The on methods forward the URL, sizes and
	 * messages to the wrapped Mgr.DownResCallBack, while onStart and onStop do nothing.
	 */
	static class FSDownLoadCallback extends DownLoadCallback {
		private Mgr.DownResCallBack mCallBack;
		public FSDownLoadCallback(Mgr.DownResCallBack callBack) {
			mCallBack = callBack;
		}
		@Override
		public void sendFailureMessage(String url, String strMsg) {
			super.sendFailureMessage(url, strMsg);
		}

		@Override
		public void sendSuccessMessage(String url) {
			super.sendSuccessMessage(url);
		
		}

		@Override
		public void sendLoadMessage(String url, long totalSize, long currentSize, long speed) {
			super.sendLoadMessage(url, totalSize, currentSize, speed);
		
		}

		@Override
		public void sendAddMessage(String url, Boolean isInterrupt) {
			super.sendAddMessage(url, isInterrupt);
		}

		@Override
		public void sendFinishMessage(String url) {
			super.sendFinishMessage(url);
		
		}

		@Override
		public void onStart() {
		
		}

		@Override
		public void onAdd(String url, Boolean isInterrupt) {
			mCallBack.onAdd(url, isInterrupt);
		
		}

		@Override
		public void onLoading(String url, long totalSize, long currentSize, long speed) {
			mCallBack.onLoading(url, totalSize, currentSize, speed);
		
		}

		@Override
		public void onSuccess(String url) {
			mCallBack.onSuccess(url);
		
		}

		@Override
		public void onFailure(String url, String strMsg) {
			mCallBack.onFailure(url, strMsg);
		}

		@Override
		public void onFinish(String url) {
			mCallBack.onFinish(url);
		
		}

		@Override
		public void onStop() {
		
		}
		
	}

	/**
	 * The download limit is enforced in HandlerQueue.poll. The handler limit caps the sum of
	 * queued, downloading and paused handlers in addHandler.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;
	private static final int MAX_HANDLER_COUNT = 100;

	//~~~~~ destination directory ~~~~~~~~~~~~~~~~~~~~~~~~~~//
	private static final String SDCARD_ROOT =
			Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
    
    /**
     * This root is used when the constructor gets an empty root path.
     */
    private static final String FILE_ROOT = SDCARD_ROOT+"DemoStudio/";
    	   	            
    //~~~~~~ Mgr parameter ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~//
    private FSDownLoadCallback mDownLoadCallback = null;
 	private List<AsyncHttpResponseHandler> mDownloadingHandlers;
 	private List<AsyncHttpResponseHandler> mPausingHandlers;///pause handler
 	private HandlerQueue mHandlerQueue;///queue handler
 	private Boolean isRunning = false;
 	private String rootPath = "";
 	 	
 	//===== private object ===================================================== //
 	private AsyncHttpClient syncHttpClient;
 	
 	
	public FSDownloadManager(String rootPath, FSDownLoadCallback callBack) {
		
		this.rootPath = rootPath;
		mHandlerQueue = new HandlerQueue();
		mDownloadingHandlers = new ArrayList<AsyncHttpResponseHandler>();
		mPausingHandlers 	 = new ArrayList<AsyncHttpResponseHandler>();
		syncHttpClient       = new AsyncHttpClient();
		mDownLoadCallback    = callBack;
		if(TAStringUtils.isEmpty(rootPath))
			this.rootPath = FILE_ROOT;
		
		File fileRoot = new File(this.rootPath);
		if(!fileRoot.exists())
			fileRoot.mkdir();
		
	}
	
	public String getRootPath() {
		return rootPath;
	}

	/**
	 * A Thread object can be started only once, so addHandler calls this only when isAlive() is
	 * false.
	 */
	public void startManage() {
		isRunning = true;
		this.start();
	}
	
	/**
	 * Everything is paused first, so queued and running handlers end up in the paused list before
	 * the thread stops: the interrupt wakes its wait, and it sees it is no longer running.
	 */
	public void close() {
		isRunning = false;
		pauseAllHandler();
		this.interrupt();
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
	@Override
	public void run() {
		
		super.run();
		while(isRunning) {
			
			// poll() blocks until a slot is free, or returns null once closed. It moves the handler
			// to the downloading list before the download starts, so hasHandler and getHandler
			// see it, and the interrupt flag left by a pause is cleared.
			FSFileHttpResponseHandler handler = (FSFileHttpResponseHandler) mHandlerQueue.poll();
			if(handler != null) {
				handler.setInterrupt(false);
				syncHttpClient.download(handler.getUrl(), handler);
			}
		}
	}

	/**
	 * Once 100 handlers exist in total, the URL is refused with a failure message on the manager's
	 * default callback. An empty URL, or one already queued or downloading, is ignored. A null
	 * callback makes the handler report to the default callback; otherwise the caller's callback
	 * is wrapped.
	 */
	public synchronized void addHandler(String url, Mgr.DownResCallBack callback) {
		
		if(getTotalHandlerCount() >= MAX_HANDLER_COUNT) {
			
			if(mDownLoadCallback != null)
				mDownLoadCallback.sendFailureMessage(url, "Download Count More!");
			
		} else if (!TextUtils.isEmpty(url) && !hasHandler(url)) {
			
			try {
				
				addHandler(newAsyncHttpResponseHandler(url,callback==null?mDownLoadCallback:new FSDownLoadCallback(callback)));
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The handler is queued first, then its callback gets an add message with isInterrupt false,
	 * and the thread is started if it is not running yet.
	 */
	private void addHandler(AsyncHttpResponseHandler handle) {
		mHandlerQueue.offer(handle);
		FSFileHttpResponseHandler fileHandle = (FSFileHttpResponseHandler) handle;
		if(fileHandle.getCallBack() != null) 
			fileHandle.getCallBack().sendAddMessage(fileHandle.getUrl(), false);
		
		if(!isAlive())
			startManage();
	}
	
	/**
	 * Only the downloading list and the queue are searched, in that order; the paused list is not
	 * checked.
	 */
	public boolean hasHandler(String url) {
		
		for(int i = 0; i < mDownloadingHandlers.size(); i++) {
			FSFileHttpResponseHandler handler = (FSFileHttpResponseHandler) mDownloadingHandlers.get(i);
			if(handler.getUrl().equals(url))
				return true;
		}
		
		for(int i = 0; i < mHandlerQueue.size(); i++) {
			FSFileHttpResponseHandler handler = (FSFileHttpResponseHandler) mHandlerQueue.get(i);
			if(handler.getUrl().equals(url))
				return true;
		}
		
		return false;
	}
	
	public FSFileHttpResponseHandler getHandler(String url) {
		FSFileHttpResponseHandler handle = null;
		for(int i = 0; i < mDownloadingHandlers.size(); i++) {
			handle = (FSFileHttpResponseHandler) mDownloadingHandlers.get(i);
			if(handle != null && handle.getUrl().equals(url))
				return handle;
		};
		
		for(int i = 0; i < mHandlerQueue.size(); i++) {
			handle = (FSFileHttpResponseHandler) mHandlerQueue.get(i);
			if(handle != null && handle.getUrl().equals(url))
				return handle;
		};
		
		return null;
	}
	
	/**
	 * Positions count the downloading handlers first and then the queue. With 2 downloading,
	 * position 3 is queue index 1, and a position past the end of the queue gives null.
	 */
	public AsyncHttpResponseHandler getHandler(int position) {
		
		return position >= mDownloadingHandlers.size() ? 
				mHandlerQueue.get(position-mDownloadingHandlers.size()) : mDownloadingHandlers.get(position);
	}
	
	public int getQueueHandlerCount() {
		return mHandlerQueue.size();
	}
	
	public int getDownloadingHandlerCount() {
		return mDownloadingHandlers.size();
	}
	
	public int getPausingHandlerCount() {
		return mPausingHandlers.size();
	}
	
	public int getTotalHandlerCount() {
		return getQueueHandlerCount() + getDownloadingHandlerCount() + getPausingHandlerCount();
	}
	
	public synchronized void pauseHandler(String url) {
		for(int i = 0; i < mDownloadingHandlers.size(); i++) {
			FSFileHttpResponseHandler handler = (FSFileHttpResponseHandler) mDownloadingHandlers.get(i);
			if(handler != null && handler.getUrl().equals(url))
				pauseHandler(handler);
		}
	}
	
	public synchronized void pauseAllHandler() {
		for(int i = 0; i < mHandlerQueue.size(); i++) {
			AsyncHttpResponseHandler handler = mHandlerQueue.get(i);
			mHandlerQueue.remove(handler);
			mPausingHandlers.add(handler);
			// the queue shrank, so the next handler is now at index i
			i--;
		}
		
		for(int i = 0; i < mDownloadingHandlers.size(); i++) {
			AsyncHttpResponseHandler handler = mDownloadingHandlers.get(i);
			if(handler != null) {
				// pauseHandler removes it from the downloading list
				pauseHandler(handler);
				i--;
			}
		}
	}
	
	/**
	 * A running handler has its target file and temp file deleted, is interrupted and is
	 * completed, which sends its finish message. Queued or paused handlers with the URL are only
	 * dropped from their collection, and their files are left in place.
	 */
	public synchronized void deleteHandler(String url) {
		for(int i = 0; i < mDownloadingHandlers.size(); i++) {
			FSFileHttpResponseHandler handler = (FSFileHttpResponseHandler) mDownloadingHandlers.get(i);
			if(handler != null && handler.getUrl().equals(url)) {
				File file = handler.getFile();
				if(file.exists())
					file.delete();
				
				file = handler.getTempFile();
				if(file.exists())
					file.delete();
				
				handler.setInterrupt(true);
				completeHandler(handler);
				return ;
			}
		}
		
		for(int i = 0; i < mHandlerQueue.size(); i++) {
			FSFileHttpResponseHandler handler = (FSFileHttpResponseHandler) mHandlerQueue.get(i);
			if(handler != null && handler.getUrl().equals(url))
				mHandlerQueue.remove(handler);
		}
		
		for(int i = 0; i < mPausingHandlers.size(); i++) {
			FSFileHttpResponseHandler handler = (FSFileHttpResponseHandler) mPausingHandlers.get(i);
			if(handler != null && handler.getUrl().equals(url))
				mPausingHandlers.remove(handler);
		}
	}
	
	public synchronized void continueHandler(String url) {
		for(int i = 0; i < mPausingHandlers.size(); i++) {
			FSFileHttpResponseHandler handler = (FSFileHttpResponseHandler) mPausingHandlers.get(i);
			if(handler != null && handler.getUrl().equals(url))
				continueHandler(handler);
		}
	}
	
	/**
	 * The interrupt stops the running transfer. Because the handler leaves the downloading list
	 * here, completeHandler later finds nothing to remove when its onFinish fires, so no finish
	 * message is sent. The paused list holds a newly built handler with the same URL and callback
	 * rather than the interrupted one.
	 */
	public synchronized void pauseHandler(AsyncHttpResponseHandler handler) {
		if(handler != null) {
			FSFileHttpResponseHandler fileHandle = (FSFileHttpResponseHandler) handler;
			fileHandle.setInterrupt(true);
			try {
				mDownloadingHandlers.remove(handler);
				AsyncHttpResponseHandler newHandler = newAsyncHttpResponseHandler(
						fileHandle.getUrl(), fileHandle.getCallBack());
				mPausingHandlers.add(newHandler);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * A continued handler goes to the tail of the queue; the run loop clears its interrupt flag
	 * before starting it again.
	 */
	public synchronized void continueHandler(AsyncHttpResponseHandler handler) {
		if(handler != null) {
			mPausingHandlers.remove(handler);
			mHandlerQueue.offer(handler);
		}
	}
	
	/**
	 * The contains check makes repeated calls harmless. Only a handler still in the downloading
	 * list is removed and gets a finish message, so a handler already paused or deleted is not
	 * reported twice.
	 */
	public synchronized void completeHandler(AsyncHttpResponseHandler handler) {
		if(mDownloadingHandlers.contains(handler)) {
			mDownloadingHandlers.remove(handler);
			FSFileHttpResponseHandler fileHandle = (FSFileHttpResponseHandler) handler;
			if(fileHandle.getCallBack() != null)
				fileHandle.getCallBack().sendFinishMessage(fileHandle.getUrl());
		}
	}
		
	/**
	 * The file name is FSUtil.genMapKey(url) under rootPath. Progress, success and failure go
	 * through the callback's send methods. onFinish calls completeHandler, which frees a download
	 * slot for poll.
	 */
	private AsyncHttpResponseHandler newAsyncHttpResponseHandler(String url,
			FSDownLoadCallback callback) throws MalformedURLException {
		
		String key = FSUtil.genMapKey(url);
		
		FSFileHttpResponseHandler handler = new FSFileHttpResponseHandler(
				url, callback, rootPath, key) {
			
			@Override
			public void onProgress(long totalSize, long currentSize, long speed) {
				
				super.onProgress(totalSize, currentSize, speed);
				if(callback != null)
					callback.sendLoadMessage(getUrl(), totalSize, currentSize, speed);
			}
			
			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String content) {
				
				if(callback != null)
					callback.sendSuccessMessage(getUrl());
			}
			
			@Override
			public void onFailure(Throwable error) {
				// A failure with a null error sends no message.
				if(error != null) {
					if(callback != null)
						callback.sendFailureMessage(getUrl(), error.getMessage());
				}
			}

			@Override
			public void onFinish() {
				completeHandler(this);
			}
			
			
		};
			
		return handler;
	}
	
	/**
	 * A LinkedList is used so handlers can also be read by index, which the URL searches and the
	 * position lookup rely on.
	 */
	private class HandlerQueue {
		
		private Queue<AsyncHttpResponseHandler> handlerQueue;
		
		public HandlerQueue() {
			handlerQueue = new LinkedList<AsyncHttpResponseHandler>();
		}
		
		public void offer(AsyncHttpResponseHandler handle) {
			handlerQueue.offer(handle);
		}
		
		// blocks until fewer than 3 downloads are running and a handler is queued, which it moves
		// to the downloading list under the manager's lock, as the other threads change both
		public  AsyncHttpResponseHandler poll() {
			AsyncHttpResponseHandler handle = null;
			while(isRunning) {
				
				synchronized (FSDownloadManager.this) {
					if(mDownloadingHandlers.size() < MAX_DOWNLOAD_THREAD_COUNT) {
						handle = handlerQueue.poll();
						if(handle != null) {
							mDownloadingHandlers.add(handle);
							break;
						}
					}
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return handle;
		}
		
		public AsyncHttpResponseHandler get(int position) {
			
			return position >= size() ? null : ((LinkedList<AsyncHttpResponseHandler>)handlerQueue).get(position);
		}
		
		public int size() {
			return handlerQueue.size();
		}
		
		public boolean remove(int position) {
			
			return handlerQueue.remove(get(position));
		}
		
		public boolean remove(AsyncHttpResponseHandler handle) {
			return handlerQueue.remove(handle);
		}

	}
	
	/**
	 * The handler keeps its callback so a pause can rebuild it with the same one and
	 * completeHandler can send the finish message.
	 */
	private class FSFileHttpResponseHandler extends FileHttpResponseHandler {

		private FSDownLoadCallback mCallBack;
		
		public FSFileHttpResponseHandler(String url, FSDownLoadCallback callBack, String rootFile, String fileName) {
			
			super(url, rootFile, fileName);
			mCallBack = callBack;
		}
		
		public FSDownLoadCallback getCallBack() {
			return mCallBack;
		}
	}
}
