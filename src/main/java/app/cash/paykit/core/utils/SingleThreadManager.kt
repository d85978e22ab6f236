package app.cash.paykit.core.utils

/**
 * A simple class to help specify a thread's purpose while also managing the threads
 * according to their purpose (most notably for the purpose of interrupting threads that aren't
 * necessary for the application anymore).
 */
interface SingleThreadManager {
  /**
   * Create a Thread for the given a ThreadPurpose.
   *
   * @param purpose The purpose for requesting this Thread
   * @param runnable The runnable that will execute on the new Thread once started
   *
   * @return a Thread assigned to the ThreadPurpose from param
   */
  fun createThread(
    purpose: ThreadPurpose,
    runnable: Runnable,
  ): Thread

  /**
   * Interrupts a thread with a given purpose.
   *
   * @param threadPurpose to interrupt
   */
  fun interruptThread(threadPurpose: ThreadPurpose)

  /** Interrupts all threads. */
  fun interruptAllThreads()
}
