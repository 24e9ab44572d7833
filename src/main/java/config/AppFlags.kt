package config

/** Flags of the running process. */
object AppFlags {

    /** the permissions wizard (com.quararo.permission_wizard.PermissionsWizardActivityNew) has been started */
    @JvmStatic
    @Volatile
    var wizardStarted = false
}
