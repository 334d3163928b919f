/*
 * Checks that AllSdkManager runs SDKs added with add inline on the calling thread in add order,
 * and those added with addAsync on an Rx cached scheduler thread. unInit then calls unInit on the
 * sync SDKs in order before the async one, interrupts an async init still running, and leaves both
 * lists empty.
 */
package com.galmelix.baselibrary.app_init

import android.app.Application
import com.galmelix.baselibrary.app_init.interfaces.ISdkInitInterface
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class AllSdkManagerTest {
    @Test
    fun sdksInitInOrderAsyncOnIoAndUnInitStopsAll() {
        val log = Collections.synchronizedList(ArrayList<String>())
        val started = CountDownLatch(1); val stopped = CountDownLatch(1)
        // Each fake SDK logs its name plus the current thread's name on init, and "-name" on
        // unInit.
        fun sdk(n: String, work: () -> Unit = {}) = object : ISdkInitInterface {
            override fun init(baseApp: Application) { log += n + Thread.currentThread().name; work() }
            override fun unInit() { log += "-$n" }
        }
        val m = AllSdkManager.instance
        m.add(sdk("a")).addAsync(sdk("c") {
            started.countDown()
            // The long sleep means stopped counts down only if unInit interrupts the running async
            // init.
            try { Thread.sleep(600_000) } catch (e: InterruptedException) { stopped.countDown() }
        }).add(sdk("b")).init(RuntimeEnvironment.getApplication())
        // Waits until c's init has begun, so unInit meets an init in progress.
        assertTrue(started.await(60, SECONDS))
        m.unInit()
        assertTrue(stopped.await(60, SECONDS))
        val me = Thread.currentThread().name
        // Pairing a and b with the test thread's name proves they ran inline.
        assertEquals(listOf("a$me", "b$me", "-a", "-b", "-c"), log.filter { !it.startsWith("c") })
        // The Application's own init may also run the async list once c is in it.
        assertTrue(log.filter { it.startsWith("c") }.run { isNotEmpty() && all { it.startsWith("cRxCachedThreadScheduler") } })
        assertTrue(m.mSdkList.isEmpty() && m.mAsyncSdkList.isEmpty())
    }
}
