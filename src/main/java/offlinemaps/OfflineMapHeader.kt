package offlinemaps

/**
 * Marks an offline map that opens a group in the list (OfflineMap.header; null for the others).
 */
class OfflineMapHeader
