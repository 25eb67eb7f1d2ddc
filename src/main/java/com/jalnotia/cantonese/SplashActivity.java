/*
 * Shows the splash layout with a 200 ms fade-in and sets the language code. After one second, a
 * timer asks a ServerDataController to run the start-up database check on the thread pool. When
 * that controller replies on the handler it was given, HomeActivity opens and the splash closes.
 */
package com.jalnotia.cantonese;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.common.Util;
import com.jalnotia.cantonese.controller.ServerDataController;

import mivavo.lib.base.BaseSplashActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseSplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Util.changeSystemStatusBar(0, this);
		UtilFunction.fadein(this, com.mivavo.library.R.id.lnSplash, 200);

		UtilLanguage.setLanguageCode(this);

		// TimerTask runs on a timer thread, so it only posts to handlerStartUp, and startup then
		// runs on the main thread that owns the Handler.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				handlerStartUp.sendEmptyMessage(0);
			}
		}, 1000);
	}
	
	private void startup() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_CHECK_DB_ON_START_UP);
		new ServerDataController(SplashActivity.this, handler, mess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void startMainActivity() {
		Intent in = new Intent(this, HomeActivity.class);
		startActivity(in);
		overridePendingTransition(com.mivavo.library.R.animator.zoom_enter, com.mivavo.library.R.animator.zoom_exit);
		finish();
	}

	Handler handlerStartUp = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			startup();
			return false;
		}
	});

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			// Any message leads here, whatever its what or obj, so every reply from the controller
			// opens HomeActivity; finish drops the splash from the back stack.
			startMainActivity();
			return false;
		}
	});
}
