/*
 * Runs the site checks inside a foreground service. onStartCommand takes the site list and delay
 * from the starting intent or, when started with none, from what it already holds or from the
 * shared preferences. checkSites arms the next exact alarm, restarts the one-second countdown on
 * the main handler and gives a copy of the list to a single background thread. Each result line
 * returns to the main thread through log, which stores it, broadcasts it and plays an alert on
 * failure. onDestroy cancels the alarm, the ticks and any pending work.
 */
package ca.velnonia.moniteurdesites

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock

import androidx.core.app.NotificationCompat

import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Service au premier plan : vérifie chaque site par HTTP tout de suite, puis toutes les « delay » minutes
 * (prochaine vérification posée en alarme exacte), diffuse le journal (MONITOR_LOG) et le compte à rebours
 * (COUNTDOWN_TICK) à MainActivity.
 */
class MonitoringService : Service() {

    /**
     * Held in the companion, so it outlasts each service and activity instance within the process;
     * the service adds to it only from main-thread posts.
     */
    companion object {
        /** Les lignes du journal depuis le lancement de l'application, que MainActivity réaffiche dans onStart. */
        val logHistory = mutableListOf<String>()

        private const val CHANNEL_ID = "monitoring_channel"
        private const val NOTIFICATION_ID = 1
        /**
         * Applies to both connecting and reading, so one unresponsive site can hold the checking
         * thread for about 20 seconds before the next site is tried.
         */
        private const val TIMEOUT_MS = 10_000
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * One thread checks the sites one after another; a batch started while an earlier one is still
     * running waits in the queue.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var sites = listOf<String>()
    private var delay = 5
    /**
     * elapsedRealtime moment of the next check, shared by the alarm and the countdown.
     */
    private var nextCheckAt = 0L

    private val countdown = object : Runnable {
        override fun run() {
            // Integer division truncates, so 119 500 ms left shows 119; once the moment has passed
            // it stays at 0, and the ticks go on until removed.
            val remaining = ((nextCheckAt - SystemClock.elapsedRealtime()) / 1000).coerceAtLeast(0).toInt()
            sendBroadcast(Intent("COUNTDOWN_TICK").setPackage(packageName).putExtra("remaining", remaining))
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Built once. Its intent carries no extras, so an alarm-triggered start falls into the
     * no-extras branch below; onDestroy cancels with this same PendingIntent.
     */
    private val alarmIntent by lazy {
        PendingIntent.getForegroundService(this, 0, Intent(this, MonitoringService::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With extras, the list and delay are replaced; without them, a service already holding
        // sites (alarm while alive) keeps them, and an empty one (recreated) reads the
        // preferences.
        val sitesExtra = intent?.getStringArrayListExtra("sites")
        if (sitesExtra != null) {
            sites = sitesExtra
            // A missing delay extra keeps the current value.
            delay = intent.getIntExtra("delay", delay)
        } else if (sites.isEmpty()) {
            // Relancé par le système (sans intent) ou par l'alarme : reprise depuis les préférences
            val prefs = getSharedPreferences("prefs", MODE_PRIVATE)
            // Monitoring was switched off in the meantime: stop instead of resuming.
            if (!prefs.getBoolean("is_monitoring", false)) {
                stopSelf()
                return START_NOT_STICKY
            }
            delay = prefs.getInt("monitoring_delay", delay)
            // "a;b" gives [a, b]; an empty string gives [""], which the filter turns into an empty
            // list.
            sites = prefs.getString("sites_list", "").orEmpty().split(";").filter { it.isNotEmpty() }
        }

        // Comes before any work, since a service started with startForegroundService has to enter
        // the foreground promptly.
        startForeground(NOTIFICATION_ID, buildNotification())
        checkSites()
        // The system recreates the service with a null intent, which leads to the preference
        // branch.
        return START_STICKY
    }

    private fun buildNotification(): android.app.Notification {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Délai : ${resources.getQuantityString(R.plurals.minutes, delay, delay)}")
            .setOngoing(true)
            .build()
    }

    private fun checkSites() {
        // Prochaine vérification en alarme exacte ; le compte à rebours la suit
        nextCheckAt = SystemClock.elapsedRealtime() + delay * 60_000L
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextCheckAt, alarmIntent)
        // Removing first keeps a single countdown loop when onStartCommand runs again.
        handler.removeCallbacks(countdown)
        handler.post(countdown)

        // Copy taken on the main thread, so a later reassignment of sites does not touch the
        // running loop.
        val toCheck = sites.toList()
        executor.execute {
            for (site in toCheck) {
                val line = checkSite(site)
                handler.post { log(line) }
            }
        }
    }

    /** Une ligne de journal : l'heure, l'adresse, puis le code HTTP ou l'erreur ; dès 400, un échec. */
    private fun checkSite(site: String): String {
        val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        val fail = getString(R.string.keyword_fail)
        return try {
            // A malformed address or a scheme without an HttpURLConnection ends in the catch, with
            // the exception class shown.
            val connection = URL(site).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                val code = connection.responseCode
                // 400 and up is a failure, e.g. 500 gives the failure keyword followed by (500);
                // 2xx and 3xx codes read OK.
                if (code >= 400) "[$time] $site : $fail ($code)" else "[$time] $site : OK ($code)"
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            "[$time] $site : $fail (${e.javaClass.simpleName} : ${e.message})"
        }
    }

    private fun log(line: String) {
        logHistory.add(line)
        sendBroadcast(Intent("MONITOR_LOG").setPackage(packageName).putExtra("log", line))
        // Only lines carrying the failure keyword sound. If create returns null, nothing plays;
        // each player releases itself when finished.
        if (line.contains(getString(R.string.keyword_fail))) {
            MediaPlayer.create(this, R.raw.alert)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        }
    }

    override fun onDestroy() {
        // The null token drops every pending tick and queued log post.
        handler.removeCallbacksAndMessages(null)
        // Interrupts a running check and discards queued batches.
        executor.shutdownNow()
        (getSystemService(ALARM_SERVICE) as AlarmManager).cancel(alarmIntent)
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
}
