/*
 * Each test clears the shared log and builds the service through Robolectric. The HTTP calls are
 * real and run on the service's own thread, so waitForLog polls while running the main looper
 * until the posted lines arrive. The tests then check the log lines and broadcasts, the alarm and
 * notification, and the alert sound. They also check the restart from preferences and the coloured
 * log in MainActivity.
 */
package ca.velnonia.moniteurdesites

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.sun.net.httpserver.HttpServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/** Les sites surveillés sont servis par un serveur HTTP local : /ok répond 200, /ko 500. */
@RunWith(RobolectricTestRunner::class)
class MonitoringServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE)
    /**
     * Same resource the service writes into failure lines.
     */
    private val fail = app.getString(R.string.keyword_fail)
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // logHistory is static, so lines from an earlier test would otherwise remain.
        MonitoringService.logHistory.clear()
        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        for ((path, code) in listOf("/ok" to 200, "/ko" to 500)) {
            // -1 means the response has no body.
            server.createContext(path) { it.sendResponseHeaders(code, -1); it.close() }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * The socket is closed as soon as its port is read, so nothing listens there and the check
     * ends in ConnectException.
     */
    private fun closedPortUrl() = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { "http://127.0.0.1:${it.localPort}/" }

    private fun waitForLog(count: Int) {
        // Up to 20 seconds; each pass sleeps so the checking thread advances, then runs the posted
        // log calls. The failure message lists what arrived.
        val end = System.currentTimeMillis() + 20_000
        while (MonitoringService.logHistory.size < count && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(MonitoringService.logHistory.toString(), count, MonitoringService.logHistory.size)
    }

    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /**
     * Null once no alarm is scheduled.
     */
    private fun nextAlarm() = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()

    @Test
    fun checksEverySiteLogsAndSchedulesTheNextCheck() {
        val closed = closedPortUrl()
        val intent = Intent(app, MonitoringService::class.java)
            .putExtra("delay", 2)
            .putStringArrayListExtra("sites", arrayListOf(url("/ok"), url("/ko"), closed))
        // Le lecteur de son de Robolectric ne lit que les médias qu'on lui décrit
        val players = mutableListOf<ShadowMediaPlayer>()
        // Without a media description, Robolectric's player cannot be prepared; here every file
        // lasts 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        val controller = Robolectric.buildService(MonitoringService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        waitForLog(3)
        // Two alerts, one for /ko and one for the closed port; the /ok line plays none.
        assertEquals(listOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.STARTED), players.map { it.state })

        val (ok, ko, down) = MonitoringService.logHistory
        assertTrue(ok, Regex("""^\[\d\d:\d\d:\d\d] ${Regex.escape(url("/ok"))} : OK \(200\)$""").matches(ok))
        assertTrue(ko, ko.endsWith("${url("/ko")} : $fail (500)"))
        assertTrue(down, down.contains("$closed : $fail (") && down.contains("ConnectException"))
        assertEquals(MonitoringService.logHistory, broadcasts("MONITOR_LOG").map { it.getStringExtra("log") })
        assertTrue(broadcasts("MONITOR_LOG").all { it.`package` == app.packageName })

        val ticks = broadcasts("COUNTDOWN_TICK")
        // A single tick: idleMainLooper() without a duration runs only tasks already due, and the
        // countdown reposts itself 1000 ms ahead. A delay of 2 gives 120.
        assertEquals(120, ticks.single().getIntExtra("remaining", -1))
        assertEquals(app.packageName, ticks.single().`package`)
        val alarm = nextAlarm()!!
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        // The looper clock has not moved since the check, so the alarm lies exactly 120 000 ms
        // ahead.
        assertEquals(SystemClock.elapsedRealtime() + 120_000, alarm.triggerAtTime)
        val notification = shadowOf(service).lastForegroundNotification!!
        assertEquals("Délai : 2 minutes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Le compte à rebours avance d'une seconde à chaque tick
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Each second moves now 1000 ms closer: 120 000, 119 000 and 118 000 ms left give 120, 119
        // and 118.
        assertEquals(listOf(120, 119, 118), broadcasts("COUNTDOWN_TICK").map { it.getIntExtra("remaining", -1) })

        // Arrêté, le service annule l'alarme, le compte à rebours et la notification
        controller.destroy()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(nextAlarm())
        // Still three ticks after 3 more seconds: onDestroy removed the countdown.
        assertEquals(3, broadcasts("COUNTDOWN_TICK").size)
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun resumesFromPrefsWhenRestartedWithoutIntent() {
        // A delay of 1 gives an alarm 60 000 ms ahead. Calling onStartCommand with null stands for
        // a system restart and reads these preferences.
        prefs.edit().putBoolean("is_monitoring", true).putInt("monitoring_delay", 1)
            .putString("sites_list", "${url("/ok")};${url("/ko")}").commit()
        val resumed = Robolectric.buildService(MonitoringService::class.java).create().get()
        resumed.onStartCommand(null, 0, 1)
        waitForLog(2)
        assertTrue(MonitoringService.logHistory[1].endsWith("${url("/ko")} : $fail (500)"))
        assertEquals(SystemClock.elapsedRealtime() + 60_000, nextAlarm()!!.triggerAtTime)

        // Surveillance arrêtée entre-temps : le service s'arrête de lui-même
        prefs.edit().putBoolean("is_monitoring", false).commit()
        val stopped = Robolectric.buildService(MonitoringService::class.java).create().get()
        // A fresh service, with is_monitoring now false, stops itself without checking.
        stopped.onStartCommand(null, 0, 1)
        assertTrue(shadowOf(stopped).isStoppedBySelf)
    }

    @Test
    fun liveLogShowsServiceLinesWithFailuresInRed() {
        prefs.edit().putString("sites_list", "${url("/ok")};${url("/ko")}").commit()
        // Full path: Start in the activity, a service built from its intent, then the lines
        // broadcast back to the screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        activity.findViewById<android.view.View>(R.id.btnStart).performClick()
        val serviceIntent = shadowOf(activity).nextStartedService
        Robolectric.buildService(MonitoringService::class.java, serviceIntent).create().startCommand(0, 1)
        waitForLog(2)

        val tvLog = activity.findViewById<android.widget.TextView>(R.id.tvLog)
        assertRedFailures(tvLog.text, 1)
        assertTrue(tvLog.text.contains(MonitoringService.logHistory[0]))
        // Default delay of 5 minutes: 300 seconds shows as 05:00.
        assertEquals("05:00", activity.findViewById<android.widget.TextView>(R.id.tvCountdown).text.toString())

        // L'historique revient quand l'écran revient
        controller.stop()
        MonitoringService.logHistory.add("[00:00:00] https://x.example : $fail (404)")
        // onStart rebuilds the log from logHistory, each line preceded by "\n", including the line
        // added while stopped; that failure line raises the red count to 2.
        controller.start()
        assertEquals(MonitoringService.logHistory.joinToString("") { "\n$it" }, tvLog.text.toString())
        assertRedFailures(tvLog.text, 2)

        activity.findViewById<android.view.View>(R.id.btnClearLog).performClick()
        assertEquals("", tvLog.text.toString())
    }

    /**
     * One red span per failure, each covering exactly the failure keyword.
     */
    private fun assertRedFailures(text: CharSequence, count: Int) {
        val spans = (text as Spanned).getSpans(0, text.length, ForegroundColorSpan::class.java)
        assertEquals(count, spans.size)
        for (span in spans) {
            assertEquals(Color.RED, span.foregroundColor)
            assertEquals(fail, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        }
    }
}
