/*
 * Hosts the main screen: a toolbar, a slide-out menu and a container whose fragment is swapped by
 * menu taps. onCreate binds the menu items to onClick and sets up the toolbar and menu through
 * setUpHeader and setUpMenu. It then shows PhraseFragment and schedules the learning alarms and
 * ads. Each tap passes helper its current state, then after 300 ms on a Timer thread does one of
 * two things. It may open another app or screen. Or it stores a fragment code in
 * typeChangeFragment and messages handerChangeFragment, which swaps the fragment on the main
 * thread.
 */
package com.jalnotia.learningspanish;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.learningspanish.adapter.CategoryAdapter;
import com.jalnotia.learningspanish.common.Util;
import com.jalnotia.learningspanish.entry.TopicEntry;
import com.jalnotia.learningspanish.fragment.FavoriteFragment;
import com.jalnotia.learningspanish.fragment.PhraseFragment;
import com.jalnotia.learningspanish.fragment.SearchFragment;
import com.jalnotia.learningspanish.fragment.SettingFragment;

import mivavo.lib.awabeapp.JalnotiaAppActivity;
import mivavo.lib.base.BaseActionBarActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

public class HomeActivity extends BaseActionBarActivity implements View.OnClickListener {
	Toolbar toolbar;
	LinearLayout  menu_app_jalnotia;
	LinearLayout menu_phrase;
	LinearLayout menu_fav;
	LinearLayout menu_rating;
	LinearLayout menu_email;
	LinearLayout menu_search;
	LinearLayout menu_video;

	CategoryAdapter adapter;
	ArrayList<TopicEntry> lstcategory;
	ListView list;
	TopicEntry Entry = new TopicEntry();

	/**
	 * Fragment code read by handerChangeFragment: 0 phrase, 1 search, 2 favorite, 4 setting. It is
	 * written from Timer threads and read on the main thread.
	 */
	int typeChangeFragment = 1;

	public int getTypeChangeFragment() {
		return typeChangeFragment;
	}

	public void setTypeChangeFragment(int typeChangeFragment) {
		this.typeChangeFragment = typeChangeFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
		setContentView(R.layout.activity_home);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		menu_app_jalnotia = (LinearLayout) findViewById(R.id.menu_app_jalnotia);
		menu_phrase = (LinearLayout) findViewById(R.id.menu_phrase);
		menu_fav = (LinearLayout) findViewById(R.id.menu_fav);
		menu_rating = (LinearLayout) findViewById(R.id.menu_rating);
		menu_email = (LinearLayout) findViewById(R.id.menu_mail);
		menu_search = (LinearLayout) findViewById(R.id.menu_search);
		menu_video = (LinearLayout) findViewById(R.id.menu_video);

		menu_app_jalnotia.setOnClickListener(this);
		menu_phrase.setOnClickListener(this);
		menu_fav.setOnClickListener(this);
		menu_rating.setOnClickListener(this);
		menu_email.setOnClickListener(this);
		menu_search.setOnClickListener(this);
		menu_video.setOnClickListener(this);
		
		findViewById(R.id.menu_share).setOnClickListener(this);
		findViewById(R.id.menu_learn_languages_app).setOnClickListener(this);
		findViewById(R.id.menu_setting).setOnClickListener(this);

		// setUpMenu creates helper. Both the navigation click set in setUpHeader and every onClick
		// branch use helper, so both setup calls must finish before the user can tap.
		setUpHeader();
		setUpMenu();
		// The first fragment is shown directly here, without going through handerChangeFragment.
		changeFragment(new PhraseFragment());
		Util.setAlarmLearnDaily(this, 1);
		Util.setAlarmLearnWordFav(this);
		initAds(true,true,false);
		
	}

