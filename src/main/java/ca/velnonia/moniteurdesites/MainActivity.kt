/*
 * Android screen that keeps a list of site URLs, lets the user pick a check interval in minutes,
 * and starts or stops MonitoringService, showing its log and a countdown. The URL list lives in
 * the "prefs" shared preferences as one semicolon-joined string. It is loaded in onCreate and
 * rewritten after every add, edit or delete. Start passes the delay and a copy of the list to the
 * service as extras, and updateButtonStates locks editing while monitoring runs. Between onStart
 * and onStop the screen replays MonitoringService.logHistory and listens for "MONITOR_LOG" and
 * "COUNTDOWN_TICK" broadcasts.
 */
package ca.velnonia.moniteurdesites

import android.app.ActivityManager
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager

import ca.velnonia.moniteurdesites.databinding.ActivityMainBinding

import java.util.Locale

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * The adapter holds this same list instance, so every change here must be followed by a notify
     * call on the adapter to refresh the rows.
     */
    private val sites = mutableListOf<String>()
    private lateinit var adapter: SiteAdapter

    /**
     * Only updateButtonStates writes this flag; the row-click callback reads it to refuse edits
     * while monitoring.
     */
    private var isMonitoring = false

    /**
     * Appends each "log" extra on its own line; a broadcast without that extra is ignored.
     */
    private val logReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val logMsg = intent?.getStringExtra("log") ?: return
            val failKeyword = getString(R.string.keyword_fail)
            val fullMessage = "\n$logMsg"
            val spannable = SpannableString(fullMessage)
            // The index is taken on fullMessage, which already includes the leading newline, so no
            // offset is needed; only the first occurrence of the keyword is colored red.
            val start = fullMessage.indexOf(failKeyword)
            if (start != -1) {
                spannable.setSpan(ForegroundColorSpan(Color.RED), start, start + failKeyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.tvLog.append(spannable)
            // Posted so the scroll runs after the appended text has been laid out.
            binding.svLog.post { binding.svLog.fullScroll(View.FOCUS_DOWN) }
        }
    }

    private val countdownReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Remaining seconds; a missing extra shows "00:00". Example: 125 gives 2 minutes and 5
            // seconds, shown as "02:05".
            val remaining = intent?.getIntExtra("remaining", 0) ?: 0
            val minutes = remaining / 60
            val seconds = remaining % 60
            binding.tvCountdown.text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // A failure in CrashHandler.init is only printed, so the screen still starts.
        try {
            CrashHandler.init(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Top padding adds the action bar height to the system bar inset, because the bar overlays
        // edge-to-edge content. If the attribute does not resolve, 56 dp is used; at density 2.0
        // that is 112 px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.mainContainer) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val tv = TypedValue()
            val actionBarHeight = if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            } else {
                (56 * resources.displayMetrics.density).toInt()
            }

            v.setPadding(
                systemBars.left + (12 * resources.displayMetrics.density).toInt(),
                systemBars.top + actionBarHeight + (8 * resources.displayMetrics.density).toInt(),
                systemBars.right + (12 * resources.displayMetrics.density).toInt(),
                systemBars.bottom + (12 * resources.displayMetrics.density).toInt()
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }

        // Fills sites before the adapter is created, so the first layout already shows the saved
        // list without any notify call.
        loadSites()
        setupRecyclerView()
        setupSpinner()
        setupButtons()
        setupFooter()
        setupHeader()

        // Button state comes from whether the service is actually running, not from the stored
        // is_monitoring flag.
        val running = isServiceRunning(MonitoringService::class.java)
        updateButtonStates(running)
    }

    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any {
            serviceClass.name == it.service.className
        }
    }

    /**
     * Start and Stop are always in opposite enabled states; the URL field, the Add button, the
     * delay spinner and list edits are locked while monitoring.
     */
    private fun updateButtonStates(monitoring: Boolean) {
        isMonitoring = monitoring
        
        // Gestion du bouton Démarrer
        binding.btnStart.isEnabled = !monitoring
        binding.btnStart.alpha = if (monitoring) 0.5f else 1.0f
        
        // Gestion du bouton Arrêter
        binding.btnStop.isEnabled = monitoring
        binding.btnStop.alpha = if (monitoring) 1.0f else 0.5f
        
        // Verrouiller l'édition quand le moniteur tourne
        binding.etUrl.isEnabled = !monitoring
        binding.btnAdd.isEnabled = !monitoring
        binding.spinnerDelay.isEnabled = !monitoring
        
        // Style visuel de la liste si monitoring
        binding.rvSites.alpha = if (monitoring) 0.6f else 1.0f
    }

    private fun setupHeader() {
        try {
            // Any exception here, including a missing custom view, falls back to a plain title
            // with a fixed version string.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = pInfo.versionName
            supportActionBar?.apply {
                setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM or ActionBar.DISPLAY_SHOW_HOME)
                setDisplayShowHomeEnabled(true)
                setIcon(R.mipmap.ic_launcher)
                setCustomView(R.layout.layout_action_bar)
                customView.apply {
                    findViewById<TextView>(R.id.tvActionBarTitle).text = getString(R.string.app_name)
                    findViewById<TextView>(R.id.tvActionBarVersion).text = "v${versionName}"
                }
            }
        } catch (e: Exception) {
            supportActionBar?.title = "${getString(R.string.app_name)} v1.4.0"
        }
    }

    private fun setupRecyclerView() {
        // Empêcher l'édition si le moniteur est actif
        adapter = SiteAdapter(sites) { pos -> 
            if (!isMonitoring) {
                showEditDialog(pos)
            } else {
                // Shows the start-log text cut before " (" (the whole text if that marker is
                // absent), followed by "...".
                Toast.makeText(this, "${getString(R.string.log_started_prefix).substringBefore(" (")}...", Toast.LENGTH_SHORT).show()
            }
        }
        binding.rvSites.layoutManager = LinearLayoutManager(this)
        binding.rvSites.adapter = adapter
    }

    private fun setupSpinner() {
        // Minutes offered; setSelection(2) makes 5 minutes the default.
        val delays = listOf(1, 2, 5, 10, 15, 30, 60)
        val options = delays.map { delay ->
            val minText = if (delay == 1) resources.getQuantityString(R.plurals.minutes_only, 1) 
                          else resources.getQuantityString(R.plurals.minutes_only, 2)
            "$delay $minText"
        }
        val spinnerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, options)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerDelay.adapter = spinnerAdapter
        binding.spinnerDelay.setSelection(2)
    }

    private fun setupButtons() {
        binding.btnAdd.setOnClickListener {
            var url = binding.etUrl.text.toString().trim()
            if (url.isNotEmpty()) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) url = "https://$url"
                val alreadyExists = sites.any { it.lowercase() == url.lowercase() }
                if (alreadyExists) {
                    Toast.makeText(this, getString(R.string.error_duplicate_url), Toast.LENGTH_SHORT).show()
                } else {
                    // The entry is saved first, then the adapter is told about the new last row.
                    sites.add(url); saveSites(); adapter.notifyItemInserted(sites.size - 1)
                    binding.etUrl.text.clear()
                }
            } else {
                Toast.makeText(this, getString(R.string.error_empty_url), Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnStart.setOnClickListener {
            if (sites.isEmpty()) {
                Toast.makeText(this, getString(R.string.error_no_sites), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Vérification explicite des alarmes exactes (Android 12+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                if (!alarmManager.canScheduleExactAlarms()) {
                    val intent = Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                    startActivity(intent)
                    Toast.makeText(this, "Veuillez autoriser les alarmes exactes pour le moniteur", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
            }

            // Takes the number before the first space of the label, so "5 minutes" gives 5; this
            // relies on labels built in setupSpinner starting with the number.
            val delayStr = binding.spinnerDelay.selectedItem.toString().split(" ")[0]
            val delay = delayStr.toInt()

            val serviceIntent = Intent(this, MonitoringService::class.java).apply {
                putExtra("delay", delay)
                // A snapshot copy of the list is sent to the service.
                putStringArrayListExtra("sites", ArrayList(sites))
            }
            
            // Sauvegarde de l'état et du délai
            getSharedPreferences("prefs", MODE_PRIVATE).edit().apply {
                putBoolean("is_monitoring", true)
                putInt("monitoring_delay", delay) // On sauvegarde le délai choisi par l'utilisateur
                apply()
            }

            startForegroundService(serviceIntent)
            binding.tvLog.append("\n${getString(R.string.log_started_prefix)} ${delay} min)")
            
            updateButtonStates(true)
        }

        binding.btnStop.setOnClickListener {
            // Stop also stores is_monitoring as false and resets the countdown display, since no
            // further ticks are expected.
            stopService(Intent(this, MonitoringService::class.java))
            
            // Mise à jour de l'état
            getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("is_monitoring", false).apply()
            
            binding.tvLog.append("\n${getString(R.string.log_stopped_label)}")
            binding.tvCountdown.text = "--:--"
            updateButtonStates(false)
        }

        binding.btnClearLog.setOnClickListener {
            // Clears only the view; MonitoringService.logHistory is replayed again on the next
            // onStart.
            binding.tvLog.text = ""
        }
    }

    private fun setupFooter() {
        binding.llFooter.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://footer-site.example"))
            startActivity(intent)
        }
    }

    /**
     * Positive button replaces the entry with the trimmed text and negative deletes it; unlike
     * Add, this path adds no scheme and does not check duplicates.
     */
    private fun showEditDialog(pos: Int) {
        val et = EditText(this)
        et.setText(sites[pos])
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_edit_title))
            .setView(et)
            .setPositiveButton(getString(R.string.btn_update_label)) { _, _ -> 
                val newText = et.text.toString().trim()
                // Blank text leaves the entry unchanged.
                if (newText.isNotEmpty()) { 
                    sites[pos] = newText; saveSites(); adapter.notifyItemChanged(pos) 
                }
            }
            .setNegativeButton(getString(R.string.btn_delete_label)) { _, _ -> 
                sites.removeAt(pos); saveSites(); adapter.notifyItemRemoved(pos); adapter.notifyItemRangeChanged(pos, sites.size) 
            }
            .setNeutralButton(getString(R.string.btn_cancel_label), null)
            .show()
    }

    /**
     * Entries are joined with ";", so a URL containing ";" would come back as two entries; an
     * empty list is saved as "".
     */
    private fun saveSites() {
        getSharedPreferences("prefs", MODE_PRIVATE).edit().putString("sites_list", sites.joinToString(";")).apply()
    }

    private fun loadSites() {
        getSharedPreferences("prefs", MODE_PRIVATE).getString("sites_list", "")?.let { 
            // The guard is needed because splitting "" on ";" would give one empty entry.
            if (it.isNotEmpty()) { 
                sites.clear(); sites.addAll(it.split(";")) 
            } 
        }
    }

    /**
     * Rebuilds the log from the service history each time the screen becomes visible, then
     * registers the receivers for live updates.
     */
    override fun onStart() {
        super.onStart()
        binding.tvLog.text = ""
        for (logMsg in MonitoringService.logHistory) {
            val failKeyword = getString(R.string.keyword_fail)
            val spannable = SpannableString("\n$logMsg")
            // Here the index is taken on logMsg without the leading newline, hence the +1 shift
            // when applying the span.
            val start = logMsg.indexOf(failKeyword)
            if (start != -1) {
                // +1 pour le saut de ligne ajouté en tête
                spannable.setSpan(ForegroundColorSpan(Color.RED), start + 1, start + 1 + failKeyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.tvLog.append(spannable)
        }
        binding.svLog.post { binding.svLog.fullScroll(View.FOCUS_DOWN) }
        
        val logFilter = IntentFilter("MONITOR_LOG")
        val countdownFilter = IntentFilter("COUNTDOWN_TICK")
        
        // Android 13 and later require an export flag, so the receivers are registered as not
        // exported there; older versions pass flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(logReceiver, logFilter, RECEIVER_NOT_EXPORTED)
            registerReceiver(countdownReceiver, countdownFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(logReceiver, logFilter, 0)
            registerReceiver(countdownReceiver, countdownFilter, 0)
        }
    }

    /**
     * Unregistering matches the registration in onStart, so broadcasts are only handled while the
     * screen is visible.
     */
    override fun onStop() {
        super.onStop()
        unregisterReceiver(logReceiver)
        unregisterReceiver(countdownReceiver)
    }
}
