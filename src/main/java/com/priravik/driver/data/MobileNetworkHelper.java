/*
 * Builds a URL query fragment that lists the mobile cells the phone reports. On API 17 and up,
 * getMobileCells first reads the per-cell list; only when that yields no entries does it fall back
 * to the serving cell location and then, for GSM or CDMA locations, the neighbouring-cell list.
 * Each cell becomes an "mcc,mnc,lac,cid" record with an optional leading "+" and an optional
 * trailing dBm value, and records are joined by an encoded vertical bar. A static timestamp limits
 * results to one per five seconds, and any exception yields an empty string.
 */
package com.priravik.driver.data;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.util.DeviceInfo;
import com.priravik.driver.util.XMath;

import java.util.List;

public class MobileNetworkHelper {

	/**
	 * Long.MIN_VALUE marks that no call has happened yet, so the first call always proceeds; the
	 * value is static and shared by all callers.
	 */
	private static long lastMobileCellsMS = Long.MIN_VALUE;
	/**
	 * This separator is percent-encoded once because the result is placed in a URL.
	 */
	private static final String VERTICAL_BAR_ENCODED = Uri.encode("|");

	public static CharSequence getMobileCells(Context context) {
		long currentMS = SystemClock.elapsedRealtime();
		// Within 5000 ms of the previous attempt an empty string is returned: calls at 10000 and
		// 13000 ms give the second nothing. The timestamp is stored before any work, so a call
		// that throws still starts a new window.
		if (lastMobileCellsMS != Long.MIN_VALUE
				&& currentMS - lastMobileCellsMS < 5000L) {
			return "";
		}

		CharSequence ret = "";
		lastMobileCellsMS = currentMS;
		try {
			// getNet stays true until the per-cell list has at least one entry, which enables the
			// fallback. getNeyb controls whether neighbours are listed and whether the prefix gets
			// an underscore marker.
			boolean getNet = true;
			boolean getNeyb = true;
			final StringBuilder info = new StringBuilder();

			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				getNeyb = false;
				// With no TelephonyManager the result is "&_mobileCell=no_TelMgr", with no type
				// suffix.
				info.append("no_TelMgr");
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					List<CellInfo> cellInfos = tm.getAllCellInfo();
					if (cellInfos != null) {
						// At most 50 entries are read. The fallback is turned off as soon as the
						// list is non-empty, even if every entry is then skipped, in which case
						// the result stays empty.
						int cellsNumber = Math.min(cellInfos.size(), 50);
						if (cellsNumber > 0) {
							getNet = false;
							for (int i = 0; i < cellsNumber; ++i) {
								CellInfo cellInfo = cellInfos.get(i);
								if (cellInfo != null) {
									if (cellInfo instanceof CellInfoGsm) {
										CellInfoGsm gsmCellInfo = (CellInfoGsm) cellInfo;
										CellIdentityGsm identity = gsmCellInfo
												.getCellIdentity();
										if (identity != null) {
											int mcc = identity.getMcc();
											int mnc = identity.getMnc();
											int lac = identity.getLac();
											int cid = identity.getCid();
											// A cell is skipped only when all four ids are -1. For
											// example, a registered cell with mcc 250, mnc 1, lac
											// 1234, cid 5678 and a reading of -85 dBm appends
											// "+250,1,1234,5678,-85".
											if (mcc != -1 || mnc != -1
													|| lac != -1 || cid != -1) {
												appendCell(info,
														gsmCellInfo
																.isRegistered(),
														mcc, mnc, lac, cid,
														gsmCellInfo
																.getCellSignalStrength());
											}
										}
									} else if (cellInfo instanceof CellInfoWcdma) {
										CellInfoWcdma wcdmaCellInfo = (CellInfoWcdma) cellInfo;
										CellIdentityWcdma identity = wcdmaCellInfo
												.getCellIdentity();
										if (identity != null) {
											int mcc = identity.getMcc();
											int mnc = identity.getMnc();
											int lac = identity.getLac();
											int cid = identity.getCid();
											if (mcc != -1 || mnc != -1
													|| lac != -1 || cid != -1) {
												appendCell(
														info,
														wcdmaCellInfo
																.isRegistered(),
														mcc,
														mnc,
														lac,
														cid,
														wcdmaCellInfo
																.getCellSignalStrength());
											}
										}
									} else if (cellInfo instanceof CellInfoLte) {
										CellInfoLte lteCellInfo = (CellInfoLte) cellInfo;
										CellIdentityLte identity = lteCellInfo
												.getCellIdentity();
										if (identity != null) {
											int mcc = identity.getMcc();
											int mnc = identity.getMnc();
											// For LTE, the tracking area code and the cell
											// identity fill the lac and cid positions.
											int lac = identity.getTac();
											int cid = identity.getCi();
											if (mcc != -1 || mnc != -1
													|| lac != -1 || cid != -1) {
												appendCell(
														info,
														lteCellInfo
																.isRegistered(),
														mcc,
														mnc,
														lac,
														cid,
														lteCellInfo
																.getCellSignalStrength());
											}
										}
									} else if (cellInfo instanceof CellInfoCdma) {
										CellInfoCdma cdmaCellInfo = (CellInfoCdma) cellInfo;
										CellIdentityCdma identity = cdmaCellInfo
												.getCellIdentity();
										if (identity != null) {
											// The CDMA identity has no MCC, so it comes from
											// DeviceInfo as a string, and a null value skips the
											// cell; the system, network and base station ids fill
											// the mnc, lac and cid positions.
											String mcc = DeviceInfo.getMCCCDMA();
											int mnc = identity.getSystemId();
											int lac = identity.getNetworkId();
											int cid = identity
													.getBasestationId();
											if (mcc != null
													&& (!"-1".equals(mcc)
															|| mnc != -1
															|| lac != -1 || cid != -1)) {
												appendCell(
														info,
														cdmaCellInfo
																.isRegistered(),
														mcc,
														mnc,
														lac,
														cid,
														cdmaCellInfo
																.getCellSignalStrength());
											}
										}
									}
								}
							}
						}
					}
				}
				if (getNet) {
					CellLocation cellLocation = tm.getCellLocation();
					// MCC is the first three characters of the operator string and MNC the next
					// two, so "25001" gives 250 and 01; shorter strings keep the "-1"
					// placeholders.
					if (cellLocation instanceof GsmCellLocation) {
						GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
						String mcc = "-1";
						String mnc = "-1";
						String netOperator = tm.getNetworkOperator();
						if (netOperator != null) {
							int netOperatorLen = netOperator.length();
							if (netOperatorLen >= 3) {
								mcc = netOperator.substring(0, 3);
								if (netOperatorLen >= 5) {
									mnc = netOperator.substring(3, 5);
								}
							}
						}
						int lac = gsmCellLocation.getLac();
						int cid = gsmCellLocation.getCid();
						if (!"-1".equals(mcc) || !"-1".equals(mnc) || lac != -1
								|| cid != -1) {
							appendCellLocation(info, mcc, mnc, lac, cid);
						}
					} else if (cellLocation instanceof CdmaCellLocation) {
						CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
						String mcc = DeviceInfo.getMCCCDMA();
						int mnc = cdmaCellLocation.getSystemId();
						int lac = cdmaCellLocation.getNetworkId();
						int cid = cdmaCellLocation.getBaseStationId();
						// Here Integer.MAX_VALUE counts as an unset id, like -1.
						if (mcc != null
								&& (!"-1".equals(mcc)
										|| (mnc != -1 && mnc != Integer.MAX_VALUE)
										|| (lac != -1 && lac != Integer.MAX_VALUE) || (cid != -1 && cid != Integer.MAX_VALUE))) {
							appendCellLocation(info, mcc, mnc, lac, cid);
						}
					} else {
						// Any other location, including null, records its class name and network
						// type, such as "null_LTE", and disables the neighbour list.
						getNeyb = false;
						info.append(cellLocation == null ? "null"
								: cellLocation.getClass().getSimpleName());
						info.append('_');
						info.append(getNetworkType(tm.getNetworkType()));
					}
					// Neighbours are read only for GSM or CDMA locations, and their records carry
					// no "+".
					if (getNeyb) {
						List<NeighboringCellInfo> neighboringCellInfos = tm
								.getNeighboringCellInfo();
						if (neighboringCellInfos != null) {
							int cellsNumber = Math.min(neighboringCellInfos.size(),
									50);
							if (cellsNumber > 0) {
								String mcc = null;
								String mnc = null;
								for (int i = 0; i < cellsNumber; ++i) {
									NeighboringCellInfo neighboringCellInfo = neighboringCellInfos
											.get(i);
									if (neighboringCellInfo == null)
										continue;
									int networkType = neighboringCellInfo
											.getNetworkType();
									// CDMA and unknown-type neighbours are skipped, as are those
									// whose lac or cid is -1 or Integer.MAX_VALUE.
									if (networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN)
										continue;
									int lac = neighboringCellInfo.getLac();
									int cid = neighboringCellInfo.getCid();
									if (lac == -1 || lac == Integer.MAX_VALUE
											|| cid == -1
											|| cid == Integer.MAX_VALUE)
										continue;
									if (mcc == null || mnc == null) {
										String netOperator = tm
												.getNetworkOperator();
										// The operator string is read on the first neighbour that
										// passes the filters, and MNC here is everything after the
										// third character. break ends the whole neighbour loop
										// when the string is missing or shorter than four
										// characters.
										if (netOperator == null
												|| netOperator.length() < 4)
											break;
										mcc = netOperator.substring(0, 3);
										mnc = netOperator.substring(3);
										if (mcc.equals("-1") && mnc.equals("-1"))
											break;
									}
									if (info.length() > 0)
										info.append(VERTICAL_BAR_ENCODED);
									info.append(mcc).append(',').append(mnc)
											.append(',').append(lac).append(',')
											.append(cid);
									// A neighbour with unknown RSSI keeps its record but gets no
									// signal field. For GPRS and EDGE, or for UMTS, HSDPA and
									// HSPA, an ASU value within the listed range is converted to
									// dBm by XMath, and other network types get no signal field.
									int dBm = neighboringCellInfo.getRssi();
									if (dBm == NeighboringCellInfo.UNKNOWN_RSSI)
										continue;
									switch (networkType) {
									case TelephonyManager.NETWORK_TYPE_GPRS:
									case TelephonyManager.NETWORK_TYPE_EDGE:
										// NETWORK_TYPE_GPRS =
										// NETWORK_TYPE_EDGE = 0 .. 31 ASU,
										// переводим в dBm
										if (dBm >= 0 && dBm <= 31) {
											dBm = XMath.gsmAsuToDbm(dBm);
											info.append(',');
											info.append(dBm);
										}
										break;
									case TelephonyManager.NETWORK_TYPE_UMTS:
									case TelephonyManager.NETWORK_TYPE_HSDPA:
									case TelephonyManager.NETWORK_TYPE_HSPA:
										// NETWORK_TYPE_UMTS = NETWORK_TYPE_HSDPA
										// = NETWORK_TYPE_HSPA = -5 .. 91 ASU,
										// переводим в dBm
										if (dBm >= -5 && dBm <= 91) {
											dBm = XMath.umtsAsuToDbm(dBm);
											info.append(',');
											info.append(dBm);
										}
									}
								}
							}
						}
					}
				}
			}

