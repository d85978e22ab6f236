package app.cash.paykit.core.utils

/**
 * The purpose a [SingleThreadManager] thread is created for. The files name no purpose yet.
 */
enum class ThreadPurpose
