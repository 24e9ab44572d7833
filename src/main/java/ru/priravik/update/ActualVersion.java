/*
 * Immutable, parcelable description of an available update package. It can be built from a Bundle,
 * for example one produced by JsonBundleSerializer, from a Parcel, or from explicit values. Two
 * instances are treated as the same update when their checksum and lastModified match, regardless
 * of version fields. isValid checks that the fields required to locate and verify the file are
 * present.
 */
package ru.priravik.update;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ActualVersion implements Parcelable {
	/** Код версии */
	public final int versionCode;

	/** Название версии */
	public final String versionName;

	/** Минимально возможный SDK */
    public final int minSdkVersion;

    /** Целевой SDK */
    public final int targetSdkVersion;

	/** Контрольная сумма всего файла обновления */
	public final String checksum;

	/** Контрольные суммы сертификатов, которыми подписано приложение-обновление */
	public final String signaturesChecksums;

	/** Путь в файловой системе к обновлению */
	public final String filePath;

	/** Размер файла обновления */
	public final long fileSize;

	/** Дата/время последней модификации */
	public final String lastModified;

	public ActualVersion() {
		// All zero or null, so isValid returns false.
		this(0, null, 0, 0, null, null, null, 0, null);
	}

	public ActualVersion(Bundle bundle) {
		// Numbers are read with getLong and narrowed, matching bundles that store integers as
		// long. A missing key, or one stored with putInt, reads as 0.
		this((int) bundle.getLong("versionCode"), bundle.getString("versionName"),
                (int) bundle.getLong("minSdkVersion"), (int) bundle.getLong("targetSdkVersion"),
                bundle.getString("checksum"), bundle.getString("signaturesChecksums"), bundle.getString("filePath"),
                bundle.getLong("fileSize"), bundle.getString("lastModified"));
	}

	public ActualVersion(Parcel source) {
		// Java evaluates arguments left to right, so the reads must follow exactly the write order
		// in writeToParcel.
		this(source.readInt(), source.readString(), source.readInt(), source.readInt(), source.readString(), source.readString(),
				source.readString(), source.readLong(), source.readString());
	}

	public ActualVersion(int versionCode, String versionName, int minSdkVersion, int targetSdkVersion, String checksum,
			String signaturesChecksums, String filePath, long fileSize,
			String lastModified) {
		this.versionCode = versionCode;
		this.versionName = versionName;
        this.minSdkVersion = minSdkVersion;
        this.targetSdkVersion = targetSdkVersion;
		this.checksum = checksum;
		this.signaturesChecksums = signaturesChecksums;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.lastModified = lastModified;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		// The comparison tolerates nulls: two null checksums count as equal.
		if (o != null && o instanceof ActualVersion) {
			ActualVersion other = (ActualVersion) o;
			//равны, если совпадают контрольная сумма и дата модификации
			if (
					   (checksum == other.checksum || (checksum != null && checksum.equals(other.checksum))) 
					&& (lastModified == other.lastModified || (lastModified != null && lastModified.equals(other.lastModified)))
					) 
				equal = true;
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal objects hash equally.
		return (checksum != null ? checksum.hashCode() : 0)
				+ (lastModified != null ? lastModified.hashCode() : 0);
	}

	public boolean isValid() {
		// versionName, lastModified and both SDK fields are not checked; for example, a fileSize
		// of 0 alone makes it invalid.
		return versionCode != 0 && checksum != null && checksum.length() > 0
				&& filePath != null && filePath.length() > 0
				&& signaturesChecksums != null && signaturesChecksums.length() > 0
				&& fileSize > 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format read back by the Parcel constructor.
		dest.writeInt(versionCode);
		dest.writeString(versionName);
        dest.writeInt(minSdkVersion);
        dest.writeInt(targetSdkVersion);
        dest.writeString(checksum);
		dest.writeString(signaturesChecksums);
		dest.writeString(filePath);
		dest.writeLong(fileSize);
		dest.writeString(lastModified);
	}

	/**
	 * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Creator<ActualVersion> CREATOR = new Creator<ActualVersion>() {
		@Override
		public ActualVersion createFromParcel(Parcel source) {
			return new ActualVersion(source);
		}

		@Override
		public ActualVersion[] newArray(int size) {
			return new ActualVersion[size];
		}
	};
}
