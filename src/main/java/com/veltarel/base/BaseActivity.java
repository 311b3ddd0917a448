/*
 * Shared base for the app's screens: once a subclass has set its layout, onPostCreate finds the
 * toolbar, builds an account header from the stored "accounts" JSON and a navigation drawer, then
 * titles the screen and highlights the matching drawer entry by checking the runtime subclass.
 * Drawer clicks map numeric item identifiers to target activities. Header clicks either open the
 * account screens or switch the active account by storing its token and index, then restart
 * MainActivity. The drawer and header are kept in fields that onSaveInstanceState, onBackPressed
 * and reselectMenu read, so these expect onPostCreate to have run. One progress dialog is shared
 * by showProgress and dismissProgress and is closed on pause and destroy.
 */
package com.veltarel.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.veltarel.VeltaRelApplication;
import com.veltarel.R;
import com.veltarel.activities.AboutUsActivity;
import com.veltarel.activities.AddAccountActivity;
import com.veltarel.activities.ConfigureDeviceAlertsActivity;
import com.veltarel.activities.DeviceHistoryActivity;
import com.veltarel.activities.DriverListActivity;
import com.veltarel.activities.EventViewerActivity;
import com.veltarel.activities.EventViewerListActivity;
import com.veltarel.activities.GeneralReportActivity;
import com.veltarel.activities.LiveSingleTrackingActivity;
import com.veltarel.activities.LiveTrackingActivity;
import com.veltarel.activities.LockActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.ManageAccountActivity;
import com.veltarel.activities.MapActivity;
import com.veltarel.activities.MessageActivity;
import com.veltarel.activities.MyDeviceListActivity;
import com.veltarel.activities.MyDeviceListDetailActivity;
import com.veltarel.activities.PoiListActivity;
import com.veltarel.activities.ServiceListActivity;
import com.veltarel.activities.SettingsActivity;
import com.veltarel.activities.SupportListActivity;
import com.veltarel.model.Device;
import com.veltarel.util.Constants;
import com.veltarel.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.fastadapter.ISubItem;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.util.Map;

public class BaseActivity extends AppCompatActivity {
	/**
	 * The single progress dialog owned by this activity; dismissProgress sets it back to null only
	 * if it was showing when dismissed.
	 */
	private ProgressDialog mProgressDialog;
	protected Toolbar toolbar;
	/**
	 * Built in onPostCreate; read again by onSaveInstanceState and by the active-profile
	 * selection.
	 */
	private AccountHeader headerResult = null;
	/**
	 * Built in onPostCreate; onBackPressed checks it for null, while reselectMenu and
	 * onSaveInstanceState use it directly.
	 */
	private Drawer result = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Turns on AppCompat loading of vector drawables from resources before super.onCreate, so
		// the vector icons used by the header and drawer can be inflated.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		// The lookup happens here, not in onCreate, because the subclass calls setContentView in
		// its own onCreate, which has finished by the time onPostCreate runs.
		this.toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		// Header entries are told apart by identifier: 100000 and 100001 are the two setting
		// entries added further down, and any other identifier is an account profile whose tag
		// holds its api_token.
		headerResult = new AccountHeaderBuilder().withActivity(this).withTranslucentStatusBar(true).withHeaderBackground(R.drawable.g4196).withSavedInstance(savedInstanceState).withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {

			@Override
			public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
				if (profile instanceof IDrawerItem && profile.getIdentifier() == 100000) {
					Intent intent = new Intent(getApplicationContext(), AddAccountActivity.class);
                    startActivity(intent);
				} else if (profile instanceof IDrawerItem && profile.getIdentifier() == 100001) {
					Intent intent = new Intent(getApplicationContext(), ManageAccountActivity.class);
					startActivity(intent);
				} else {
					// The tag set in the loop below is the account's api_token. If
					// Util.getUserObject finds a stored account for it, that token becomes the API
					// key and the profile identifier becomes the account index. MainActivity then
					// starts and this screen finishes.
					JsonObject jsonObj = Util.getUserObject(getApplicationContext(), ((ProfileDrawerItem) profile).getTag().toString());
					if (jsonObj != null && !jsonObj.isJsonNull()) {
						Util.setApiKey(getApplicationContext(), jsonObj.get("api_token").getAsString());
						Util.setAccountIndex(getApplicationContext(), profile.getIdentifier());
						Util.updateDeviceInfo(getApplicationContext(), true);

						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
				// Returning false does not mark the click as consumed, so the library goes on with
				// its own handling.
				return false;
			}
		}).build();

