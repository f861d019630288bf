/*
 * Lets the user choose which launcher apps are locked, using two grids: unlocked apps and locked
 * apps. onCreate shows a progress dialog and runs initData on a worker thread, which splits
 * installed launcher activities by the package names stored through DBOperate. The handler then
 * calls initView on the main thread to bind the grids, and closes the dialog. Tapping an item
 * moves it to the other grid, and onPause writes the locked package names back through DBOperate.
 */
package com.sollanix.AppliGuardMan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.menue.adlibs.openxad.OpenXAdView;

import java.util.ArrayList;
import java.util.List;

public class SelectAppActivity extends Activity {

	private static final String TAG = "SelectAppActivity";

	private GridView allApp;

	private GridView lockedApp;

	private AppAdapter appAdapter;

	private AppAdapter lockedAdapter;

	/**
	 * Both lists are shared with the adapters built in initView, so items moved between them show
	 * up after notifyDataSetChanged.
	 */
	private List<ResolveInfo> lockPacks = new ArrayList<ResolveInfo>();

	private List<ResolveInfo> allPacks = new ArrayList<ResolveInfo>();

	/**
	 * Scratch flag for initData's inner search; it must be cleared after each app or later apps
	 * would be skipped.
	 */
	private boolean isEqual = false;

	private ProgressDialog dialog;

	/**
	 * Created on the main thread, so handleMessage runs there although the message comes from the
	 * worker thread. The message is sent only after initData returns, so the lists are complete
	 * before initView reads them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initView();
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectapp);
		
		LinearLayout openXAdlayout = new LinearLayout(this);
		openXAdlayout.addView(new OpenXAdView(this,null));
		ViewGroup viewGroup=(ViewGroup)findViewById(R.id.openxad);
		viewGroup.addView(openXAdlayout);

		dialog = ProgressDialog.show(this, null, getResources().getString(
				R.string.wait), true);
		dialog.setCancelable(true);
		// Cancelling the dialog during loading closes the whole screen.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				SelectAppActivity.this.finish();
			}
		});
		new Thread() {
			public void run() {
				initData();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		DBOperate ope = DBOperate.getInstance(this);

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
				mainIntent, 0);

		ArrayList<LockBean> temp = ope.query();
		int tempCount = temp.size();
		int count = apps.size();

		for (int i = 0; i < count; i++) {
			ResolveInfo appInfo = apps.get(i);
			if (!appInfo.activityInfo.packageName.equals(getPackageName())) {
				for (int j = 0; j < tempCount; j++) {
					LockBean lb = temp.get(j);
					if (appInfo.activityInfo.packageName.equals(lb.getName())) {
						isEqual = true;
						lockPacks.add(appInfo);
						break;
					}
				}
				if (!isEqual) {
					allPacks.add(appInfo);
				}
				isEqual = false;
			}
		}
	}

	private void initView() {
		allApp = (GridView) findViewById(R.id.gv_all_app);
		lockedApp = (GridView) findViewById(R.id.gv_locked_app);
		appAdapter = new AppAdapter(this, allPacks);
		lockedAdapter = new AppAdapter(this, lockPacks);
		allApp.setAdapter(appAdapter);
		lockedApp.setAdapter(lockedAdapter);
		allApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The get happens before the remove; reversing them would shift the list and move
				// the following app instead.
				lockPacks.add(allPacks.get(position));
				allPacks.remove(position);
				appAdapter.notifyDataSetChanged();
				lockedAdapter.notifyDataSetChanged();
			}
		});
		lockedApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				allPacks.add(lockPacks.get(position));
				lockPacks.remove(position);
				appAdapter.notifyDataSetChanged();
				lockedAdapter.notifyDataSetChanged();
			}
		});
	}

	public class AppAdapter extends BaseAdapter {

		private LayoutInflater vi = (LayoutInflater) SelectAppActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		private List<ResolveInfo> data;

		public AppAdapter(Context context, List<ResolveInfo> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView v = null;
			// every row is inflated anew; recycled views are not reused
			if (true) {
				convertView = vi.inflate(R.layout.selectapp_item, null);
				v = new HolderView();
				v.appIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
				v.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
				convertView.setTag(v);
			} else {
				v = (HolderView) convertView.getTag();
			}
			// A failure loading one app's icon or label is only logged; the row is still returned,
			// possibly without them.
			try {
				ResolveInfo appInfo = data.get(position);
				v.appIcon.setImageDrawable(appInfo
						.loadIcon(getPackageManager()));
				v.appName.setText(appInfo.loadLabel(getPackageManager())
						.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Until the grids are shown the locked set is not loaded, so nothing is written.
		if (lockedAdapter == null) {
			return;
		}
		// Saves on every pause, building one LockBean per package name in the current lockPacks
		// and passing the whole list to update.
		int count=lockPacks.size();
		DBOperate ope = DBOperate.getInstance(this);
		ArrayList<LockBean> temp = new ArrayList<LockBean>();
		for (int i = 0; i < count; i++) {
			LockBean lb = new LockBean();
			lb.setName(lockPacks.get(i).activityInfo.packageName);
			temp.add(lb);
		}
		ope.update(temp,this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Row views kept as each row's tag.
	 */
	static class HolderView{
		public ImageView appIcon;
		public TextView appName;
	}

}
