/*
 * Shows a stopwatch dialog for one reservation whose elapsed time lives in two columns of its row:
 * tc_rsv_rtc_start_ts (start time in ms, 0 when stopped) and tc_rsv_rtc_duration_ms (time banked
 * before that start). Start/pause and reset write these columns through ReservationDao. The
 * display shows duration plus now minus start while start is nonzero, so the clock keeps counting
 * after the dialog closes. A TimerThread running TickTask reloads the row each second and posts
 * UpdateTask to viewRefreshHandler, which redraws the views on that handler's thread. When
 * ProStatusChecker.isPro is false, a running clock past five minutes hides the time and disables
 * start/pause.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import gmin.app.reservations.hr2g.free.R;
import gmin.app.reservations.hr2g.free.ReservationDao;
import dialogs.ItemDialog;

public class DurationClockDialog {

	/**
	 * Created anew by each show call and read by TickTask, the reset handler and onDismiss through
	 * this instance.
	 */
	TimerThread timer;


		/**
		 * Returns without a dialog when the reservation row cannot be loaded. If the stored start
		 * time is positive, the thread starts right after show, so a clock left running resumes
		 * ticking when the dialog reopens.
		 */
		public void show(final Activity activity, final DatabaseHelper helper, final Handler viewRefreshHandler, final Handler.Callback finishCallback, final long id) {

			final ContentValues v = ReservationDao.loadValues(id, activity, helper);
			if(v == null || v.size() == 0) return;
		
			final Dialog dialog = new ItemDialog(activity, R.style.custom_dialog_style);
			dialog.setContentView(R.layout.rtc_duration_dlg);
			dialog.setTitle(activity.getString(R.string.text_DurationClock)); 
			ThemeUtils.styleDialog(dialog);
			dialog.setCancelable(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlpa = window.getAttributes();
			wlpa.gravity = Gravity.CENTER;
			wlpa.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
			window.setAttributes(wlpa);
			
			//setting buttons events handlers
			dialog.findViewById(R.id.purchase_msg_tv).setVisibility(TextView.GONE);
			
			// The thread is built here but started only on the first run, either below or from the
			// button. A Thread can be started only once, hence the isAlive checks.
			timer = new TimerThread(new TickTask(this, dialog, id, activity, helper, viewRefreshHandler));
			
			
			dialog.findViewById(R.id.startpause_btn).setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View view) {
					//start or pause timer
					ContentValues v1 = new ContentValues();
					v1 = ReservationDao.loadValues(id, activity, helper);
					
					
					// The row is reloaded on each click so the totals reflect the latest writes,
					// not the values captured when the dialog opened.
					long startTs = 0, durationSoFar = 0;
					if(v1 != null) {
						startTs = v1.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts));
						durationSoFar = v1.getAsLong(activity.getString(R.string.tc_rsv_rtc_duration_ms));
					}	
					long total = durationSoFar;
					if(startTs > 0){
						total += System.currentTimeMillis() - startTs; //add delta to duration
					}
					// The free limit makes a running clock past 5 minutes (300000 ms) ignore the
					// click, so it can neither pause nor restart. Example: stored 0, started 6
					// minutes ago, gives total 360000, so the click returns.
					if(!ProStatusChecker.isPro(dialog.getContext()) && startTs > 0 && total > 5*60*1000  //5 min
					){
						return;
					}
					if(timer.getRunning()) {
						//pause it
						try {
							timer.setRunning(false);
						} catch (Exception e) {
						}
						// Pausing adds the running span to the stored duration and sets start to
						// 0. Example: 120000 stored, started 30000 ms ago, writes 150000 with
						// start 0.
						v1.clear();
						v1.put(activity.getString(R.string.tc_rsv_rtc_start_ts), 0);
						v1.put(activity.getString(R.string.tc_rsv_rtc_duration_ms), durationSoFar + (System.currentTimeMillis() - startTs));
					} else {
						//start timer
						v1.put(activity.getString(R.string.tc_rsv_rtc_start_ts), System.currentTimeMillis());
						try {
							// Starting writes only a new start time. v1 still holds the loaded
							// duration, so the update leaves that column as it was.
							timer.setRunning(true);
						} catch (Exception e) {
						}

						try {
							if(!timer.isAlive()) timer.start();
						} catch (Exception e) {
						}
					}
					
					// The row is saved first, then the display is redrawn from v1, so the screen
					// shows what was written.
					ReservationDao.update(id, v1, activity, helper);
				
					updateStartPauseButton(dialog, timer.getRunning());
					updateDisplay(dialog,  v1.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)), v1.getAsLong(activity.getString(R.string.tc_rsv_rtc_duration_ms)));

					
				}
			});
			
			// Reset asks for confirmation before clearing anything.
			dialog.findViewById(R.id.reset_btn).setOnClickListener(new ResetClickListener(this, dialog, activity, id, helper));
			
			((TextView) dialog.findViewById(R.id.time_tv)).setText("0:00:00 s");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissal stops the tick loop and notifies finishCallback.
					DurationClockDialog.this.onDismiss(finishCallback, dialog);
				}

				
			});

			dialog.show();
			
			
			
				if (v.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)) > 0){
					try{	
						timer.setRunning(true);
					} catch (Exception e){
					}
					try{	
						if(!timer.isAlive()) timer.start();
					} catch (Exception e){
					}
				}
			
			
			updateStartPauseButton(dialog, timer.getRunning());
			updateDisplay(dialog,  v.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)), v.getAsLong(activity.getString(R.string.tc_rsv_rtc_duration_ms)));
		}
		
		
		/**
		 * Setting dismissed ends TickTask's loop at its next check. The running flag and the
		 * stored row are left as they are, so a running clock keeps its start time. An empty
		 * Message is then sent through a new Handler wrapping finishCallback, bound to the calling
		 * thread's looper.
		 */
		private void onDismiss(Handler.Callback finishCallback,
				DialogInterface dialog1) {
			
			
			try{
				if(timer != null)
					timer.dismissed = true;
			} catch(Exception e){
			}
			
			final Handler finishHandler = new Handler(finishCallback);
			Message msg = new Message();
			finishHandler.sendMessage(msg);
		}

		final void updateStartPauseButton(Dialog dialog, boolean running){
			
			((ImageView) dialog.findViewById(R.id.startpause_btn)).setImageResource(running ? R.drawable.ic_pause_y : R.drawable.ic_play_g);
		}
		
		
		/**
		 * Formats the duration, plus the live span when startTs > 0. Days appear only when
		 * positive. Hours appear when days are shown or hours are nonzero. Minutes are
		 * space-padded to width 2 and seconds are zero-padded. Example: 3723000 ms gives "1 :  2 :
		 * 03", and 125000 ms gives " 2 : 05".
		 */
		final void updateDisplay(Dialog dialog2, long startTs, long durationSoFar) {

			
			//adding possible delta
			if(startTs > 0) durationSoFar += System.currentTimeMillis() - startTs;
			
			//days?
			String s = "";
			int days = (int) (durationSoFar/(1000*60*60*24));
			if (days > 0) s = days + " : ";
			if (!s.isEmpty() || (int) (durationSoFar/(1000*60*60)) > 0){
				s += String.format("%d", ((int) (durationSoFar/(1000*60*60))) % 24 )  + " : ";
			}
			s += String.format("%2d", ((int) (durationSoFar/(1000*60)) % 60));
			s += " : " + String.format("%02d", ((int) (durationSoFar/1000) % 60));
			
			((TextView) dialog2.findViewById(R.id.time_tv)).setText(s);
			
			// The animation plays only while running; a paused clock shows still text.
			if (startTs > 0) {
				dialog2.findViewById(R.id.time_tv).startAnimation(AnimationUtils.loadAnimation(dialog2.getContext(), R.anim.rtc_timer_anim_fo));
			} else {
				dialog2.findViewById(R.id.time_tv).clearAnimation();
			}
			
			// The same five-minute check as the click handler, applied to the total with the live
			// span, so a tick switches the dialog to the purchase message once the limit passes.
			if(!ProStatusChecker.isPro(dialog2.getContext()) && startTs > 0 && durationSoFar > 5*60*1000  //5 min
			){
				dialog2.findViewById(R.id.time_tv).clearAnimation();
				dialog2.findViewById(R.id.time_tv).setVisibility(TextView.GONE);
				dialog2.findViewById(R.id.purchase_msg_tv).setVisibility(TextView.VISIBLE);
				dialog2.findViewById(R.id.startpause_btn).setAlpha((float) 0.7);
				dialog2.findViewById(R.id.startpause_btn).setEnabled(false);
			}else{
				dialog2.findViewById(R.id.time_tv).setVisibility(TextView.VISIBLE);
				dialog2.findViewById(R.id.purchase_msg_tv).setVisibility(TextView.GONE);
				dialog2.findViewById(R.id.startpause_btn).setAlpha(1);
				dialog2.findViewById(R.id.startpause_btn).setEnabled(true);
			}
		}
		
		/**
		 * running holds the start/pause state read by the tick loop, and dismissed ends that loop.
		 * Both are set from the click, reset and dismiss handlers.
		 */
		class TimerThread extends Thread {
			private boolean running = false;
			boolean dismissed = false;
			
			TimerThread(Runnable r){
				super(r);
				running = false;
			}
			
			public boolean getRunning () {
				return running;
			}
			
			public void setRunning (boolean v) {
				running = v;
			}
			
		}
		
		
		
		/**
		 * Runs on the TimerThread while the dialog is showing and not dismissed. When running, it
		 * reloads the reservation and posts an UpdateTask; each pass sleeps about a second. While
		 * paused the thread stays alive, so resuming needs no new thread.
		 */
		static class TickTask implements Runnable {
			final DurationClockDialog clock;
			final Dialog dialog;
			final long id;
			final Activity activity;
			final DatabaseHelper helper;
			final Handler viewRefreshHandler;
			
			TickTask(DurationClockDialog clock,
					Dialog dialog, long id, Activity activity, DatabaseHelper helper, Handler viewRefreshHandler) {
				this.clock = clock;
				this.dialog = dialog;
				this.id = id;
				this.activity = activity;
				this.helper = helper;
				this.viewRefreshHandler = viewRefreshHandler;
			}

			@Override
			public void run() {
				while(clock.timer != null && !clock.timer.dismissed && dialog != null && dialog.isShowing()){
					
					if (clock.timer.getRunning()) {
						ContentValues v = ReservationDao.loadValues(id, activity, helper);
						if(v == null || v.size() == 0) continue;
						
	
						viewRefreshHandler.post(new UpdateTask(this, v));
										
					}
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			}

			/**
			 * Carries one loaded row to the handler thread and redraws the dialog from its two
			 * time columns.
			 */
			static class UpdateTask implements Runnable {

				final TickTask tick;
				final ContentValues v2;

				UpdateTask(TickTask tick,
						ContentValues v2) {
					this.tick = tick;
					this.v2 = v2;
				}

				@Override
				public void run() {
					tick.clock.updateDisplay( tick.dialog,  v2.getAsLong(tick.activity.getString(R.string.tc_rsv_rtc_start_ts)), v2.getAsLong(tick.activity.getString(R.string.tc_rsv_rtc_duration_ms)));
				}
				
			}
		}

		
		static class ResetClickListener implements View.OnClickListener {
			
			final DurationClockDialog clock;
			final Dialog dialog;
			final Activity activity;
			final long id;
			final DatabaseHelper helper;
			
			
			ResetClickListener(DurationClockDialog clock, Dialog dialog,
					Activity activity, long id, DatabaseHelper helper) {
				this.clock = clock;
				this.dialog = dialog;
				this.activity = activity;
				this.id = id;
				this.helper = helper;
			}


			@Override
			public void onClick(View view) {
				//Are you sure dialog
				util.ConfirmDialog.show(dialog.findViewById(R.id.reset_btn), "?", new ResetConfirmHandler(this) , false);
			}

			
			/**
			 * Only an ok_btn result in arg1 resets the clock; any other reply leaves it as it is.
			 * A reset clears the running flag, writes 0 to both columns and redraws as a paused "
			 * 0 : 00".
			 */
			static class ResetConfirmHandler implements Handler.Callback {

				final ResetClickListener listener;
				
				
				ResetConfirmHandler(ResetClickListener listener) {
					this.listener = listener;
				}


				@Override
				public boolean handleMessage(Message m) {
					if (m.arg1 == R.id.ok_btn) {
						//yes reset it
						try {
							listener.clock.timer.setRunning(false);
						} catch (Exception e) {
						}
						
						ContentValues v = new ContentValues();
						v.put(listener.activity.getString(R.string.tc_rsv_rtc_start_ts), 0);
						v.put(listener.activity.getString(R.string.tc_rsv_rtc_duration_ms), 0);
						
						ReservationDao.update(listener.id, v, listener.activity, listener.helper);
						listener.clock.updateStartPauseButton(listener.dialog, listener.clock.timer.getRunning());
						listener.clock.updateDisplay( listener.dialog,  0, 0);
						
					}
					
					return false;
				}
				
			}
			
		}


	
}
