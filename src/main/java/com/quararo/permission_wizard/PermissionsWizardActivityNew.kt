/*
 * Walks the user through a list of permissions that are not yet granted, one page per permission,
 * then starts the session and opens the main screen. onCreate logs which of a fixed set of
 * permissions are already granted, builds the page list from the injected factory and policy, and
 * shows the first page. Depending on its permission type, each page's primary button either
 * advances, opens a settings screen or launches a runtime request. Both result launchers read
 * currentPermission, so currentIndex must still point at the page that started the request.
 * advanceStep moves to the next page that is still not granted, and finishWizard runs once no such
 * page is left.
 */
package com.quararo.permission_wizard

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.startup.AppInitializer
import app.ApplicationHolder
import bubbles.BubblesManager
import com.priravik.driver.feature.session.SessionInitializer
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.screen.permission_wizard_impl.databinding.ActivityPermissionsWizardBinding
import common.ThemeUtils
import common.Toaster
import common.launchSafely
import config.AppFlags
import config.Counters
import di.ApplicationHolderProvider
import injection.Injector
import intents.intentOf
import javax.inject.Inject
import kotlin.properties.Delegates
import location.LocationAccess
import permissions.IgnoreShowPolicy
import permissions.PermissionAnalytics
import permissions.PermissionManager
import platform.Sdk

class PermissionsWizardActivityNew : AppCompatActivity() {

    @Inject
    lateinit var ignoreShowPolicy: IgnoreShowPolicy

    @Inject
    lateinit var analytics: PermissionAnalytics

    @Inject
    lateinit var locationAccess: LocationAccess

    @Inject
    lateinit var permissionAnalytics: PermissionAnalytics

    @Inject
    lateinit var bubblesManager: BubblesManager

    @Inject
    lateinit var permissionPreviewsFactory: PermissionPreviewsFactory

    @Inject
    lateinit var applicationHolderProvider: ApplicationHolderProvider<ApplicationHolder>

    private var binding: ActivityPermissionsWizardBinding by Delegates.notNull()

    private var skippedCount = 0
    /**
     * Built lazily from the factory, so it first runs inside onCreate, after Injector.inject has
     * set the factory.
     */
    private val allPreviews by lazy { permissionPreviewsFactory.create(this) }

    /**
     * Computed once per activity, so a permission granted later keeps its entry and advanceStep
     * re-checks the grant instead. A preview is kept only if it is not granted. An ignored preview
     * is also dropped if either canSkipForever or requiresSetting is true. Example: if the preview
     * is ignored and canSkipForever=true, it is dropped; if it is ignored and both flags are
     * false, it is kept.
     */
    private val pages by lazy {
        allPreviews.filter {
            val isIgnored = ignoreShowPolicy.isIgnored(it.permission)
            !it.permission.isGranted(this) && (!it.canSkipForever || !isIgnored) && (!it.requiresSetting || !isIgnored)
        }
    }
    private var currentIndex = 0
    private val currentPreview get() = pages[currentIndex]
    private val currentPermission get() = currentPreview.permission

