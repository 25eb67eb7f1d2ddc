/*
 * The main screen: it hosts a swappable fragment area and a slide-out menu, and decides what shows
 * up when the user leaves. onCreate builds the views, sets up the toolbar and menu, shows the
 * first fragment, schedules the learning alarms and asks for notification permission on newer
 * systems. Each menu tap toggles the menu, then after 300 ms on menuTimer's thread either opens
 * another screen or stores a fragment type and posts to handerChangeFragment, which swaps the
 * fragment on the main thread. onStart fetches a list of other apps into DefJalnotiaApp.appList,
 * and finish reads that list to pick a rating or promo screen before closing.
 */
package com.jalnotia.cantonese;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.common.Util;
import com.jalnotia.cantonese.fragment.FavoriteFragment;
import com.jalnotia.cantonese.fragment.PhraseFragment;
import com.jalnotia.cantonese.fragment.SearchFragment;
import com.jalnotia.cantonese.fragment.SettingFragment;
import com.jalnotia.learningcantonese.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppActivity;
import mivavo.lib.awabeapp.JalnotiaAppController;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

public class HomeActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * Holds the library's shared ImageLoader once initImageLoader has run; it stays null until
	 * then.
	 */
	public static ImageLoader imageloader = null;
	LinearLayout menu_app_jalnotia, menu_phrase, menu_fav, menu_rating,
			menu_email, menu_search;
	Toolbar toolbar;
	private MaterialMenuIconToolbar materialMenu;
	protected BaseActivityHelper helper;
	private static final int MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS = 100;
	/**
	 * Shared between threads: timer tasks set it just before sending a message, and the handler
	 * reads it when that message is handled, so the last value set before handling decides the
	 * fragment.
	 */
	int typeChangeFragment = 1;
	/** Runs the menu actions 300 ms after a tap, on one thread for all taps; ended at destroy. */
	private final Timer menuTimer = new Timer();

	public int getTypeChangeFragment() {
		return typeChangeFragment;
	}

	public void setTypeChangeFragment(int typeChangeFragment) {
		this.typeChangeFragment = typeChangeFragment;
	}

	/**
	 * Built while the activity is constructed, so it runs on the main thread's looper. The message
	 * content is ignored: only getTypeChangeFragment() chooses the fragment, and a value that
	 * matches no case leaves the current fragment in place.
	 */
	Handler handerChangeFragment = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (getTypeChangeFragment()) {
				case Def.TYPE_CHANGE_FRAGMENT_PHRASE:
					changeFragment(new PhraseFragment());
					break;
				case Def.TYPE_CHANGE_FRAGMENT_SEARCH:
					changeFragment(new SearchFragment());
					break;
				case Def.TYPE_CHANGE_FRAGMENT_FAV:
					changeFragment(new FavoriteFragment());
					break;
				case 3:
					break;
				case Def.TYPE_CHANGE_FRAGMENT_SETTING:
					changeFragment(new SettingFragment());
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The completion callback is empty, so nothing here waits on or reacts to the ad SDK being
		// ready.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
			}
		});
		UtilLanguage.updateLanguage(this);
		// Makes the hardware volume keys adjust the media stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_home);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		menu_app_jalnotia = (LinearLayout) findViewById(R.id.menu_app_jalnotia);
		menu_phrase = (LinearLayout) findViewById(R.id.menu_phrase);
		menu_fav = (LinearLayout) findViewById(R.id.menu_fav);

		menu_rating = (LinearLayout) findViewById(R.id.menu_rating);
		menu_email = (LinearLayout) findViewById(R.id.menu_mail);

		menu_search = (LinearLayout) findViewById(R.id.menu_search);

		menu_app_jalnotia.setOnClickListener(this);
		menu_phrase.setOnClickListener(this);
		menu_fav.setOnClickListener(this);
		menu_rating.setOnClickListener(this);
		menu_email.setOnClickListener(this);
		menu_search.setOnClickListener(this);
		findViewById(R.id.menu_share).setOnClickListener(this);
		findViewById(R.id.menu_setting).setOnClickListener(this);

		// actionbar
		setUpHeader();
		// setUpMenu creates helper, which the toolbar navigation listener from setUpHeader and
		// every onClick case read, so it must exist before the user can tap anything.
		setUpMenu();
		initFragment();

		// The alarms are scheduled on every create; they are scheduled again once notification
		// permission is granted.
		Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
		Util.setAlarmLearnWordFav(this);

		initImageLoader(this);
		// Runtime POST_NOTIFICATIONS permission exists only on API 33 and up; the answer arrives
		// in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.POST_NOTIFICATIONS},
						MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
			}
		}

	}

	private void initFragment() {
		// With no extra, pos is -1 and the phrase list opens; a launch carrying pos 4, for
		// example, opens FavoriteFragment.newInstance(4) instead.
		int pos = getIntent().getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1);

		if (pos == -1) {
			changeFragment(new PhraseFragment());

		} else {

			changeFragment(FavoriteFragment.newInstance(pos));
		}
	}

	private void setUpHeader() {
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing the current state to changeStatus toggles the menu open or closed.
				helper.changeStatus(helper.getState());

			}
		});
		findViewById(R.id.img_translate).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilFunction.startComboTranslate(HomeActivity.this);

					}
				});

	}

	/**
	 * Sizes the slide-out menu as a share of the screen width, and the landscape test comes first,
	 * so a tablet in landscape also gets 55%. On a 1080 px portrait phone the width is (int)(1080
	 * * 0.77) = 831; in landscape it is (int)(1080 * 0.55) = 594.
	 */
	private void setUpMenu() {
		materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE,
				MaterialMenuDrawable.Stroke.THIN) {
			@Override
			public int getToolbarViewId() {
				return R.id.toolbar;

			}

		};
		// The toolbar subclass finds its view through getToolbarViewId, so setSupportActionBar in
		// setUpHeader has already attached that toolbar.
		materialMenu.setNeverDrawTouch(false);
		helper = new BaseActivityHelper();
		helper.init(getWindow().getDecorView(), materialMenu);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		View menu = (View) findViewById(R.id.menu);
		RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) menu
				.getLayoutParams();
		llParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

		if (UtilFunction.isLandScape(this)) {
			llParams.width = (int) (metrics.widthPixels * 0.55);
		} else if (UtilFunction.isTablet(this)) {
			llParams.width = (int) (metrics.widthPixels * 0.66);
		} else {
			llParams.width = (int) (metrics.widthPixels * 0.77);
		}
		menu.setLayoutParams(llParams);
		llParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		menu.setLayoutParams(llParams);

	}

	private void changeFragment(Fragment mFragment) {
		FragmentManager manager = getSupportFragmentManager();
		// Replace discards the current fragment and is not added to the back stack. The menu's
		// delayed change may come after the user left the app, when the state is already saved.
		manager.beginTransaction()
				.replace(R.id.main_fragment, mFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops any menu action still waiting out its 300 ms. Clearing the
		// handler then drops fragment changes already queued, so no fragment transaction runs on a
		// destroyed activity.
		menuTimer.cancel();
		handerChangeFragment.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Every case follows the same pattern: it toggles the menu first, so the close animation
		// can play, then schedules the real action 300 ms later on menuTimer's single thread.
		switch (v.getId()) {
			case R.id.menu_app_jalnotia:
				this.helper.changeStatus(this.helper.getState());
				menuTimer.schedule(new TimerTask() {
					public void run() {
						// Runs on the timer thread; startActivity is called from there and not
						// through the handler.
						Intent intent = new Intent(HomeActivity.this,
								JalnotiaAppActivity.class);
						startActivity(intent);
					}
				}, 300);
				break;

			case R.id.menu_phrase:
				this.helper.changeStatus(this.helper.getState());
				menuTimer.schedule(new TimerTask() {
					public void run() {
						// The type must be stored before the message is sent, because the handler
						// reads only this field and not the message.
						setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_PHRASE);
						handerChangeFragment.sendEmptyMessage(0);
					}
				}, 300);
				break;
			case R.id.menu_fav:
				this.helper.changeStatus(this.helper.getState());
				menuTimer.schedule(new TimerTask() {
					public void run() {

						setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_FAV);
						handerChangeFragment.sendEmptyMessage(0);

					}
				}, 300);
				break;

			case R.id.menu_search:
				this.helper.changeStatus(this.helper.getState());
				menuTimer.schedule(new TimerTask() {
					public void run() {
						setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SEARCH);
						handerChangeFragment.sendEmptyMessage(0);
					}
				}, 300);
				break;
			case R.id.menu_rating:
				this.helper.changeStatus(this.helper.getState());
				menuTimer.schedule(new TimerTask() {
					public void run() {
						// Opens the store page for this app's own package name.
						UtilFunction.gotoAppMarket(HomeActivity.this,
								getPackageName());
					}
				}, 300);
				break;
			case R.id.menu_setting:
				this.helper.changeStatus(this.helper.getState());

				menuTimer.schedule(new TimerTask() {
					public void run() {
						setTypeChangeFragment(Def.TYPE_CHANGE_FRAGMENT_SETTING);
						handerChangeFragment.sendEmptyMessage(0);
					}
				}, 300);
				break;
			case R.id.menu_mail:
				this.helper.changeStatus(this.helper.getState());
				menuTimer.schedule(new TimerTask() {
					public void run() {
						// Sends feedback through UtilFunction, using the app name and a developer
						// email address taken from string resources.
						UtilFunction.sendFeedback(HomeActivity.this, getString(R.string.app_name),
								getString(R.string.email_deverloper));
					}
				}, 300);
				break;
			case R.id.menu_share:
				this.helper.changeStatus(this.helper.getState());
				menuTimer.schedule(new TimerTask() {
					public void run() {
						UtilFunction.share(HomeActivity.this, getString(R.string.app_name),
								getString(R.string.learning_spanish_des));
					}
				}, 300);
				break;
			default:
				break;
		}

	}

	/**
	 * Static, so it needs only a Context. It configures the image library's single global instance
	 * and then caches it in imageloader. Images reset their view before loading and fade in over
	 * 100 ms. They are cached in memory and on disk, and two low-priority threads download them in
	 * first-in, first-out order, keeping one size per image in memory.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.delayBeforeLoading(10).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.handler(new Handler()).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(2).threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(1048576)).memoryCacheSize(1048576)
				.memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(options).build();

		ImageLoader.getInstance().init(config);
		imageloader = ImageLoader.getInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start; getAppList returns at once when a list is already loaded, so only
		// the download repeats.
		downloadOtherApp();

	}

	@Override
	public void onBackPressed() {
		// Back closes the activity through the finish override below, so the rating and promo
		// screens get their chance to show.
		finish();
	}

	// download the list of other apps, then load it
	private void downloadOtherApp() {
		// Needs a storage directory with at least 2 * 1024 * 1024 = 2,097,152 bytes free. Without
		// one, or when offline, it skips the download and loads the list from whatever is already
		// available.
		File file = null;
		String dir = "com.jalnotia";
		file = UtilStorage.getStorageDirByMinFreeSpace(this, dir,
				2 * 1024 * 1024, true);
		if (UtilFunction.isOnline(this) && file != null) {
			String dirPath = file.getAbsolutePath();
			String appListUrl = getResources().getString(R.string.url_database_jalnotia_app);
			AndroidNetworking
					.download(appListUrl, dirPath,
							getResources()
									.getString(R.string.sdcard_jalnotia_db_new))
					.setTag("downloadJalnotiaApp").setPriority(Priority.MEDIUM)
					.build()
					.setDownloadProgressListener(new DownloadProgressListener() {
						@Override
						public void onProgress(long bytesDownloaded,
											   long totalBytes) {

						}
					}).startDownload(new DownloadListener() {

						@Override
						public void onDownloadComplete() {
							// Success and error both go on to getAppList, so the list is loaded
							// whether or not the new file arrived.
							getAppList();

						}

						@Override
						public void onError(ANError error) {
							getAppList();

						}
					});
		} else {
			getAppList();
		}
	}

	/**
	 * Does nothing when appList already holds entries. Otherwise it starts the controller on the
	 * shared thread-pool executor with message id 0, and the result comes back through hResList on
	 * the looper of the calling thread.
	 */
	protected void getAppList() {
		if (DefJalnotiaApp.appList != null && DefJalnotiaApp.appList.size() > 0)
			return;
		Handler hResList = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// The result replaces DefJalnotiaApp.appList whenever it arrives, and finish reads
				// that list.
				WebserviceMess mess = (WebserviceMess) msg.obj;
				DefJalnotiaApp.appList = (ArrayList<AppEntry>) mess.getData();
				return false;
			}
		});
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(0);

		JalnotiaAppController controller = new JalnotiaAppController(
				HomeActivity.this, hResList, mess);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void finish() {
		// Offline, the activity simply closes. Online, at most one extra screen opens, in this
		// order: the rating screen unless rating is marked skipped, then a promo for the first
		// suitable app, then the rating screen again if the app is not yet rated.
		if (UtilFunction.isOnline(this)) {
			// Looked up before the branches, even when the first rating branch wins. It is null
			// when the app list has not loaded yet, so that early in a session the promo cannot
			// show.
			AppEntry entry = getAppEntryAdmod(this);
			if (!DefJalnotiaApp.isSkipRatingApp(this)) {
				Intent rateIntent = new Intent(this, RatingJalnotiaAppActivity.class);
				startActivity(rateIntent);
			} else if (entry != null) {
				Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
				intent.putExtra("EXTRA_APP_ENTRY", entry);
				startActivity(intent);
			} else if (!ReferenceControl.isRatedApp(this)) {
				Intent rateIntent = new Intent(this,
						RatingJalnotiaAppActivity.class);
				startActivity(rateIntent);
			}
			// Called in both branches, so the activity always closes after any extra screen
			// starts.
			super.finish();
		} else {
			super.finish();

		}

	}

	/**
	 * Returns the first listed app that is not installed and whose stored int, keyed by its
	 * package name, is below 1 (for example 0). It returns null for a null or empty list, or when
	 * every entry fails the test.
	 */
	private AppEntry getAppEntryAdmod(Context context) {
		if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.size() == 0)
			return null;
		for (AppEntry entry : DefJalnotiaApp.appList) {
			if (!UtilFunction.isAppInstall(context, entry.getStrpackage())
					&& ReferenceControl.getIntValue(context,
					entry.getStrpackage()) < 1) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the notification request is handled. It checks the permission's actual state rather
		// than grantResults, and on a grant it schedules the alarms again, just as onCreate does.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS:
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
						== PackageManager.PERMISSION_GRANTED) {
					Util.setAlarmLearnDaily(this, Def.NUM_DAY_ALARM_LEARN_DAILY);
					Util.setAlarmLearnWordFav(this);
				}
		}
	}
}
