package storage

import java.io.File

/** A storage of the device where files can be kept: the device's own (internal) or a removable one. */
data class StorageDirectory(val directory: File, val isInternal: Boolean)
