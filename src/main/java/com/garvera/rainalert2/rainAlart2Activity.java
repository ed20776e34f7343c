/*
 * Shows a rain radar image centred on the device's last known location, with distance rings, grid
 * lines, level circles and a line of text giving the distance to the nearest rain. Startup waits
 * for the location permission. startOnCreate then copies the preferences into the application
 * object rd and SPUtil2, schedules a repeating broadcast to rainReceiver2, starts rainService2,
 * wires the time buttons and runs the first fetch. Each fetch goes commonInitLcation →
 * initLocation → getRainBitmap → editRainBitmap on a background thread; onPostExecute then sets
 * the image and mes2Disp writes the texts. The fields adjust_min (time offset) and gbai/tbai
 * (zoom) are shared by the buttons, the fetches, onTouch and the overlay drawing.
 */
package com.garvera.rainalert2;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class rainAlart2Activity extends Activity implements View.OnTouchListener ,DialogInterface.OnClickListener{
	/**
	 * Language code taken from the locale; editRainBitmap reads this field rather than rd to
	 * choose the forecast label.
	 */
	private int lang=0 ;
	private WebView webView;

	/**
	 * The ImageView that shows the radar; onTouch does nothing while it is null.
	 */
	private ImageView target;
	/**
	 * Drag state kept by onTouch: the view's left and top, the last raw screen point, and the
	 * local press, move and release points. The press point is the reference for the pinch ratio.
	 */
	private int targetLocalX;
	private int targetLocalY;
	private int screenX;
	private int screenY;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private float moveX;
	private float moveY;
	/**
	 * Only every third ACTION_MOVE recomputes the zoom and redraws; the other moves return early,
	 * which limits redraws of the 1024 px image.
	 */
	private static int INTERVAL_CNT=3;
	/**
	 * Set to 36 and 30 in startOnCreate, the same values rainGazouGeneral falls back to for column
	 * and row; onTouch declares locals of the same names that hide these fields.
	 */
	int p_x;
	int p_y;
	/**
	 * Minutes from now for the frame shown, kept between -60 and 60 by the buttons; a value above
	 * zero marks a forecast frame, which editRainBitmap draws on a dark background with a label.
	 */
	private int adjust_min=0;
	/**
	 * Formatted time of the last frame shown, set in commonInitLcation and mes2Disp; onResume
	 * compares sdate2 with it to decide whether to fetch again.
	 */
	private String sdate="";
	private String sdate2="";
	boolean main_flg=true;
	/**
	 * Rain-only image from rainGazouUtil, cropped to the same 1024 square as the display;
	 * rainInfoHigh2 reads it for the nearest-rain distance, and mes2Disp treats null as a failed
	 * fetch.
	 */
	private Bitmap rain_bitmap=null;
	/**
	 * Composed radar image before overlays; editRainBitmap redraws from it on every zoom change,
	 * so zooming never fetches again.
	 */
	private Bitmap readb2=null;
	private Bitmap new_bitmap=null;
	/**
	 * The zoomed crop made by editRainBitmap; onTouch ignores touches until it is set.
	 */
	private Bitmap disp_bitmap=null;
	/**
	 * gbai is the committed zoom and tbai the extra factor of a pinch in progress; tbai is
	 * multiplied into gbai on the next press or release, and onTouch keeps their product between 1
	 * and 20.
	 */
	private float gbai=1.0f;
	private float tbai=1.0f;
	/**
	 * True from the first move until release; editRainBitmap applies tbai only while it is set,
	 * and a new press is ignored meanwhile.
	 */
	private boolean move_f=false;
	private int move_cnt=0;
	/**
	 * Fixed longitude and latitude; the worked example in getRainBitmap uses them.
	 */
	double keido_x = 139.76708;
	double ido_y = 35.681174;
	/**
	 * Application object cast to rainData2 that holds the location, area, levels and alert flags;
	 * it is assigned in startOnCreate and onResume.
	 */
	private rainData2 rd=null;
	/**
	 * Copies of the preferences made by GetPref; the list values are parsed from strings, and the
	 * three level indexes become km thresholds in startOnCreate and onResume.
	 */
	private boolean keyCheckboxDistCircle;
	private boolean keyCheckboxLevelCircle;
	private boolean keyCheckboxGridLine;
	private int keyListCrossHairs;
	private boolean keyCheckboxAlert;
	private boolean keyCheckboxVibAlert;
	private boolean keyCheckboxSoundAlert;
	private boolean keyCheckboxNotifAlert;
	private int keyListRange;
	private int keyListLevel1;
	private int keyListLevel2;
	private int keyListLevel3;
	private boolean keyCheckboxNightAlertStop;
	private int keyListNightStopStartTime;
	private int keyListNightStopEndTime;
	private int keyListMovieStartTime;
	private int keyListMovieEndTime;
	private int keyListMovieStepTime;
	private int keyListMovieDispSpeed;
	private int keyListMap;
	/**
	 * Placeholder shown while a fetch runs; the Japanese locale replaces it with a Japanese text.
	 */
	String mesdata="Just get data ...";
	/**
	 * smes2 is the status line and smes3 the date-and-area line; the background fetch builds them,
	 * and onPostExecute puts them into textView2 and textView3.
	 */
	String smes2="";
	String smes3 = "";

	private LinearLayout mLayout0;
	private LinearLayout mLayout4;
	private LinearLayout mLayout5;

	private ImageButton ibtn4;
	private ImageButton ibtn4e;

	/**
	 * Set on creation and cleared by the first startup fetch once commonInitLcation returns; while
	 * it is true onResume returns before starting a fetch of its own.
	 */
	boolean getbitmap_f=false;
	/**
	 * Set by GetPref when the map type changes; it makes onResume fetch again, and onResume clears
	 * it after the fetch.
	 */
	boolean modmap_f=false;

	/**
	 * isAllowedLocation gates initLocation; isGetLocation records whether the last initLocation
	 * found a location, and mes2Disp shows a GPS toast when it did not.
	 */
	public boolean isAllowedLocation = false;
	public boolean isGetLocation = false;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the location request.
	 */
	private final int REQUEST_PERMISSION = 1000;

	/**
	 * Shows short "start" and "end" toasts for URL image loads.
	 */
	private final UrlImageView.OnImageLoadListener imageLoadListener = new UrlImageView.OnImageLoadListener() {
		@Override
		public void onStart(String url) {
			Toast.makeText(getApplicationContext(), "start", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(String url) {
			Toast.makeText(getApplicationContext(), "end", Toast.LENGTH_SHORT).show();
		}
	};


	/***
	 * 生成処理
	 * とりあえずパーミッションを確認
	 * OKならそのまま
	 * NGなら許可をもらう
	 *
	 * */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Set before anything else, so the onResume that follows onCreate skips its own fetch
		// while startup is pending or still loading.
		getbitmap_f=true;
		rainUtilHigh2.writeLogExternal("onCreate() Start");
		// 23以降はパーミッション要求のポップアップ表示
		if (Build.VERSION.SDK_INT >= 23) {
			// When permission is already held, checkPermission itself calls startOnCreate and sets
			// isAllowedLocation. Otherwise the flag is still false here, and the later dialog
			// result goes through onRequestPermissionsResult.
			checkPermission();
			if(isAllowedLocation) {

				// バッテリー最適化除外設定ができるかの判定
				final Intent intent = new Intent();
				final String packageName = getPackageName();
				final PowerManager powerManager = getSystemService(PowerManager.class);
				// The system dialog for exempting the app from battery optimisation is shown only
				// when the app is not already exempt.
				if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
					// バッテリー最適化除外の許可を求める下記ダイアログを表示
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
					startActivity(intent);
				}

			}
		}else{
			// Below API 23 the permission is granted at install, so startup proceeds at once. rd
			// is only assigned inside startOnCreate, and the null check guards this earlier call;
			// startOnCreate sets loc_ok.
			isAllowedLocation = true;
			if(rd != null) {
				rd.setLoc_ok(true);
			}
			startOnCreate();
		}

	}

	/***
	 * パーミッションの確認後に行う生成処理
	 * ・現在地の取得
	 * ・画像データの取得
	 * ・描画処理
	 *
	 * */
	public void startOnCreate() {

		// Runs once location is allowed and does all the remaining setup, so nothing below runs if
		// the permission is denied.
		Toast.makeText(getApplicationContext(), "start", Toast.LENGTH_SHORT).show();

		// The mobile ads library is initialised before the banner's first request is built.
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
				Log.d("debug", "Code to be executed when an ad finishes loading.");
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
				Log.d("debug", "Code to be executed when an ad request fails.");
			}
			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that
				// covers the screen.
				Log.d("debug", "Code to be executed when an ad opens an overlay that covers the screen.");
			}
			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
				Log.d("debug", "Code to be executed when the user has left the app.");
			}
			@Override
			public void onAdClosed() {
				// Code to be executed when when the user is about to return
				// to the app after tapping on an ad.
				Log.d("debug", "Code to be executed when when the user is about to return to the app after tapping on an ad.");
			}
		});

		mLayout0 = (LinearLayout) findViewById(R.id.layout0);
		mLayout4 = (LinearLayout) findViewById(R.id.layout4);
		mLayout5 = (LinearLayout) findViewById(R.id.layout5);
		// GetPref must come first, because the level and alert values pushed into rd below come
		// from the fields it fills.
		GetPref();


				SPUtil2.getInstance(this).setGoing(1);
				SPUtil2.getInstance(this).setAct(1);

				rd = (rainData2) this.getApplication();
				// Every path that grants the location permission comes here.
				rd.setLoc_ok(true);
				Locale curLocale = getResources().getConfiguration().locale;
				// Locale.equals compares language, country and variant, so only ja_JP selects
				// Japanese; a plain "ja" locale without a country gets English.
				if(Locale.JAPAN.equals(curLocale)) {
					lang = rainDefHigh2.LANG_JAPANESE;
					rd.setLang(rainDefHigh2.LANG_JAPANESE);
					SPUtil2.getInstance(this).setLang(rainDefHigh2.LANG_JAPANESE);
					mesdata = "データ取得中です・・・";

				}else{
					lang = rainDefHigh2.LANG_ENGLISH;
					rd.setLang(rainDefHigh2.LANG_ENGLISH);
					SPUtil2.getInstance(this).setLang(rainDefHigh2.LANG_ENGLISH);
				}
				TextView mst2 = (TextView) findViewById(R.id.textView2);
				mst2.setText(mesdata);

				if (rd != null) {
					// Do something with the global variable
					rd.setLevel1(keyListLevel1 * 5);
					rd.setLevel2((keyListLevel2 +1) * 5);
					rd.setLevel3((keyListLevel3 +2)* 5);

					// Each alert checkbox is mirrored as 1 or 0 into both SPUtil2 and rd, so both
					// stores always hold the same flags.
					if (keyCheckboxAlert) {
						SPUtil2.getInstance(this).setSet1(1);
						rd.setSet1(1);
					} else {
						SPUtil2.getInstance(this).setSet1(0);
						rd.setSet1(0);
					}
					if (keyCheckboxVibAlert) {
						SPUtil2.getInstance(this).setSet2(1);
						rd.setSet2(1);
					} else {
						SPUtil2.getInstance(this).setSet2(0);
						rd.setSet2(0);
					}
					if (keyCheckboxSoundAlert) {
						SPUtil2.getInstance(this).setSet3(1);
						rd.setSet3(1);
					} else {
						SPUtil2.getInstance(this).setSet3(0);
						rd.setSet3(0);
					}
					if (keyCheckboxNotifAlert) {
						SPUtil2.getInstance(this).setSet4(1);
						rd.setSet4(1);
					} else {
						SPUtil2.getInstance(this).setSet4(0);
						rd.setSet4(0);
					}
					if (keyCheckboxNightAlertStop) {
						SPUtil2.getInstance(this).setSet5(1);
						rd.setSet5(1);
					} else {
						SPUtil2.getInstance(this).setSet5(0);
						rd.setSet5(0);
					}
					// GetPref has already subtracted one from the night hours, so the default 23
					// and 7 are stored as 22 and 6.
					SPUtil2.getInstance(this).setNightStartHour(keyListNightStopStartTime);
					rd.setStart_hour(keyListNightStopStartTime);
					SPUtil2.getInstance(this).setNightEndHour(keyListNightStopEndTime);
					rd.setEnd_hour(keyListNightStopEndTime);

					// Every pass registers this activity and context in rd. On the first pass since
					// rd was created, this also restores the position, area, date and out-of-area
					// flag saved in SPUtil2. Later passes only write the current area name back.
					rd.setMa(this);
					rd.setAct(true);
					rd.setCon(getApplicationContext());
					if(rd.isInitial()){
						SPUtil2.getInstance(this).setAreaName(rd.getAreaname());
					}else{
						rd.setDt(SPUtil2.getInstance(this).getDt());
						rd.setTest_x(SPUtil2.getInstance(this).getTestX());
						rd.setTest_y(SPUtil2.getInstance(this).getTestY());
						rd.setAreaname(SPUtil2.getInstance(this).getAreaName());
						rd.setPos(SPUtil2.getInstance(this).getPos());
						rd.setKengai(SPUtil2.getInstance(this).getKengai());
						rd.setInitial(true);
					}

				}

				// 5分ごとにブロードキャストを発行する
				final Intent intent3 = new Intent(this, rainReceiver2.class);
				// Request code 0 and no flags give the same PendingIntent each time, and
				// setRepeating with an existing PendingIntent replaces its alarm, so a second pass
				// here does not stack alarms.
				intent3.setAction(rainDefHigh2.RAIN_ACTION);
				final PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intent3, 0);
				final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

				// The first broadcast fires at once on the elapsed-time clock, which also wakes
				// the device, and then every 300 seconds.
				final long firstTime = SystemClock.elapsedRealtime();
				final Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.set(Calendar.SECOND, 30);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
						// 300秒周期で実行
						300000, contentIntent);
				startService(new Intent(this, rainService2.class));

				// Opens SettingsActivity by its class name inside this package; on API levels
				// below 11 the button does nothing.
				ImageButton btn = (ImageButton) findViewById(R.id.imgBtn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Build.VERSION.SDK_INT >= 11) {

							String className = SettingsActivity.class.getCanonicalName();
							Intent pref_intent = new Intent();
							pref_intent.setClassName("com.garvera.rainalert2", className);
							startActivity(pref_intent);
						}
					}
				});
				// Same column and row values that rainGazouGeneral uses as its fallback.
				p_x = 36;
				p_y = 30;
				getSubdir(0);
				TextView mst = (TextView) findViewById(R.id.textView2);
				mst.setText(mesdata);

				// First fetch: it builds the image through commonInitLcation and writes smes2 on
				// the background thread; onPostExecute shows the result on the UI thread.
				new AsyncTask<String, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(final String... params) {
						// Cleared right after commonInitLcation returns, so a later onResume can
						// fetch again even when this fetch failed.
						getbitmap_f=true;
						new_bitmap = commonInitLcation();

						getbitmap_f=false;
						if(new_bitmap==null){
							return null;
						}

						// The stored messages are blanked and the frame time recorded before the
						// nearest-rain info is recomputed below.
						rd.setMes2("");
						rd.setMes2e("");
						rd.setMes3("");
						rd.setMes3e("");
						rd.setDt(sdate);

						disp_bitmap = new_bitmap;
						// The position is given as latitude and longitude together with the
						// image's centre pixel and rain_bitmap, so getK30().getNear_dis() is a
						// pixel distance from the centre of the displayed square.
						rainInfoHigh2 ri = new rainInfoHigh2(rd.getTest_y(),rd.getTest_x(),rainDefHigh2.CENTER_Y,rainDefHigh2.CENTER_X,rain_bitmap,rd.getLevel1(),rd.getLevel2(),rd.getLevel3());
						rd.setRinfo_h(ri);

						// The distance times D_KM_PX is shown as km; 27 gives 10.0, matching the
						// 27-px-per-10-km rings in editRainBitmap. "%3.1f" follows the default
						// locale, so the decimal separator may be a comma.
						String pdata = String.format("%3.1f",ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX);
						// The checks run in order: out of area, then at or beyond level 3, then
						// zero distance, then a distance. With level 3 at 25 km and 12.3 km to the
						// nearest rain, the English text is "Most near rain area is 12.3 Km.".
						if (rd.getLang() == rainDefHigh2.LANG_JAPANESE) {
							if (rd.getKengai() == 1) {
								smes2 = "圏外です。またはGPSを確認して下さい。";
							} else {
								if (ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX >= rd.getLevel3()) {
									smes2 = "周辺に雨域はありません。";
								} else if (ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX == 0) {
									smes2 = "雨が降っています。";
								} else {
									smes2 = "最も近い雨域まで " + pdata + " Kmです。";
								}
							}
						} else {
							if (rd.getKengai() == 1) {
								smes2 = "Not service area. Or please confirm the GPS.";
							} else {
								if (ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX >= rd.getLevel3()) {
									smes2 = "There are no rain areas.";
								} else if (ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX == 0) {
									smes2 = "It's raining.";
								} else {
									smes2 = "Most near rain area is " + pdata + " Km.";
								}
							}
						}
						return new_bitmap;
					}

					// Both texts are set even when the result is null, so the failure message from
					// commonInitLcation shows. On success, mes2Disp then rewrites both lines from
					// rain_bitmap.
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						TextView mst = (TextView) findViewById(R.id.textView2);
						mst.setText(smes2);
						TextView mst2 = (TextView) findViewById(R.id.textView3);
						mst2.setText(smes3);
						if (result != null) {
							mes2Disp(adjust_min);

							ImageView mImg = (ImageView) findViewById(R.id.imageView);
							mImg.setImageBitmap(null);
							mImg.setImageBitmap(result);
						}
						Toast.makeText(getApplicationContext(), "end", Toast.LENGTH_SHORT).show();
					}
				}.execute("0");

				// Jumps to 60 minutes before now, the oldest frame the buttons reach.
				ImageButton btn2 = (ImageButton) findViewById(R.id.imgBtn2);
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						TextView mst = (TextView) findViewById(R.id.textView2);
						mst.setText(mesdata);

						// adjust_min is changed on the UI thread before the task starts, and
						// commonInitLcation reads it on the background thread.
						adjust_min = -60;
						final AsyncTask<String, Void, Bitmap> task =
								new AsyncTask<String, Void, Bitmap>() {
									@Override
									protected Bitmap doInBackground(final String... params) {
										return commonInitLcation();

									}

									@Override
									protected void onPostExecute(Bitmap result) {
										super.onPostExecute(result);
										TextView mst = (TextView) findViewById(R.id.textView2);
										mst.setText(smes2);
										TextView mst2 = (TextView) findViewById(R.id.textView3);
										mst2.setText(smes3);
										if (result != null) {

											mes2Disp(adjust_min);
											ImageView mImg = (ImageView) findViewById(R.id.imageView);
											mImg.setImageBitmap(null);
											mImg.setImageBitmap(result);
										}

									}
								};
						task.execute("-1");
					}
				});
				// Steps back five minutes without going below -60; every jump lands on 0 or ±60,
				// so the value stays a multiple of 5.
				ImageButton btn3 = (ImageButton) findViewById(R.id.imgBtn3);
				btn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView mst = (TextView) findViewById(R.id.textView2);
						mst.setText(mesdata);
						if (adjust_min > -60) {
							adjust_min -= 5;
						}
						final AsyncTask<String, Void, Bitmap> task =
								new AsyncTask<String, Void, Bitmap>() {
									@Override
									protected Bitmap doInBackground(final String... params) {
										return commonInitLcation();
									}

									@Override
									protected void onPostExecute(Bitmap result) {
										super.onPostExecute(result);
										TextView mst = (TextView) findViewById(R.id.textView2);
										mst.setText(smes2);
										TextView mst2 = (TextView) findViewById(R.id.textView3);
										mst2.setText(smes3);
										if (result != null) {
											mes2Disp(adjust_min);
											ImageView mImg = (ImageView) findViewById(R.id.imageView);
											mImg.setImageBitmap(null);
											mImg.setImageBitmap(result);
										}
									}
								};
						task.execute("-1");
					}
				});
				// Returns to the current frame.
				ibtn4 = (ImageButton) findViewById(R.id.imgBtn4);
				ibtn4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						TextView mst = (TextView) findViewById(R.id.textView2);
						mst.setText(mesdata);
						adjust_min = 0;
						final AsyncTask<String, Void, Bitmap> task =
								new AsyncTask<String, Void, Bitmap>() {
									@Override
									protected Bitmap doInBackground(final String... params) {
										return commonInitLcation();
									}

									@Override
									protected void onPostExecute(Bitmap result) {
										super.onPostExecute(result);
										TextView mst = (TextView) findViewById(R.id.textView2);
										mst.setText(smes2);
										TextView mst2 = (TextView) findViewById(R.id.textView3);
										mst2.setText(smes3);
										if (result != null) {
											mes2Disp(adjust_min);
											ImageView mImg = (ImageView) findViewById(R.id.imageView);
											mImg.setImageBitmap(null);
											mImg.setImageBitmap(result);
										}

									}
								};
						task.execute("0");
					}
				});

				// Steps forward five minutes, up to 60; any positive value shows a forecast frame.
				ImageButton btn5 = (ImageButton) findViewById(R.id.imgBtn5);
				btn5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						TextView mst = (TextView) findViewById(R.id.textView2);
						mst.setText(mesdata);
						if (adjust_min < 60) {
							adjust_min += 5;
						}
						final AsyncTask<String, Void, Bitmap> task =
								new AsyncTask<String, Void, Bitmap>() {
									@Override
									protected Bitmap doInBackground(final String... params) {
										return commonInitLcation();
									}

									@Override
									protected void onPostExecute(Bitmap result) {
										super.onPostExecute(result);
										TextView mst = (TextView) findViewById(R.id.textView2);
										mst.setText(smes2);
										TextView mst2 = (TextView) findViewById(R.id.textView3);
										mst2.setText(smes3);
										if (result != null) {
											mes2Disp(adjust_min);
											ImageView mImg = (ImageView) findViewById(R.id.imageView);
											mImg.setImageBitmap(null);
											mImg.setImageBitmap(result);
										}

									}
								};
						task.execute("-1");
					}
				});
				// Jumps to the forecast 60 minutes ahead.
				ImageButton btn6 = (ImageButton) findViewById(R.id.imgBtn6);
				btn6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView mst = (TextView) findViewById(R.id.textView2);
						mst.setText(mesdata);
						adjust_min = 60;
						final AsyncTask<String, Void, Bitmap> task =
								new AsyncTask<String, Void, Bitmap>() {
									@Override
									protected Bitmap doInBackground(final String... params) {
										return commonInitLcation();
									}

									@Override
									protected void onPostExecute(Bitmap result) {
										super.onPostExecute(result);
										TextView mst = (TextView) findViewById(R.id.textView2);
										mst.setText(smes2);
										TextView mst2 = (TextView) findViewById(R.id.textView3);
										mst2.setText(smes3);
										if (result != null) {
											mes2Disp(adjust_min);
											ImageView mImg = (ImageView) findViewById(R.id.imageView);
											mImg.setImageBitmap(null);
											mImg.setImageBitmap(result);
										}

									}
								};
						task.execute("-1");
					}
				});


	// The touch listener is attached last; onTouch still ignores events until the first image has
	// set disp_bitmap.
	target = (ImageView) findViewById(R.id.imageView);
	target.setOnTouchListener(this);

	rainUtilHigh2.writeLogExternal("onCreate() End");
}

	/**
	 * パーミッション要求の確認と処理
	 */
	public void checkPermission() {
		// Checks at run time rather than relying on the manifest, because from API 23 the grant
		// can be missing or taken back.
		if(ContextCompat.checkSelfPermission(
				this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// 許可されている
			isAllowedLocation = true;
			if(rd != null) {
				rd.setLoc_ok(true);
			}
			startOnCreate();
		} else {
			// 許可されていないので許可ダイアログを表示する
			requestLocationPermission();
		}
	}

	/**
	 * 許可を求める
	 */
	private void requestLocationPermission() {
		// Both branches make the same request; only the toast differs, saying the app cannot run
		// without the permission when the system reports that no rationale is needed.
		if (ActivityCompat.shouldShowRequestPermissionRationale(
				this,Manifest.permission.ACCESS_FINE_LOCATION)) {
			// 권한(퍼미션) 팝업창 호출 - 1. Location
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
		} else {
			Toast.makeText(this, "許可されないとアプリが実行できません", Toast.LENGTH_SHORT)
					.show();
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
		}
	}
	/**
	 * Called with the outcome of the dialog requested above; other request codes fall through and
	 * are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION: {
				// An empty grantResults array means the request was interrupted, and it is treated
				// like a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					// パーミッション取得できたのでonCreateの内容を実行
					isAllowedLocation = true;
					//バッテリー最適化除外設定

					final PowerManager powerManager = getSystemService(PowerManager.class);
					// The same battery-optimisation request as in onCreate, made here because that
					// path did not reach it when the permission was still missing.
					if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
						// バッテリー最適化除外の許可を求める下記ダイアログを表示
						Intent intent = new Intent();
						final String packageName = getPackageName();
						intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
						intent.setData(Uri.parse("package:" + packageName));
						startActivity(intent);
					}


					// On denial startOnCreate is never called, so no fetch, alarm or service
					// starts and only a toast appears.
					startOnCreate();

		        } else {
					Toast.makeText(this, "これ以上なにもできません", Toast.LENGTH_SHORT)
							.show();
				}
				return;
			}
		}
	}



    /**
     * Fetches a static road, hybrid, satellite or terrain map centred on the point, with x as
     * longitude and y as latitude, and returns it scaled to 847 px square, or null on any failure.
     */
    private Bitmap getMapBitmap(double x,double y){
	Bitmap bitmap =null;
	try {
		String kidoStr = String.valueOf(x);
		String idoStr = String.valueOf(y);




		String mstype = "roadmap";
		// Values 1 and 2 both map to roadmap, but getRainBitmap calls this only for values above
		// 2, so in practice 3, 4 and 5 arrive here.
		switch(keyListMap){

			case 1:
				mstype = "roadmap";
				break;

			case 2:
				mstype = "roadmap";
				break;

			case 3:
				mstype = "hybrid";
				break;

			case 4:
				mstype = "satellite";
				break;

			case 5:
				mstype = "terrain";
				break;
			default:
				break;

		}

		// Zoom 8 at 640x640 pixels, with the key read from the app's string resources.
		String url;
		if(rd.getLang() == rainDefHigh2.LANG_JAPANESE ){

			url = "https://maps.googleapis.com/maps/api/staticmap?maptype=" + mstype + "&center=" + idoStr + "," + kidoStr + "&zoom=8&size=640x640&key=" + getApplicationContext().getString(R.string.google_maps_key);

		}else{

			url = "https://maps.googleapis.com/maps/api/staticmap?maptype=" + mstype + "&center=" + idoStr + "," + kidoStr + "&zoom=8&size=640x640&key=" + getApplicationContext().getString(R.string.google_maps_key);

		}

		URL sitdata = new URL(url);
		InputStream is = sitdata.openStream();
		Bitmap tmp = BitmapFactory.decodeStream(is);
		is.close();
		// The 847 px result is later centred by blendBitmap on the 1024 canvas, leaving (1024 -
		// 847) / 2 = 88 px of margin on each side.
		bitmap = Bitmap.createScaledBitmap(tmp, 847, 847, true);


	}catch (Exception e){
	    // A network, decode or scaling failure returns null, and getRainBitmap then draws the
	    // radar without a map underneath.
	    e.printStackTrace();
	    return null;
	}
	return bitmap;
    }

    /**
     * Reads the default SharedPreferences into the key fields; list preferences are stored as
     * strings, so a non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private void GetPref() {
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);

		String valueStr;
		valueStr = sp.getString("keyListRange", "7");
		if(valueStr != null){
			// The zoom is reset only when the range changed; the first call compares against 0.
			int lr = keyListRange;
			keyListRange = Integer.parseInt(valueStr);
			if(lr != keyListRange){
				// Zoom from the range setting; the values are 18.728851 divided by 1, 2, 3, 5, 10
				// and 15. The default "7" and any other value give 1.0. All of them lie inside the
				// 1..20 clamp in onTouch.
				switch (keyListRange) {
					case 1:
						gbai = 18.728851f;
						break;
					case 2:
						gbai = 9.364426f;
						break;
					case 3:
						gbai = 6.2429504f;
						break;
					case 4:
						gbai = 3.7457702f;
						break;
					case 5:
						gbai = 1.8728851f;
						break;
					case 6:
						gbai = 1.2485901f;
						break;
					default:
						gbai = 1.0f;
						break;
				}
			}
		}
		// On the first call keyListMap still holds 0, so even the default "1" counts as a change
		// and sets modmap_f.
		valueStr = sp.getString("keyListMap", "1");
		if(valueStr != null){
		    int lm = keyListMap;
			keyListMap = Integer.parseInt(valueStr);
		    if(lm != keyListMap){
				modmap_f =true;
			}
		}
		keyCheckboxDistCircle = sp.getBoolean("keyCheckboxDistCircle", true);
		keyCheckboxLevelCircle = sp.getBoolean("keyCheckboxLevelCircle", true);

		// The three level strings are also copied into SPUtil2 unchanged, as strings.
		valueStr = sp.getString("keyListLevel1", "1");
		if(valueStr != null){
			keyListLevel1 = Integer.parseInt(valueStr);
			SPUtil2.getInstance(this).setLevel1(valueStr);
		}
		valueStr = sp.getString("keyListLevel2", "2");
		if(valueStr != null){
			keyListLevel2 = Integer.parseInt(valueStr);
			SPUtil2.getInstance(this).setLevel2(valueStr);
		}
		valueStr = sp.getString("keyListLevel3", "3");
		if(valueStr != null){
			keyListLevel3 = Integer.parseInt(valueStr);
			SPUtil2.getInstance(this).setLevel3(valueStr);
		}

		keyCheckboxGridLine = sp.getBoolean("keyCheckboxGridLine", true);
		valueStr = sp.getString("keyListCrossHairs", "2");
		if(valueStr != null){
			keyListCrossHairs = Integer.parseInt(valueStr);
		}

		valueStr = sp.getString("keyListMovieStartTime", "1");
		if(valueStr != null){
			keyListMovieStartTime = Integer.parseInt(valueStr);
		}
		valueStr = sp.getString("keyListMovieEndTime", "4");
		if(valueStr != null){
			keyListMovieEndTime = Integer.parseInt(valueStr);
		}
		valueStr = sp.getString("keyListMovieStepTime", "3");
		if(valueStr != null){
			keyListMovieStepTime = Integer.parseInt(valueStr);
		}
		valueStr = sp.getString("keyListMovieDispSpeed", "2");
		if(valueStr != null){
			keyListMovieDispSpeed = Integer.parseInt(valueStr);
		}

		keyCheckboxAlert = sp.getBoolean("keyCheckboxAlert", true);
		keyCheckboxVibAlert = sp.getBoolean("keyCheckboxVibAlert", true);
		keyCheckboxSoundAlert = sp.getBoolean("keyCheckboxSoundAlert", true);
		keyCheckboxNotifAlert = sp.getBoolean("keyCheckboxNotifAlert", true);

		keyCheckboxNightAlertStop = sp.getBoolean("keyCheckboxNightAlertStop", true);

		// Both hours are stored one less than the preference value, so the default "23" becomes 22
		// and "7" becomes 6.
		valueStr = sp.getString("keyListNightStopStartTime", "23");
		if(valueStr != null){
			keyListNightStopStartTime = Integer.parseInt(valueStr)-1;
		}
		valueStr = sp.getString("keyListNightStopEndTime", "7");
		if(valueStr != null){
			keyListNightStopEndTime = Integer.parseInt(valueStr)-1;
		}

	}



	/**
	 * Pinch zoom by dragging a single finger toward or away from the image centre; the zoom is
	 * applied by redrawing from readb2, not by moving the view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the event unconsumed while the location is out of area or before
		// the first image exists.
		if(rd.getKengai() ==1){
			return false;
		}

		if (target == null|| disp_bitmap==null){
			return false;
		}
			// ピンチ操作の拡大率はターゲットの中心からの距離で求める
			int p_x = (int) event.getRawX();
			int p_y = (int) event.getRawY();
			float offsetX = event.getX();
			float offsetY = event.getY();
			int targetx=target.getWidth();
			int targety=target.getHeight();
			int targetx2 = targetx/2;
			int targety2 = targety/2;

			// getAction is compared without masking, so events of a second pointer match no case
			// and just return true.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(move_f){
						return true;
					}
					// 移動元
					startX = offsetX;
					startY = offsetY;
					targetLocalX = target.getLeft();
					targetLocalY = target.getTop();
					screenX = p_x;
					screenY = p_y;
					move_cnt = 0;
					// Commits any factor left over from a pinch that ended without ACTION_UP, so a
					// new pinch starts from 1.
					if(tbai != 1.0f){
						gbai *= tbai;
						tbai = 1.0f;
					}

					break;
				case MotionEvent.ACTION_UP:
					// Clearing move_f first makes editRainBitmap use only the newly committed gbai
					// for the final redraw.
					move_f=false;
					// 移動後
					gbai *= tbai;
					tbai = 1.0f;
					endX = offsetX;
					endY = offsetY;

					Bitmap bitmap = editRainBitmap(readb2);
					ImageView mImg2 = (ImageView)findViewById(R.id.imageView);
					mImg2.setImageBitmap(null);
					mImg2.setImageBitmap(bitmap);

					break;
				case MotionEvent.ACTION_MOVE:
					move_f=true;
					move_cnt++;
					// Move events are counted, and the zoom is recomputed only when the count
					// reaches INTERVAL_CNT, after which the count restarts.
					if(move_cnt != INTERVAL_CNT){
						return true;
					}
					move_cnt =0;
					moveX = offsetX;
					moveY = offsetY;
					double dist1=0.0d;
					double dist2=0.0d;


					// Every branch computes the same Euclidean distance, since the differences are
					// squared. A press exactly on the centre row or column matches none, so the
					// move is ignored and a division by zero is avoided.
					if(startX > targetx2 && startY > targety2){
						dist1 = Math.sqrt(Math.pow(startX-targetx2, 2) + Math.pow(startY-targety2, 2));
						dist2 = Math.sqrt(Math.pow(moveX-targetx2, 2) + Math.pow(moveY-targety2, 2));
					}else if(startX < targetx2 && startY > targety2){
						dist1 = Math.sqrt(Math.pow(targetx2-startX, 2) + Math.pow(startY-targety2, 2));
						dist2 = Math.sqrt(Math.pow(targetx2-moveX, 2) + Math.pow(moveY-targety2, 2));
					}else if(startX > targetx2 && startY < targety2){
						dist1 = Math.sqrt(Math.pow(startX-targetx2, 2) + Math.pow(targety2-startY, 2));
						dist2 = Math.sqrt(Math.pow(moveX-targetx2, 2) + Math.pow(targety2-moveY, 2));

					}else if(startX < targetx2 && startY < targety2){
						dist1 = Math.sqrt(Math.pow(targetx2-startX, 2) + Math.pow(targety2-startY, 2));
						dist2 = Math.sqrt(Math.pow(targetx2-moveX, 2) + Math.pow(targety2-moveY, 2));

					}else{
						return true;
					}

					// The factor is the square root of the distance ratio. Starting 100 px from
					// the centre and moving to 400 px gives 4, then 2.
					tbai= (float)(dist2/dist1);
					tbai = (float)Math.sqrt(tbai);
					// Keeps gbai * tbai within 1..20; with gbai 15 and a raw tbai of 2, tbai
					// becomes 20 / 15 ≈ 1.333.
					if(tbai * gbai < 1.0f){
						tbai = 1.0f/gbai;
					}else if(tbai * gbai > 20.0f){
						tbai = 20.0f/gbai;
					}

					Bitmap bitmap2 = editRainBitmap(readb2);
					if(bitmap2 == null ){
						return true;
					}
					ImageView mImg = (ImageView)findViewById(R.id.imageView);
					mImg.setImageBitmap(null);
					mImg.setImageBitmap(bitmap2);
					// 今回の移動量をdiffX, diffYに格納
					int diffX = screenX - p_x;
					int diffY = screenY - p_y;

					// ターゲット位置の更新
					targetLocalX = targetLocalX - diffX;
					targetLocalY = targetLocalY - diffY;
					screenX = p_x;
					screenY = p_y;

					break;
			}
			return true;
		}





	/**
	 * Builds the frame label in Tokyo time: it shifts by adj_time minus 6 minutes and rounds down
	 * to 5 minutes. At 10:13 with adj_time 0 this gives 10:07, then 10:05, formatted as yyyy/MM/dd
	 * HH:mm.
	 */
	public static String rainDatetimeGeneral(int adj_time) throws IOException {
		Calendar cal= Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"),Locale.JAPAN);

		cal.add(Calendar.MINUTE,(adj_time-6));
		int cur = cal.get(Calendar.MINUTE); 
		cal.add(Calendar.MINUTE,-(cur-((cur/5)*5)));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
	    sdf.setTimeZone(TimeZone.getTimeZone( "Asia/Tokyo" ));
	    return sdf.format(cal.getTime()).toUpperCase();
	
	}



	/**
	 * Runs on background threads. It returns true only when a location was found and lies inside
	 * the tile grid, and it records the coordinates, area name and out-of-area flag in rd and
	 * SPUtil2 along the way.
	 */
	public boolean initLocation(final Context context) {
		if(!isAllowedLocation){
			return false;
		}

		if(ContextCompat.checkSelfPermission(
				this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		// Takes the first non-null last known location in the order of getAllProviders; no fresh
		// fix is requested, so the result may be old or missing.
		final LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
		// ロケーションプロバイダ一覧を取得します。
		final List<String> providers = locationManager.getAllProviders();
		Location location = null;
		// ロケーションプロバイダから位置情報を取得します。
		for (final String provider : providers) {
			location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				break;
			}
		}
		providers.clear();

		if(location != null) {
			isGetLocation = true;
			final double latitude = location.getLatitude();
			final double longitude = location.getLongitude();
			rd.setTest_x(longitude);
			rd.setTest_y(latitude);
			SPUtil2.getInstance(context).setTestX((float) longitude);
			SPUtil2.getInstance(context).setTestY((float) latitude);




				// The coordinates are saved before the area check, so an out-of-area position
				// still replaces the stored one.
				String cityname = getAreaName(latitude, longitude);
				if (cityname != null && !cityname.equals("")) {
					rd.setAreaname(cityname);
					SPUtil2.getInstance(context).setAreaName(cityname);
				}
				// タイル格子の1マスあたりの緯度・経度幅で格子番号を求める
				final int lt = (int) Math.floor((61.0 - latitude) / 0.84375);
				final int lt2 = (int) Math.floor((longitude - 100.0) / 1.09375);
					// Rows 0..62 and columns 0..62 accept latitudes above 61 - 63 × 0.84375 =
					// 7.84375 up to 61, and longitudes from 100 up to below 100 + 63 × 1.09375 =
					// 168.90625.
					if(lt >= 0 && lt <= 62 && lt2 >= 0 && lt2 <= 62){
						rd.setKengai(0);
			    	}else{
						rd.setKengai(1);
						if (rd.getLang() == rainDefHigh2.LANG_JAPANESE) {
							smes2 = "圏外です。またはGPSを確認して下さい。";
						} else {
							smes2 = "Not service area. Or please confirm the GPS.";
						}
						return false;
					}


		}else{
			isGetLocation = false;
			return false;
		}
		return true;
	}


	/**
	 * Reverse-geocodes the point into one string with no separators. It returns null when no
	 * geocoder or context is available or the lookup finds nothing, and the empty string if the
	 * lookup throws IOException.
	 */
	public String getAreaName(double latitude, double longitude) {

		// Geocoder GeocoderでgetFromLocation()が使用可能か判定
		if ( (!Geocoder.isPresent()) || (rd.getCon()==null)){
			return null;
		}

		StringBuffer sbr = new StringBuffer();
		Geocoder geocoder =null;


		// A Japanese locale is forced for Japanese, so the address parts come back in Japanese.
		if(rd.getLang() == rainDefHigh2.LANG_JAPANESE ){
			geocoder = new Geocoder(rd.getCon(), Locale.JAPAN);
		}else{
			geocoder = new Geocoder(rd.getCon(), Locale.getDefault());
		}
		try {
			List<Address> tmplist = geocoder.getFromLocation(latitude, longitude, 1);

			if (tmplist.isEmpty()) {
				return null;
			}

			Address addr = tmplist.get(0);


			// Japanese puts the largest unit first (admin area, sub-admin area, locality); other
			// languages put the locality first. Null parts are skipped.
			if(rd.getLang() == rainDefHigh2.LANG_JAPANESE ){
				sbr.append(addr.getAdminArea() == null ? "" : addr.getAdminArea());
				sbr.append(addr.getSubAdminArea() == null ? "" : addr.getSubAdminArea());
				sbr.append(addr.getLocality() == null ? "" : addr.getLocality());

			}else{
				sbr.append(addr.getLocality() == null ? "" : addr.getLocality());
				sbr.append(addr.getSubAdminArea() == null ? "" : addr.getSubAdminArea());
				sbr.append(addr.getAdminArea() == null ? "" : addr.getAdminArea());

			}


		} catch (IOException e) {
			e.printStackTrace();
		}
		return sbr.toString();
	}




	/**
	 * Uses the same 6-minute shift and 5-minute rounding as rainDatetimeGeneral, but in the device
	 * zone, formatted in GMT as yyyyMMddHHmm. At 19:13 Tokyo time this gives 19:05 local, which
	 * ends in "1005".
	 */
	public String getSubdir(int adj_time){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE,(adj_time-6));
		int cur = cal.get(Calendar.MINUTE);
		cal.add(Calendar.MINUTE,-(cur-((cur/5)*5)));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(cal.getTime()).toUpperCase();


	}
	/**
	 * Builds the 1024 px radar square for latitude x and longitude y with an optional map
	 * underneath, and sets rain_bitmap to the matching rain-only crop. It returns null when out of
	 * area or when the tile fetch fails.
	 */
	public Bitmap getRainBitmap(double x,double y,int adj_time){

		rainUtilHigh2.writeLogExternal("getRainBitmap() Start");
		if(rd.getKengai()==1){
			rainUtilHigh2.writeLogExternal("getRainBitmap() End null 1");
			return null;
		}

		// Here x is latitude and y is longitude. The floor of each quotient is the row and
		// column in the 0.84375° by 1.09375° tile grid. The fractional part times 256 is the pixel
		// offset inside that cell. With the field defaults 35.681174, 139.76708 the row is
		// 30.0075, giving row 30 and offset 1. The column is 36.358, giving column 36 and offset
		// 91.
		final double lt_x = (61.0 - x) / 0.84375;
		int s1_x = (int) Math.floor(lt_x) ;
		final double lt_y = (y - 100.0) / 1.09375;
		int s2_y = (int) Math.floor(lt_y) ;
		// The same 0..62 range as initLocation; the out-of-area flag is set again here from the
		// coordinates passed in.
		if(s1_x >= 0 && s1_x <= 62 && s2_y >= 0 && s2_y <= 62){
			rd.setKengai(0);
		}else{
			rd.setKengai(1);
			rainUtilHigh2.writeLogExternal("getRainBitmap() End null 2");
			return null;
		}
		int cut_lt_x = (int)((lt_x - s1_x) * 256.0);
		int cut_lt_y = (int)((lt_y - s2_y) * 256.0);
		Bitmap bitmap ;
		// A transparent base; the map is blended in first, then the radar crop over it.
		bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);

		// Only map types 3 to 5 get a fetched map underlay; types 1 and 2 keep the transparent
		// background.
		if(keyListMap > 2){

			Bitmap ret = getMapBitmap(y,x);
			if(ret!=null){
				bitmap = blendBitmap(bitmap,ret);
			}
		}


		Bitmap retb;
		try {
			rainGazouUtil rgu = new rainGazouUtil(this);
			// rainGazouUtil returns the combined image for this column and row, time offset and
			// map type, and rainGazouOnlyGet returns its rain-only counterpart, which is cropped
			// below.
			retb =rgu.rainGazouGeneral25(s2_y, s1_x,adj_time,keyListMap);
			rain_bitmap =rgu.rainGazouOnlyGet();
		} catch (Exception e) {
			rainUtilHigh2.writeLogExternal("getRainBitmap() End " + e.toString());
			return null;
		}

		if(retb==null){
			return null;
		}

		// The crop starts at the pixel offset inside the tile, the column offset horizontally and
		// the row offset vertically; createBitmap throws IllegalArgumentException if the source is
		// smaller than offset + 1024 in either direction.
		Bitmap ga = Bitmap.createBitmap(retb,cut_lt_y, cut_lt_x, 1024, 1024,null,true);
		bitmap = blendBitmap(bitmap,ga);
		// The rain-only image is cropped at the same offsets, so its pixels line up with the
		// displayed square that rainInfoHigh2 measures from the centre.
		rain_bitmap = Bitmap.createBitmap(rain_bitmap,cut_lt_y, cut_lt_x, 1024, 1024,null,true);

		rainUtilHigh2.writeLogExternal("getRainBitmap() End");
		return bitmap;

	}
	/**
	 * Returns a new 1024 px image: the centre of the source enlarged by the effective zoom, with
	 * rings, grid, level circles, crosshairs, frame and labels. The crop is also stored in
	 * disp_bitmap. A null source returns null.
	 */
	public Bitmap editRainBitmap(Bitmap bitmap) {
		if(bitmap == null){
			return null;
		}
		int b_x = bitmap.getWidth();
		int b_y = bitmap.getHeight();

		Bitmap.Config bitmapConfig =  Bitmap.Config.ARGB_8888;
		Bitmap new_bitmap;
		new_bitmap = Bitmap.createBitmap(1024,1024,bitmapConfig);
		Canvas canvas = new Canvas(new_bitmap);

		// 中心
		int w_x = rainDefHigh2.CENTER_X;
		int w_y = rainDefHigh2.CENTER_Y;

		// The dark background is painted before the image, so transparent parts of a forecast
		// frame show dark.
		if(adjust_min > 0)  {
			canvas.drawColor(Color.argb(255, 44, 79, 84)); 
		}

		// g maps source pixels to the 1024 output and g_x is its inverse; for a 1024 px source
		// both are 1.
		float g = 1024.0f / b_x;
		float g_x = b_x / 1024.0f;
		// 拡大縮小自在カット


		float efbai = gbai;
		// During a pinch the pending factor is included, but the result is not allowed below 1.
		if(move_f){

			efbai = efbai * tbai;
			if(efbai < 1.0f){
				efbai = 1.0f;
			}

		}


		// At zoom 2 on a 1024 px source the crop is 512 × 512 from (256, 256), and the scale below
		// of g × 2 fills the output.
		int w_b_x = (int) (b_x / efbai);
		int w_b_y = (int) (b_y / efbai);

		disp_bitmap = Bitmap.createBitmap(bitmap,(b_x-w_b_x)/2, (b_y-w_b_y)/2,w_b_x, w_b_y,null,true);

		float sc = g * efbai ;
		canvas.scale(sc,sc);
		canvas.drawBitmap(disp_bitmap, 0, 0, null);

		// Multiplying by g_x / efbai cancels the earlier scale, so the overlays below are drawn in
		// plain output pixels.
		sc = g_x / efbai ;
		canvas.scale(sc,sc);

		Paint paint = new Paint();
		paint.setColor(Color.argb(255,125,125,255));
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		boolean rdraw=true;
		// Rings are 27 × g × efbai px apart, one per 10 km, up to 26 rings. Below zoom 2 only
		// every fifth is drawn (50 km), then every fourth, third and second as zoom passes 2, 2.5,
		// 3.33 and 5. The same thinning applies to the grid lines and labels.
		for(int r=1;r<27;r++){

			if(efbai < 2){
				if(r%5 != 0){
					rdraw=false;
				}else{
					rdraw=true;
				}

			}else if(efbai < 2.5) {

				if (r % 4 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			}else if(efbai < 3.33f) {

				if (r % 3 != 0) {
					 rdraw = false;
				} else {
					rdraw = true;
				}

			}else if(efbai < 5.0) {

				if (r % 2 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			}else{
				rdraw = true;
			}
			if(rdraw && keyCheckboxDistCircle){

				canvas.drawCircle(w_x, w_y, r * 27 * g * efbai, paint);

			}
		}
		paint.setColor(Color.argb(255,255,0,0));

		// Each threshold in km is divided by 10 and multiplied by the 27 px per 10 km spacing;
		// level 3 at 25 km is 67.5 px at zoom 1.
		float level1 = ((float)keyListLevel1*5)/10 * 27.0f * g * efbai;
		float level2 = ((float)(keyListLevel2+1)*5)/10 * 27.0f * g * efbai;
		float level3 = ((float)(keyListLevel3+2)*5)/10 * 27.0f * g * efbai;
		if(keyCheckboxLevelCircle){
			canvas.drawCircle(w_x, w_y, level1 ,paint);
			canvas.drawCircle(w_x, w_y, level2 ,paint);
			canvas.drawCircle(w_x, w_y, level3 ,paint);
		}

		// 縦線
		paint.setColor(Color.argb(255,125,125,255));

		// Vertical lines are paired left and right of the centre until the offset reaches the
		// centre x; i = 0 draws the centre line twice.
		for(int i=0;(i * 27 * g * efbai) < w_x;i++){

			if (efbai < 2) {

				if (i % 5 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}

			} else if (efbai < 2.5) {

				if (i % 4 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			} else if (efbai < 3.33f) {

				if (i % 3 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}

			} else if (efbai < 5.0) {

				if (i % 2 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			} else {
				rdraw = true;
			}
			if (rdraw && keyCheckboxGridLine) {

				canvas.drawLine((w_x + (i * 27 * g * efbai)), 0, (w_x + (i * 27 * g *  efbai)), 1024, paint);
				canvas.drawLine((w_x - (i * 27 * g * efbai)), 0, (w_x - (i * 27 * g *  efbai)), 1024, paint);
			}
		}
		// 横線

		for(int j=0;(j * 27 * g * efbai) < 1024;j++){

			if(efbai < 2){
				if(j%5 != 0){
					rdraw=false;
				}else{
					rdraw=true;
				}
			}else if(efbai < 2.5) {

				if (j % 4 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			}else if(efbai < 3.33f) {

				if (j % 3 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			}else if(efbai < 5.0) {

				if (j % 2 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			}else{
				rdraw = true;
			}

			// Horizontal lines run until the offset reaches 1024, so many fall outside the canvas
			// and are clipped.
			if(rdraw && keyCheckboxGridLine){
			canvas.drawLine(0,(w_y + (j * 27 * g * efbai)), 1024, (w_y + (j * 27 * g * efbai)), paint);
			canvas.drawLine(0,(w_y - (j * 27 * g * efbai)), 1024, (w_y - (j * 27 * g * efbai)), paint);
			}
		}
		paint.setStrokeWidth(4);
		paint.setColor(Color.argb(255,0,255,0));
		// Draw crosshairs
		// 中央の線。
		if(keyListCrossHairs == 2){
			// Setting 2 draws full-width lines through 512, setting 3 draws 204 px lines around
			// the centre, and any other value draws none.
			canvas.drawLine(0,512,1024,512,paint);//横
			canvas.drawLine(512,0,512,1024,paint);//縦
		}else if(keyListCrossHairs == 3){
			canvas.drawLine(410,512,614,512,paint);//横
			canvas.drawLine(512,410,512,614,paint);//縦
		}
		// 枠
		canvas.drawLine(0,0,1022,0,paint);//上側横

		// The frame is drawn at 0 and 1022 with a stroke width of 4.
		canvas.drawLine(0,1022,1022,1022,paint);//下側横
		canvas.drawLine(0,0,0,1022,paint);//左側縦
		canvas.drawLine(1022,0,1022,1022,paint);//右側縦


		// Each km label is drawn just right of x = 512, two pixels above its ring's top and bottom
		// crossing points.
		for(int k=1;k<27;k++){
			if(efbai < 2){
				if(k%5 != 0){
					rdraw=false;
				}else{
					rdraw=true;
				}
			}else if(efbai < 2.5) {

				if (k % 4 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			}else if(efbai < 3.33f) {

				if (k % 3 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			}else if(efbai < 5.0) {

				if (k % 2 != 0) {
					rdraw = false;
				} else {
					rdraw = true;
				}
			}else{
				rdraw = true;
			}

			if(rdraw &&
					(keyCheckboxDistCircle || keyCheckboxGridLine)) {

				paint.setTextSize(50 * g);
				paint.setColor(Color.argb(255, 188,97,30));
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				String kdisp = String.valueOf(k * 10);
				String k1 = kdisp + "km";
				canvas.drawText(k1, 514, (512 - (k * 27 * g * efbai)) - 2, paint);
				canvas.drawText(k1, 514, (512 + (k * 27 * g * efbai)) - 2, paint);
			}
		}
		if(keyCheckboxLevelCircle) {
			paint.setTextSize(50 * g);
			paint.setColor(Color.argb(255, 188,97,30));
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The level labels sit left of centre, at the same height rule as the km labels.
			canvas.drawText("L1", 450, (512 - level1) - 2, paint);
			canvas.drawText("L2", 450, (512 - level2) - 2, paint);
			canvas.drawText("L3", 450, (512 - level3) - 2, paint);
			canvas.drawText("L1", 450, (512 + level1) - 2, paint);
			canvas.drawText("L2", 450, (512 + level2) - 2, paint);
			canvas.drawText("L3", 450, (512 + level3) - 2, paint);
		}
		// The forecast label follows the same adjust_min > 0 test as the dark background.
		if(adjust_min > 0){
			paint.setTextSize(100);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.argb(255,0xFF,0x8C,0x00));
			if(lang == rainDefHigh2.LANG_JAPANESE) {
				canvas.drawText("予報", 4, 104, paint);
			}else{
				canvas.drawText("Forecast", 4, 104, paint);
			}
		}

		return new_bitmap;
	}


	/**
	 * Returns a new bitmap the size of bitmap1, with bitmap2 drawn centred over it; a larger
	 * bitmap2 gets a negative offset and is clipped at the edges.
	 */
	private Bitmap blendBitmap(Bitmap bitmap1, Bitmap bitmap2) {

		int bitmapWidth = bitmap1.getWidth();
		int bitmapHeight = bitmap1.getHeight();

		Bitmap.Config bitmapConfig =  Bitmap.Config.ARGB_8888;
		Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,bitmapConfig);
		Canvas canvas = new Canvas(newBitmap);

		canvas.drawBitmap(bitmap1, 0, 0, null);
		canvas.drawBitmap(bitmap2, (bitmapWidth-bitmap2.getWidth())/2, (bitmapHeight-bitmap2.getHeight())/2, null);

		return newBitmap;

	}


	/**
	 * Joins a 2×2 block of tiles into one image for the frame 6 minutes ago, rounded down to 5
	 * minutes in GMT. It returns null after three failed attempts.
	 */
	public static Bitmap rainGazouGeneral(int s1_x, int s2_y,int corner) throws IOException {


		// corner picks the block around the given column and row: 1 shifts both back by one, 2
		// only s2_y, 3 only s1_x, and 4 none. Any other value resets them to 36 and 30.
		switch(corner){
			case 1:
				s1_x -= 1;
				s2_y -= 1;
				break;
			case 2:
				s2_y -= 1;
				break;
			case 3:
				s1_x -= 1;
				break;
			case 4:
				break;

			default:
				s1_x = 36;
				s2_y = 30;
				break;
		}
		boolean getResult = false;

		Calendar cal= Calendar.getInstance();

		// 6分前に補正し、5分単位に切り捨てる
		cal.add(Calendar.MINUTE,-6);
		int cur = cal.get(Calendar.MINUTE);
		cal.add(Calendar.MINUTE,-(cur-((cur/5)*5)));


		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String subdir = sdf.format(cal.getTime()).toUpperCase();

		// Up to three attempts; an IOException from any tile waits 3 seconds, and an interrupted
		// wait is ignored.
		int cnt = 3;
		Bitmap allBitmap=null;
		for(int k=0;k< cnt;k++) {
			try {
				// 2x2のタイルを取得して1枚に合成する
				Bitmap tile1 = rainUtilHigh2.rainGazouGet2(s1_x, s2_y,subdir,subdir);
				Bitmap tile2 = rainUtilHigh2.rainGazouGet2(s1_x + 1, s2_y,subdir,subdir);
				Bitmap tile3 = rainUtilHigh2.rainGazouGet2(s1_x, s2_y + 1,subdir,subdir);
				Bitmap tile4 = rainUtilHigh2.rainGazouGet2(s1_x + 1, s2_y + 1,subdir,subdir);
				// The canvas size comes from the fourth tile, so the layout assumes all four tiles
				// are the same size.
				int tileWidth = tile4.getWidth();
				int tileHeight = tile4.getHeight();
				allBitmap = Bitmap.createBitmap(tileWidth * 2, tileHeight * 2, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(allBitmap);
				canvas.drawBitmap(tile1, 0, 0, null);
				canvas.drawBitmap(tile2, tileWidth, 0, null);
				canvas.drawBitmap(tile3, 0, tileHeight, null);
				canvas.drawBitmap(tile4, tileWidth, tileHeight, null);
				getResult = true;
				break;
			} catch (IOException e) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
				}
			}
		}//サーバーのエラーの為のリトライ
		if(getResult){
			return allBitmap;
		}
		return null;
	}


	/**
	 * Runs on the UI thread after a fetch. It recomputes the nearest-rain text from rain_bitmap
	 * and writes the frame time and area into textView3, and sets sdate on the way.
	 */
	public void mes2Disp(int adj_time){

		String stmp;
		// The GPS toast is only a warning; the rest of the display still runs.
		if(isGetLocation == false){

			if (rd.getLang() == rainDefHigh2.LANG_JAPANESE) {
				stmp = "GPS機能を有効にしてください。";
			} else {
				stmp = "Please allow GPS.";
			}
			Toast.makeText(getApplicationContext(), stmp, Toast.LENGTH_SHORT).show();
		}
        // With no rain image, only the status line changes and the cur_cnt value is set to 1;
        // textView3 keeps its previous text.
        if (rain_bitmap == null){
			if (rd.getLang() == rainDefHigh2.LANG_JAPANESE) {
				stmp = "情報を取得できませんでした。ネット接続、時間をご確認下さい。";
			} else {
				stmp = "Information can't be acquired. Please confirm the net and time.";
			}
			rd.setCur_cnt(1);
			TextView mstv2 = (TextView) findViewById(R.id.textView2);
			mstv2.setText(stmp);
            return;
        }
		// Repeats the computation from the background task, so the text follows whichever
		// rain_bitmap is current, including after an onResume fetch.
		rainInfoHigh2 ri = new rainInfoHigh2(rd.getTest_y(),rd.getTest_x(),rainDefHigh2.CENTER_Y,rainDefHigh2.CENTER_X,rain_bitmap,rd.getLevel1(),rd.getLevel2(),rd.getLevel3());
		rd.setRinfo_h(ri);

		String pdata = String.format("%3.1f",ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX);
		if(rd.getLang() == rainDefHigh2.LANG_JAPANESE ){
			if(rd.getKengai() == 1 ){
				stmp ="圏外です。またはGPSを確認して下さい。";
			}else{
				if(ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX >= rd.getLevel3() ){
					stmp = "周辺に雨域はありません。";
				}else if(ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX == 0){
					stmp = "雨が降っています。";
				}else{
					stmp = "最も近い雨域まで " + pdata + " Kmです。";
				}
			}
		}else{
			if(rd.getKengai() == 1 ){
				stmp ="Not service area. Or please confirm the GPS.";
			}else{
				if(ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX >= rd.getLevel3() ){
					stmp = "There are no rain areas.";
				}else if(ri.getK30().getNear_dis() * rainDefHigh2.D_KM_PX == 0){
					stmp = "It's raining.";
				}else{
					stmp = "Most near rain area is " + pdata + " Km.";
				}
			}
		}
		TextView mst3 = (TextView) findViewById(R.id.textView2);
		mst3.setText(stmp);

		// sdate is refreshed here, so onResume compares against the frame just shown; if
		// formatting throws, the old date line stays.
		try {
			sdate = rainDatetimeGeneral(adj_time);
		}catch(Exception e){
			return;
		}
		// A null area leaves just spaces after the date.
		String area = rd.getAreaname();
		if(area != null){
			if(rd.getLang() == rainDefHigh2.LANG_JAPANESE ){
				area = "  " + area + " 付近";
			}else{
				area = "  Around " + area;
			}
		}else{
			area = "  ";
		}
		String tmp4 = sdate + area;
		TextView mst4 = (TextView) findViewById(R.id.textView3);
		mst4.setText(tmp4);
	}



	/**
	 * Runs after onCreate and on every return, for example from SettingsActivity. It reloads the
	 * preferences and fetches again only when needed.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		rainUtilHigh2.writeLogExternal("onResume() Start");

		// Reloaded here, so settings changed elsewhere take effect on return.
		GetPref();

        TextView mst = (TextView) findViewById(R.id.textView2);
        mst.setText(mesdata);
        rd = (rainData2) this.getApplication();
        if (rd != null) {
            rd.setLevel1(keyListLevel1 *5);
			rd.setLevel2((keyListLevel2+1) * 5);
            rd.setLevel3((keyListLevel3+2)* 5);

			if (keyCheckboxAlert) {
				SPUtil2.getInstance(this).setSet1(1);
				rd.setSet1(1);
			} else {
				SPUtil2.getInstance(this).setSet1(0);
				rd.setSet1(0);
			}
			if (keyCheckboxVibAlert) {
				SPUtil2.getInstance(this).setSet2(1);
				rd.setSet2(1);
			} else {
				SPUtil2.getInstance(this).setSet2(0);
				rd.setSet2(0);
			}
			if (keyCheckboxSoundAlert) {
				SPUtil2.getInstance(this).setSet3(1);
				rd.setSet3(1);
			} else {
				SPUtil2.getInstance(this).setSet3(0);
				rd.setSet3(0);
			}
			if (keyCheckboxNotifAlert) {
				SPUtil2.getInstance(this).setSet4(1);
				rd.setSet4(1);
			} else {
				SPUtil2.getInstance(this).setSet4(0);
				rd.setSet4(0);
			}
			if (keyCheckboxNightAlertStop) {
				SPUtil2.getInstance(this).setSet5(1);
				rd.setSet5(1);
			} else {
				SPUtil2.getInstance(this).setSet5(0);
				rd.setSet5(0);
			}
			SPUtil2.getInstance(this).setNightStartHour(keyListNightStopStartTime);
			rd.setStart_hour(keyListNightStopStartTime);
			SPUtil2.getInstance(this).setNightEndHour(keyListNightStopEndTime);
			rd.setEnd_hour(keyListNightStopEndTime);
		// When not initial, this copies rd's coordinates into SPUtil2, the opposite direction from
		// startOnCreate, and takes the area name from SPUtil2.
		if(rd.isInitial()){
				SPUtil2.getInstance(this).setAreaName(rd.getAreaname());
			}else{
				SPUtil2.getInstance(this).setTestX((float) rd.getTest_x());
				SPUtil2.getInstance(this).setTestY((float) rd.getTest_y());
				rd.setAreaname(SPUtil2.getInstance(this).getAreaName());
				rd.setInitial(true);
			}
		}

		// sdate2 is the 5-minute slot for the current offset. With sdate at 10:05, a resume at
		// 10:12 still maps to 10:05 and reuses readb2, while one at 10:16 maps to 10:10 and
		// fetches again.
		try {
			sdate2 = rainDatetimeGeneral(adjust_min);
		}catch(Exception e){
			return;
		}

		// Returns before any locale or fetch work while the startup fetch is pending.
		if(getbitmap_f){
			return;
		}
		Toast.makeText(getApplicationContext(), "Resume start", Toast.LENGTH_SHORT).show();

		Locale curLocale = getResources().getConfiguration().locale;
		if(Locale.JAPAN.equals(curLocale)) {
			lang = rainDefHigh2.LANG_JAPANESE;
			rd.setLang(rainDefHigh2.LANG_JAPANESE);
			SPUtil2.getInstance(this).setLang(rainDefHigh2.LANG_JAPANESE);
            mesdata="データ取得中です・・・";
        }else{
			lang = rainDefHigh2.LANG_ENGLISH;
			rd.setLang(rainDefHigh2.LANG_ENGLISH);
			SPUtil2.getInstance(this).setLang(rainDefHigh2.LANG_ENGLISH);
		}

        final AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(final String... params) {
            	// The return value is not checked; the out-of-area flag set by initLocation
            	// decides whether to stop.
            	initLocation(getApplicationContext());
				if(rd.getKengai() ==1){
					return null;
				}

				// 時刻が変わったか、未取得か、地図種別が変わったときだけ取り直す
				if (!sdate2.equals(sdate) || readb2 == null || modmap_f) {
					readb2 = getRainBitmap(rd.getTest_y(),rd.getTest_x(), adjust_min);
                    modmap_f=false;
				}
				// Redrawing from readb2 applies any new overlay settings even when no new image
				// was fetched; a null readb2 gives a null result and nothing changes on screen.
				new_bitmap = editRainBitmap(readb2);
                disp_bitmap = new_bitmap;


                return new_bitmap;
            }
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

				// mes2Disp runs after the new image is set, so the texts and sdate match it.
				if (result != null) {
					ImageView mImg = (ImageView) findViewById(R.id.imageView);
					mImg.setImageBitmap(null);
					mImg.setImageBitmap(result);
					mes2Disp(adjust_min);
				}
				Toast.makeText(getApplicationContext(), "Resume end", Toast.LENGTH_SHORT).show();
			}
        };
        task.execute("0");

        rainUtilHigh2.writeLogExternal("onResume() End");
    }

    /**
     * Runs on a background thread. It locates the device, records the frame time and area line,
     * fetches the radar and returns the finished overlay image, or null with smes2 set to the
     * reason.
     */
    public Bitmap commonInitLcation(){

		boolean re;
		String area;
		try {
			// If initLocation or the date formatting throws, the method returns null with smes2
			// and smes3 unchanged.
			re = initLocation(getApplicationContext());
			sdate = rainDatetimeGeneral(adjust_min);
		}catch(Exception e){
            return null;
		}
		area = rd.getAreaname();
		if (area != null) {
			if (rd.getLang() == rainDefHigh2.LANG_JAPANESE) {
				area = "  " + area + " 付近";
			} else {
				area = "  Around " + area;
			}
		} else {
			area = "  ";
		}
		// smes3 is built before the location check, so it shows the time and area even when the
		// fetch then fails.
		smes3 = sdate + area;

		// Out of area and no location give the same message; initLocation has already set this
		// text for the out-of-area case.
		if(re == false){
			if (rd.getLang() == rainDefHigh2.LANG_JAPANESE) {
				smes2 ="圏外です。またはGPSを確認して下さい。";
			}else {
				smes2 = "Not service area. Or please confirm the GPS.";
			}
            return null;
        }

        // The result is kept in readb2, so later zooms and onResume can redraw without fetching.
        readb2 = getRainBitmap(rd.getTest_y(),rd.getTest_x(), adjust_min);
        if(readb2 == null) {
			if (rd.getLang() == rainDefHigh2.LANG_JAPANESE) {
				smes2 = "情報を取得できませんでした。ネット接続、時間をご確認下さい。";
			}else {
				smes2 = "Information can't be acquired. Please confirm the net and time.";
			}
			rd.setCur_cnt(1);
            return null;
        }

		return editRainBitmap(readb2);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	/**
	 * Same explicit launch of SettingsActivity as the settings button; other menu items go to the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_open_settings:
			String className = SettingsActivity.class.getCanonicalName();
			Intent intent = new Intent();
			intent.setClassName("com.garvera.rainalert2", className);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {

		// Passes the app cache directory to ImageCache.deleteAll before the activity is destroyed.
		ImageCache.deleteAll(getCacheDir());
		super.onDestroy();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}



	/**
	 * Each time the WebView's picture changes, renders it to a bitmap of the picture's size and
	 * writes it as a quality-90 JPEG to the app-private file test.jpg.
	 */
	public class MyPictureListener implements WebView.PictureListener {
        //WebViewの描画が更新されたとき
        @Override
        public void onNewPicture(WebView view, Picture picture) {

            Picture pic = view.capturePicture(); //ピクチャ情報取得

            Bitmap bitmap = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap); //bitmapへ出力 
            pic.draw(canvas);

            //bitmapの書き出し
            FileOutputStream out = null; 
            try { 
                // MODE_PRIVATE replaces the file's contents, so each new picture overwrites the
                // previous one; the finally block closes the stream again if compress throws.
                out = openFileOutput("test.jpg",MODE_PRIVATE); 
                if (out != null) { 
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); 
                    out.close(); 
                }
            } catch (Exception e) { 
                e.printStackTrace(); 
            } finally { 
                if (out != null) { 
                    try { out.close(); } catch (IOException ignored) {} 
                } 
            } 
        }
    }

}
