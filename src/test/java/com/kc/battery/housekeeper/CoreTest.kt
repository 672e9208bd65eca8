/*
 * Robolectric tests of the Koin wiring and of the remote calls, run against a StubBackend started
 * once for the whole class. View models come from Koin's global context, and requests go through
 * the real data source. Tests wait with idleUntil for a LiveData value or for the returned Job to
 * complete.
 */
package com.kc.battery.housekeeper

import com.kc.battery.housekeeper.bean.HKFeedbackBean
import com.kc.battery.housekeeper.bean.HKUpdateRequest
import com.kc.battery.housekeeper.bean.base.HKResultData
import com.kc.battery.housekeeper.repository.datasource.HKRemoteDataSource
import com.kc.battery.housekeeper.vm.HKFeedbackViewModel
import com.kc.battery.housekeeper.vm.HKMainViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    @After
    fun tearDown() = tearDownApp()

    /**
     * Builds an update request for a config key, always with the same app source.
     */
    private fun update(key: String) = HKUpdateRequest().apply {
        appSource = "wnyhgj"
        configKey = key
    }

    @Test
    fun koinGivesTheViewModelsOverOneDataSource() {
        val koin = GlobalContext.get()
        val main = koin.get<HKMainViewModel>()
        val feedback = koin.get<HKFeedbackViewModel>()
        // Each get returns a new view model, while the remote data source is one shared instance.
        assertTrue(main !== koin.get<HKMainViewModel>())
        assertSame(koin.get<HKRemoteDataSource>(), koin.get<HKRemoteDataSource>())
        assertNull(feedback.feedbackResult.value)
    }

    @Test
    fun feedbackAndUpdateComeBackFromTheBackEnd() {
        val koin = GlobalContext.get()
        val feedback = koin.get<HKFeedbackViewModel>()
        feedback.submitFeedback(HKFeedbackBean("耗电太快", "13800000000"))
        idleUntil { feedback.feedbackResult.value != null }
        assertEquals("感谢您的反馈，我们会尽快处理", feedback.feedbackResult.value)
        // The stub back end writes feedback to a log file, so the submitted text must appear
        // there.
        assertTrue(File("../stubs/server/feedback.log").readText().contains("耗电太快"))

        val main = koin.get<HKMainViewModel>()
        main.requestUpdate(update("version_message_info"))
        idleUntil { main.updateLiveData().value != null }
        // Status 1 and configValue carrying the stub's version JSON.
        assertEquals(1, main.updateLiveData().value!!.status)
        assertTrue(main.updateLiveData().value!!.configValue!!.contains("\"versionId\":\"1.0.1\""))
    }

    @Test
    fun anotherBodyCodeIsAnErrorAndLeavesTheDataAlone() {
        val main = GlobalContext.get().get<HKMainViewModel>()
        // An unknown key completes the job but leaves the LiveData null. The data source reports
        // it as an Error whose message names the key.
        val job = main.requestUpdate(update("no_such_key"))
        idleUntil { job.isCompleted }
        assertNull(main.updateLiveData().value)
        val result = runBlocking { HKRemoteDataSource().getUpdateStatus(update("no_such_key")) }
        assertTrue((result as HKResultData.Error).exception.message!!.contains("no config for no_such_key"))
    }

    @Test
    fun aServerThatIsNotRunningIsAnError() {
        // With the back end stopped, feedback still yields a non-null result, while the data
        // source call itself returns an Error.
        backend.stop()
        try {
            val feedback = GlobalContext.get().get<HKFeedbackViewModel>()
            val job = feedback.submitFeedback(HKFeedbackBean("a", "b"))
            idleUntil { job.isCompleted }
            assertNotNull(feedback.feedbackResult.value)
            assertTrue(runBlocking { HKRemoteDataSource().feedback(HKFeedbackBean("a", "b")) } is HKResultData.Error)
        } finally {
            // Starts a new back end so that later tests and stopBackend find one running.
            backend = StubBackend()
        }
    }

    companion object {
        /**
         * One stub server shared by the whole class, replaced whenever a test stops it.
         */
        private lateinit var backend: StubBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StubBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }
}
