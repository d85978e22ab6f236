package atd.m

import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The result implementation for the time zone offset.
 */
class TimeZoneOffset : LongResult {

    override val value: Long
        get() = invokeOffset(arrayOf<Any?>(this), 1125114191, -1125114191, System.identityHashCode(this)) as Long

    companion object {

        fun invokeOffset(args: Array<Any?>, first: Int, second: Int, third: Int): Any = computeOffset(args)

        /**
         * Computes the raw offset of the default time zone in minutes.
         *
         * @return  The time zone offset.
         */
        private fun computeOffset(args: Array<Any?>): Any {
            args[0] as TimeZoneOffset
            return TimeUnit.MINUTES.convert(
                TimeZone.getDefault().rawOffset.toLong(), TimeUnit.MILLISECONDS)
        }
    }
}
