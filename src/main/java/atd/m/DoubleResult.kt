package atd.m

/**
 * A result that either holds a [Double] value or is one of the states in [States].
 */
interface DoubleResult {

    /**
     * Holds the [DoubleResult] instances that carry no value.
     */
    object States {

        /**
         * The [Empty] instance.
         */
        object Empty : DoubleResult

        /**
         * The [Failure] instance.
         */
        object Failure : DoubleResult
    }

    class Success(val value: Double) : DoubleResult {

        companion object {

            /**
             * Returns the value of the [Success] passed as the first element of [args].
             */
            fun readValue(args: Array<Any?>, first: Int, second: Int, third: Int): Any =
                (args[0] as Success).value
        }
    }
}
