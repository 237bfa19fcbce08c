/*
 * A JUnit rule that swaps the JVM's default time zone for the length of each test and puts the old
 * one back afterwards.
 */
package collab

import org.junit.rules.ExternalResource
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Locale
import java.util.TimeZone

/**
 * The device's zone is one where it is midday now, whenever the test runs (the zone before comes
 * back after it): home and the widgets list today's meetings, and a meeting a test makes a little
 * ahead of now stays in that day.
 */
class MiddayZone : ExternalResource() {
    private val zone = TimeZone.getDefault()

    /**
     * The offset is 12 minus the UTC hour: at 15:00 UTC the zone is GMT-03:00, where it is 12:00;
     * at 02:00 UTC it is GMT+10:00.
     */
    override fun before() = TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 12 - ZonedDateTime.now(ZoneOffset.UTC).hour)))

    override fun after() = TimeZone.setDefault(zone)
}
