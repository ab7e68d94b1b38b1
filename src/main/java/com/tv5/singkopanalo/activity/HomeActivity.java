/*
 * Hosts the signed-in home screen: a toolbar with a navigation drawer whose rows come from a
 * string-array resource, and a container into which one of seven pre-built fragments is swapped.
 * onCreate first restores the session token and player, either from the saved Bundle (pushing them
 * back into the application object) or from the application object, then inflates the layout,
 * builds the drawer and places the home fragment. Each drawer row carries its label as its view
 * tag. Tapping a row routes through DrawerMenuOnItemClickListener, which matches the label against
 * fixed strings to pick a fragment or the logout dialog, then closes the drawer.
 */
package com.tv5.singkopanalo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.json.JsonParser;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.views.DialogConfirmation;
import com.tv5.singkopanalo.ActivitySavedInstance;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloActivity;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.dialogs.DialogHelper;
import com.tv5.singkopanalo.dialogs.MessageResource;
import com.tv5.singkopanalo.fragment.FaqFragment;
import com.tv5.singkopanalo.fragment.HomeFragment;
import com.tv5.singkopanalo.fragment.PasswordUpdateFragment;
import com.tv5.singkopanalo.fragment.ProfileFragment;
import com.tv5.singkopanalo.fragment.RaffleEntryFragment;
import com.tv5.singkopanalo.fragment.RewardCatalogueFragment;
import com.tv5.singkopanalo.fragment.WalletFragment;
import com.tv5.singkopanalo.util.SoundDetectUtil;

import java.util.ArrayList;

public class HomeActivity extends SingkoPanaloActivity {

	private static final String TAG = HomeActivity.class.getSimpleName();
	
	/**
	 * One instance per screen is created with the activity and reused on every drawer selection,
	 * so returning to a screen shows the same fragment object.
	 */
	private HomeFragment fragHome = new HomeFragment();
	private WalletFragment fragmentWallet = new WalletFragment(); 
	private RaffleEntryFragment fragmentRaffleEnty = new RaffleEntryFragment();
	private RewardCatalogueFragment fragmentReward = new RewardCatalogueFragment(); 
	private ProfileFragment fragmentProfile = new ProfileFragment();
	private PasswordUpdateFragment fragmentPswdUpdate = new PasswordUpdateFragment();
	private FaqFragment fragmentFaq = new FaqFragment();
	
	/**
	 * The same view id is used as the fragment container in onCreate and in selectFragment.
	 */
	public static final int layoutContainerId = R.id.activity_home_container;
	
	/**
	 * Set in onCreate from the saved Bundle or from the application object.
	 */
	private String sessionToken;
	private Player playerObj;
	
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerLinear;
	private ListView mDrawerListView;
	private ActionBarDrawerToggle mDrawerToggle;
	
	private NavDrawerListViewAdapter navDrawerListViewAdapter;
	/**
	 * One drawer row: an icon resource id and the label that also serves as the row's routing key;
	 * the defaults are id 0 and an empty label.
	 */
	private class NavDrawerMenuRow {
		
		int menuDrawableId;
		String menuLabel;
		
		public NavDrawerMenuRow() {
			this.menuDrawableId = 0;
			this.menuLabel = "";
		}
		
	}
	
	/**
	 * Filled once in initNavDrawerMenus in resource-array order; the adapter reads it by position
	 * and reports zero rows while it is null.
	 */
	private ArrayList<NavDrawerMenuRow> arrNavDrawerMenuRows;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SingkoPanaloApp appCtx = (SingkoPanaloApp) getApplicationContext();
		
		// On a restore the Bundle is used, and its values are written back to the application
		// object so other code reading from it sees them.
		if (savedInstanceState != null) {
			LogMe.d(TAG, "onCreate savedInstanceState not null");
			
			sessionToken = savedInstanceState.getString(ActivitySavedInstance.STATE_SESSIONTOKEN);
			
			String tempPlayerObj = savedInstanceState.getString(ActivitySavedInstance.STATE_USEROBJ).toString();
			// The player is kept in the Bundle as a JSON string and parsed back into a Player
			// here.
			playerObj =  JsonParser.parseToPlayer(tempPlayerObj);
			
			appCtx.setSessionToken(sessionToken);
			appCtx.setPlayer(playerObj);
			
			LogMe.d(TAG, "onCreate savedInstanceState sessionToken "+sessionToken);
		} else {
			sessionToken = appCtx.getSessionToken();
			playerObj = appCtx.getPlayer();
		}
		// Must run before initNavDrawerMenus, whose findViewById calls need the activity_home
		// layout to be set.
		iniViews();
		
		initNavDrawerMenus();
		
