package ca.velnonia.moniteurdesites

import android.content.Context

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Consigne chaque exception non interceptée (heure et trace) dans files/crash_log.txt,
 * puis la passe au gestionnaire qui était en place avant.
 */
class CrashHandler private constructor(
    private val context: Context,
    private val previous: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            // Appends rather than overwrites, so earlier crashes stay in the file. The formatter
            // is created on each call because SimpleDateFormat is not thread-safe and crashes can
            // come from any thread.
            File(context.filesDir, FILE_NAME).appendText("[$time] ${thread.name}\n${throwable.stackTraceToString()}\n")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Passes the exception on after logging, so the earlier handler still ends the process.
        // When there was no earlier handler, nothing runs after the log.
        previous?.uncaughtException(thread, throwable)
    }

    companion object {
        const val FILE_NAME = "crash_log.txt"

        fun init(context: Context) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // MainActivity l'appelle à chaque onCreate : un seul CrashHandler dans la chaîne
            if (current is CrashHandler) return
            // Holds the application context so the handler never keeps a reference to the activity
            // that called init.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler(context.applicationContext, current))
        }
    }
}
