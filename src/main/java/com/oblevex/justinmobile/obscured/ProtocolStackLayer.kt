/*
 * Builds a JustinProtocolLayer from the given coordinator and output, wraps it in a ProtocolStack,
 * and hands every packet passed to process to that stack.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

open class ProtocolStackLayer(coordinator: StateCoordinator, output: OutputInstance) {

    private val logger: ILogger = LoggerFactory.getLogger(ProtocolStackLayer::class.java)

    private val protocol: JustinProtocolLayer
    private val stack: ProtocolStack

    init {
        logger.debug("Initializing JustinStack0100 layer")
        protocol = JustinProtocolLayer(coordinator, output)
        stack = ProtocolStack(protocol)
        logger.debug("JustinStack0100 layer initialized")
    }

    /**
     * Returns the stack's reply unchanged.
     */
    open fun process(input: ByteArray): ByteArray {
        return stack.process(input)
    }

}