		String tag = HomeFragment.class.getSimpleName();
		// Runs on every create, including restores, so the home fragment replaces whatever the
		// container held.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_home_container, fragHome, tag).commit();
		
	}
	
	@Override
	public void onBackPressed() {
		LogMe.d(TAG, "onBackPressed");
		
		// super is not called, so Back only closes an open drawer and otherwise does nothing; the
		// screen is left through logout.
		if (isNavDrawerOpen()) {
			setNavDrawerToOpen(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		// When the toggle claims the tap on the drawer indicator, the drawer is also flipped
		// explicitly: open becomes closed and closed becomes open.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			setNavDrawerToOpen(!isNavDrawerOpen());
			result =  true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// syncState after restore makes the indicator match whether the drawer was left open; the
		// null check covers a toggle that has not been built.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		supportInvalidateOptionsMenu();
		
		if (mDrawerToggle != null) {
			// Pass any configuration change to the drawer toggles
			mDrawerToggle.syncState();
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}
	
	private void iniViews() {
		
		setContentView(R.layout.activity_home);
		
		Toolbar toolbar = (Toolbar) findViewById( R.id.activity_home_toolbar);
	    setSupportActionBar(toolbar);
	    
	    // The up arrow and logo are turned off; the drawer toggle supplies the indicator instead.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    getSupportActionBar().setDisplayUseLogoEnabled(false);
	}
	
	public boolean isNavDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(mDrawerLinear);
	}
	
	/**
	 * Acts only on the mDrawerLinear panel; any other drawer in the layout is left as it is.
	 */
	private void setNavDrawerToOpen(boolean isStateOpen) {
		LogMe.d(TAG, "setNavDrawerToOpen isStateOpen: "+isStateOpen);
		if ( isStateOpen ) {
			mDrawerLayout.openDrawer(mDrawerLinear);
		} else {
			mDrawerLayout.closeDrawer(mDrawerLinear);
		}
	}
	
	public void showLogoutDialog() {
		LogMe.d(TAG, "showLogoutDialog() called");
		
		// Only the positive button has an action: the application's cached objects are cleared,
		// this activity is finished and LoginActivity is started.
		DialogConfirmation.IDialogOnClickListener dlgConfirmListener = new DialogConfirmation.IDialogOnClickListener() {
			
			@Override
			public void onPositiveClick() {
				((SingkoPanaloApp) getApplicationContext()).clearCacheObj();
				finish();
				
				Intent intentLogin = new Intent(HomeActivity.this, LoginActivity.class);
				startActivity(intentLogin);
			}
		};
		
		DialogHelper.showDlg(this, MessageResource.Type.LOGOUT, true, dlgConfirmListener);
	}
	
	
	
	private void initNavDrawerMenus() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_home_drawer_layout);
		mDrawerLinear = (LinearLayout) findViewById(R.id.activity_home_navdrawer_linear);
		mDrawerListView = (ListView) findViewById(R.id.activity_home_navdrawer_listview);
		
		// The two zero arguments are the open and close content-description string ids. Each
		// override ignores events from any drawer view other than mDrawerLinear.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,0,0)
		{
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
				if(drawerView.equals(mDrawerLinear)) {
					// Forwarding a fixed offset of 0 keeps the indicator drawn in its closed state
					// while the drawer slides.
					super.onDrawerSlide(drawerView, 0);
				}
			}

			public void onDrawerOpened(View drawerView) {
				if(drawerView.equals(mDrawerLinear)) {
					super.onDrawerOpened(drawerView);
				}
			}

			public void onDrawerClosed(View drawerView) {
				if(drawerView.equals(mDrawerLinear)) {
					super.onDrawerClosed(drawerView);
				}
			}
		};
		
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		arrNavDrawerMenuRows = new ArrayList<NavDrawerMenuRow>();
		
		// Row order and labels come from this resource; the labels must match the literals in
		// createNavDrawereMenuRow and selectFragment exactly, or a row gets no icon and does
		// nothing when tapped.
		String []menuArr = getResources().getStringArray(R.array.array_homeactivity_menu_list);
		
		for(int i=0; i < menuArr.length; i++) {
			arrNavDrawerMenuRows.add( createNavDrawereMenuRow(menuArr[i]) );
		}
		
		navDrawerListViewAdapter = new NavDrawerListViewAdapter(this);
		mDrawerListView.setAdapter(navDrawerListViewAdapter);
	}
	
	private NavDrawerMenuRow createNavDrawereMenuRow(String menuLabel) {
		
		NavDrawerMenuRow navDrawerMenuRow = new NavDrawerMenuRow();
		navDrawerMenuRow.menuLabel = menuLabel;
		
		// Exact, case-sensitive matching; for example "Logout" matches none of these labels, falls
		// to the else branch and gets icon id 0.
		if ( menuLabel.equals("Home") ) {
			navDrawerMenuRow.menuDrawableId = R.drawable.ic_home;
		} else if ( menuLabel.equals("Wallet Points") ) {
			navDrawerMenuRow.menuDrawableId = R.drawable.ic_token;
		} else if (menuLabel.equals("Raffle Entries") ) {
			navDrawerMenuRow.menuDrawableId = R.drawable.ic_raffle;
		} else if ( menuLabel.equals("Rewards") ) {
			navDrawerMenuRow.menuDrawableId = R.drawable.ic_reward;
		} else if ( menuLabel.equals("Profile") ) {
			navDrawerMenuRow.menuDrawableId = R.drawable.ic_person;
		} else if ( menuLabel.equals("Change Password") ) {
			navDrawerMenuRow.menuDrawableId = R.drawable.ic_save;
		} else if ( menuLabel.equals("FAQ") ) {
			navDrawerMenuRow.menuDrawableId = R.drawable.ic_faq;
		} else {
			navDrawerMenuRow.menuDrawableId = 0;
		}
		
		return navDrawerMenuRow;
	}
	
	private class NavDrawerListViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		public NavDrawerListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			int numOfItems = 0;
			
			if (arrNavDrawerMenuRows != null) {
				numOfItems = arrNavDrawerMenuRows.size();
			} 
			return numOfItems;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int pos, View convertView, ViewGroup parent) {
			
			if ( arrNavDrawerMenuRows != null ) {
				NavDrawerMenuRow navDrawerMenu = arrNavDrawerMenuRows.get(pos);
				
				// A new row is inflated on every call, so convertView is never reused and each row
				// gets a fresh click listener.
				convertView = inflater.inflate(R.layout.navigation_drawer_list_menu_parent, null);
				ImageView ivMenuIcon = ( ImageView ) convertView.findViewById(R.id.activity_home_list_menu_parent_iv);
				TextView tvMenuLabel = ( TextView ) convertView.findViewById(R.id.activity_home_list_menu_parent_tv);
				
				// The label tag is what DrawerMenuOnItemClickListener reads to decide which screen
				// to show.
				convertView.setTag(arrNavDrawerMenuRows.get(pos).menuLabel);
				convertView.setOnClickListener(new DrawerMenuOnItemClickListener());
				
				ivMenuIcon.setImageResource(navDrawerMenu.menuDrawableId);
				tvMenuLabel.setText(navDrawerMenu.menuLabel);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Attached to each row view rather than set as a ListView item listener, so routing keys off
	 * the view tag instead of the position.
	 */
	private class DrawerMenuOnItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			selectFragment((String) v.getTag());
		}

		private void selectFragment(String tag) {
			
			// Home and Logout skip the release; every other tag, including one not matched below,
			// releases the SoundDetectUtil instance.
			if (!tag.equals("Home") && !tag.equals("Logout")) {
				SoundDetectUtil.getInstance(getApplicationContext()).release();
			}
			
			if ( tag.equals("Home") ) {
				
				LogMe.d(TAG, "Home menu selected");
				showFragment(R.id.activity_home_container, fragHome, HomeFragment.class.getSimpleName());
				
			} else if ( tag.equals("Wallet Points") ) {
				
				LogMe.d(TAG, "WalletFragment menu selected...");
				showFragment(R.id.activity_home_container, fragmentWallet, WalletFragment.class.getSimpleName());
				
			} else if ( tag.equals("Raffle Entries") ) {
				LogMe.d(TAG, "Raffle Entries menu selected...");
				showFragment(R.id.activity_home_container, fragmentRaffleEnty, RaffleEntryFragment.class.getSimpleName());
				
			} else if ( tag.equals("Rewards") ) {
				
				LogMe.d(TAG, "Reward menu selected...");
				showFragment(R.id.activity_home_container, fragmentReward, RewardCatalogueFragment.class.getSimpleName());
				
			} else if ( tag.equals("Profile") ) {
				
				LogMe.d(TAG, "ProfileFragment menu selected...");
				showFragment(R.id.activity_home_container, fragmentProfile, ProfileFragment.class.getSimpleName());
				
			} else if ( tag.equals("Change Password") ) {
				
				LogMe.d(TAG, "Change Password menu selected...");
				showFragment(R.id.activity_home_container, fragmentPswdUpdate, PasswordUpdateFragment.class.getSimpleName());
				
			} else if ( tag.equals("FAQ") ) {
				LogMe.d(TAG, "FAQ menu selected");
				showFragment(R.id.activity_home_container, fragmentFaq, FaqFragment.class.getSimpleName());
				
			} else if ( tag.equals("Logout") ) {
				
				LogMe.d(TAG, " Back to Login menu selected...");
				showLogoutDialog();
				
			}
			// Runs for every tag, matched or not, including Logout, whose dialog is shown just
			// before the drawer closes.
			mDrawerLayout.closeDrawer(mDrawerLinear);
		}
	}
	
}
