/*
 * Turns on file logging and writes one entry under the UI category and one under ANALYTICS. It
 * then takes the log file and checks that only the first entry was written. The logger factory is
 * global, so the teardown stops file writing and resets the flag for other tests.
 */
package net.evvotec.logger

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogFileTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Teardown runs even after a failed assertion, so file logging never stays on.
        LoggerFactory.stopWritingLogsToFile(context)
        LoggerFactory.printToFile = false
    }

    @Test
    fun writesLoggableEntriesToTheLogFileAndLeavesHiddenCategoriesOut() {
        // The flag is set before startWritingLogsToFile, and the teardown undoes the two in
        // reverse order.
        LoggerFactory.printToFile = true
        LoggerFactory.startWritingLogsToFile(context)

        LoggerFactory.createLogger("Test", "UI", "[prefix]").d("hello file")
        LoggerFactory.createLogger("Test", "ANALYTICS").d("not for the file")

        // A null file fails the next assertion.
        val file = LoggerFactory.getLogsFileAndReset(context)
        assertNotNull(file)
        val text = file!!.readText()
        // A written line carries the category and the prefix in brackets before the message.
        assertTrue(text, text.contains("[UI] [prefix] hello file"))
        assertFalse(text, text.contains("not for the file"))
    }
}
