/*
 * Runs a queue of file downloads on one background thread with at most three in flight, saving
 * each under savePath with a file name from FSUtil.genMapKey of its URL. download applies the
 * 100-task cap and drops duplicate URLs. It then wraps the URL in a DownloadTask bound to a
 * CallbackDispatcher and enqueues it, starting the thread on first use. run moves each task from
 * TaskQueue into the active list and hands it to AsyncHttpClient. The task's onFinish removes it
 * again, freeing a slot. Dispatchers fan events out to every registered Mgr.DownResCallBack.
 */
package com.brarator.api;

import android.os.Environment;
import android.text.TextUtils;

import com.VelraNex.FullScene360.Util.FSUtil;
import com.brarator.vr.Mgr;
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

/**
 * 文件下载管理
 */
public class DownloadThread extends Thread {
    /**
     * Computed once at class load from the external storage directory; appDir is the fallback
     * folder when no root path is given.
     */
    private static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    private static final String appDir = rootDir + "VelraNex/";
    
    /**
     * Tasks waiting for a free slot; only the run loop takes them out.
     */
    private TaskQueue queue;
    private List<AsyncHttpResponseHandler> pending;
    /**
     * Tasks handed to the downloader and not yet finished, guarded by this object's monitor, which
     * TaskQueue's add and poll also lock.
     */
    private List<AsyncHttpResponseHandler> active;
    /**
     * Counted into totalCount, so it weighs against the 100-task cap.
     */
    private List<AsyncHttpResponseHandler> finished;
    private AsyncHttpClient downloader;
    /**
     * Default dispatcher from the constructor. It is used when download gets no callback, and for
     * the over-cap failure message.
     */
    private CallbackDispatcher callbacks = null;
    /**
     * Set to true only by startDownloads and never reset in this class, so the run loop does not
     * end.
     */
    private Boolean running = false;
    
    private String savePath = "";
    /**
     * When rootPath is null or empty, files are saved under appDir instead. mkdir() creates only the
     * last path component.
     */
    public DownloadThread(String rootPath, CallbackDispatcher callback) {
        this.savePath = rootPath;
        this.queue = new TaskQueue();
        this.pending = new ArrayList<AsyncHttpResponseHandler>();
        this.active = new ArrayList<AsyncHttpResponseHandler>();
        this.finished = new ArrayList<AsyncHttpResponseHandler>();
        this.downloader = new AsyncHttpClient();
        this.callbacks = callback;
        
        if(TAStringUtils.isEmpty(rootPath)) {
            this.savePath = appDir;
        }
        File dir = new File(savePath);
        if(!dir.exists()) {
            dir.mkdir();
        }
    }
    
    /**
     * A Thread object can be started only once; enqueue calls this only while the thread is not
     * alive.
     */
    public void startDownloads() {
        running = true;
        start();
    }
    
    @Override
    public void run() {
        super.run();
        while(running) {
            // takeNext returns only once it holds a task, sleeping a second between checks.
            DownloadTask task = (DownloadTask) queue.takeNext();
            if(task != null) {
                synchronized (this) {
                    // Adding to active before the download starts keeps the task visible to
                    // isDownloading and findTask after it leaves the queue. It also counts the
                    // task against the three-slot limit.
                    active.add(task);
                }
                task.setInterrupt(false);
                downloader.download(task.getUrl(), task);
            }
        }
    }
    