			// Prefixes are inserted back to front, giving "&mobileCell=", or "&_mobileCell=" when
			// neighbours were not attempted, and the current network type is appended as
			// "&mobileType=". When info is empty, ret stays "".
			if (info.length() > 0) {
				info.insert(0, "mobileCell=");
				if (!getNeyb) {
					info.insert(0, '_');
				}
				info.insert(0, '&');
				if (tm != null) {
					info.append("&mobileType=" + getNetworkType(tm.getNetworkType()));
				}
				
				ret = info;
			}
		} catch (Throwable th) {/* no op */
		}
		return ret;
	}

	/**
	 * The nested version checks guard constants introduced in later API levels; any value left
	 * unmatched, such as HSPA+ below Honeycomb MR2, yields "Unknown".
	 */
	private static String getNetworkType(int networkType) {
		String ret = "Unknown";
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_EDGE:
			ret = "EDGE";
			break;
		default:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				if (networkType == TelephonyManager.NETWORK_TYPE_IDEN) {
					ret = "iDen";
					break;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
						ret = "EVDO-B";
						break;
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						switch (networkType) {
						case TelephonyManager.NETWORK_TYPE_LTE:
							ret = "LTE";
							break;
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							ret = "eHRPD";
							break;
						default:
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
								if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
									ret = "HSPA+";
								}
							}
						}
					}
				}
			}
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			ret = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			ret = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			ret = "EVDO-0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			ret = "EVDO-A";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			ret = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			ret = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			ret = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			ret = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			ret = "GPRS";
			break;
		}
		return ret;
	}

	/**
	 * Record format for the per-cell path: "+" only for registered cells, then the four ids, then
	 * the dBm from the signal-strength object when one exists.
	 */
	private static void appendCell(StringBuilder appendTo,
			boolean registered, String mcc, int mnc, int lac, int cid,
			CellSignalStrength cellSignalStrength) {
		if (appendTo.length() > 0)
			appendTo.append(VERTICAL_BAR_ENCODED);
		if (registered)
			appendTo.append('+');
		appendTo.append(mcc).append(',').append(mnc).append(',').append(lac)
				.append(',').append(cid);
		appendSignalStrength(appendTo, cellSignalStrength);
	}

	private static void appendCell(StringBuilder appendTo,
			boolean registered, int mcc, int mnc, int lac, int cid,
			CellSignalStrength cellSignalStrength) {
		appendCell(appendTo, registered, String.valueOf(mcc), mnc, lac, cid,
				cellSignalStrength);
	}

	private static void appendCellLocation(StringBuilder appendTo, String mcc,
			int mnc, int lac, int cid) {
		appendCellLocation(appendTo, mcc, String.valueOf(mnc), lac, cid);
	}

	/**
	 * Always marked "+" and written with no separator, because the fallback path is reached only
	 * while info is still empty; any signal value is appended by DriverApplication.
	 */
	private static void appendCellLocation(StringBuilder appendTo, String mcc,
			String mnc, int lac, int cid) {
		appendTo.append('+').append(mcc).append(',').append(mnc).append(',')
				.append(lac).append(',').append(cid);
		DriverApplication.tryToAppendSignalStrength(appendTo);
	}

	private static void appendSignalStrength(StringBuilder appendTo,
			CellSignalStrength cellSignalStrength) {
		if (cellSignalStrength != null) {
			appendTo.append(',').append(cellSignalStrength.getDbm());
		}
	}
}
