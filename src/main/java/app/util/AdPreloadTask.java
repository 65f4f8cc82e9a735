/*
 * Loads a banner and an interstitial ad for one activity and shows the interstitial on request.
 * doInBackground only posts a Runnable to the supplied handler, so SDK initialization, the banner
 * load and the interstitial load all run on that handler's thread. The loaded interstitial is kept
 * in a field that showInterstitial reads and the ad callbacks clear. The adsEnabled flag is set by
 * disableAds, enableAds or messages to flagHandler, and it is checked when the posted work runs
 * and again before showing. When a shown interstitial is dismissed, the activity is finished 600
 * ms later.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.common.AdSupport;
import gmin.app.reservations.hr2g.free.R;

public class AdPreloadTask extends AsyncTask
{
	 Activity activity;
	 /**
	  * Null until InterstitialAd.load succeeds, and reset to null on a failed load and when the ad
	  * is shown, so one loaded ad is shown at most once.
	  */
	 private InterstitialAd interstitial;
	 private AdView adView;
	 Handler handler;
	 /**
	  * Turns replies into the ads flag: arg1 0 disables ads and 1 enables them, while any other
	  * value or a null message leaves the flag unchanged. Returning false lets the handler go on
	  * with its own handling.
	  */
	 Handler.Callback flagHandler =
	    	new Handler.Callback () 
		    	{
				 	 @Override
				     public boolean handleMessage (Message msg) 
				 	 	{
				 		if(msg==null)
				                 return false;
				 		if(msg.arg1==0)
				 			adsEnabled = false;
				 		else if(msg.arg1==1)
				 			adsEnabled = true;

				 		return false;
				        }
				    };	 
 	 /**
 	  * Starts true, so ads load unless they are disabled before the posted work runs.
 	  */
 	 private boolean adsEnabled = true;
 	@Override
	 protected void onPreExecute () 
        {
		}

	public AdPreloadTask (Activity activity,Handler handler,AdView adView)
			{
			this.activity = activity;
			this.adView = adView;
			interstitial = null;
		   	this.handler = handler;
			}
	 
	@Override
	 protected Integer doInBackground (Object... params) 
        {
	    	// Posting rather than calling the ad SDK here moves the work off the AsyncTask's
	    	// worker thread onto the handler's thread. The task itself finishes at once and always
	    	// yields 1.
	    	handler.post (new Runnable ()
	    			{
	    			 @Override
	    			 public void run ()
						{
						// Ads turned off, through disableAds or the flag checker, load nothing.
						if (!adsEnabled) return;
						MobileAds.initialize
								(
										activity,
										new OnInitializationCompleteListener ()
											{
				   							@Override
											public void onInitializationComplete (InitializationStatus initializationStatus)
				   								{
				   								}			    							
											}
								);
					 	
					 	AdConsent adConsent = new AdConsent ();
					 	AdSupport.init(activity);
					 	// The banner is optional; when adView is null, only the interstitial is
					 	// attempted.
					 	if (adView!=null)
					 		{
					 		adView.setAdListener
					 					(
					 							new AdListener ()
							 						{
												    @Override
												    public void onAdClicked ()
												        {
												    	super.onAdClicked();
												       	}

												    @Override
												    protected void finalize ()
										                    throws Throwable
										                {
										    		    super.finalize ();
										    			}
												    
												    @Override
												    public void onAdFailedToLoad (LoadAdError error)
								                        {
												    	super.onAdFailedToLoad(error);
				                                        }

												    @Override
												    public void onAdClosed ()
														{
												    	super.onAdClosed();
												        }

												    @Override
												    public void onAdLoaded ()
														{
												        super.onAdLoaded();
												        }
												    }	
							    				);
							// The listener is set before loadAd so it is in place for that load's
							// callbacks, and a null request skips the load.
							try
							{
							AdRequest adRequest = adConsent.buildAdRequest(activity);
							if (adRequest!=null)
								adView.loadAd(adRequest);
							}
							catch (Exception ex)  {}
							} 
					 	// Each load builds its own request. The interstitial is loaded only when
					 	// the long stored under FCMRC_CMTX_7112 is nonzero (0 when absent), while
					 	// the banner has no such gate.
					 	try
					 		{
							AdRequest adRequest = adConsent.buildAdRequest(activity);
							Activity overallCtx = activity;
												SharedPreferences prefs = overallCtx.getSharedPreferences (overallCtx.getPackageName(), Context.MODE_PRIVATE);
												long proStatus  = prefs.getLong(activity.getString(R.string.FCMRC_CMTX_7112), 0);
												if (adRequest!=null &&
						 		 			    proStatus!=0)
						              InterstitialAd.load
										(
					            				activity,
					            				"ca-app-pub-0000000000000000/0000000000",
					            				adRequest,
					            	                    new InterstitialAdLoadCallback()
					            		                	{
					            		                    @Override
					            		                    public void onAdFailedToLoad(LoadAdError loadAdError)
					                	                    	{
					                        				// A failed load leaves no ad, so showInterstitial
					                        				// returns 1.
					                        				interstitial = null;
					                        				}

					                        	            @Override
					                        	            public void onAdLoaded(InterstitialAd interstitialAd)
					                        	            	{
					                                        interstitial = interstitialAd;
					                                        interstitial.setFullScreenContentCallback
					                        		                    (
					                        				            		new FullScreenContentCallback()
					                        													{	 
					                        	 										@Override
					                        															public void onAdDismissedFullScreenContent()
					                        				            												{
				                   																						// close the activity shortly after the ad is dismissed
				                   																						if (activity!=null)
				                   																							{
				                   																							try   {
				                             																					// finish is posted through the same handler 600 ms
				                             																					// after dismissal, so the activity closes once the
				                             																					// ad is gone.
				                             																					handler.postDelayed
				                     																	        										(
				                     																	        											new Runnable()
												                     																	        								{
												                     																	        								@Override
												                     																	        								public void run() 
												                     																	        									{
												                     																	        										activity.finish();
												                     																	        									 }
												                     																	        								},
												                     																	        							600
					                     																	        										);
				                   																							} catch (Exception ex)  {}
				                   																							}
					                        			     												        			}	
					                        	            		                                                                                                            
					                        				        													@Override
					                        				        															public void onAdFailedToShowFullScreenContent(AdError adError)
					                        				        																{
					                        	            		                            }
					                        	            	                     
					                        	        					                @Override
					                        	        					                public void onAdShowedFullScreenContent()
					                        	        					                	{
					                                    // Clearing the field once the ad is shown makes
					                                    // showInterstitial return 1 until another load
					                                    // completes.
					                                    interstitial = null;
					                                    } 
					                                }  
					                        	            		                                   
					                        				    				);
					                        				  }
					            				   		 	}
					            				   		);
										}
							catch (Exception ex)  {}
			        			
						}
	    			}
	    		);
	   	return 1;
	   	} 
	 
	 /**
	  * Returns 0 only when ads are on, an ad is loaded, the activity is set and the stored value is
	  * nonzero.
	  * Otherwise it returns 1, including when reading preferences throws.
	  */
	 public int showInterstitial ()
		{
		// The stored value is read again here, so a change made after loading still blocks the
		// show.
		if (interstitial!=null && adsEnabled)
			{
			if (activity!=null)
				{
					try 
						{
						SharedPreferences prefs = activity.getSharedPreferences (activity.getPackageName(), Context.MODE_PRIVATE);
						long proStatus  = prefs.getLong(activity.getString(R.string.FCMRC_CMTX_7112), 0);
						if (proStatus!=0)
							{
							interstitial.show(activity);
							return 0;
							}
						}
					catch (Exception ex)  {}
				}
	        }
		return 1;
		}

	/**
	 * Blocks both later loads and shows; an ad already loaded stays in the field.
	 */
	public void disableAds ()
		{
		adsEnabled = false;
		}

	public void enableAds ()
		{
		adsEnabled = true;
		// After ads are turned on, flagHandler is handed to AdFlagsChecker.checkAdsEnabled, so a
		// reply carrying arg1 0 can switch ads back off.
		AdFlagsChecker flagsInst = new AdFlagsChecker ();
	 		flagsInst.checkAdsEnabled(activity,flagHandler);
		}

	}
