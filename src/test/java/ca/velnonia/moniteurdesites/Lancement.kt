/*
 * Writes -Dsites into the "prefs" file before the activity is built, so MainActivity reads it when
 * created, then prints the header, list and delay. With -Ddemarrer set, it presses Start and runs
 * the service from the recorded intent, then pumps the main looper while the checks run on their
 * own thread.
 */
package ca.velnonia.moniteurdesites

import android.content.Context
import android.widget.TextView

import ca.velnonia.moniteurdesites.databinding.ActivityMainBinding

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper

/**
 * Démarrage de l'application dans son hôte, Robolectric (voir README) : ouvre MainActivity et affiche l'écran.
 * -Dsites="url;url" remplit la liste ; -Ddemarrer=N appuie sur Démarrer et laisse la surveillance tourner N secondes.
 */
@RunWith(RobolectricTestRunner::class)
class Lancement {
    @Test
    fun lancer() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
        // commit is synchronous, so the value is stored before the activity is created.
        System.getProperty("sites")?.let { prefs.edit().putString("sites_list", it).commit() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = ActivityMainBinding.bind(activity.findViewById(R.id.main_container))
        val bar = activity.supportActionBar!!.customView
        println("== ${bar.findViewById<TextView>(R.id.tvActionBarTitle).text} ${bar.findViewById<TextView>(R.id.tvActionBarVersion).text} ==")
        println("${screen.tvSites.text} : " + prefs.getString("sites_list", ""))
        println("Délai : ${screen.spinnerDelay.selectedItem}")

        // Without the property, the run ends after the printout.
        val seconds = System.getProperty("demarrer")?.toInt() ?: return
        // Allowing exact alarms keeps Start from opening the system settings instead of starting
        // the service.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        screen.btnStart.performClick()
        // Robolectric only records the startService intent; the service is built here from that
        // intent and given one start.
        val service = Robolectric.buildService(MonitoringService::class.java, shadowOf(activity).nextStartedService)
            .create().startCommand(0, 1)
        // For 3 seconds: 30 rounds, each sleeping 100 ms so the checks can progress, then
        // advancing the looper clock 100 ms so log lines and ticks reach the screen.
        repeat(seconds * 10) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        println("Compte à rebours : ${screen.tvCountdown.text}")
        screen.btnStop.performClick()
        // Destroying the service cancels its alarm and countdown after Stop has been pressed.
        service.destroy()
        println("Journal :${screen.tvLog.text}")
    }
}
