package com.quararo.permission_wizard

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One page of the permissions wizard. canSkipForever: the driver may choose not to be asked again;
 * requiresSetting: only a system settings screen grants it.
 */
data class PermissionPreview(
    val permission: Permission,
    val canSkipForever: Boolean,
    val requiresSetting: Boolean,
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
)
