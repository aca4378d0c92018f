package com.sun.sling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.sling.constants.AppEnv;
import com.sun.sling.constants.AppList;
import com.sun.sling.constants.NetworkUtil;
import com.sun.sling.download.BitmapLoader;
import com.sun.sling.download.DownloadUtil;
import com.sun.sling.model.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screen: the promoted-apps list. The first NOTICE_ROWS rows are installed launcher apps
 * (notices; tapping one opens it), then one row per promoted app with its icon, name, file text,
 * progress bar and percentage. Tapping a promoted row opens the app, starts its download or offers
 * the downloaded APK (DownloadUtil.openOrDownload). Row views are registered in AppEnv's caches by
 * the app's URL, which the download code updates through uiHandler.
 */
public class BaActivity extends Activity implements AdapterView.OnItemClickListener {
	/** Rows reserved for launcher apps; DownloadUtil.openOrDownload treats indexes below it so. */
	static final int NOTICE_ROWS = 4;

	public static Activity activity;
	/** The launcher apps shown in the first rows (ResolveInfo). */
	public static List notices;
	/**
	 * Main-thread handler for the download code: 0 icons loaded, 1 progress (obj url), 3 download
	 * done (obj url), -1 a download failed (it restarts itself), 2 all downloads stopped by
	 * BitmapLoader.refreshAll (they are resumed).
	 */
	public static Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BaActivity screen = current;
			if (screen != null)
				screen.onUiMessage(msg);
		}
	};

	private static BaActivity current;
	private static List pendingItems = new ArrayList();

	private final List rows = new ArrayList();
	private View[] rowViews;
	private ImageView[] iconViews;
	private AppList appList;

	/** Opens the screen listing items (the host app's call). */
	public static void show(Context context, List<DownloadItem> items) {
		synchronized (BaActivity.class) {
			pendingItems = new ArrayList(items);
		}
		Intent intent = new Intent(context, BaActivity.class);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		current = this;
		notices = AppList.loadLauncherApps();
		this.appList = AppList.getInstance(this);

		List items;
		synchronized (BaActivity.class) {
			items = new ArrayList(pendingItems);
		}
		for (int i = 0; i < NOTICE_ROWS; i++) {
			DownloadItem notice = new DownloadItem();
			if (i < notices.size())
				notice.packageName = ((ResolveInfo) notices.get(i)).activityInfo.packageName;
			this.rows.add(notice);
		}
		this.rows.addAll(items);

		this.rowViews = new View[this.rows.size()];
		this.iconViews = new ImageView[this.rows.size()];
		for (int i = 0; i < this.rows.size(); i++)
			this.rowViews[i] = i < NOTICE_ROWS ? buildNoticeRow(i) : buildItemRow((DownloadItem) this.rows.get(i), i);

		ListView list = new ListView(this);
		list.setAdapter(new RowAdapter());
		list.setOnItemClickListener(this);
		setContentView(list);

		BitmapLoader loader = new BitmapLoader();
		for (int i = 0; i < items.size(); i++) {
			DownloadItem item = (DownloadItem) items.get(i);
			loader.loadBitmap(item.iconUrl, item.index, uiHandler);
		}
		// Downloads left unfinished by an earlier run continue in their rows.
		DownloadUtil.resumeDownloads(this, 1);
	}

	@Override
	protected void onDestroy() {
		if (current == this)
			current = null;
		super.onDestroy();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private View buildNoticeRow(int position) {
		if (position >= notices.size())
			return new View(this);
		PackageManager pm = getPackageManager();
		ResolveInfo info = (ResolveInfo) notices.get(position);
		LinearLayout row = newRow();
		ImageView icon = new ImageView(this);
		icon.setImageDrawable(info.loadIcon(pm));
		row.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
		TextView name = new TextView(this);
		name.setText(info.loadLabel(pm));
		name.setPadding(dp(8), 0, 0, 0);
		row.addView(name);
		this.iconViews[position] = icon;
		return row;
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(8), dp(6), dp(8), dp(6));
		return row;
	}

	/** A promoted app's row; its bar and texts go into AppEnv's caches under the app's URL. */
	private View buildItemRow(DownloadItem item, int position) {
		LinearLayout row = newRow();
		ImageView icon = new ImageView(this);
		Bitmap cached = NetworkUtil.getCachedBitmap(item.index);
		if (cached != null)
			icon.setImageBitmap(cached);
		else
			icon.setImageResource(android.R.drawable.sym_def_app_icon);
		row.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
		this.iconViews[position] = icon;

		LinearLayout texts = new LinearLayout(this);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dp(8), 0, 0, 0);
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView name = new TextView(this);
		name.setText(item.packageName);
		texts.addView(name);

		TextView fileText = new TextView(this);
		fileText.setText(AppList.fileNameOf(item.id));
		texts.addView(fileText);

		ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		texts.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView percent = new TextView(this);
		percent.setText("0%");
		row.addView(percent);

		boolean downloading = ProgressStore.getInstance().getStatus(item.index) == 1;
		bar.setVisibility(downloading ? View.VISIBLE : View.GONE);
		percent.setVisibility(downloading ? View.VISIBLE : View.GONE);
		fileText.setVisibility(downloading ? View.GONE : View.VISIBLE);

		AppEnv.entryCache.put(item.id, bar);
		AppEnv.mapCache.put(item.id, percent);
		AppEnv.listCache.put(item.id, fileText);
		return row;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position < NOTICE_ROWS && position >= notices.size())
			return;
		DownloadUtil.openOrDownload(position, this, this.appList, this.rows);
	}

	void onUiMessage(Message msg) {
		switch (msg.what) {
			case 0:
				for (int i = NOTICE_ROWS; i < this.rows.size(); i++) {
					Bitmap bitmap = NetworkUtil.getCachedBitmap(((DownloadItem) this.rows.get(i)).index);
					if (bitmap != null)
						this.iconViews[i].setImageBitmap(bitmap);
				}
				break;
			case 1:
				if (AppEnv.entryCache.get(msg.obj) != null)
					DownloadUtil.updateProgress(msg);
				break;
			case 3:
				finishRow(msg.obj);
				break;
			case 2:
				DownloadUtil.resumeDownloads(this, 1);
				break;
			default:
				// -1: the failed download restarts itself through DownloadService.
				break;
		}
	}

	/** Puts a row back to its idle look after its download finished. */
	private void finishRow(Object url) {
		View bar = (View) AppEnv.entryCache.get(url);
		View percent = (View) AppEnv.mapCache.get(url);
		View text = (View) AppEnv.listCache.get(url);
		if (bar != null)
			bar.setVisibility(View.GONE);
		if (percent != null)
			percent.setVisibility(View.GONE);
		if (text != null)
			text.setVisibility(View.VISIBLE);
	}

	private class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= NOTICE_ROWS || position < notices.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built once: AppEnv's caches hold their views, so they are never recycled.
			return rowViews[position];
		}

		@Override
		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
	}
}
