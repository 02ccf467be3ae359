/*
 * Drives MainActivity under Robolectric through its real views. Sites are seeded in the "prefs"
 * file the activity and service share, and each test builds a fresh activity with open(). The
 * helpers force a layout so rows exist, allow exact alarms before Start, and run the main looper
 * before reading toasts. The tests then check the visible state, the saved preferences and the
 * intents the activity starts or stops.
 */
package ca.velnonia.moniteurdesites

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import ca.velnonia.moniteurdesites.databinding.ActivityMainBinding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs: SharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    /**
     * With no argument, whatever is already saved is kept; ("a", "b") is stored as "a;b". setup
     * runs the activity up to resumed, so the list is loaded.
     */
    private fun open(vararg sites: String): MainActivity {
        if (sites.isNotEmpty()) prefs.edit().putString("sites_list", sites.joinToString(";")).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Binds to the already inflated container each time it is read; it does not inflate anything
     * new.
     */
    private val MainActivity.views: ActivityMainBinding
        get() = ActivityMainBinding.bind(findViewById(R.id.main_container))

    private fun MainActivity.rowText(pos: Int): String {
        // Robolectric does not lay views out on its own; without this measure and layout no holder
        // exists, and the !! below throws.
        views.rvSites.measure(0, 0); views.rvSites.layout(0, 0, 480, 800)
        return views.rvSites.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.tvUrl).text.toString()
    }

    private fun MainActivity.pressStart() {
        // Without this, Start opens the exact-alarm settings instead (see
        // startIsRefusedWithoutSitesOrExactAlarms).
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        views.btnStart.performClick()
    }

    private fun latestToast(): String? {
        // Runs posted work first, so a toast shown through the main looper is counted.
        ShadowLooper.idleMainLooper()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun opensWithHeaderDelaysAndSavedSites() {
        val activity = open("https://a.example", "https://b.example")
        val bar = activity.supportActionBar!!.customView
        assertEquals("Moniteur de sites", bar.findViewById<TextView>(R.id.tvActionBarTitle).text.toString())
        assertEquals("v1.4.0", bar.findViewById<TextView>(R.id.tvActionBarVersion).text.toString())
        val spinner = activity.views.spinnerDelay
        assertEquals(7, spinner.adapter.count)
        assertEquals("1 minute", spinner.adapter.getItem(0))
        assertEquals("5 minutes", spinner.selectedItem)
        assertEquals("60 minutes", spinner.adapter.getItem(6))
        assertEquals(2, activity.views.rvSites.adapter!!.itemCount)
        assertEquals("https://b.example", activity.rowText(1))
        assertTrue(activity.views.btnStart.isEnabled)
        assertFalse(activity.views.btnStop.isEnabled)

        // Rouverte pendant que le service tourne : seul Arrêter est actif
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(context, MonitoringService::class.java) }
        // Listing the service as running makes the next activity open in the monitoring state;
        // open() with no argument keeps the two saved sites.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        val reopened = open().views
        assertFalse(reopened.btnStart.isEnabled || reopened.etUrl.isEnabled)
        assertTrue(reopened.btnStop.isEnabled)
    }

    @Test
    fun addsSiteWithSchemeAndRefusesDuplicateOrEmpty() {
        val activity = open()
        val v = activity.views
        v.etUrl.setText("example.org")
        v.btnAdd.performClick()
        assertEquals("https://example.org", prefs.getString("sites_list", null))
        assertEquals("https://example.org", activity.rowText(0))
        assertEquals("", v.etUrl.text.toString())

        v.etUrl.setText("EXAMPLE.org")
        v.btnAdd.performClick()
        assertEquals(context.getString(R.string.error_duplicate_url), latestToast())
        v.etUrl.setText("http://autre.example")
        v.btnAdd.performClick()
        assertEquals("https://example.org;http://autre.example", prefs.getString("sites_list", null))

        v.etUrl.setText("   ")
        v.btnAdd.performClick()
        assertEquals(context.getString(R.string.error_empty_url), latestToast())
        assertEquals(2, v.rvSites.adapter!!.itemCount)
    }

    @Test
    fun editsAndDeletesSiteByTappingItsRow() {
        val activity = open("https://a.example", "https://b.example")
        // Lays out first so the row exists; returns the last dialog shown, or null.
        fun tapRow(pos: Int): AlertDialog? {
            activity.rowText(pos)
            activity.views.rvSites.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
            return ShadowDialog.getLatestDialog() as AlertDialog?
        }

        val edit = tapRow(1)!!
        (edit.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("https://c.example")
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the dialog's click handling finish before the preferences are read.
        ShadowLooper.idleMainLooper()
        assertEquals("https://a.example;https://c.example", prefs.getString("sites_list", null))
        assertEquals("https://c.example", activity.rowText(1))

        // The negative button deletes the row: "a;c" becomes "c".
        tapRow(0)!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("https://c.example", prefs.getString("sites_list", null))
        assertEquals(1, activity.views.rvSites.adapter!!.itemCount)

        // Pendant la surveillance, le tap est refusé par un toast
        activity.pressStart()
        // Clears the earlier dialogs, so null shows that this tap opened none.
        ShadowDialog.reset()
        assertNull(tapRow(0))
        assertEquals("Surveillance démarrée...", latestToast())
    }

    @Test
    fun startLaunchesMonitoringServiceAndLocksEditing() {
        val activity = open("https://a.example")
        val v = activity.views
        activity.pressStart()
        val intent = shadowOf(activity).nextStartedService
        assertEquals(MonitoringService::class.java.name, intent.component!!.className)
        assertEquals(5, intent.getIntExtra("delay", 0))
        assertEquals(listOf("https://a.example"), intent.getStringArrayListExtra("sites"))
        assertTrue(prefs.getBoolean("is_monitoring", false))
        assertEquals(5, prefs.getInt("monitoring_delay", 0))
        assertTrue(v.tvLog.text.endsWith("\nSurveillance démarrée (délai : 5 min)"))
        assertFalse(v.btnStart.isEnabled || v.etUrl.isEnabled || v.btnAdd.isEnabled || v.spinnerDelay.isEnabled)
        assertTrue(v.btnStop.isEnabled)
    }

    @Test
    fun stopEndsMonitoringAndUnlocksEditing() {
        val activity = open("https://a.example")
        val v = activity.views
        activity.pressStart()
        // 299 seconds shows as 04:59 (4 minutes, 59 seconds); after Stop, the display returns to
        // --:--.
        context.sendBroadcast(Intent("COUNTDOWN_TICK").setPackage(context.packageName).putExtra("remaining", 299))
        ShadowLooper.idleMainLooper()
        assertEquals("04:59", v.tvCountdown.text.toString())

        v.btnStop.performClick()
        assertEquals(MonitoringService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
        assertFalse(prefs.getBoolean("is_monitoring", true))
        assertTrue(v.tvLog.text.endsWith("\nSurveillance arrêtée"))
        assertEquals("--:--", v.tvCountdown.text.toString())
        assertTrue(v.btnStart.isEnabled && v.etUrl.isEnabled && v.btnAdd.isEnabled && v.spinnerDelay.isEnabled)
        assertFalse(v.btnStop.isEnabled)
    }

    @Test
    fun startIsRefusedWithoutSitesOrExactAlarms() {
        val activity = open()
        activity.views.btnStart.performClick()
        assertEquals(context.getString(R.string.error_no_sites), latestToast())

        activity.views.etUrl.setText("a.example")
        activity.views.btnAdd.performClick()
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        activity.views.btnStart.performClick()
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedService)
        assertFalse(prefs.getBoolean("is_monitoring", false))
        assertTrue(activity.views.btnStart.isEnabled)
    }

    @Test
    fun footerOpensTheWebSite() {
        val activity = open()
        activity.views.llFooter.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://footer-site.example", intent.dataString)
    }

    @Test
    fun crashHandlerRecordsAndHandsOnUncaughtExceptions() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup().recreate()
            val boom = IllegalStateException("boum")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
            assertEquals(listOf<Throwable>(boom), handedOn)
            val text = File(context.filesDir, CrashHandler.FILE_NAME).readText()
            assertTrue(text, Regex("""^\[\d{4}-\d\d-\d\d \d\d:\d\d:\d\d] """).containsMatchIn(text))
            assertTrue(text, text.contains("java.lang.IllegalStateException: boum") && text.contains("at ca.velnonia"))
            // recréée, l'activité n'enchaîne pas un second CrashHandler : une seule trace
            assertEquals(1, Regex("boum").findAll(text).count())
        } finally {
            // Restores the process-wide handler for the other tests.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
