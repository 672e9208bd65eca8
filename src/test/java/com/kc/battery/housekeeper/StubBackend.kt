package com.kc.battery.housekeeper

import android.os.Looper
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/**
 * Runs stubs/server/HKStubServer.java on the port of the app's base_url setting, with a data file.
 */
class StubBackend(data: File = File("../stubs/server/backend.properties")) {
    private val process: Process = ProcessBuilder("java", "../stubs/server/HKStubServer.java", "8866", data.path)
        .redirectErrorStream(true).start()

    init {
        check(process.inputStream.bufferedReader().readLine()?.startsWith("listening") == true) { "stub did not start" }
    }

    fun stop() {
        process.destroy()
        process.waitFor()
    }
}

/** Runs the main looper until the condition holds (network calls finish on other threads). */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Ends what a test's app leaves behind: Koin, and its screens' subscriptions on the default EventBus. */
fun tearDownApp() {
    stopKoin()
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
}