		// Each entry of "accounts" becomes a profile with identifiers 0, 1, 2 in entry order. With
		// two stored accounts, the first gets 0 and the second gets 1, which are the values later
		// passed to setAccountIndex and setActiveProfile. Each entry must hold api_token as a
		// string; name is optional and falls back to "No Name".
		JsonObject jsonObject = Util.readObject(JsonObject.class, this, "accounts", null);
		if (jsonObject != null && !jsonObject.isJsonNull()) {
			int index = 0;
			//Loop HashMap Received as JsonObject
			for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
				JsonObject jsonObj = entry.getValue().getAsJsonObject();
				headerResult.addProfiles(new ProfileDrawerItem().withName("Hi").withEmail(jsonObj.get("name") != null && !jsonObj.get("name").isJsonNull() ? jsonObj.get("name").getAsString() : "No Name").withIcon(getResources().getDrawable(R.drawable.user_svg)).withIdentifier(index).withTag(jsonObj.get("api_token").getAsString()));
				index++;
			}
		} else {
			// With no stored accounts, the login screen starts with flags that clear the task, but
			// this method keeps running and still builds the header and drawer.
			Intent intent = new Intent(getBaseContext(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}

		// The two setting entries are added after the account profiles, under fixed identifiers
		// that the header listener above checks.
		headerResult.addProfiles(new ProfileSettingDrawerItem().withName("Add Account").withIcon(R.drawable.ic_add_black_24dp).withDescription("Add new Fleet Hunt Account").withIdentifier(100000));
		headerResult.addProfiles(new ProfileSettingDrawerItem().withName("Manage Account").withIcon(R.drawable.ic_settings_icon).withIdentifier(100001));

		// These identifiers are shared with the click handler and reselectMenu. Top-level entries
		// use 1–3 and 5–11. Identifier 4 is the non-selectable Reports group, and 31–34 are its
		// report sub-items.
		result = new DrawerBuilder().withActivity(this).withAccountHeader(headerResult).addDrawerItems(new PrimaryDrawerItem().withName("Home").withIcon(R.drawable.ic_home).withIdentifier(1), new PrimaryDrawerItem().withName("My Vehicles").withIcon(R.drawable.ic_my_devices).withIdentifier(2), new PrimaryDrawerItem().withName("Eagle View").withIcon(R.drawable.ic_eye_open).withIdentifier(3), new ExpandableDrawerItem().withName("Reports").withIcon(R.drawable.ic_reports).withIdentifier(4).withSelectable(false).withSubItems(         // BEGINNING OF SUB-ITEM LIST
				new SecondaryDrawerItem().withName(Util.toCamelCase("overspeed")).withLevel(2).withIcon(R.drawable.ic_overspeed).withIdentifier(31),
				new SecondaryDrawerItem().withName(Util.toCamelCase("stoppage")).withLevel(2).withIcon(R.drawable.ic_stoppage).withIdentifier(32),
				new SecondaryDrawerItem().withName(Util.capitalizeAllWords("trip summary")).withLevel(2).withIcon(R.drawable.ic_trip_summary).withIdentifier(33),
				new SecondaryDrawerItem().withName(Util.capitalizeAllWords("general report")).withLevel(2).withIcon(R.drawable.ic_general).withIdentifier(34)), new PrimaryDrawerItem().withName("History").withIcon(R.drawable.ic_history).withIdentifier(5), new PrimaryDrawerItem().withName("Point Of Interests").withIcon(R.drawable.ic_geofence).withIdentifier(6), new PrimaryDrawerItem().withName("Notifications").withIcon(R.drawable.ic_notifications).withIdentifier(7), new PrimaryDrawerItem().withName(Constants.Menu.DRIVERS).withIcon(R.drawable.user_svg).withIdentifier(8), new PrimaryDrawerItem().withName("Settings").withIcon(R.drawable.ic_settings).withIdentifier(9), new PrimaryDrawerItem().withName("Support").withIcon(R.drawable.ic_support).withIdentifier(10), new PrimaryDrawerItem().withName("Logout").withIcon(R.drawable.ic_logout).withIdentifier(11)).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
			@Override
			public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
				if (drawerItem != null) {
					// The intent stays null for Logout and for identifiers without a branch, such
					// as the Reports group 4, so nothing is started for them.
					Intent intent = null;
					if (drawerItem.getIdentifier() == 1) {
						intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					} else if (drawerItem.getIdentifier() == 2) {
						intent = new Intent(getApplicationContext(), MyDeviceListActivity.class);
					} else if (drawerItem.getIdentifier() == 3) {
						intent = new Intent(getApplicationContext(), LiveTrackingActivity.class);
					} else if (drawerItem.getIdentifier() == 5) {
						intent = new Intent(getApplicationContext(), DeviceHistoryActivity.class);
					} else if (drawerItem.getIdentifier() == 6) {
						intent = new Intent(getApplicationContext(), PoiListActivity.class);
					} else if (drawerItem.getIdentifier() == 7) {
						intent = new Intent(getApplicationContext(), MessageActivity.class);
					} else if (drawerItem.getIdentifier() == 8) {
						intent = new Intent(getApplicationContext(), DriverListActivity.class);
					} else if (drawerItem.getIdentifier() == 9) {
						intent = new Intent(getApplicationContext(), SettingsActivity.class);
					} else if (drawerItem.getIdentifier() == 10) {
						intent = new Intent(getApplicationContext(), AboutUsActivity.class);
					} else if (drawerItem.getIdentifier() == 11) {
						// Logout runs only when a network is connected or connecting; otherwise a
						// red snackbar is shown on the window's root view.
						if (isConnectedToInternet()) Util.logout(getApplicationContext());
						else showNICSnackbar(getWindow().getDecorView().getRootView());
					} else if (drawerItem.getIdentifier() == 31 || drawerItem.getIdentifier() == 32 || drawerItem.getIdentifier() == 33) {
						intent = new Intent(getApplicationContext(), EventViewerActivity.class);
						intent.putExtra("type", ((SecondaryDrawerItem) drawerItem).getName().toString().toLowerCase());
					} else if (drawerItem.getIdentifier() == 34) {
						intent = new Intent(getApplicationContext(), GeneralReportActivity.class);
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				// Returning false leaves the library to continue its default handling of the
				// click.
				return false;
			}
		}).withSavedInstance(savedInstanceState).withShowDrawerOnFirstLaunch(true).build();
		// Marks the stored account index as the active profile; that index matches the identifiers
		// given to account profiles in the loop above.
		if (headerResult.getProfiles().size() > 1) {
			headerResult.setActiveProfile(Util.getAccountIndex(getApplicationContext()));
		}

		// The drawer is tied to the toolbar only when the layout actually contains one.
		if (toolbar != null) {
			result.setToolbar(this, toolbar);
		}
		// Home (identifier 1) is selected without firing the click listener. setupDrawer may then
		// move the selection to the current screen's entry.
		result.setSelection(1, false);
		setupDrawer();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// add the values which need to be saved from the drawer to the bundle
		outState = result.saveInstanceState(outState);
		// add the values which need to be saved from the accountHeader to the bundle
		outState = headerResult.saveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The two view options store is_detail as 0 (list) or 1 (detail), then replace this
			// screen with the matching device list.
			case R.id.list_view:
				Util.writeInteger(this, "is_detail", 0);
				startActivity(new Intent(this, MyDeviceListActivity.class));
				finish();
				return true;
			case R.id.configure_alerts:
				Intent intent = new Intent(this, ConfigureDeviceAlertsActivity.class);
				startActivity(intent);
				return true;
			case R.id.detail_view:
				Util.writeInteger(this, "is_detail", 1);
				startActivity(new Intent(this, MyDeviceListDetailActivity.class));
				finish();
				return true;
			// The toolbar's home button goes through onBackPressed, so an open drawer closes
			// before the screen does.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupDrawer() {
		// The title is chosen from the runtime subclass. Screens without a drawer entry, such as
		// Configure Alerts or Add Account, set only a title, so the Home selection made in
		// onPostCreate stays.
		if (this instanceof MainActivity) {
			setTitle("Home");
		} else if (this instanceof MyDeviceListActivity) {
			setTitle("My Vehicles");
			reselectMenu("My Vehicles");
		} else if (this instanceof MyDeviceListDetailActivity) {
			setTitle("My Vehicles");
			reselectMenu("My Vehicles");
		} else if (this instanceof LiveTrackingActivity) {
			setTitle("Eagle View");
			reselectMenu("Eagle View");
		} else if (this instanceof LiveSingleTrackingActivity) {
			// This branch and the ServiceListActivity and EventViewerListActivity branches need a
			// "device" Parcelable in the intent extras; LockActivity alone tolerates its absence.
			Device device = getIntent().getExtras().getParcelable("device");
			setTitle(device.getName());
		} else if (this instanceof MessageActivity) {
			setTitle("Notifications");
			reselectMenu("Notifications");
		} else if (this instanceof SettingsActivity) {
			setTitle("Settings");
			reselectMenu("Settings");
		} else if (this instanceof SupportListActivity) {
			setTitle("Support");
			reselectMenu("Support");
		} else if (this instanceof ConfigureDeviceAlertsActivity) {
			setTitle("Configure Alerts");
		} else if (this instanceof DeviceHistoryActivity) {
			setTitle("History");
			reselectMenu("History");
		} else if (this instanceof PoiListActivity) {
			setTitle("Point Of Interests");
			reselectMenu("Point Of Interests");
		} else if (this instanceof ServiceListActivity) {
			Device device = getIntent().getExtras().getParcelable("device");
			setTitle(device.getName() + " Services");
		} else if (this instanceof AddAccountActivity) {
			setTitle("Add Account");
		} else if (this instanceof ManageAccountActivity) {
			setTitle("Manage Account");
		} else if (this instanceof EventViewerActivity) {
			// The "type" extra is the lowercased report name put there by the drawer click
			// handler, capitalized again here and followed by " Report".
			setTitle(Util.capitalizeAllWords(getIntent().getStringExtra("type")) + " Report");
		} else if (this instanceof EventViewerListActivity) {
			Device device = getIntent().getExtras().getParcelable("device");
			setTitle(device.getName() + " " + Util.capitalizeAllWords(getIntent().getStringExtra("type")));
		} else if (this instanceof LockActivity) {
			Device device = getIntent().getParcelableExtra("device");
			if (device != null)
				setTitle(device.getName() + " Fuel Cut");
		} else if (this instanceof GeneralReportActivity) {
			setTitle("General Report");
		} else if (this instanceof MapActivity) {
			// The intent extras must be present. A non-blank alert_type replaces "Map", and an
			// overspeed type (in any case) gets the speed appended. For example, alert_type
			// "Overspeed" with speed 80 gives "Overspeed (80)". The bare-type title set inside the
			// block is overwritten by the final setTitle.
			String title = "Map";
			Bundle bundle = getIntent().getExtras();
			if (bundle.get("alert_type") != null && bundle.get("alert_type").toString().trim().length() > 0) {
				title = bundle.get("alert_type").toString();
				if(bundle.get("alert_type").toString().toLowerCase().equals("overspeed"))
					title += " ("+bundle.get("speed")+")";
				setTitle(bundle.get("alert_type").toString());
			}
			setTitle(title);
		}
	}

	/**
	 * Maps a menu title to the drawer identifier used when the drawer was built and selects it
	 * without firing the click listener. Titles without a case, such as the Reports items, Drivers
	 * or Logout, leave the selection as it was.
	 */
	public void reselectMenu(String title) {
		switch (title) {
			case "Home":
				result.setSelection(1, false);
				break;
			case "My Vehicles":
				result.setSelection(2, false);
				break;
			case "Eagle View":
				result.setSelection(3, false);
				break;
			case "History":
				result.setSelection(5, false);
				break;
			case "Point Of Interests":
				result.setSelection(6, false);
				break;
			case "Notifications":
				result.setSelection(7, false);
				break;
			case "Settings":
				result.setSelection(9, false);
				break;
			case "Support":
				result.setSelection(10, false);
				break;
		}
	}

	public void onBackPressed() {
		//handle the back press :D close the drawer first and if the drawer is closed close the activity
		if (result != null && result.isDrawerOpen()) {
			result.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Static, and uses the application instance, so it can be called without an activity. A null
	 * active network means offline, while a connecting network counts as connected.
	 */
	public static boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) VeltaRelApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public void showNICSnackbar(View view) {
		Snackbar snackbar = Snackbar.make(view, "No Internet Connection", Snackbar.LENGTH_LONG);
		View sbView = snackbar.getView();
		sbView.setBackgroundResource(R.color.material_red_700);
		// snackbar_text is the Material library's id for the snackbar's message view; it is
		// recolored white to stand out against the red background.
		TextView textView = sbView.findViewById(R.id.snackbar_text);
		textView.setTextColor(getResources().getColor(R.color.white));
		snackbar.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	protected void dismissProgress() {

		// Only a dialog that is still showing is dismissed and released; a dialog that is no
		// longer showing keeps its reference until showProgress replaces it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void showProgress(String message) {
		// Any dialog already on screen is closed first, so the field always refers to the newest
		// dialog. The new dialog can be cancelled with back.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			dismissProgress();
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the dialog on pause and destroy keeps it from staying attached to a window that
		// is being hidden or torn down.
		dismissProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgress();
	}
}
