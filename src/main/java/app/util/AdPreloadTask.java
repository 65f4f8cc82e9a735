package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import app.common.AdSupport;
import gmin.app.reservations.hr2g.free.R;

/**
 * AsyncTask whose background step only posts the ad setup to the given handler, so every ad SDK
 * call below runs on the handler's thread, not on the worker thread.
 */
public class AdPreloadTask extends AsyncTask
{
	 Activity activity;
	 private l2.a_2 interstitial;
	 private AdView adView;
	 Handler handler;
	 /**
	  * arg1 0 turns ads off and 1 turns them on; any other value leaves adsEnabled as it is. It
	  * always returns false, so the message is never reported as handled.
	  */
	 Handler.Callback flagHandler =
	    	new Handler.Callback () 
		    	{
				 	 @Override
				     public boolean handleMessage (Message msg1) 
				 	 	{
				 		if(msg1==null)
				                 return false;
				 		if(msg1.arg1==0)
				 			adsEnabled = false;
				 		else if(msg1.arg1==1)
				 			adsEnabled = true;

				 		if(adsEnabled)
				 			;
				 		
				 		return false;
				        }
				    };	 
 	 private boolean adsEnabled = true;
 	@Override
	 protected void onPreExecute () 
        {
		}

	/**
	 * interstitial starts null, so showInterstitial returns 1 until a load callback stores an ad.
	 */
	public AdPreloadTask (Activity a,Handler h,AdView av)
			{
			activity = a;
			adView = av;
			interstitial = null;
		   	handler = h;
		   	LinearLayout mAdContentA = (LinearLayout) activity.findViewById(R.id.content_A_ll);
		   	LinearLayout mAdContentB = (LinearLayout) activity.findViewById(R.id.content_B_ll);
			}
	 
	@Override
	 protected Integer doInBackground (Object... must_follow_the_pattern) 
        {
	    	// The work is posted rather than run here, so doInBackground returns 1 at once, before
	    	// any ad has loaded or failed.
	    	handler.post (new Runnable ()
	    			{
	    			 @Override
	    			 public void run ()
						{
						// Ads turned off, through disableAds or the flag checker, load nothing.
						if (!adsEnabled) return;
						c2.l_2.a
								(
										activity,
										new h2.c_2 ()
											{
				   							@Override
											public void a (h2.b_2 initializationStatus)
				   								{
				   								}			    							
											}
								);
					 	
					 	// buildAdRequest returns null when building fails, and both loads below
					 	// are skipped in that case.
					 	AdConsent adConsent = new AdConsent ();
					 	AdSupport.init(activity);
					 	// The banner is optional; a null AdView skips straight to the
					 	// interstitial.
					 	if (adView!=null)
					 		{
					 		adView.setAdListener
					 					(
					 							new c2.b_2 ()
							 						{
												    @Override
												    public void M ()
												        {
												    	super.M();
												       	}

												    @Override
												    protected void finalize ()
										                    throws Throwable
										                {
										    		    super.finalize ();
										    			}
												    
												    @Override
												    public void n (c2.j_2 error)
								                        {
												    	super.n(error);
				                                        }

												    @Override
												    public void s ()
														{
												    	super.s();
												        }

												    @Override
												    public void t ()
														{
												        super.t();
												        }
												    }	
							    				);
							// Errors from the banner load are swallowed so the interstitial step
							// below still runs.
							try
							{
							c2.e_2 adRequest = adConsent.buildAdRequest(activity);
							if (adRequest!=null)
								adView.b(adRequest);
							}
							catch (Exception ex)  {}
							} 
					 	try
					 		{
							c2.e_2 adRequest = adConsent.buildAdRequest(activity);
							Activity overallCtx = activity;
												SharedPreferences prefs = overallCtx.getSharedPreferences (overallCtx.getPackageName(), Context.MODE_PRIVATE);
												// The stored value defaults to 0, and only a nonzero
												// value leads to an interstitial request;
												// showInterstitial applies the same check.
												long proStatus  = prefs.getLong(activity.getString(R.string.FCMRC_CMTX_7112), 0);
												if (adRequest!=null &&
						 		 			    proStatus!=0)
						              l2.a_2.a
										(
					            				activity,
					            				"ca-app-pub-0000000000000000/0000000000",
					            				adRequest,
					            	                    new l2.b_2()
					            		                	{
					            		                    @Override
					            		                    public void a(c2.j_2 loadAdError)
					                	                    	{
					                        				// A failed load clears the reference, so
					                        				// showInterstitial returns 1.
					                        				interstitial = null;
					                        				}

					                        	            @Override
					                        	            public void b(l2.a_2 interstitialAd)
					                        	            	{
					                                        interstitial = interstitialAd;
					                                        // The callback is attached on load, before the ad
					                                        // can be shown, so dismissal is always observed.
					                                        interstitial.b
					                        		                    (
					                        				            		new c2.i_2()
					                        													{	 
					                        	 										@Override
					                        															public void b()
					                        				            												{
				                   																						// close the activity shortly after the ad is dismissed
				                   																						if (activity!=null)
				                   																							{
				                   																							try   {
				                             																					// The activity finishes 600 ms after the ad is
				                             																					// dismissed, through the same handler.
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
					                        				        															public void c(c2.a_2 adError)
					                        				        																{
					                        	            		                            }
					                        	            	                     
					                        	        					                @Override
					                        	        					                public void e()
					                        	        					                	{
					                                    // Clearing the reference here makes later
					                                    // showInterstitial calls return 1 instead of showing
					                                    // this ad again.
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
							interstitial.d(activity);
							return 0;
							}
						}
					catch (Exception ex)  {}
				}
	        }
		return 1;
		}

	public void disableAds ()
		{
		adsEnabled = false;
		}

	/**
	 * The flag goes true at once. AdFlagsChecker may later reset it through flagHandler with arg1
	 * 0.
	 */
	public void enableAds ()
		{
		adsEnabled = true;
		AdFlagsChecker flagsInst = new AdFlagsChecker ();
	 		flagsInst.checkAdsEnabled(activity,flagHandler);
		}

	}