    /**
     * Registered as a field initializer so the launcher exists before the activity starts. The
     * callback resolves currentPermission when the result arrives, not when the request launched.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            analytics.logGranted(currentPermission.manifestName)
            // skipped = false so a grant is neither logged as skipped nor counted in
            // skippedCount.
            advanceStep(skipped = false)
        } else {
            analytics.logDenied(currentPermission.manifestName)
            // Shows the same page again with alwaysShow=false, so no second "shown" event is
            // logged. bindPrimaryButton runs again, so the label can switch to the request-again
            // or open-settings form.
            showPage(currentIndex, false)
        }
        // Hides the spinner shown by the click handler in bindPrimaryButton, after either branch
        // has run.
        binding.vLoading.hide()
    }

    /**
     * The result code is ignored and the grant is checked again through awaitGranted. If the
     * permission is still not granted, the wizard stays on the current page.
     */
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        lifecycleScope.launchSafely {
            if (currentPermission.awaitGranted(this@PermissionsWizardActivityNew)) {
                analytics.logGranted(currentPermission.manifestName)
                advanceStep(skipped = false)
            }
            binding.vLoading.hide()
        }
    }

    /**
     * Branch order matters: Warning and System pages never consult PermissionManager, and every
     * other permission type goes through it.
     */
    private fun bindPrimaryButton(permission: Permission) = when {
        permission is Permission.Warning -> {
            binding.bContinue.setText(R.string.permission_wizard_continue)
            binding.bContinue.setOnClickListener { advanceStep(skipped = false) }
        }

        permission is Permission.System -> {
            binding.bContinue.setText(R.string.permission_wizard_open_settings)
            binding.bContinue.setOnClickListener { openSettings(permission) }
        }

        else -> {
            // A new manager is built on each bind, so needsSettings is evaluated again every time
            // the page is shown.
            val manager = PermissionManager(this, analytics, 0, permission.manifestName)
            if (manager.needsSettings()) {
                binding.bContinue.setText(R.string.permission_wizard_open_settings)
                binding.bContinue.setOnClickListener { openSettings(permission) }
            } else {
                val isPermanentlyDenied = (permission as? Permission.Runtime)?.isPermanentlyDenied == true
                val buttonTextRes = if (isPermanentlyDenied) R.string.permission_wizard_request_again else R.string.permission_wizard_allow
                binding.bContinue.setText(buttonTextRes)
                binding.bContinue.setOnClickListener {
                    binding.vLoading.show()
                    // launch can throw, and runCatching turns that into a toast instead of a
                    // crash. The request is marked and logged only when the launch succeeds.
                    // logResult receives true here and false on the settings path.
                    val result = runCatching { requestPermissionLauncher.launch(permission.manifestName) }
                    if (result.isFailure) {
                        binding.vLoading.hide()
                        Toaster.show(this, getString(R.string.permission_wizard_launch_error))
                    } else {
                        manager.markRequested()
                        analytics.logResult(permission.manifestName, true)
                    }
                }
            }
        }
    }

    /**
     * alwaysShow only controls whether a "shown" event is logged; the binding steps always run.
     */
    private fun showPage(index: Int, alwaysShow: Boolean) {
        currentIndex = index
        val page = currentPreview
        bindPreview(page, index)
        binding.cbDontShowAgain.isVisible = page.canSkipForever
        binding.bSkip.isGone = page.permission.isRequired
        binding.bContinue.isVisible = true
        bindPrimaryButton(page.permission)
        if (alwaysShow) analytics.logShown(page.permission.manifestName)
        // A Warning page is marked ignored as soon as it is displayed, so the pages filter sees it
        // as ignored on later launches.
        if (page.permission is Permission.Warning) {
            ignoreShowPolicy.ignore(page.permission)
        }
    }

    private fun bindPreview(preview: PermissionPreview, step: Int) {
        binding.vPreview.ivIcon.setImageDrawable(ContextCompat.getDrawable(this, preview.iconRes))
        val alphaAttr = ThemeUtils.resolveAttr(this, R.attr.previewAlpha)
        binding.vPreview.ivIcon.alpha = alphaAttr.float
        binding.vPreview.tvTitle.setText(preview.titleRes)
        binding.vPreview.tvDescription.setText(preview.descriptionRes)
        binding.vStepIndicator.setCurrentStepIndex(step)
    }

    private fun checkLocationPermission() {
        // Reports the current grant state to locationAccess, but only when the picked location
        // permission was one of this run's pages.
        val permission = Permission.pick(Counters.launchCount > 1)
        if (permission in pages.map { it.permission }) {
            this.locationAccess.handleResult(
                arrayOf(permission.manifestName),
                intArrayOf(if (permission.isGranted(this)) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)
            )
        }
    }

    /**
     * Only logs the already-granted permissions, not the page list. Names are cut after the last
     * dot, so android.permission.CAMERA is logged as CAMERA.
     */
    private fun collectRequiredPermissions() {
        val required = mutableListOf(
            Permission.fineLocation(),
            Permission.coarseLocation(),
            Permission.camera(),
            Permission.microphone(),
            Permission.bluetooth(),
            Permission.storage()
        )
        if (bubblesManager.isAvailable) required += Permission.overlay()
        if (Sdk.isAtLeastS) {
            required += Permission.bluetoothScan()
            required += Permission.bluetoothConnect()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            required += Permission.notifications()
        }

        val available = required.filter { it.isGranted(this) }
        val availableNames = available.map { it.manifestName.substringAfterLast(".") }
        permissionAnalytics.logAvailable(availableNames)
    }

    /**
     * Scans forward past pages that were granted in the meantime. Example: with 3 pages, current
     * index 0 and page 1 now granted, page 2 is shown. If page 2 is also granted, finishWizard
     * runs.
     */
    private fun advanceStep(skipped: Boolean) {
        if (skipped) {
            analytics.logSkipped(currentPermission.manifestName)
            skippedCount++
        }
        for (i in currentIndex + 1 until pages.size) {
            if (!pages[i].permission.isGranted(this)) {
                showPage(i, true)
                return
            }
        }
        finishWizard()
    }

    private fun finishWizard() {
        checkLocationPermission()
        initSession()
        openMain()
    }

    private fun openMain() {
        // The login_intent extra is the Intent that start() stored under the same key.
        val mainIntent = MainActivity.createIntent(this, intent.getParcelableExtra("login_intent"))
        startActivity(mainIntent)
    }

    private fun openSettings(permission: Permission) {
        binding.vLoading.show()
        val result = runCatching { settingsLauncher.launch(permission.settingsIntent(this)) }
        if (result.isFailure) {
            binding.vLoading.hide()
            Toaster.show(this, getString(R.string.permission_wizard_launch_error))
        } else {
            analytics.logResult(permission.manifestName, false)
        }
    }

    private fun initSession() {
        AppInitializer.getInstance(this).initializeComponent(SessionInitializer::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate and before any lazy property reads the injected
        // factory or policy.
        Injector.inject(this)
        super.onCreate(savedInstanceState)

        AppFlags.wizardStarted = true

        binding = ActivityPermissionsWizardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Показываем индикатор и прячем кнопки, пока не готов список
        binding.pbEmptyIndicator.isVisible = true
        binding.bSkip.isGone = true
        binding.bContinue.isGone = true

        collectRequiredPermissions()

        // When nothing needs asking, the wizard finishes at once and the buttons stay hidden.
        if (pages.isEmpty()) {
            finishWizard()
            return
        }
        binding.pbEmptyIndicator.isVisible = false
        binding.vStepIndicator.setStepCount(pages.size)
        // The step indicator is hidden when there is only one page.
        binding.vStepIndicator.isVisible = pages.size > 1
        binding.bSkip.setOnClickListener {
            // The checkbox state is applied to the current page before moving on, so the pages
            // filter can drop that permission on a later launch.
            if (binding.cbDontShowAgain.isChecked) ignoreShowPolicy.ignore(currentPermission)
            advanceStep(skipped = true)
        }

        showPage(0, true)

        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back on a required page finishes this activity and resets the application
                // holder. On an optional page, back counts as a skip.
                if (currentPermission.isRequired) {
                    finish()
                    applicationHolderProvider.get().reset(this@PermissionsWizardActivityNew)
                } else {
                    advanceStep(skipped = true)
                }
            }
        })
    }

    companion object {
        /**
         * Stores loginIntent under login_intent, which openMain passes to
         * MainActivity.createIntent.
         */
        fun start(context: Context, loginIntent: Intent) {
            val intent = intentOf("login_intent" to loginIntent)
            intent.setClass(context, PermissionsWizardActivityNew::class.java)
            context.startActivity(intent)
        }
    }
}
