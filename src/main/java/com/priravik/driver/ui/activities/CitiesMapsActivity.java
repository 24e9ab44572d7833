/*
 * Shows a list of map sources in one of two modes: online tile sources from
 * DriverApplication.TILE_SOURCES, or offline map files. Offline files come from a server fetch
 * (refresh into mData) merged with the local download state that the driver service pushes through
 * the IDriverMapsFilesHandler callbacks onStatus, onProgress and onDownloadCompleted (mLocal,
 * keyed by file name). Local files the server no longer lists are kept in mOdd and shown before
 * the server list. Item clicks open dialogs that call the service to download, pause, resume or
 * delete. selectOfflineMaps turns finished downloads for the current place into the day and night
 * offline-source preferences.
 */
package com.priravik.driver.ui.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.EventArgs;
import com.priravik.driver.app.IDriverMapsFilesHandler;
import com.priravik.driver.app.IDriverService;
import com.priravik.driver.app.Preferences;
import com.priravik.driver.app.StaticValues;
import com.priravik.driver.app.StorageHelper;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.responses.MapsFilesResponse;
import com.priravik.driver.service.DriverService;
import com.priravik.driver.ui.utils.DialogInfo;
import com.priravik.driver.ui.utils.XDialog;
import com.priravik.driver.ui.utils.XToast;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.XHandler;
import com.priravik.driver.util.XMath;
import com.priravik.driver.util.maps.tilesources.TileSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"ConstantConditions", "TryFinallyCanBeTryWithResources", "ResultOfMethodCallIgnored", "FieldCanBeLocal"})
public class CitiesMapsActivity extends BaseActivity implements IDriverMapsFilesHandler, StaticValues {

	static {
		// Runs once, when the class is loaded, and stores this activity class in a static field of
		// DriverService.
		DriverService.citiesMapsActivityClass = CitiesMapsActivity.class;
	}

