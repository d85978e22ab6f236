/*
 * Runs state machines over a fixed transition table: handlers are registered per state entry,
 * state exit and event, contexts are bound with onOperationStarted or addListener, and fire,
 * notifyEvent or the context's own handleEvent moves them. Each context holds its own state and a
 * reference to its flow, so one flow object can drive many contexts independently. notifyEvent
 * also moves every context registered for that event. FlowContext and ProcessContext carry per-run
 * data, and BleState and BleEvent supply the ProtocolState and TransitionEvent values.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.exceptions.JustinException

/**
 * A built flow: its transition table and the handlers bound to it. A context (FlowEvent) follows
 * the flow once started on it. On an event with a transition from the context's state, the event's
 * handler runs first (still in the old state), then the old state's exit handler, then the state
 * changes and the new state's enter handler runs. One handler per state or event: registering again
 * replaces it.
 */
internal class OperationListener(
    private val initial: ProtocolState,
    private val table: Map<ProtocolState, Map<TransitionEvent, ProtocolState>>
) {
    private val enterHandlers = HashMap<ProtocolState, StateHandler<FlowEvent?>>()
    private val exitHandlers = HashMap<ProtocolState, StateHandler<FlowEvent?>>()
    private val eventHandlers = HashMap<TransitionEvent, StateHandler<FlowEvent?>>()
    /**
     * Contexts that notifyEvent also moves for an event. The LinkedHashSet keeps registration
     * order and ignores a context added twice, and no member here removes an entry.
     */
    private val eventListeners = HashMap<TransitionEvent, MutableSet<FlowEvent>>()

    /**
     * The cast only changes the static type, so a handler written for a subtype C must only be
     * fired with contexts of that type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <C : FlowEvent?> onState(state: ProtocolState, handler: StateHandler<C>): OperationListener =
        apply { enterHandlers[state] = handler as StateHandler<FlowEvent?> }

    @Suppress("UNCHECKED_CAST")
    fun <C : FlowEvent?> onStateExit(state: ProtocolState, handler: StateHandler<C>): OperationListener =
        apply { exitHandlers[state] = handler as StateHandler<FlowEvent?> }

    @Suppress("UNCHECKED_CAST")
    fun <C : FlowEvent?> onEvent(event: TransitionEvent, handler: StateHandler<C>): OperationListener =
        apply { eventHandlers[event] = handler as StateHandler<FlowEvent?> }

    /** Binds [context] to this flow; [reset] puts it back in the start state. */
    fun onOperationStarted(reset: Boolean, context: FlowEvent) {
        // With reset false the context keeps its state, so it carries on from wherever it stands
        // in this flow's table.
        context.flow = this
        if (reset) context.currentState = initial
    }

    fun addListener(context: FlowEvent) = onOperationStarted(true, context)

    /** [context] also follows [event] whenever that event is notified. */
    fun addListener(event: TransitionEvent, context: FlowEvent) {
        eventListeners.getOrPut(event) { LinkedHashSet() } += context
    }

    /**
     * Moves the given context and then each listener of the event, in that order. It throws at the
     * first one with no transition, and the contexts moved before it stay moved.
     */
    fun notifyEvent(event: TransitionEvent, context: FlowEvent) {
        // The set puts the context first and fires it only once, even when it is also a listener.
        for (c in linkedSetOf(context) + eventListeners[event].orEmpty()) {
            if (!fire(c, event)) throw InvalidEventException("No transition for $event in ${c.currentState}")
        }
    }

    /** Applies [event] to [context]; false when its state has no transition for it. */
    fun fire(context: FlowEvent, event: TransitionEvent): Boolean {
        // The state is read before the change so that the exit handler belongs to the state being
        // left.
        val from = context.currentState
        // For example, with the table {A: {e: B}}, firing e from A runs e's handler and A's exit,
        // sets B, runs B's enter and returns true. Firing e from B returns false, and nothing
        // runs.
        val to = table[from]?.get(event) ?: return false
        eventHandlers[event]?.handle(context)
        exitHandlers[from]?.handle(context)
        context.currentState = to
        enterHandlers[to]?.handle(context)
        return true
    }
}

/** What follows a flow: its current state. */
internal open class FlowEvent {
    /**
     * Reading this before a subclass init or a reset start assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentState: ProtocolState
    var flow: OperationListener? = null

    /** Posts [event] to the bound flow; false when there is no transition for it (or no flow). */
    fun handleEvent(event: TransitionEvent): Boolean = flow?.fire(this, event) ?: false
}

/** The connection flows' context: the error to report and the lock's protocol info. */
internal class FlowContext : FlowEvent() {
    var error: JustinException? = null
    var protocolInfo: ProtocolInfo? = null

    /**
     * IDLE makes the state readable before any flow is bound; a reset start replaces it with the
     * flow's initial state.
     */
    init {
        currentState = BleState.IDLE
    }

    /**
     * This clears only the run's data, and currentState and flow stay as they are.
     */
    fun reset() {
        error = null
        protocolInfo = null
    }
}

/** The key process's context: the lock's nonce and its result. */
internal class ProcessContext : FlowEvent() {
    var nonce: String? = null
    var result: OperationResult? = null

    init {
        currentState = BleState.IDLE
    }

    fun clear() {
        nonce = null
        result = null
    }
}

internal enum class BleState : ProtocolState {
    IDLE,
    CONNECTING,
    CONNECTED_WITH_SERVICES,
    WRITE_APP_PROTOCOL,
    READ_PROTOCOL_INFO,
    HANDLE_PROTOCOL_VERSION,
    ENABLE_INDICATION,
    WRITE_IDD_AND_AT,
    READ_RANDOM_NONCE,
    WRITE_SIGNED_RANDOM,
    PROCESS_OK;

    override fun getStateName(): String = name
}

@Suppress("EnumEntryName")
internal enum class BleEvent : TransitionEvent {
    connectedWithServices,
    disconnect,
    enableIndication,
    readProtocolInfo,
    receivedProtocolInfo,
    unexpectedResponse,
    writeAppProtocol,
    writeIddAndAt,
    writeIddAndAtAck,
    writeRandomSigned,
    writeRandomSignedAck
}