    /**
     * Example: with 60 queued, 3 active and 37 finished the total is 100. The URL is then refused,
     * and the shared dispatcher gets "Download Count More!" without any task being created.
     */
    public void download(String url, Mgr.DownResCallBack callback) {
        if (totalCount() >= 100) {
            if (callbacks != null) {
                callbacks.sendFailureMessage(url, "Download Count More!");
            }
        } else {
            // An empty URL, or one already active or queued, is dropped without any callback;
            // addCallback attaches a listener to an existing download.
            if (!TextUtils.isEmpty(url) && !isDownloading(url)) {
                try {
                    CallbackDispatcher dispatcher;
                    // A null callback shares the constructor's dispatcher, so a listener later
                    // added to such a task through addCallback hears every task that shares it.
                    if(callback == null) {
                        dispatcher = callbacks;
                    } else {
                        dispatcher = new CallbackDispatcher(callback);
                    }
                    enqueue(createTask(url, dispatcher));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                
            }
        }
        
    }
    
    /**
     * Sends the add event with false right after queuing, then starts the thread if it is not yet
     * running.
     */
    private void enqueue(AsyncHttpResponseHandler task) {
        pending.add(task);
        queue.add(task);
        DownloadTask d = (DownloadTask) task;
        if (d.getCallback() != null) {
            d.getCallback().sendAddMessage(d.getUrl(), false);
        }
        if (!isAlive()) {
            startDownloads();
        }
    }
    
    /**
     * Runs under the same monitor as TaskQueue's add and poll, so the queue cannot change during
     * the scan.
     */
    public synchronized boolean isDownloading(String url) {
        boolean ret = false;
        int i;
        for (i = 0; i < active.size(); i++) {
            DownloadTask task = (DownloadTask) active.get(i);
            if (task.getUrl().equals(url)) {
                return true;
            }
        }
        for (i = 0; i < queue.size(); i++) {
            DownloadTask task = (DownloadTask) queue.getAt(i);
           
            if (task.getUrl().equals(url)) {
                return true;
            }
        }
        return ret;
    }
    
    /**
     * Checks active first and the queue second, keeping the last match, so a queued task wins over
     * an active one with the same URL. Returns null when neither list holds the URL, including for
     * finished downloads.
     */
    public synchronized DownloadTask findTask(String url) {
        DownloadTask ret = null;
        
        int i;
        for (i = 0; i < active.size(); i++) {
            DownloadTask task = (DownloadTask) active.get(i);
           
            if (task != null && task.getUrl().equals(url)) {
                ret = task;
            }
        }
        for (i = 0; i < queue.size(); i++) {
            DownloadTask task = (DownloadTask) queue.getAt(i);

            if (task != null && task.getUrl().equals(url)) {
                ret = task;
            }
        }
        return ret;
    }

    /**
     * Returns false when no active or queued task has this URL, when the task has no dispatcher,
     * or when a listener with the same id is already registered.
     */
    public boolean addCallback(String url, Mgr.DownResCallBack callback) {
        boolean ret = false;
        DownloadTask task = findTask(url);
        if(task != null) {
            if(task.getCallback() != null) {
                ret = task.getCallback().register(callback);
            }
        }
        return ret;
    }

    /**
     * Removes the registered listener whose id matches, which need not be the same object; false
     * when nothing matched.
     */
    public boolean removeCallback(String url, Mgr.DownResCallBack callback) {
        boolean ret = false;
        DownloadTask task = findTask(url);
        if(task != null) {
            if(task.getCallback() != null) {
            	
                ret = task.getCallback().unregister(callback);
            }
        }
        return ret;
    }

    public int queuedCount() {
        return queue.size();
    }
    
    public int activeTaskCount() {
        return active.size();
    }
    
    public int finishedCount() {
        return finished.size();
    }
    
    public int totalCount() {
        return queuedCount() + activeTaskCount() + finishedCount();
    }
    
    /**
     * Called from each task's onFinish; the contains check means a repeated call for the same task
     * sends no second finish event.
     */
    public synchronized void onTaskFinished(AsyncHttpResponseHandler task) {
        if (active.contains(task)) {
            active.remove(task);

            DownloadTask t = (DownloadTask) task;
            if (t.getCallback() != null) {
                t.getCallback().sendFinishMessage(t.getUrl());
            }
        }
    }
    
    private AsyncHttpResponseHandler createTask(String url, final CallbackDispatcher dispatcher)  throws MalformedURLException {
        // The id becomes the file name the download is saved under inside savePath.
        String id = FSUtil.genMapKey(url);
        return new DownloadTask(url, dispatcher, savePath, id) {

            @Override
            public void onProgress(long len,long total,long speed) {
                super.onProgress(len, total,speed);
                if (dispatcher != null) {
                    dispatcher.sendLoadMessage(getUrl(), len,total,speed);
                }
            }
            
            @Override
            public void onSuccess(String content) {
                if (dispatcher != null) {
                    dispatcher.sendSuccessMessage(getUrl());
                }
            }
            
            @Override
            public void onFinish() {

                onTaskFinished(this);
            }
            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onFailure(Throwable err) {
                if(err != null)
                    if(dispatcher != null) {
                        dispatcher.sendFailureMessage(getUrl(), err.getMessage());
                    }
            }
        };
    }
    
    /**
     * A FileHttpResponseHandler that also carries the dispatcher its events go through;
     * DownloadThread casts every queued handler to this type.
     */
    class DownloadTask extends FileHttpResponseHandler {
        private CallbackDispatcher callback;
        public DownloadTask(String url, CallbackDispatcher callback
                , String rootPath, String id) {
            super(url, rootPath,id);
            this.callback = callback;
        }
        
        public CallbackDispatcher getCallback() {
            return callback;
        }
    
    }
    
    /**
     * FIFO of waiting handlers. add and poll lock DownloadThread.this, and isDownloading and
     * findTask call size and getAt while holding that lock.
     */
    private class TaskQueue {
        private Queue<AsyncHttpResponseHandler> items = new LinkedList<AsyncHttpResponseHandler>();
        
        public TaskQueue() {
        }
        
        public void add(AsyncHttpResponseHandler task) {
            synchronized (DownloadThread.this) {
                items.offer(task);
            }
        }
        
        // Blocks until fewer than three downloads are active and a task is queued
        public AsyncHttpResponseHandler takeNext() {
            while(true) {
                if(active.size() < 3)
                {
                    AsyncHttpResponseHandler task;
                    synchronized (DownloadThread.this) {
                        task = items.poll();
                    }
                    if(task != null) {
                        return task;
                    }
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Returns null past the end; the cast holds because items is created as a LinkedList.
         */
        public AsyncHttpResponseHandler getAt(int idx) {
            if (idx >= size()) {
                return null;
            }
            return ((LinkedList<AsyncHttpResponseHandler>) items).get(idx);
        }
        
        public int size() {
            return items.size();
        }
    }

    /**
     * Holds the listeners for one or more tasks. Each on method calls every non-null listener in
     * registration order, passing the id VrApi.parseIdFromUrl derives from the URL.
     */
    static class CallbackDispatcher extends DownLoadCallback{
        private List<Mgr.DownResCallBack> callbacks = null;

        public CallbackDispatcher(Mgr.DownResCallBack callback) {
            callbacks = new ArrayList<Mgr.DownResCallBack> ();
            if(callback != null) {
                callbacks.add(callbacks.size(), callback);
            }
        }

        /**
         * Rejects null, and any listener whose id is already present: with a listener of id "a"
         * registered, a second one with id "a" returns false and is not added.
         */
        public boolean register(Mgr.DownResCallBack callback) {
            boolean ret = false;
            if(callback != null && !hasCallback(callback.id)) {
                callbacks.add(callbacks.size(), callback);
                ret = true;
            }
            return ret;
        }

        public boolean unregister(Mgr.DownResCallBack callback) {
            boolean ret = false;
            if(callback != null) {
                Mgr.DownResCallBack findCb = findCallback(callback.id);
                if(findCb != null) {
                    callbacks.remove(findCb);
                    ret = true;
                }
            }
            return ret;
        }

        private boolean hasCallback(String callbackId) {
            boolean ret = false;
            int size = callbacks.size();
            for(int i = 0; i < size; i++) {
                Mgr.DownResCallBack cb = callbacks.get(i);
                if(cb != null) {
                    if(cb.id.equals(callbackId)) {
                        return true;
                    }
                }
            }
            return ret;
        }

        private Mgr.DownResCallBack findCallback(String callbackId) {
            Mgr.DownResCallBack ret = null;
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                Mgr.DownResCallBack cb = callbacks.get(i);
                if (cb != null) {
                    if (cb.id.equals(callbackId)) {
                        return cb;
                    }
                }
            }
            return ret;
        }

        /**
         * The send methods only pass their arguments to the DownLoadCallback base class.
         */
        @Override
        public void sendFailureMessage(String url, String err) {
            super.sendFailureMessage(url, err);
        }

        public void sendSuccessMessage(String url) {
            super.sendSuccessMessage(url);
        }

        public void sendLoadMessage(String url,long len,long total,long speed) {
            super.sendLoadMessage(url, len, total,speed);
        }

        public void sendAddMessage(String url, Boolean ret) {
            super.sendAddMessage(url, ret);
        }

        public void sendFinishMessage(String url) {
            super.sendFinishMessage(url);
        }

        public void onStart() {
        }

        public void onAdd(String url, Boolean ret) {
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                Mgr.DownResCallBack cb = callbacks.get(i);
                if (cb != null) {
                    cb.onAdd(VrApi.parseIdFromUrl(url), ret);
                }
            }
        }

        public void onLoading(String url, long len,long total,long speed) {
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                Mgr.DownResCallBack cb = callbacks.get(i);
                if (cb != null) {
                    cb.onLoading(VrApi.parseIdFromUrl(url) , len,total,speed);
                }
            }
        }

        public void onSuccess(String url) {
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                Mgr.DownResCallBack cb = callbacks.get(i);
                if (cb != null) {
                    cb.onSuccess(VrApi.parseIdFromUrl(url));
                }
            }
        }

        public void onFailure(String url, String err) {
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                Mgr.DownResCallBack cb = callbacks.get(i);
                if (cb != null) {
                    cb.onFailure(VrApi.parseIdFromUrl(url), err);
                }
            }
        }

        public void onFinish(String url) {
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                Mgr.DownResCallBack cb = callbacks.get(i);
                if (cb != null) {
                    cb.onFinish(VrApi.parseIdFromUrl(url));
                }
            }
        }

        public void onStop() {
        }
    }
}
