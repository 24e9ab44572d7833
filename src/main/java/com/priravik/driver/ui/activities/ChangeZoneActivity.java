/*
 * Lets the driver pick a zone or subzone and returns the choice to the caller. onPostCreate sets
 * the title from the driver status and fills a list adapter either with nearest subzones found by
 * GPS, via onLocationObtained and a DriverHelper request, or, without location, with zones taken
 * from memory, from the "zones" preference JSON or from the server. Tapping History or a zone
 * opens SubzonesActivity, All zones reopens this screen in zones-only mode without location, and a
 * subzone is saved to history and returned with result 100. GPS updates stop in onPause and
 * restart in onResume through continueLoc, while resort and noloc survive recreation through the
 * saved state.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.markupartist.android.widget.IAction;
import com.priravik.driver.R;
import com.priravik.driver.app.AbsLocationListener;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.KeyValueResponse;
import com.priravik.driver.responses.ZoneResponse;
import com.priravik.driver.responses.ZonesResponse;
import com.priravik.driver.ui.adapters.SubzonesAdapter;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.XArray;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.widgets.PriravikActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChangeZoneActivity extends BaseActivity {
	
	/**
	 * Active GPS listener; it is set to null once a usable location arrives, after which pause,
	 * resume and destroy no longer touch location updates.
	 */
	private LocationListener mLocationListener;
	private SubzonesAdapter<BaseActivity> mAdapter;
	private LocationManager mLocationManager;
	
	/**
	 * Set when the zone list changed, either via ManageZonesActivity or a child screen; it is
	 * passed back as a "resort" extra with result 100, and result 104 is set whenever it is
	 * raised.
	 */
	private boolean resort;
	/**
	 * True when location is unavailable, disallowed or already used; onPostCreate only ever sets
	 * it to true, and once true onResume never requests GPS.
	 */
	private boolean noloc;
	/**
	 * Tells onResume to (re)request GPS updates: set when no valid last location exists and when
	 * onPause removed the listener.
	 */
	private boolean continueLoc;
	
	/**
	 * Opens ManageZonesActivity with request 200; a RESULT_OK reply makes onActivityResult rebuild
	 * the zone list. A failure to start shows a retry toast instead of crashing.
	 */
	private final IAction mManageZonesAction = new IAction() {
		
		@Override
		public void performAction(View view) {
			final ChangeZoneActivity activity = ChangeZoneActivity.this;
			try {
				activity.startActivityForResult(new Intent(ChangeZoneActivity.this, ManageZonesActivity.class), 200);
			} catch (Throwable e) {
				XToast.show(activity, R.string.ErrorTryAgain, false);
			}
			
		}
		
		@Override
		public int getDrawable() {
			return R.drawable.ic_action_edit;
		}
	};
	
	/**
	 * History is the "zoneshist" preference, "|"-separated "key#value" entries whose last entry is
	 * the city marker "cityId#[ cityName ]" when a city id is known. The chosen item goes first;
	 * older entries survive only when the stored marker matches cityId or cityId is empty, entries
	 * with the same key are dropped and at most 20 are kept. Any exception is swallowed and, if
	 * thrown before the commit, leaves the stored history unchanged.
	 */
	public static void tryToSaveHistory(final SharedPreferences prefs, final String cityId, final String cityName, final KeyValueResponse zone) {
		final boolean isEmptyCityId = TextUtils.isEmpty(cityId);
        try {
            final String zoneshist = prefs.getString("zoneshist", "");
            final StringBuilder sb = new StringBuilder(zone.k + "#" +  zone.v);
            if (zoneshist.length() > 0) {
            	final String[] uHist = zoneshist.split("\\|");
            	// A history that ends with another city's marker is discarded, so the result holds
            	// just the new item and the current city's marker.
            	if (uHist.length > 0 && (isEmptyCityId || cityId.equals(uHist[uHist.length - 1].split("#")[0]))) {
            		int count = 0;
            		// With a city id the loop stops before the old marker, which is re-appended
            		// below. Example: "5#A|7#B|c1#[ City ]" saving 7#B for c1 copies "5#A", skips
            		// "7#B", giving "7#B|5#A|c1#[ City ]".
            		for (int i = 0, n = uHist.length - (isEmptyCityId ? 0 : 1); i < n && count < 20; i++) {
            			if (!uHist[i].startsWith(zone.k + "#")) {
            				sb.append('|').append(uHist[i]);
            				count++;
            			}
            		}
            	}
            }
            if (!isEmptyCityId) 
            	sb.append('|').append(cityId).append("#[ ").append(cityName).append(" ]");
            prefs.edit().putString("zoneshist", sb.toString()).commit();                    	
        } catch (Throwable e) {
        }
	}
	
	/**
	 * Sorts a copy of response.content with ApplicationContext.sort and appends each usable zone,
	 * tagged "zone", after the items already in the adapter; Arrays.copyOf exists only from API 9,
	 * hence the XArray fallback.
	 */
	private void addData(final ZonesResponse response) {
		final SubzonesAdapter<BaseActivity> adapter = this.mAdapter;
		if (adapter != null) {
			ZoneResponse[] content;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				content = Arrays.copyOf(response.content, response.content.length);
			} else {					
				content = XArray.copyOf(response.content);
			}
			final List<KeyValueResponse> data = adapter.data;
			ApplicationContext.sort(null, content, getPrefs(), 1);
			for (int i = 0; i < content.length; i++) {
				final ZoneResponse zone = content[i];
				final String id = zone.id;
				// Zones whose trimmed id is empty or starts with '-' or '0' are skipped; those
				// prefixes belong to the service items (History "-1", All zones "-2") that resort
				// keeps.
				if (!TextUtils.isEmpty(id)) {
					final String sId = id.trim();
					if (sId.length() > 0) {
						final char ch = sId.charAt(0);
						if (ch != '-' && ch != '0')
							data.add(new KeyValueResponse(zone.id, zone.name, "zone"));
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Called only after a zone list was loaded or requested, so the edit action appears once zones
	 * exist.
	 */
	private void addManageZonesAction() {
		final PriravikActionBar actionBar = mActionBar;
		if (actionBar != null)
			actionBar.addAction(mManageZonesAction);
	}

	/**
	 * Request 205 covers SubzonesActivity and a nested ChangeZoneActivity. A child flagging
	 * resort, or returning 104, sets result 104 here at once, so the caller learns of it even if
	 * the user backs out; a child returning 100 had a subzone chosen, so its data is forwarded
	 * with the resort flag and this screen finishes, passing the choice up through nested screens.
	 * Request 200 is the manage-zones screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 205) {
			if ((data != null && data.getBooleanExtra("resort", false)) || resultCode == 104) {
				this.resort = true;
				setResult(104);
			}
			if (resultCode == 100) {
				if (this.resort) {
					// The child may return no Intent, so one is created to carry the resort flag.
					if (data == null)
						data = new Intent();
					data.putExtra("resort", true);
				}
				setResult(resultCode, data);
				finish();
			}
		}
		else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				resort = true;
				resort();
				setResult(104);
			}
		}		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With requireGPS above 1 the screen closes before a layout is set; onResume repeats the
		// same check.
		if (ApplicationContext.requireGPS > 1) {
			finish();
		}
        else {	        
	        tryToSetContentView(R.layout.actionbar_list);
        }
	}
	
	/**
	 * Removes GPS updates if a listener is still registered; exceptions from the location manager
	 * are ignored because the activity is going away anyway.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
		this.mAdapter = null;
		
		final LocationListener mLocationListener = this.mLocationListener;
		if (mLocationListener != null) {
			final LocationManager mLocationManager = this.mLocationManager;
			if (mLocationManager != null) {
				try {
					mLocationManager.removeUpdates(mLocationListener);
				} catch (Throwable e) {}
			}
			this.mLocationListener = null;
		}
		
		this.mLocationManager = null;
    }
	
	/**
	 * Setting noloc and clearing continueLoc keeps onResume from restarting GPS, and updates stop
	 * before the nearest-subzones request is sent. Replies are appended tagged "subzone" after the
	 * History and All zones items.
	 */
	private void onLocationObtained(final Location location) {
		this.noloc = true;
		this.continueLoc = false;
		
		final LocationListener mLocationListener = this.mLocationListener;
		if (mLocationListener != null) {
			final LocationManager mLocationManager = this.mLocationManager;
			if (mLocationManager != null) {
				try {
					mLocationManager.removeUpdates(mLocationListener);
				} catch (Throwable e) {}
			}
			this.mLocationListener = null;
		}
		setProgressVisibility(true);			
		DriverHelper<KeyValueResponse[]> helper = new DriverHelper<KeyValueResponse[]>(this, KeyValueResponse[].class) {
			{
				ChangeZoneActivity.this.registerHelper(this);
			}

			@Override
			protected void TaskCompleted(final KeyValueResponse[] data, final EventArgs ea) {
				final ChangeZoneActivity activity = ChangeZoneActivity.this;
				// A reply arriving after destroy is dropped before it touches the adapter or
				// progress indicator.
				if (activity.isDestroyed)
					return;
				activity.unregisterHelper(this);
				activity.setProgressVisibility(false);				
				final SubzonesAdapter<BaseActivity> adapter = activity.mAdapter;
				if (adapter != null) {
					if (ea.Success && data != null) {
						for (KeyValueResponse resp : data) {
							resp.s = "subzone";
							adapter.data.add(resp);
						}
						adapter.notifyDataSetChanged();
					}
				}
				// The error is shown even if the adapter was already cleared.
				if (!ea.Success) 
					showError(ea);
			}
		};
		registerHelper(helper);
		helper.NearestSubzones(location);
	}
	
	/**
	 * The listener stays in its field; continueLoc is set only when removal succeeded, so onResume
	 * re-registers it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
        final LocationListener mLocationListener = this.mLocationListener;
        if (mLocationListener != null) {
            final LocationManager mLocationManager = this.mLocationManager;
            if (mLocationManager != null) {
                try {
                    mLocationManager.removeUpdates(mLocationListener);
                    this.continueLoc = true;
                } catch (Throwable e) {}
            }
        }
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);

		if (setContentViewSuccess) {
			// Restored flags come first so a screen that already used its location keeps noloc
			// true and loads zones instead of asking GPS again.
			if (savedInstanceState != null) {
				this.resort = savedInstanceState.getBoolean("resort");
				this.noloc = savedInstanceState.getBoolean("noloc");
			}
			final SharedPreferences prefs = getPrefs();
	        final String cityId = prefs.getString("cityid", null); 
	        final String cityName = prefs.getString("cityname", null);
	        boolean stop = false;
	        boolean listOnly = false;
	        boolean zonesOnly = false;
	        final Intent startIntent = getIntent();
	        // Without a start Intent the screen finishes and stop skips the rest of the setup.
	        if (startIntent == null) {
	        	finish();
	        	stop = true;
	        }
	        if (!stop) {	        	
	        	try {
	        		final LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	        		this.mLocationManager = mLocationManager;
	        		// Location is skipped when the caller asks for it with the "noloc" extra, the
	        		// device lacks GPS, the provider is off or location is disabled in the app;
	        		// any exception while checking also sets noloc.
	        		if (startIntent.hasExtra("noloc") || !DeviceInfo.hasGpsReceiver(ChangeZoneActivity.this) || mLocationManager == null || !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
	        				|| DriverApplication.getDisableLocation())
	        			this.noloc = true;
	        	}
	        	catch (Throwable e) {
	        		this.noloc = true;
	        	}
	        	// Zones-only mode is used by the nested All zones screen started from the item
	        	// click handler.
	        	zonesOnly = startIntent.hasExtra("zonesonly");
	        	int title;
	        	if (zonesOnly) {
	        		title = R.string.AllZones;
	        	}
	        	else {
	        		// The title depends on the driver status: IN_HOME starts a shift, EMPTY or
	        		// PAUSED relocates, and any other status closes the screen.
	        		final String status = ApplicationContext.currentDriverStatus;
	        		if ("IN_HOME".equals(status))
		        		title = R.string.StartShift;
		        	else if ("EMPTY".equals(status) || "PAUSED".equals(status))
		        		title = R.string.Relocate;
		        	else {
		        		// Clearing setContentViewSuccess before returning keeps onResume from
		        		// starting GPS on a finishing screen.
		        		setContentViewSuccess = false;
		        		finish();
		        		return;
		        	}
	        	}        		
	        	setActionBarTitleRaw(title);
	        	
	        }
        	if (!stop) {
		    	// Preferences.zoneHeight 0 gives height 0, 1, 2 and 4 map to the small, medium and
		    	// large dimensions, and any other value (for example 3) leaves -1; the adapter
		    	// receives the value as is.
		    	int height = -1;
		        try {
		        	final Resources res = getResources();
		        	switch (Preferences.zoneHeight) {
		            	case 0:
		            		height = 0;
		            		break;
		            	case 1:
		            		height = res.getDimensionPixelSize(R.dimen.zone_height_small);
		            		break;
		            	case 2:
		            		height = res.getDimensionPixelSize(R.dimen.zone_height_medium);
		            		break;
		            	case 4:
		            		height = res.getDimensionPixelSize(R.dimen.zone_height_large);
		            		break;
		        	}
		        }
		        catch (Throwable e1) {}
		        final SubzonesAdapter<BaseActivity> adapter = new SubzonesAdapter<BaseActivity>(ChangeZoneActivity.this, height);
	        	mAdapter = adapter;
	        	final ListView lv = (ListView) findViewById(R.id.listview);
	        	lv.setAdapter(adapter);
	        	
	        	if (!listOnly) {
	        		final AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
	        			
	                		@Override
			                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                    		final KeyValueResponse item = (KeyValueResponse) parent.getItemAtPosition(position);
	                    		if (item != null) {
	                    			final ChangeZoneActivity activity = ChangeZoneActivity.this;
	                    			final String k = item.k;
	                    			final String s = item.s;
	                    			// History ("-1") and items tagged "zone" open SubzonesActivity
	                    			// with a ZoneResponse built from the item's key and name.
	                    			if ("-1".equals(k) || "zone".equals(s)) {
	                    				final Intent data = new Intent(ChangeZoneActivity.this, SubzonesActivity.class);
	                    	        	final ZoneResponse zone = new ZoneResponse();
	                    	        	zone.id = k;
	        	                    	zone.name = item.v;
	        	                    	data.putExtra("zone", zone);
	        	                    	activity.startActivityForResult(data, 205);
	                    			}
	                    			else if ("-2".equals(k)) {
	                    				// All zones reopens this screen without location and in
	                    				// zones-only mode; its result also arrives under request
	                    				// 205.
	                    				final Intent data = new Intent(ChangeZoneActivity.this, ChangeZoneActivity.class);
	                    				data.putExtra("noloc", 1);
	                    				data.putExtra("zonesonly", 1);
	                    				activity.startActivityForResult(data, 205);
	                    			}
	                    			else if ("subzone".equals(s)) {
	                    				// A chosen subzone is saved to history and returned with
	                    				// result 100, carrying the resort flag when zones were
	                    				// changed.
	                    				tryToSaveHistory(activity.getPrefs(), cityId, cityName, item);
	                    				final Intent data = new Intent();
	                    				data.putExtra("subzone", item);
	                    				if (activity.resort)
	                    					data.putExtra("resort", true);
	                    				activity.setResult(100, data);
	                    				activity.finish();
	                    			}
	                    		}
		                	}
	        			};
		            lv.setOnItemClickListener(itemListener);
	        	}
	        	
	        	if (!noloc) {
	            	try {
		            	mLocationListener = new AbsLocationListener() {
	
		                    @Override
		                    public void onLocationChanged(final Location location) {
		                        if (location != null) {
		                        	// The provider is overwritten to GPS before validation, and
		                        	// every non-null fix, valid or not, is passed to locationStat
		                        	// with the same timestamp used for the validity check.
		                        	location.setProvider(LocationManager.GPS_PROVIDER);
		                        	final long timestampMS = ApplicationContext.getTimestamp();
		                            if (this.isValid(location, timestampMS)) {
		                                onLocationObtained(location);
		                            }
		                            XHandler.post(new Runnable() {
										@Override
										public void run() {
											DriverApplication.locationStat(ChangeZoneActivity.this, location, timestampMS);
										}
									});
		                        }
		                    }
		
		                    // Losing the provider stops updates, retrying removal once if the
		                    // first attempt throws, and hides progress; noloc stays false, so the
		                    // list keeps only the items already added.
		                    @Override
		                    public void onProviderDisabled(String provider) {
		                    	final LocationListener mLocationListener = this;
		                		final ChangeZoneActivity activity = ChangeZoneActivity.this;
		                        final LocationManager mLocationManager = activity.mLocationManager;
		                        if (mLocationManager != null) {
		                            try {
		                                mLocationManager.removeUpdates(mLocationListener);
		                            } catch (Throwable e) {
		                                try {
		                                	mLocationManager.removeUpdates(mLocationListener);
		                                } catch (Throwable e1) {}
		                            }
		                        }
		                		activity.setProgressVisibility(false);
		                    }
		                };
		            	// The application's cached location is preferred, with the GPS provider's
		            	// last known fix as fallback; when neither is valid, continueLoc makes
		            	// onResume start live updates. A valid fix is handed to XHandler.post
		            	// instead of being processed inline.
		            	Location lastLocation = DriverApplication.lastLocation;
		                if (!AbsLocationListener.isValid(lastLocation)) {
		                	lastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		                	if (!AbsLocationListener.isValid(lastLocation)) {
		                		lastLocation = null;
		                	}
		                }
	            		if (lastLocation == null)
	            			continueLoc = true;
	            		else {
	            			final Location postLocation = lastLocation;
	            			XHandler.post(new Runnable() {
								@Override
								public void run() {
									onLocationObtained(postLocation);
								}
							});	            		
	            		}
	            		// In location mode the list starts with the History ("-1") and All zones
	            		// ("-2") items, and nearest subzones are appended after them.
	            		if (!listOnly) {
	                		final Resources res = getResources();
	                		final List<KeyValueResponse> data = adapter.data;
	                		final KeyValueResponse zone = new KeyValueResponse();
	        	            zone.k = "-1";
	        	            zone.v = res.getString(R.string.History);
	        	            data.add(zone);
	                		final KeyValueResponse zone2 = new KeyValueResponse();
	        	            zone2.k = "-2";
	        	            zone2.v = res.getString(R.string.AllZones);
	        	            data.add(zone2);
	        	            adapter.notifyDataSetChanged();
	            		}
	            	}
	                catch (Throwable e) {
	                	this.noloc = true;
	                	XToast.show(this, R.string.GPSWarningMsg, false);
	                	setProgressVisibility(false);
	                }
			    }
	        	if (this.noloc) {
		    		// History is added only outside zones-only mode, so the nested All zones
		    		// screen lists zones alone.
		    		if (!listOnly && !zonesOnly) {
		        		final KeyValueResponse zone = new KeyValueResponse();
		        		zone.k = "-1";
		                zone.v = getString(R.string.History);
		                adapter.data.add(zone);
		                adapter.notifyDataSetChanged();	        			
		    		}
		    		boolean checkServer = true;
		    		final ZonesResponse zonesResponse = ApplicationContext.zonesResponse;
		    		ZoneResponse[] content;
	                // Zones come first from ApplicationContext.zonesResponse; if that holds none,
	                // from the "zones" preference JSON; only if both are empty or unreadable is
	                // the server asked.
	                if (zonesResponse != null && (content = zonesResponse.content) != null && content.length > 0) {
	                	checkServer = false;
	                	addData(zonesResponse);
	                }
	                else {
	                	final String sZones = getPrefs().getString("zones", "");
	                	if (!TextUtils.isEmpty(sZones)) {
	                    	try {
	                			final ZonesResponse zones = new Gson().fromJson(sZones, ZonesResponse.class);
	                			if (zones != null) {
	                				// An existing in-memory response gets the cached content, but
	                				// a null one is not created here.
	                				if (zonesResponse != null) {
	                    				zonesResponse.content = zones.content;
	                    			}
	                				if (zones != null && (content = zones.content) != null && content.length > 0) {
	                					checkServer = false;
	                					addData(zones);
	                				}	
	                			}
	                    	} catch (Throwable e) {}
	                	}
	                }
	                // The manage-zones action is added when the reply arrives, whether or not the
	                // request succeeded.
	                if (checkServer) {
	                	setProgressVisibility(true);
	                    final DriverHelper<ZonesResponse> mCancelHelper = new DriverHelper<ZonesResponse>(this, ZonesResponse.class) {

	                        @Override
	                        protected void TaskCompleted(final ZonesResponse response, final EventArgs ea) {
	                            final ChangeZoneActivity activity = ChangeZoneActivity.this;
	                            if (activity.isDestroyed) {
	                                return;
	                            }
	                            activity.unregisterHelper(this);
	                            activity.setProgressVisibility(false);
	                            activity.addManageZonesAction();
	                            if (ea.Success && response != null) {
	                            	final String sZones = activity.getPrefs().getString("zones", "");
	                            	// The raw reply is written to the "zones" preference only when
	                            	// it differs from the stored text, avoiding a needless commit.
	                            	if (!ea.RawData.equals(sZones)) {
	                            		final SharedPreferences.Editor editor = prefs.edit();
	                            		editor.putString("zones", ea.RawData);
	                            		editor.commit();
	                            	}
	                                ZoneResponse[] content;
	                                if ((content = response.content) != null && content.length > 0) {	
	                                	activity.addData(response);	
	                                }
	                            } else {
	                                showError(ea);
	                            }
	                        }
	                    };
	                    registerHelper(mCancelHelper);
	                    mCancelHelper.Zones();
	                }
	                else {
	                	addManageZonesAction();
	                }
		    	}        		
        	}
		}
    }
	
	@Override
	protected void onResume() {
    	super.onResume();
    	
    	// Closes the screen when requireGPS is above 1, mirroring onCreate, since the value may
    	// change while it is paused.
    	if (ApplicationContext.requireGPS > 1) {
    		finish();
    	}
        else {
    		boolean startRequest = false;
    		// GPS is re-requested only when the layout was set, an earlier step asked for it
    		// through continueLoc and no location has been used yet; minTime and minDistance of 0
    		// deliver every fix. In every other case progress is hidden.
    		if (setContentViewSuccess && this.continueLoc && !this.noloc) {
            	final LocationManager mLocationManager = this.mLocationManager;
            	if (mLocationManager != null) {
            		final LocationListener mLocationListener = this.mLocationListener;
            		if (mLocationListener != null) {
            			try {
            				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
            				startRequest = true;
            				setProgressVisibility(true);
            			} catch (Throwable e) {
 	                		setProgressVisibility(false);
 	                		XToast.show(this, R.string.ErrorTryAgain, false);
            			}	
            		}
            	}
    		}
    		if (!startRequest)
    			setProgressVisibility(false);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Because onPostCreate only ever sets noloc to true, a restored true value makes a
		// recreated screen skip GPS and load the zone list.
		outState.putBoolean("resort", this.resort);
		outState.putBoolean("noloc", this.noloc);
	}
	
	/**
	 * Items are kept only when their key is empty or starts with '-' or '0'; every other item is
	 * removed before the zones are re-added from ApplicationContext.zonesResponse. Example: keys
	 * "-1", "-2", "12", "034" keep "-1", "-2" and "034".
	 */
	private void resort() {
		final SubzonesAdapter<BaseActivity> adapter = this.mAdapter;
		if (adapter != null) {
			// keep only the service items (history, all zones) and subzones, then re-add the sorted zones
			final List<KeyValueResponse> elze = new ArrayList<KeyValueResponse>();
			final List<KeyValueResponse> data = adapter.data;
			for (KeyValueResponse item : data) {
				final String k = item.k;
				char ch;
				if (TextUtils.isEmpty(k) || (ch = k.charAt(0)) == '-' || ch == '0') {
					elze.add(item);
				}
			}
			data.clear();
			data.addAll(elze);
    		final ZonesResponse response = ApplicationContext.zonesResponse;
    		final ZoneResponse[] content;
            if (response != null && (content = response.content) != null && content.length > 0) {
            	this.addData(response);
            }
            else
            	adapter.notifyDataSetChanged();
		}		
	}
}
