package mapmodels

import com.priravik.remote.dto.citymaps.OfflineMap

/** What a tap on an offline map's row asks for (the row's tag). */
sealed class MapAction {
    abstract val map: OfflineMap

    /** download it (or its newer file) */
    data class Download(override val map: OfflineMap) : MapAction()

    /** delete it from the device */
    data class Delete(override val map: OfflineMap) : MapAction()
}
