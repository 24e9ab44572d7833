/*
 * Describes one downloadable map file read by Gson, with its download progress and paused and
 * locked flags, and derives file names from its id and file name.
 */
package com.priravik.driver.responses;

import com.google.gson.annotations.SerializedName;

public class MapsFilesResponse {

    /**
     * Holds the value of the "MD5" key, which getRealFileName uses as a prefix.
     */
    @SerializedName("MD5")
    public String ID;

    @SerializedName("Name")
    public String Name;

    @SerializedName("Directory")
    public String Directory;

    @SerializedName("FileName")
    public String FileName;

    @SerializedName("Url")
    public String Url;

    @SerializedName("Size")
    public long Size;

    @SerializedName("progress")
    public long progress;

    @SerializedName("paused")
    public boolean paused;

    @SerializedName("locked")
    public boolean locked;

    public MapsFilesResponse(String ID, String Name, String Directory, String FileName, String Url,
                             long Size, long progress, boolean paused, boolean locked) {
        super();
        this.ID = ID;
        this.Name = Name;
        this.Directory = Directory;
        this.FileName = FileName;
        this.Url = Url;
        this.Size = Size;
        this.progress = progress;
        this.paused = paused;
        this.locked = locked;
    }

    public MapsFilesResponse() {
    }

    /**
     * Joins id and file name with a dot: "ab12" and "city.mbtiles" give "ab12.city.mbtiles"; a
     * null part appears as "null".
     */
    public static String getRealFileName(String ID, String FileName) {
        return ID + "." + FileName;
    }

    public String getRealFileName() {
        return ID + "." + FileName;
    }

    /**
     * Cuts at the first ".mbtiles" and appends ".night.mbtiles", so "ab12.city.mbtiles" gives
     * "ab12.city.night.mbtiles"; text after the extension is dropped, and a name without it
     * returns null.
     */
    public static String getNightFileNameByString(String originalFileName) {
        int indexOfMBTilesExtension = originalFileName.indexOf(".mbtiles");
        if (indexOfMBTilesExtension == -1)
            return null;
        return originalFileName.substring(0, indexOfMBTilesExtension) + ".night.mbtiles";
    }

    /**
     * Copies each field into a new instance instead of calling Object.clone, so no Cloneable check
     * applies; the strings are shared.
     */
    @Override
    public MapsFilesResponse clone() {
        MapsFilesResponse clonedInstance = new MapsFilesResponse();
        clonedInstance.ID = this.ID;
        clonedInstance.Name = this.Name;
        clonedInstance.Directory = this.Directory;
        clonedInstance.FileName = this.FileName;
        clonedInstance.Url = this.Url;
        clonedInstance.Size = this.Size;
        clonedInstance.progress = this.progress;
        clonedInstance.paused = this.paused;
        clonedInstance.locked = this.locked;
        return clonedInstance;
    }
}
