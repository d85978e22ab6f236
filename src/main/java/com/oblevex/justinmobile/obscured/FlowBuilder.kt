/*
 * Turns a tree of Transition objects into a lookup table from state and event to the next state,
 * then wraps the table with the start state in an OperationListener. Each Transition's next list
 * is read as leaving its target, which is how nested then() calls chain states. The table is built
 * once, in withOptions.
 */
package com.oblevex.justinmobile.obscured

/**
 * Builds a flow: the start state, then per state the transitions leaving it. Each then() holds the
 * transitions leaving the state reached just before it.
 */
internal object FlowBuilder {
    fun start(initial: ProtocolState) = Flow(initial)

    fun on(event: TransitionEvent) = Transition(event)

    class Flow(private val initial: ProtocolState) {
        private val transitions = ArrayList<Transition>()

        fun withStates(vararg next: Transition): Flow = apply { transitions += next }

        fun withOptions(options: FlowOptions): OperationListener {
            val table = HashMap<ProtocolState, MutableMap<TransitionEvent, ProtocolState>>()
            fun add(from: ProtocolState, list: List<Transition>) {
                for (t in list) {
                    // A transition without goTo fails when the flow is built, not when it runs.
                    val to = t.target ?: throw InvalidEventException("No target state for ${t.event}")
                    // If the same state has the same event twice, the last target wins.
                    table.getOrPut(from) { HashMap() }[t.event] = to
                    add(to, t.next)
                }
            }
            // For example, start(A).withStates(on(e1).goTo(B).then(on(e2).goTo(C))) gives A: e1→B
            // and B: e2→C.
            add(initial, transitions)
            return OperationListener(initial, table)
        }
    }

    class Transition(val event: TransitionEvent) {
        var target: ProtocolState? = null
        val next = ArrayList<Transition>()

        fun goTo(state: ProtocolState): Transition = apply { target = state }

        fun then(vararg transitions: Transition): Transition = apply { next += transitions }
    }
}

/** Settings of a built flow; the flows take the defaults. */
internal class FlowOptions

internal interface ProtocolState {
    fun getStateName(): String

    val description: String
        get() = getStateName()
}

internal interface TransitionEvent

/** Thrown when an event is notified in a state that has no transition for it. */
internal class InvalidEventException(message: String) : IllegalStateException(message)

internal fun interface StateHandler<C> {
    fun handle(context: C)
}
