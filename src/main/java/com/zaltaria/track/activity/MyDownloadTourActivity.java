/*
 * Lists the tours already downloaded to storage in a grid, shows how much external storage is used
 * and free, and opens a chosen tour. onCreate wires the views and fills the storage readout, then
 * starts tourTask. tourTask reads each tour folder's view_config.json off the main thread and
 * hands the beans to a new DownloadTourAdapter. A long press puts the adapter into removeMode and
 * shows btnOk, which turns the mode off again. A tap outside removeMode starts DownTask, which
 * rereads that tour's config and opens SpotActivity, TestActivity or GaoDeActivity according to
 * map_into.
 */
package com.zaltaria.track.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.zaltaria.adapter.DownloadTourAdapter;
import com.zaltaria.beans.DownloadTourBean;
import com.zaltaria.utils.DialogUtil;
import com.zaltaria.utils.FileUtils;
import com.zaltaria.utils.MyConstants;
import com.zaltaria.utils.ReadJsonUtil;
import com.evlato.bean.MapBean;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyDownloadTourActivity extends Activity implements
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	public Button btnOk;
	private TextView tvOccupySize;
	private TextView tvAllSize;
	private TextView tvHaveSize;
	
	private ProgressBar progressBar, pbSize;
	private GridView gridDownloadTour;
	private DownloadTourAdapter mDownloadTourAdapter;
	
	private ImageView iv_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadtour);
		ReadJsonUtil.getInstance().setContext(this);
		// Both singletons get this activity as context before tourTask and DownTask use them.
		DialogUtil.getInstance().setContext(this);
		
		
		initViews();
		showSDCardSize();
		
		new tourTask().execute();
	}
	
	private void initViews() {
		tvOccupySize =(TextView) findViewById(R.id.tvOccupySize);
		tvHaveSize = (TextView) findViewById(R.id.tvHaveSize);
		tvAllSize = (TextView) findViewById(R.id.tvAllSize);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves remove mode; notifyDataSetChanged makes the grid redraw with the
				// adapter's cleared flag.
				btnOk.setVisibility(View.GONE);
				mDownloadTourAdapter.removeMode = false;
				mDownloadTourAdapter.notifyDataSetChanged();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		pbSize = (ProgressBar) findViewById(R.id.pbSize);
		gridDownloadTour = (GridView) findViewById(R.id.gridDownloadTour);
		gridDownloadTour.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridDownloadTour.setOnItemClickListener(this);
		gridDownloadTour.setOnItemLongClickListener(this);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {MyDownloadTourActivity.this.finish();}
		});
	}
	
	private void showSDCardSize() {
		pbSize.setProgress(0);
		String memoryState = Environment.getExternalStorageState();
		if (memoryState.equals(Environment.MEDIA_MOUNTED)){
			File path = Environment.getExternalStorageDirectory();
			StatFs state = new StatFs(path.getPath());
			// Sizes are held as doubles, so block count times block size cannot overflow an int on
			// large storage.
			double blocSize = state.getBlockSize();
			double totalBlocks = state.getBlockCount();
			double availaBlock = state.getAvailableBlocks();
			
			// Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which filesize
			// turns into {"3.8", "GB"}.
			String[] total = filesize(totalBlocks * blocSize);
			String[] availale = filesize(availaBlock * blocSize);
			String[] ocSize = filesize(totalBlocks * blocSize - availaBlock * blocSize);
			tvHaveSize.setText("可用"+availale[0]+availale[1]);
			tvAllSize.setText("总共"+total[0]+total[1]);
			tvOccupySize.setText("占用"+ocSize[0]+ocSize[1]);
			// ratio from raw block counts, the formatted sizes may use different units
			int availableProgress = (int) (availaBlock * pbSize.getMax() / totalBlocks);
			// The bar shows the used share: with a max of 100 and a quarter of the blocks free,
			// availableProgress is 25 and the bar is set to 75.
			pbSize.setProgress(pbSize.getMax()-availableProgress);
		} else if (memoryState.equals(Environment.MEDIA_REMOVED)) {
			Toast.makeText(this, "没有sdCard", Toast.LENGTH_SHORT).show();
		}
	}
	
	class tourTask extends AsyncTask<Void, Void, List<DownloadTourBean>>{
		private List<String> mList;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected List<DownloadTourBean> doInBackground(Void... params) {
			List<DownloadTourBean> mResult = new ArrayList<DownloadTourBean>();
			// Each name from getDownloadRES is treated as a folder under MyConstants.RES that
			// holds its own view_config.json.
			mList =FileUtils.getDownloadRES(MyConstants.RES);
			for(int i=0; i<mList.size(); i++){
				DownloadTourBean mDownloadTourBean = new DownloadTourBean();
				MapBean mMapBean;
				try {
					mMapBean = ReadJsonUtil.getInstance().ParseMap(ReadJsonUtil.getInstance().
							readFile(MyConstants.RES+mList.get(i)+"/view_config.json"));
					mDownloadTourBean.name = mMapBean.getMap_name();
					mDownloadTourBean.id = mMapBean.getMap_id();
					// DownTask rebuilds the config path from name_pinyin, so opening a tour relies
					// on its folder name matching the config's map_pinyin.
					mDownloadTourBean.name_pinyin = mMapBean.getMap_pinyin();
					mResult.add(mDownloadTourBean);
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
			return mResult;
		}
		protected void onPostExecute(List<DownloadTourBean> result) {
			super.onPostExecute(result);
			// The adapter is created only here, so the grid has no items, and no item clicks can
			// arrive, until this task finishes.
			mDownloadTourAdapter = new DownloadTourAdapter(MyDownloadTourActivity.this,result);
			gridDownloadTour.setAdapter(mDownloadTourAdapter);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		mDownloadTourAdapter.removeMode = true;
		btnOk.setVisibility(View.VISIBLE);
		mDownloadTourAdapter.notifyDataSetChanged();
		// Returning false leaves the event unconsumed. The item click that may follow sees
		// removeMode already true and opens nothing.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v,
			int position, long id) {
		if(!mDownloadTourAdapter.removeMode) {
			DownloadTourBean mDownloadTourBean = (DownloadTourBean) parent.getItemAtPosition(position);
			new DownTask().execute(mDownloadTourBean);
		}
	}
	class DownTask extends AsyncTask<DownloadTourBean, Void, MapBean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil.getInstance().createWaitting();
		}
		
		@Override
		protected MapBean doInBackground(DownloadTourBean... params) {
			// Stays null when the file cannot be read, which onPostExecute treats as nothing to
			// open.
			MapBean mMapBean = null;
			try {
				String jsonInfo = ReadJsonUtil.getInstance().
						readFile(MyConstants.RES+params[0].name_pinyin+"/view_config.json");
				 mMapBean = ReadJsonUtil.getInstance().ParseMap(jsonInfo);
				 mMapBean.setPathName(params[0].name_pinyin);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return mMapBean;
		}
		protected void onPostExecute(MapBean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before branching, so it closes even when map_into matches no
			// case or the config could not be read; in those cases nothing opens.
			DialogUtil.getInstance().progressDismiss();
			if (result == null) {
				return;
			}
			// Only the map_into values "1", "2" and "3" open a screen. SpotActivity and
			// GaoDeActivity get the literal "passMedia" as their passMedia extra, while
			// TestActivity gets only pathName.
			if(result.getMap_into().equals("1")){
				Intent mIntent = new Intent(MyDownloadTourActivity.this, SpotActivity.class);
				mIntent.putExtra("pathName", result.getMap_pinyin());
				mIntent.putExtra("passMedia", "passMedia");
				startActivity(mIntent);
			} else if(result.getMap_into().equals("2")){
				Intent mIntent = new Intent(MyDownloadTourActivity.this, TestActivity.class);
				mIntent.putExtra("pathName", result.getMap_pinyin());
				startActivity(mIntent);
			} else if(result.getMap_into().equals("3")){
				Intent mIntent = new Intent(MyDownloadTourActivity.this, GaoDeActivity.class);
				mIntent.putExtra("pathName", result.getMap_pinyin());
				mIntent.putExtra("passMedia", "passMedia");
				startActivity(mIntent);
			}
		}
		
	}
	/**
	 * Divides by 1024 at most three times, stopping once the value is below 1024, then formats
	 * with at most one decimal. 1536 gives {"1.5", "KB"}, 500 gives {"500", ""} with no unit, and
	 * anything of 1024 GB or more stays in GB.
	 */
	private String[] filesize(double size){
		String str ="";
		if(size>=1024) {
			str = "KB";
			size/=1024;
			if(size >= 1024) {
				str = "MB";
				size/=1024;
			}
			if (size >= 1024) {
				str = "GB";
				size/=1024;
			}
		}
		DecimalFormat formatter = new DecimalFormat("#.#");
		return new String[]{formatter.format(size),str};
	}
}
