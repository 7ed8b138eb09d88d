/*
 * Shows the apps from AppInfo.getAll in a ListView. Tapping a row opens that app's store page
 * through a market: URI, and falls back to the web store URL when no activity handles market:.
 * onCreate sets the layout once, while onResume wires the toolbar, adapter and click listener each
 * time. The right toolbar button opens MenuActivity.
 */
package com.ralvivex.beginner.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.lesson.EventLogger;
import app.lesson.AppInfo;

import com.ralvivex.beginner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendedAppsActivity extends ActionbarBaseActivity {

	public AppAdapter adapter;
	public ListView appList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recommended_apps);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		initViews();
	}

	@Override
	public String toString() {
		return "RecommendedAppsActivity";
	}

	/**
	 * Runs on every resume, so the adapter and click listener are replaced each time with a list
	 * read fresh from AppInfo.getAll.
	 */
	public final void initViews() {

		setupToolbar();
		appList = (ListView) findViewById(R.id.lv_apps);
		setupAdapter();

		// Add event for list
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
				EventLogger.logEvent(getApplication(), "Recommended App Selected", appInfo.getTitle());

				String packageName = appInfo.getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
						+ packageName)));
				}
			}
		});

		// Setting the action title
		setActionBarTitle("Recommended Apps");
		onRefreshRequested();

		// Event logging
		EventLogger.logScreenView(getApplication(), "Recommended Apps Screen");
	}

	public final void setupAdapter() {

		AppInfo[] apps = AppInfo.getAll(this);
		// The ArrayList copy gives the adapter a growable list, unlike the fixed-size view that
		// Arrays.asList returns.
		List<AppInfo> items = new ArrayList<AppInfo>(Arrays.asList(apps));

		adapter = new AppAdapter(this, items);
		appList.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void setupToolbar() {

		setLeftButtonVisible(true);
		setRightButtonVisible(true);
		setLeftButtonIcon(R.drawable.ic_toolbar_goback);
		setRightButtonIcon(R.drawable.ic_hamburger);
	}

	@Override
	public void onActionBarLeftButtonClicked(View v) {
		super.onActionBarLeftButtonClicked(v);

		onBackPressed();
	}

	@Override
	public void onActionBarRightButtonClicked(View v) {

		Intent menuIntent = new Intent(this, MenuActivity.class);
		startActivity(menuIntent);
	}

	/**
	 * getCount and getItem read items, which is the same list that was passed to ArrayAdapter.
	 */
	public class AppAdapter extends ArrayAdapter<AppInfo> {

		public List<AppInfo> items;

		/**
		 * Caches the three child views of a row in the row's tag, so a recycled row needs no
		 * findViewById.
		 */
		public class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView description;
		}

		public AppAdapter(Context context, List<AppInfo> items) {
			super(context, R.layout.recommended_app_info_cell, items);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AppInfo getItem(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View rowView = convertView;
			LayoutInflater inflater = LayoutInflater.from(RecommendedAppsActivity.this);

			// Reuse view if existed
			if (rowView == null) {

				holder = new ViewHolder();
				rowView = inflater.inflate(R.layout.recommended_app_info_cell, parent, false);

				holder.icon = (ImageView) rowView.findViewById(R.id.iv_app_icon);
				holder.title = (TextView) rowView.findViewById(R.id.tv_app_title);
				holder.description = (TextView) rowView.findViewById(R.id.tv_app_description);
				rowView.setTag(holder);
			}
			else {
				holder = (ViewHolder) rowView.getTag();
			}

			// Bind data to view
			AppInfo appInfo = getItem(position);
			holder.title.setText(appInfo.getTitle());
			holder.description.setText(appInfo.getDescription());
			holder.icon.setImageResource(appInfo.getIconResId());
			return rowView;
		}
	}
}
