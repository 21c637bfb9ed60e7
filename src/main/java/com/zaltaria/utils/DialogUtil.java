/*
 * One lazily created instance holds the context from setContext, which must be set before either
 * create method. Each create method builds a new dialog on that context and shows it. The matching
 * dismiss method hides it and drops the reference, so repeated dismiss calls do nothing.
 */
package com.zaltaria.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralin.visiospace.R;

/**
 * The tour screens' wait spinner and unzip progress dialog, shown over the screen last given to
 * setContext.
 */
public class DialogUtil {
	private static DialogUtil instance;
	private Context mContext;
	private ProgressDialog mWaitDialog;
	private Dialog mUnzipDialog;
	// the unzip dialog's bar and percent text, updated by UnzipAsyncTask
	public ProgressBar unProgressBar;
	public TextView tvProgress;

	public static DialogUtil getInstance() {
		if (instance == null) {
			instance = new DialogUtil();
		}
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void createWaitting() {
		// Because of setCancelable(false) below, back can't close it; only progressDismiss does.
		mWaitDialog = new ProgressDialog(mContext);
		mWaitDialog.setMessage(mContext.getString(R.string.processing));
		mWaitDialog.setCancelable(false);
		mWaitDialog.show();
	}

	public void progressDismiss() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
		mWaitDialog = null;
	}

	public void createUnzipDialog() {
		mUnzipDialog = new Dialog(mContext);
		mUnzipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUnzipDialog.setContentView(R.layout.dialog_unzip_new);
		mUnzipDialog.setCancelable(false);
		// Looked up right after setContentView, so callers can update the progress as soon as the
		// dialog shows.
		unProgressBar = (ProgressBar) mUnzipDialog.findViewById(R.id.unProgressBar);
		tvProgress = (TextView) mUnzipDialog.findViewById(R.id.tvProgress);
		mUnzipDialog.show();
	}

	public void dialogDissmiss() {
		if (mUnzipDialog != null && mUnzipDialog.isShowing()) {
			mUnzipDialog.dismiss();
		}
		mUnzipDialog = null;
	}
}