	private ListView vList;
	private View vGridSplit;
	private RadioButton vOnline;
	private RadioButton vOffline;
	private Adapter mAdapter;
	// Server list rebuilt by refresh. It holds only entries with non-null ID, FileName and Name,
	// and their IDs are lower-cased in place.
	private List<MapsFilesResponse> mData;
	// Local items whose FileName matches no entry of mData. The adapter lists them before mData,
	// and both onStatus and refresh rebuild it with the same rule.
	private List<MapsFilesResponse> mOdd;
	// Local download snapshot keyed by FileName, replaced by each onStatus; onProgress and refresh
	// then change its item objects in place.
	private Map<String, MapsFilesResponse> mLocal;
	// Selected mode. It decides the adapter's row type and count, and onSaveInstanceState saves it
	// under "online".
	private boolean mOnline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tryToSetContentView(R.layout.actionbar_list);
		if (setContentViewSuccess) {
			ViewGroup vRoot = (ViewGroup)findViewById(R.id.root);
			try {
				final View vRadios = getLayoutInflater().inflate(R.layout.cities_maps_radios, vRoot, false);
				// The radio row becomes the root's second child. If inflating fails, the flag is
				// cleared so onPostCreate builds nothing, and the activity closes with a retry
				// toast.
				vRoot.addView(vRadios, 1);
			} catch (Throwable e) {
				setContentViewSuccess = false;
				XToast.show(this, R.string.ErrorTryAgain, false);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling these makes late callbacks (onProgress, onStatus, the fetch result) find null
		// maps and adapter and skip their work.
		vList = null;
		vGridSplit = null;
		vOnline = null;
		vOffline = null;
		mAdapter = null;
		mData = null;
		mOdd = null;
		mLocal = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		final IDriverService service = mService;
		if(service != null) {
			// Paired with registration in onResume and onServiceConnected, so progress callbacks
			// only reach a visible activity.
			service.unregisterMapsFilesHandler(this);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (setContentViewSuccess) {
			try {
				final Resources resources = getResources();
				resources.getInteger(R.integer.lists_grid_view_columns);
			} catch (Throwable ignored) { }
			final boolean online;
			// A fresh start uses the stored preference; a recreated activity restores the value
			// written by onSaveInstanceState.
			if (savedInstanceState == null) {
				online = Preferences.useOnlineMapsSource;
			} else {
				online = savedInstanceState.getBoolean("online");
			}
			mOnline = online;
			setActionBarTitleRaw(R.string.CitiesMaps);
			final RadioButton vOnline = (RadioButton)findViewById(R.id.online);
			final RadioButton vOffline = (RadioButton)findViewById(R.id.offline);
			final ListView vList = (ListView)findViewById(R.id.listview);
			final View vGridSplit = findViewById(R.id.grid_splitter);
			final Adapter adapter = new Adapter();
			this.vOnline = vOnline;
			this.vOffline = vOffline;
			this.vList = vList;
			this.vGridSplit = vGridSplit;
			mAdapter = adapter;
			vList.setAdapter(adapter);
			// The initial check is set before the listeners are attached below, so it does not run
			// OnlineOfflineCheck or touch preferences.
			if (online) {
				vOnline.setChecked(true);
			} else {
				vOffline.setChecked(true);
			}
			// Each listener holds its own mode and the opposite button, which it unchecks, or
			// re-checks when offline mode has to be refused.
			vOnline.setOnCheckedChangeListener(new OnlineOfflineCheck(true, vOffline));
			vOffline.setOnCheckedChangeListener(new OnlineOfflineCheck(false, vOnline));
			DriverApplication.setNormalTypeface(true, new TextView[]{vOnline, vOffline});
			// Half a second later the buttons have usually been laid out. Both get the wider width
			// as a minimum, e.g. widths 120 and 90 both become 120. A zero width skips the
			// equalizing, but the buttons are still made visible.
			XHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isDestroyed) {
						final RadioButton vOnline = CitiesMapsActivity.this.vOnline;
						final RadioButton vOffline = CitiesMapsActivity.this.vOffline;
						final int onlineW = vOnline.getWidth();
						final int offlineW = vOffline.getWidth();
						if (onlineW > 0 && offlineW > 0) {
							final int max = Math.max(onlineW, offlineW);
							vOnline.setMinWidth(max);
							vOffline.setMinWidth(max);
						}
						vOnline.setVisibility(View.VISIBLE);
						vOffline.setVisibility(View.VISIBLE);
					}
				}
			}, 500);
			// Starts the server fetch. Local state arrives separately through onStatus once the
			// handler is registered, so either may come first.
			refresh();
		}
	}

	@Override
	public void onProgress(final String fileName, final long progress, final boolean pause) {
		// Updates the matching item of mLocal in place and redraws. Unknown file names, and calls
		// before the first onStatus, are ignored.
		final Map<String, MapsFilesResponse> map = mLocal;
		if (map != null) {
			final MapsFilesResponse item = map.get(fileName);
			if (item != null) {
				item.progress = progress;
				item.paused = pause;
				final Adapter adapter = mAdapter;
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		final IDriverService service = mService;
		if(service != null) {
			service.registerMapsFilesHandler(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("online", mOnline);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
        final IDriverService driverService = mService;
        if(driverService != null) {
			driverService.registerMapsFilesHandler(this);
        }
	}

	@Override
	public void onStatus(final List<MapsFilesResponse> list) {
		// The map and list are cleared and refilled rather than replaced, so every status is a
		// full snapshot. A null or empty list leaves both empty.
		Map<String, MapsFilesResponse> localMap = mLocal;
		if (localMap == null) {
			mLocal = localMap =
				new HashMap<String, MapsFilesResponse>(list == null ? 0 : list.size());
		} else {
			localMap.clear();
		}
		List<MapsFilesResponse> oddList = mOdd;
		if (oddList == null) {
			mOdd = oddList =
				new ArrayList<MapsFilesResponse>(list == null ? 0 : list.size());
		} else {
			oddList.clear();
		}
		if (list != null) {
			final int size = list.size();
			if (size > 0) {
				final List<MapsFilesResponse> data = mData;
				MapsFilesResponse item;
				String fileName;
				for (int i = 0; i < size; i++) {
					item = list.get(i);
					if (item != null) {
						fileName = item.FileName;
						// A later item with the same FileName overwrites the earlier one in the
						// map.
						localMap.put(fileName, item);
						boolean exists = false;
						// If refresh has not finished yet (mData null), every local item counts as
						// missing from the server and goes to mOdd. Example: mData holds a and b,
						// status holds b and c, so mOdd becomes [c].
						if (data != null) {
							for (int j = data.size() - 1; j >= 0; j--) {
								final MapsFilesResponse dataItem = data.get(j);
								if (dataItem != null &&
									dataItem.FileName != null &&
									dataItem.FileName.equals(fileName)) {
									exists = true;
									break;
								}
							}
						}
						if (!exists)
							oddList.add(item);
					}
				}
			}
		}
		final Adapter adapter = mAdapter;
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Each snapshot re-derives the offline preferences without showing a dialog, and RESULT_OK
		// tells the caller that the map setup may have changed.
		selectOfflineMaps(false);
		setResult(RESULT_OK);
	}

	@Override
	public void onDownloadCompleted(final String fileName) {
		selectOfflineMaps(false);
		setResult(RESULT_OK);
	}

	// Left empty; the only handler this activity registers is the maps-files one in onResume and
	// onServiceConnected.
	@Override
	protected void registerAsMessageHandler(IDriverService service) {}

	@Override
	protected void unregisterAsMessageHandler(IDriverService service) {}

	// Chooses an action from the local state. With no local file it offers a storage choice. If
	// the local ID differs from the server ID, a newer version exists, so it offers Download, plus
	// Delete unless the file is locked. With the same ID: a locked file gets an info dialog, a
	// finished one (progress >= Size) gets delete confirmation, and anything else gets Pause or
	// Resume plus Delete.
	private void offlineItemClick(final MapsFilesResponse item) {
		final Map<String, MapsFilesResponse> localMap = mLocal;
		final MapsFilesResponse localItem = localMap == null ? null : localMap.get(item.FileName);
		if (localItem == null) {
			showDownloadDialog(item);
		} else {
			final int[] items;
			if (localItem.ID != null && !localItem.ID.equals(item.ID)) {
				if (localItem.locked) {
					items = new int[]{
						R.string.Download,
					};
				} else {
					items = new int[]{
						R.string.Download,
						R.string.Delete,
					};
				}
			} else {
				if (localItem.locked) {
					showFileLockedDialog(localItem);
					return;
				}
				if (localItem.progress >= localItem.Size) {
					showDeleteDialog(localItem);
					return;
				}
				items = new int[]{
					localItem.paused ? R.string.Resume : R.string.Pause,
					R.string.Delete,
				};
			}
			hideCurrentDialog();
			try {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(getDialogThemeContext());
				dialog.setTitle(item.Name);
				// Labels keep the order of the resource ids in items, so DialogItemClick can map
				// the clicked index back to the id.
				final CharSequence[] strings = new CharSequence[items.length];
				for (int i = 0; i < items.length; i++) {
					strings[i] = getString(items[i]);
				}
				dialog.setItems(strings, new DialogItemClick(items, localItem, item));
				dialog.setNeutralButton(R.string.CancelCaps, new ContinueShowingDialogsClick());
				final AlertDialog alertDialog = dialog.show();
				mServiceDialog = alertDialog;
				XDialog.setFadeScrollBars(alertDialog, false);
				XDialog.setHWAccel(alertDialog);
				XDialog.setTypeface(this, alertDialog);
			} catch (WindowManager.BadTokenException ignored) {
				// activity is destroyed
			} catch (Throwable e) {
				// For any other failure the user gets a retry toast, and the dialog flow continues
				// as it would after Cancel.
				XToast.show(this, R.string.ErrorTryAgain, false);
				continueShowingDialogs();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Handles a choice from the offlineItemClick menu. The clicked index is mapped back to the
	// string resource id that produced its label.
	private class DialogItemClick implements DialogInterface.OnClickListener {
		private final int[] items;
		private final MapsFilesResponse localItem;
		private final MapsFilesResponse item;

		public DialogItemClick(final int[] items, final MapsFilesResponse localItem, final MapsFilesResponse item) {
			super();
			this.items = items;
			this.localItem = localItem;
			this.item = item;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			final CitiesMapsActivity activity = CitiesMapsActivity.this;
			final int[] items = this.items;
			if (i >= 0 && i < items.length) {
				final int item = items[i];
				if (item == R.string.Download) {
					// When the server has a newer ID, the old local download is deleted before the
					// storage choice for the new file is shown.
					if (this.localItem != null && !this.item.ID.equals(this.localItem.ID)) {
						final IDriverService service = activity.mService;
						if (service != null) {
							service.deleteDownload(this.localItem.ID);
						}
					}
					showDownloadDialog(this.item);
				} else if (item == R.string.Delete) {
					// Delete targets the local copy when its ID differs, because that is the file
					// on disk; otherwise it targets the listed item.
					if (this.localItem != null && !this.item.ID.equals(this.localItem.ID)) {
						showDeleteDialog(this.localItem);
					} else {
						showDeleteDialog(this.item);
					}
				} else if (item == R.string.Resume) {
					final IDriverService service = activity.mService;
					if (service != null) {
						service.resumeDownload(this.item.ID);
					}
				} else if (item == R.string.Pause) {
					final IDriverService service = activity.mService;
					if (service != null) {
						service.pauseDownload(this.item.ID);
					}
				}
			}
			// Runs for every click, including an index out of range, so the dialog flow always
			// resumes.
			activity.continueShowingDialogs();
		}
	}

	// Stores the source's string form as the online source; the redraw moves the check mark to the
	// clicked row.
	private void onlineItemClick(final TileSource item) {
		Preferences.setOnlineMapsSource(this, item.toString());
		final Adapter adapter = mAdapter;
		if (adapter != null)
			adapter.notifyDataSetChanged();
		setResult(RESULT_OK);
	}

	// Fetches the server file list asynchronously. The result is ignored once the activity is
	// destroyed. On success it rebuilds mData, reconciles mLocal with it and rebuilds mOdd. On
	// failure it shows the error. The progress indicator is hidden in both cases.
	private void refresh() {
		setProgressVisibility(true);
		new DriverHelper<MapsFilesResponse[]>(this, MapsFilesResponse[].class) {
			@Override
			protected void TaskCompleted(MapsFilesResponse[] response, EventArgs args) {
				if (!isDestroyed) {
					unregisterHelper(this);
					if (args.Success && response != null) {
						List<MapsFilesResponse> data = mData;
						if (data == null) {
							mData = data = new ArrayList<MapsFilesResponse>(response.length);
						} else {
							data.clear();
						}
						final Map<String, MapsFilesResponse> local = mLocal;
						final IDriverService service = mService;
						MapsFilesResponse url;
						for (int i = 0, length = response.length; i < length; i++) {
							url = response[i];
							// Entries missing an ID, a FileName or a Name are left out entirely.
							// The stored ID is lower-cased so later ID comparisons against it
							// ignore case differences from the server.
							if (url != null && url.ID != null && url.FileName != null && url.Name != null) {
								final String id = url.ID = url.ID.toLowerCase();
								final String fileName = url.FileName;
								final String name = url.Name;
								// сохраняем имя для выполняемых файлов (при смене имени)
								if (fileName.equals(Preferences.offlineMapsSource) &&
									!name.equals(Preferences.offlineMapsSourceName)) {
									Preferences.updateOfflineMapsSource(getPrefs(), fileName, name);
								}
								if (fileName.equals(Preferences.offlineMapsSourceNight) &&
									!name.equals(Preferences.offlineMapsSourceNameNight)) {
									Preferences.updateOfflineMapsSourceNight(getPrefs(), fileName, name);
								}
								data.add(url);
								if (local != null) {
									final MapsFilesResponse localItem = local.get(fileName);
									if (localItem != null) {
										final long progress = localItem.progress;
										final String localId = localItem.ID;
										// загрузка не завершена, а на сервере файл с другим ID
										if (progress < localItem.Size && !id.equals(localId)) {
											if (service != null) {
												service.deleteDownload(localId);
											}
										} else if (!name.equals(localItem.Name)) {
											localItem.Name = name;
											localItem.Size = url.Size;
											if (progress > url.Size) {
												localItem.progress = url.Size;
											}
											if (service != null) {
												service.updateDownload(localId, name, url.Size);
											}
										}
									}
								}
							}
						}
						List<MapsFilesResponse> oddList = mOdd;
						// With no local state mOdd is just emptied. Otherwise each local entry
						// whose FileName matches no mData entry is appended.
						if (local == null || local.isEmpty()) {
							if (oddList != null) {
								oddList.clear();
							}
						} else {
							if (oddList == null) {
								mOdd = oddList =
									new ArrayList<MapsFilesResponse>(local.size());
							} else {
								oddList.clear();
							}
							boolean exists;
							MapsFilesResponse localItem;
							for (final Map.Entry<String, MapsFilesResponse> entry : local.entrySet()) {
								localItem = entry.getValue();
								exists = false;
								for (int i = data.size() - 1; i >= 0; i--) {
									url = data.get(i);
									if (url.FileName != null &&
										url.FileName.equals(localItem.FileName)) {
										exists = true;
										break;
									}
								}
								if (!exists)
									oddList.add(localItem);
							}
						}
						final Adapter adapter = mAdapter;
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						showError(args);
					}
					CitiesMapsActivity.this.setProgressVisibility(false);
				}
			}
		}.GetMapsFiles();
	}

	private class DownloadDialogItemClick implements DialogInterface.OnClickListener {
		private final MapsFilesResponse item;
		private final List<StorageHelper.StorageVolume> items;

		public DownloadDialogItemClick(final MapsFilesResponse item, final List<StorageHelper.StorageVolume> items) {
			this.item = item;
			this.items = items;
		}

		/**
		 * The index follows the volume list order used to build the dialog labels. The target
		 * directory is written onto the item itself before it is handed to the service.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			final StorageHelper.StorageVolume volume = items.get(which);
			// Maps are placed under PriravikDriver/maps on the chosen volume root.
			final File file = new File(volume.file, "PriravikDriver/maps");
			item.Directory = file.toString();
			final IDriverService service = mService;
			if (service != null) {
				service.download(item);
			}
		}
	}

	private void showDownloadDialog(final MapsFilesResponse item) {
		// A null result shows nothing. An empty list reaches items.get(0), and that exception
		// lands in the generic handler, which shows the retry toast.
		final List<StorageHelper.StorageVolume> items = StorageHelper.getStorages(false);
		if (items != null) {
			try {
				// With several volumes the user picks one; with exactly one, the download starts
				// on it directly with no dialog.
				if (items.size() > 1) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(getDialogThemeContext());
					dialog.setTitle(item.Name);
					final CharSequence[] strings = new CharSequence[items.size()];
					File file;
					double free, total;
					for (int i = 0; i < items.size(); i++) {
						file = items.get(i).file;
						// Bytes divided by 1073741824 (1024³) give gigabytes, e.g. 5368709120 free
						// bytes shows as 5.00. String.format uses the default locale, so the
						// decimal separator follows it.
						free = file.getFreeSpace() / 1073741824d;
						total = file.getTotalSpace() / 1073741824d;
						strings[i] = file.getName() + String.format(" (%1$.2f Gb/%2$.2f Gb)", free, total);
					}
					dialog.setItems(strings, new DownloadDialogItemClick(item, items));
					dialog.setNeutralButton(R.string.CancelCaps, new ContinueShowingDialogsClick());
					final AlertDialog alertDialog = dialog.show();
					mServiceDialog = alertDialog;
					XDialog.setFadeScrollBars(alertDialog, false);
					XDialog.setHWAccel(alertDialog);
					XDialog.setTypeface(this, alertDialog);
				} else {
					item.Directory = new File(items.get(0).file, "PriravikDriver/maps").toString();
					final IDriverService service = mService;
					if (service != null) {
						service.download(item);
					}
				}
			} catch (WindowManager.BadTokenException ignored) {
				// activity is destroyed
			} catch (Throwable e) {
				XToast.show(this, R.string.ErrorTryAgain, false);
				continueShowingDialogs();
			}
		}
	}

	// The title falls back to FileName when Name is empty. Confirming pauses and then deletes the
	// download by this item's ID. The dialog is shown through onDriverMessage.
	private void showDeleteDialog(final MapsFilesResponse item) {
		String name = item.Name;
		final DialogInfo dialogInfo = new DialogInfo();
		if (TextUtils.isEmpty(name))
			name = item.FileName;
		dialogInfo.title = name;
		final Resources resources = getResources();
		dialogInfo.message = resources.getString(R.string.DeleteMapFileQst);
		dialogInfo.okButton = resources.getString(R.string.DeleteCaps);
		dialogInfo.cancelButton = resources.getString(R.string.CancelCaps);
		dialogInfo.okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final IDriverService service = mService;
				if (service != null) {
					service.pauseDownload(item.ID);
					service.deleteDownload(item.ID);
				}
			}
		};
		onDriverMessage(dialogInfo);
	}

	// Info-only dialog with no OK listener; a locked file offers no action.
	private void showFileLockedDialog(final MapsFilesResponse item) {
		String name = item.Name;
		final DialogInfo dialogInfo = new DialogInfo();
		if (TextUtils.isEmpty(name))
			name = item.FileName;
		dialogInfo.title = name;
		dialogInfo.message = getString(R.string.FileLockedByOtherApplication);
		onDriverMessage(dialogInfo);
	}

	private class OfflineItemClick implements View.OnClickListener {
		private final MapsFilesResponse item;

		public OfflineItemClick(MapsFilesResponse item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			offlineItemClick(item);
		}
	}

	private class OnlineItemClick implements View.OnClickListener {
		private final TileSource item;

		public OnlineItemClick(TileSource item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			onlineItemClick(item);
		}
	}

	// Acts only on the button that became checked. Refusing offline mode re-checks the other
	// button; that button's own listener then sets mOnline back, because this one has already set
	// mOnline to false.
	private class OnlineOfflineCheck implements CompoundButton.OnCheckedChangeListener {
		private final boolean isOnline;
		private final RadioButton other;

		public OnlineOfflineCheck(final boolean isOnline, final RadioButton other) {
			super();
			this.isOnline = isOnline;
			this.other = other;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				final CitiesMapsActivity activity = CitiesMapsActivity.this;
				final boolean isOnline = mOnline = this.isOnline;
				// Switching to online, or to offline while an offline source is stored, resets the
				// stored online source to null.
				if (isOnline || !TextUtils.isEmpty(Preferences.offlineMapsSource)) {
					Preferences.setOnlineMapsSource(activity, null);
					setResult(RESULT_OK);
				}
				if (!isOnline) {
					selectOfflineMaps(true);
					setResult(RESULT_OK);
				}
				// Without an SD card, a toast is shown when there is no service and a dialog
				// otherwise. The switch back to the other button is posted, so it runs after this
				// callback returns.
				if (!isOnline && !DeviceInfo.isSDCardAvailable()) {
					if (activity.mService == null) {
						XToast.show(CitiesMapsActivity.this, R.string.SDCardIsUnavailable, false);
					} else {
						final DialogInfo dialogInfo = new DialogInfo();
						dialogInfo.message = activity.getString(R.string.SDCardIsUnavailable);
						onDriverMessage(dialogInfo);
					}
					XHandler.post(new Runnable() {
						@Override
						public void run() {
							other.setChecked(true);
						}
					});
				} else {
					// An accepted switch unchecks the other button, and the redraw swaps the list
					// between tile sources and map files.
					other.setChecked(false);
					activity.mOnline = isOnline;
					final Adapter adapter = activity.mAdapter;
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Does anything only in offline mode and after onStatus has filled mLocal. The day file is
	// placeId + ".mbtiles"; the night name comes from getNightFileNameByString.
	private void selectOfflineMaps(final boolean notify) {
		if (!mOnline) {
			final Map<String, MapsFilesResponse> map = mLocal;
			if (map != null) {
				final String fileName = ApplicationContext.placeId + ".mbtiles";
				MapsFilesResponse mapDay = map.get(fileName);
				MapsFilesResponse mapNight = map.get(MapsFilesResponse.getNightFileNameByString(fileName));

				// With neither file known locally, the online source is reset, whatever the notify
				// flag says.
				if (mapDay == null && mapNight == null){
					Preferences.setOnlineMapsSource(this, null);
				}

				// Both finished: each is used for its own slot. One finished: it fills both slots,
				// e.g. day complete and night at 40 of 100 means day for both. Neither finished:
				// only a notify call resets the source and reports that no maps were found.
				if (mapDay != null && mapDay.progress >= mapDay.Size && mapNight != null && mapNight.progress >= mapNight.Size){
					Preferences.setOfflineMapsSource(this, mapDay.getRealFileName(), mapDay.Name);
					Preferences.setOfflineMapsSourceNight(this, mapNight.getRealFileName(), mapNight.Name);
				} else if (mapDay != null && mapDay.progress >= mapDay.Size && (mapNight == null || mapNight.progress < mapNight.Size)){
					Preferences.setOfflineMapsSource(this, mapDay.getRealFileName(), mapDay.Name);
					Preferences.setOfflineMapsSourceNight(this, mapDay.getRealFileName(), mapDay.Name);
				} else if ((mapDay == null || mapDay.progress < mapDay.Size) && mapNight != null && mapNight.progress >= mapNight.Size){
					Preferences.setOfflineMapsSource(this, mapNight.getRealFileName(), mapNight.Name);
					Preferences.setOfflineMapsSourceNight(this, mapNight.getRealFileName(), mapNight.Name);
				} else if (notify){
					Preferences.setOnlineMapsSource(this, null);

					DialogInfo dialogInfo = new DialogInfo();
					dialogInfo.message = getString(R.string.OfflineMapsNotFound);
					onDriverMessage(dialogInfo);
				}
			}
		}
	}

	// Row views cached on the recycled row under R.attr.holderTag, so rebinding skips the
	// findViewById lookups.
	private static class Holder {
		private final CheckBox check;
		private final View content;
		private final TextView name;
		private final TextView size;
		private final TextView status;
		private final TextView path;
		private final View progressContainer;
		private final TextView percent;
		private final ProgressBar progress;

		private Holder(CheckBox check, View content, TextView name, TextView size, TextView status,
					   TextView path, View progressContainer, TextView percent, ProgressBar progress) {
			this.check = check;
			this.content = content;
			this.name = name;
			this.size = size;
			this.status = status;
			this.path = path;
			this.progressContainer = progressContainer;
			this.percent = percent;
			this.progress = progress;
		}
	}

	// Same caching for the simpler online row.
	private static class HolderOnline {
		private final TextView name;
		private final CheckBox check;

		public HolderOnline(TextView name, CheckBox check) {
			this.name = name;
			this.check = check;
		}
	}

	// Serves both modes. The online rows list DriverApplication.TILE_SOURCES. The offline rows are
	// mOdd followed by mData, and their count is 0 while mData is null, even if mOdd has items.
	private class Adapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public Adapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// All rows share one type at a time, so after a mode switch ListView does not hand
			// back rows built for the other layout.
			return mOnline ? 1 : 0;
		}

		@Override
		public int getCount() {
			return mOnline ? DriverApplication.TILE_SOURCES.length :
				(mData != null ? mData.size() + (mOdd != null ? mOdd.size() : 0) : 0);
		}

		@Override
		public MapsFilesResponse getItem(int position) {
			MapsFilesResponse item = null;
			final List<MapsFilesResponse> data = mData;
			if (data != null) {
				final List<MapsFilesResponse> oddList = mOdd;
				final int oddSize = oddList == null ? 0 : oddList.size();
				// Example: mOdd has 2 items and mData has 5. Position 3 gives 3 - 2 = 1, so
				// mData.get(1) is returned; position 7 or more gives null.
				if (oddSize > position) {
					item = oddList.get(position);
				} else {
					position = position - oddSize;
					if (data.size() > position) {
						item = data.get(position);
					}
				}
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CitiesMapsActivity activity = CitiesMapsActivity.this;
			View vConvert = null;
			if (activity.mOnline) {
				TextView name;
				CheckBox check;
				// A row is reused only if it is a ViewGroup. A row without the right holder tag
				// has its views looked up again and is then tagged.
				if (convertView instanceof ViewGroup) {
					vConvert = convertView;
					final Object tag = vConvert.getTag(R.attr.holderTag);
					if (tag instanceof HolderOnline) {
						final HolderOnline holder = (HolderOnline)tag;
						name = holder.name;
						check = holder.check;
					} else {
						name = (TextView)vConvert.findViewById(R.id.name);
						check = (CheckBox)vConvert.findViewById(R.id.check);
						vConvert.setTag(R.attr.holderTag, new HolderOnline(name, check));
					}
				} else {
					try {
						vConvert = inflater.inflate(R.layout.cities_maps_online_item, parent, false);
					} catch (Throwable e) {
						// If inflating fails, onInflateError is reported and a blank placeholder
						// view is returned.
						onInflateError();
						return new View(activity);
					}
					name = (TextView)vConvert.findViewById(R.id.name);
					check = (CheckBox)vConvert.findViewById(R.id.check);
					vConvert.setTag(R.attr.holderTag, new HolderOnline(name, check));
					DriverApplication.setNormalTypeface(true, new TextView[]{name});
				}
				check.setVisibility(View.VISIBLE);
				if (position < DriverApplication.TILE_SOURCES.length) {
					TileSource item = DriverApplication.TILE_SOURCES[position];
					boolean checked = false;
					// The entry named "nokia" is checked when the stored source is either the
					// Nokia day or the Nokia night type. The first entry is checked when no source
					// is stored.
					boolean bNokiaDisable = (TileSource.TYPE_NOKIA_DAY == TileSource.fromString(Preferences.onlineMapsSource) || TileSource.TYPE_NOKIA_NIGHT == TileSource.fromString(Preferences.onlineMapsSource));
					if (item.type == TileSource.fromString(Preferences.onlineMapsSource) || (item.toString().equals("nokia") && bNokiaDisable)) {
						checked = true;
					} else if (position == 0 && Preferences.onlineMapsSource == null) {
						checked = true;
					}
					check.setChecked(checked);
					name.setText(item.toString(activity));
					vConvert.setOnClickListener(new OnlineItemClick(item));
				} else {
					check.setChecked(false);
					name.setText("");
					vConvert.setOnClickListener(null);
				}
			} else {
				CheckBox check;
				View content;
				TextView name;
				TextView size;
				TextView status;
				TextView path;
				View progressContainer;
				TextView percent;
				ProgressBar progressBar;
				if (convertView instanceof ViewGroup) {
					vConvert = convertView;
					final Object tag = vConvert.getTag(R.attr.holderTag);
					if (tag instanceof Holder) {
						final Holder holder = (Holder)tag;
						check = holder.check;
						content = holder.content;
						name = holder.name;
						size = holder.size;
						status = holder.status;
						path = holder.path;
						progressContainer = holder.progressContainer;
						percent = holder.percent;
						progressBar = holder.progress;
					} else {
						check = (CheckBox)vConvert.findViewById(R.id.check);
						content = vConvert.findViewById(R.id.content);
						name = (TextView)content.findViewById(R.id.name);
						size = (TextView)content.findViewById(R.id.size);
						status = (TextView)content.findViewById(R.id.status);
						path = (TextView)content.findViewById(R.id.path);
						progressContainer = content.findViewById(R.id.progress_container);
						percent = (TextView)progressContainer.findViewById(R.id.percent);
						progressBar = (ProgressBar)progressContainer.findViewById(R.id.progress);
						vConvert.setTag(R.attr.holderTag, new Holder(check, content, name, size, status, path, progressContainer, percent, progressBar));
					}
				} else {
					try {
						vConvert = inflater.inflate(R.layout.cities_maps_item, parent, false);
					} catch (Throwable e) {
						onInflateError();
						return new View(activity);
					}
					check = (CheckBox)vConvert.findViewById(R.id.check);
					content = vConvert.findViewById(R.id.content);
					name = (TextView)content.findViewById(R.id.name);
					size = (TextView)content.findViewById(R.id.size);
					status = (TextView)content.findViewById(R.id.status);
					path = (TextView)content.findViewById(R.id.path);
					progressContainer = content.findViewById(R.id.progress_container);
					percent = (TextView)progressContainer.findViewById(R.id.percent);
					progressBar = (ProgressBar)progressContainer.findViewById(R.id.progress);
					vConvert.setTag(R.attr.holderTag, new Holder(check, content, name, size, status, path, progressContainer, percent, progressBar));
					DriverApplication.setNormalTypeface(true, new TextView[]{name, status, size, path, percent, (TextView)progressContainer.findViewById(R.id.percent_pad)});
				}
				final MapsFilesResponse item = getItem(position);
				check.setVisibility(View.GONE);
				// A null item, meaning a position past both lists, gets a blank row with no click
				// action.
				if (item == null) {
					content.setOnClickListener(null);
					name.setText("");
					size.setText("");
					status.setText("");
					status.setVisibility(View.GONE);
					path.setText("");
					path.setVisibility(View.GONE);
					progressContainer.setVisibility(View.GONE);
					percent.setText("");
				} else {
					final Map<String, MapsFilesResponse> localMap = activity.mLocal;
					// Row status comes from the local copy with the same FileName. Without one,
					// only the name and size are shown.
					final MapsFilesResponse localItem = localMap == null ? null : localMap.get(item.FileName);
					content.setOnClickListener(new OfflineItemClick(item));
					name.setText(item.Name);
					size.setText(XMath.sizeGrade(item.Size));
					if (localItem == null) {
						status.setVisibility(View.GONE);
						path.setVisibility(View.GONE);
						progressContainer.setVisibility(View.GONE);
					} else {
						if (localItem.Directory == null) {
							path.setText("");
							path.setVisibility(View.GONE);
						} else {
							path.setText(new File(localItem.Directory, localItem.getRealFileName()).getAbsolutePath());
							path.setVisibility(View.VISIBLE);
						}
						// A different non-null local ID means the server has a newer version, so
						// the progress bar is hidden even while a download is running.
						if (localItem.ID != null && !localItem.ID.equals(item.ID)) {
							if (localItem.locked) {
								status.setText(CitiesMapsActivity.this.getString(R.string.NewVersionIsAvailable) + ", " + CitiesMapsActivity.this.getString(R.string.LockedByOtherApplication));
							} else {
								status.setText(R.string.NewVersionIsAvailable);
							}
							status.setVisibility(View.VISIBLE);
							progressContainer.setVisibility(View.GONE);
						} else {
							final long localItemProgress = localItem.progress;
							final long localItemSize = localItem.Size;
							// A Size of 0 with progress 0 lands here as complete, so the percent
							// division below never sees a zero size. The row reads "Used" when its
							// real file name matches the day or night offline preference.
							if (localItemProgress >= localItemSize) {
								if (Preferences.offlineMapsSource != null && Preferences.offlineMapsSource.equals(localItem.getRealFileName()) ||
										Preferences.offlineMapsSourceNight != null && Preferences.offlineMapsSourceNight.equals(localItem.getRealFileName())) {
									status.setText(CitiesMapsActivity.this.getString(R.string.Downloaded) + ", " + CitiesMapsActivity.this.getString(R.string.Used));
								} else {
									status.setText(R.string.Downloaded);
								}
								status.setVisibility(View.VISIBLE);
								progressContainer.setVisibility(View.GONE);
							} else if (localItem.locked) {
								status.setText(R.string.LockedByOtherApplication);
								status.setVisibility(View.VISIBLE);
								progressContainer.setVisibility(View.GONE);
							}
							else {
								status.setText(localItem.paused ? R.string.DownloadingIsPaused : R.string.Downloading);
								status.setVisibility(View.VISIBLE);
								progressContainer.setVisibility(View.VISIBLE);
								// Computed in double so the product cannot overflow a long before
								// dividing. The cast truncates, e.g. 999 of 1000 gives 99, and 250
								// of 1000 shows "25%".
								final int value = (int)(100.0 * localItemProgress / localItemSize);
								final StringBuilder builder = new StringBuilder(3);
								builder.append(value).append('%');
								percent.setText(builder);
								progressBar.setProgress(value);
							}
						}
					}
				}
			}
			return vConvert;
		}
	}

	public static void stub() {

	}
}
