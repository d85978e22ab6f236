/*
 * Runs the app under Robolectric with native graphics and the shadowed React delegate and web
 * engine. It then feeds the app the commands from the system property host.run. Each command goes
 * to Host.run in the order given, and its outcome is printed.
 */
package otg.thonhotel

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import otg.thonhotel.host.ShadowReactDelegate
import otg.thonhotel.host.ShadowWebEngine

/**
 * The README's start: `mvn test -Dtest=AppHost -Dhost.run='COMMAND; COMMAND...'`. Starts the app
 * under Robolectric and the stand-in servers, then runs each command (see Host.run):
 *   call Module.method ARGS      a @ReactMethod with JS arguments as JSON, e.g. call BelbeBexModule.getConsents "u1"
 *   prop ViewManager {PROPS}     creates the view and sets its props
 *   type ID TEXT / click ID / back / shot FILE.png [ViewManager]   on the current activity (or that view)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowReactDelegate::class, ShadowWebEngine::class], instrumentedPackages = ["com.facebook.react.ReactDelegate"])
class AppHost {
  @Test
  fun run() {
    val host = Host()
    // Lists what Host found, so a command can name a module or view manager that exists.
    println("started ${host.app.javaClass.simpleName}, ${host.current.javaClass.simpleName} is up; modules: " +
        host.modules.joinToString { it.name } + "; views: " + host.viewManagers.joinToString { it.name })
    // Commands are split on semicolons and blank ones are skipped, so an unset property runs none.
    System.getProperty("host.run", "").split(';').filter { it.isNotBlank() }.forEach {
      println("> ${it.trim()}")
      host.run(it)
    }
  }
}
