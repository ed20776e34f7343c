package com.garvera.rainalert2;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

  public class rainService2 extends Service {

    private Timer mTimer = null;
    Handler mHandler = new Handler();
    int counter = 0;
    private rainData2 rd = null;

    public rainService2() {
      super();
    }

    @Override
    public void onCreate() {
      rd = (rainData2)this.getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	// A repeated start replaces the running timer.
	if(this.mTimer != null) {
	    this.mTimer.cancel();
	}
	this.mTimer = new Timer(true);
	// First run 20 s after the latest start, then every 30 s; the timer thread only posts to
	// mHandler, so rainAsync2 is created and executed on the service's thread.
	this.mTimer.schedule(new TimerTask() {
	    @Override
	    public void run() {
		mHandler.post(new Runnable() {
		    @Override
		    public void run() {
			counter++;
			rainAsync2 ra = new rainAsync2(rd);
			ra.execute();
		    }
		});
	    }
	}, 20000L, 30000L);
	// The system recreates the service after killing it.
	return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
	if(this.mTimer != null) {
	    this.mTimer.cancel();
	    this.mTimer = null;
	}
    }

    @Override
    public IBinder onBind(Intent intent) {
      return null;
    }
  }
