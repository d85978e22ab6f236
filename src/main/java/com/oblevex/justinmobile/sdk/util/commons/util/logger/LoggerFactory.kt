package com.oblevex.justinmobile.sdk.util.commons.util.logger

import com.oblevex.justinmobile.obscured.ClassNameResolver
import com.oblevex.justinmobile.obscured.DefaultLogger

/**
 * Each getLogger call builds a new DefaultLogger, so callers keep it in a static field.
 */
object LoggerFactory {
    /**
     * Return a logger for the class passed as parameter
     *
     * @param clazz
     * the class the logger is requested for
     * @return logger
     */
    fun getLogger(clazz: Class<*>): ILogger {
        // ClassNameResolver turns the class into a name, which then goes to the String overload.
        return getLogger(ClassNameResolver.resolve(clazz))
    }

    /**
     * Return a logger for the name passed as parameter.
     *
     * @param name
     * The name of the [ILogger]
     * @return logger
     */
    fun getLogger(name: String): ILogger = DefaultLogger()
}
