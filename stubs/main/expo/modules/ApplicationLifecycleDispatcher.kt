// Stand-in for Expo's ApplicationLifecycleDispatcher (stubs/): Expo ships no Android binary here.
// It dispatches to the lifecycle listeners of the Expo modules linked into the app; none are linked.
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  /** One per linked Expo module; the app links none. */
  private val listeners: List<ApplicationLifecycleListener> = emptyList()

  @JvmStatic
  fun onApplicationCreate(application: Application) {
    listeners.forEach { it.onCreate(application) }
  }

  @JvmStatic
  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    listeners.forEach { it.onConfigurationChanged(newConfig) }
  }

  interface ApplicationLifecycleListener {
    fun onCreate(application: Application)
    fun onConfigurationChanged(newConfig: Configuration)
  }
}