	private void setUpHeader() {
		setSupportActionBar(toolbar);

		// func menu
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hands helper its own current state, the same call each menu tap makes before
				// acting.
				helper.changeStatus(helper.getState());
			}
		});
	}

	/**
	 * The toolbar menu icon, built in setUpMenu with a white color and a thin stroke and then
	 * handed to helper.init.
	 */
	private MaterialMenuIconToolbar materialMenu;

	private void setUpMenu() {
		// The anonymous subclass supplies the toolbar view id through getToolbarViewId.
		materialMenu = new MaterialMenuIconToolbar(HomeActivity.this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN) {
			@Override
			public int getToolbarViewId() {
				return R.id.toolbar;
			}
		};
		materialMenu.setNeverDrawTouch(false);

		helper = new BaseActivityHelper();
		helper.init(this.getWindow().getDecorView(), materialMenu);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		View menuView = findViewById(R.id.menu);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		// The width fraction is 0.61 in landscape, else 0.71 on a tablet, else 0.77 of the screen
		// width. Landscape is checked first, so a tablet in landscape gets 0.61. Example: a
		// 1080-pixel portrait phone gives (int)(1080 * 0.77) = 831 pixels.
		if (UtilFunction.isLandScape(this))
			params.width = (int) (dm.widthPixels * 0.61);
		else if (UtilFunction.isTablet(this))
			params.width = (int) (dm.widthPixels * 0.71);
		else
			params.width = (int) (dm.widthPixels * 0.77);
		menuView.setLayoutParams(params);
		params.height = LayoutParams.MATCH_PARENT;
		menuView.setLayoutParams(params);
	}

	protected BaseActivityHelper helper;

	/**
	 * This handler is created on the main thread while the activity is constructed, so its
	 * messages are handled there even when sent from Timer threads. For that reason the TimerTasks
	 * send a message instead of calling changeFragment themselves. The message contents are
	 * ignored; only typeChangeFragment decides, and a code with no case leaves the current
	 * fragment in place.
	 */
	Handler handerChangeFragment = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (getTypeChangeFragment()) {
			case 0:
				changeFragment(new PhraseFragment());
				break;
			case 1:
				changeFragment(new SearchFragment());
				break;
			case 2:
				changeFragment(new FavoriteFragment());
				break;
			case 4:
				changeFragment(new SettingFragment());
				break;
			}
			return false;
		}
	});
	
	/**
	 * replace swaps whatever sits in main_fragment for targetFragment under the tag "fragment",
	 * using a fade transition; commit schedules the transaction.
	 */
	private void changeFragment(Fragment targetFragment) {
		getFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, targetFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

	@Override
	public void onClick(View v) {
		// Every branch first calls helper.changeStatus and then defers its action by 300 ms on a
		// new Timer. Each deferred action therefore runs on that Timer's thread, not on the main
		// thread.
		switch (v.getId()) {
		case R.id.menu_phrase:
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					setTypeChangeFragment(0);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);

			break;

		case R.id.menu_search:
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					setTypeChangeFragment(1);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);

			break;

		case R.id.menu_fav:

			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					setTypeChangeFragment(2);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);

			break;

		case R.id.menu_video:

			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					setTypeChangeFragment(3);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);

			break;
		case R.id.menu_learn_languages_app:
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Package of the separate app that gotoNewApp opens, or looks up in the
					// market.
					String packageName = "com.jalnotia.learnlanguages";
					gotoNewApp(packageName);
				}
			}, 300);

			break;
		case R.id.menu_app_jalnotia:
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					Intent intent = new Intent(HomeActivity.this, JalnotiaAppActivity.class);
					startActivity(intent);
				}
			}, 300);
			break;
			
		case R.id.menu_share:
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Shares the app name together with the description string.
					UtilFunction.share(HomeActivity.this, getString(R.string.app_name), getString(R.string.learning_spanish_des ));
				}
			}, 300);
			break;

		case R.id.menu_rating:

			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					// Opens the market page for this app's own package.
					UtilFunction.gotoAppMarket(HomeActivity.this, getPackageName());
				}
			}, 300);
			break;

		case R.id.menu_mail:

			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					String appName = getString(R.string.app_name);
					// Feedback goes to the address held in the library string resource
					// email_deverloper.
					UtilFunction.sendFeedback(HomeActivity.this, appName, getString(com.mivavo.library.R.string.email_deverloper));
				}
			}, 300);
			break;
		case R.id.menu_setting:
			helper.changeStatus(helper.getState());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					setTypeChangeFragment(4);
					handerChangeFragment.sendEmptyMessage(0);
				}
			}, 300);
			break;
		}
	}
	
	/**
	 * Opens the app if it is installed; otherwise opens its market page when online, and otherwise
	 * shows a toast. This is called from a Timer thread, so the toast goes through
	 * handlerToastNoInternet instead of being shown here.
	 */
	private void gotoNewApp(String packageName) {
		if(UtilFunction.isAppInstall(getBaseContext(), packageName)){
			UtilFunction.openApp(getBaseContext(), packageName);
		}else{
			if(UtilFunction.isOnline(getBaseContext())){
				UtilFunction.gotoAppMarket(getBaseContext(), packageName);
			}else{
				handlerToastNoInternet.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Runs on the main thread for the same reason as handerChangeFragment; the message contents
	 * are ignored.
	 */
	Handler handlerToastNoInternet = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Toast.makeText(getBaseContext(), R.string.no_internet_connect_download_app, Toast.LENGTH_LONG).show();
			return false;
		}
	});
}
