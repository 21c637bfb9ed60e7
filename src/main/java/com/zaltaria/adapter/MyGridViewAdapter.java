/*
 * Backs a list of PayBean rows inflated from product_item. On every getView the row's ViewHolder
 * is pointed at the bean it now shows, so the one click listener per inflated row always acts on
 * the tour currently displayed. A click branches on pay_state: "1" copies the tour into a
 * TourPanoBean and starts CityListActivity. Any other value opens a pay dialog whose pay button
 * starts PayActivity for result under ResourceTool.SDK_DATA_REQ. The tapped bean and row are
 * stored in data and viewHolder before the dialog shows, so checkData(data, viewHolder) can redraw
 * the price once payment returns; mContext must be an Activity for that call.
 */
package com.zaltaria.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.PreviewListAdapter;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.unicom.woopenoneway.PayActivity;
import com.unicom.woopenoneway.utiltools.ResourceTool;
import com.zaltaria.beans.PayBean;
import com.zaltaria.beans.TourPanoBean;
import com.zaltaria.track.activity.CityListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's paid-tour list. A paid tour opens its detail screen; an unpaid one asks to pay
 * through the China Unicom pay screen, whose answer MainActivity handles with data and viewHolder.
 */
public class MyGridViewAdapter extends PreviewListAdapter {
	private List<PayBean> mList = new ArrayList<PayBean>();
	/** the tour being paid for, and its row */
	public PayBean data;
	public ViewHolder viewHolder;

	public static class ViewHolder {
		ImageView image;
		TextView title;
		TextView description;
		TextView price;
		/**
		 * Tour this row shows now; checkData and the click listener read it, not the position the
		 * row was first built for.
		 */
		PayBean bean;
	}

	public MyGridViewAdapter(Context context) {
		super(context, 0);
	}

	/**
	 * Appends one page of the province's tours.
	 */
	public void addItem(String provinceName, List<PayBean> list, boolean notify) {
		// Pages are appended with no duplicate check; pass notify false to add several pages and
		// redraw only once.
		mList.addAll(list);
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public void clearData() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ivNorImage);
			holder.title = (TextView) convertView.findViewById(R.id.subject);
			holder.description = (TextView) convertView.findViewById(R.id.body);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
			// Set only when the row is inflated and kept by recycled rows, which works because it
			// reads holder.bean at click time.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(holder);
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PayBean bean = mList.get(position);
		holder.bean = bean;
		holder.title.setText(bean.title);
		holder.description.setText(bean.description);
		// Here the guard in checkData always passes, since holder.bean was just set.
		checkData(bean, holder);
		updateMaskImageMap(position, holder.image);
		setPreviewImage(position, holder.image, NetApiHelper.getPanoPreviewImageUrl(bean.publishPanoId), true);
		return convertView;
	}

	/**
	 * Shows the tour's paid or unpaid state in its row, if the row still shows it.
	 */
	public void checkData(PayBean bean, ViewHolder holder) {
		// By the time payment returns, the row may have been recycled for another tour; then
		// nothing is drawn.
		if (holder.bean != bean) {
			return;
		}
		// Paid tours show the fixed text, others the price after ￥; e.g. price "6" shows ￥6.
		holder.price.setText("1".equals(bean.pay_state) ? "已购买" : "￥" + bean.price);
	}

	private void onItemClick(ViewHolder holder) {
		final PayBean bean = holder.bean;
		if ("1".equals(bean.pay_state)) {
			TourPanoBean tour = new TourPanoBean();
			tour.setTitle(bean.title);
			tour.setDescription(bean.description);
			tour.setPublishPanoId(bean.publishPanoId);
			tour.setDownloadUrl(bean.downloadUrl);
			tour.setConfigUrl(bean.configUrl);
			Bundle bundle = new Bundle();
			// The tour travels as a Serializable extra under the key "TourPanoBean".
			bundle.putSerializable("TourPanoBean", tour);
			mContext.startActivity(new Intent(mContext, CityListActivity.class).putExtras(bundle));
			return;
		}
		// Kept even if the dialog is cancelled; each tap on an unpaid tour overwrites both.
		data = bean;
		viewHolder = holder;
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_chose_pay);
		((TextView) dialog.findViewById(R.id.tvDialogMoney)).setText(bean.title + "  ￥" + bean.price);
		dialog.findViewById(R.id.btnUnicomPay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((Activity) mContext).startActivityForResult(new Intent(mContext, PayActivity.class)
						.putExtra("productName", bean.title).putExtra("price", bean.price), ResourceTool.SDK_DATA_REQ);
			}
		});
		dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
