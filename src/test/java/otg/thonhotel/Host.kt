/*
 * Host's property initializers bring up MainActivity, a React context resumed with it, and the
 * modules and view managers of the app's own packages. Its init block then starts the consent
 * server and payment terminal and installs the lock. call and view drive modules and managers as
 * the bridge would, converting JS values to JavaOnlyArray and JavaOnlyMap, and each runs the main
 * looper to idle afterwards. A screen a module starts for its result stays current until close
 * sees it finish and hands the result to the React context. HostPromise records how a call
 * settles.
 */
package otg.thonhotel

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.DisplayMetricsHolder
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import java.io.File
import java.io.FileOutputStream
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import otg.thonhotel.host.ConsentServer
import otg.thonhotel.host.PaymentTerminal
import otg.thonhotel.host.StandInLock
import otg.thonhotel.host.StandInReader

/**
 * Plays React Native's part for the app under Robolectric: starts MainApplication, brings up
 * MainActivity, makes the native modules and view managers of MainApplication's own packages and
 * calls them as JS would.
 */
class Host {
  val app = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * setup takes MainActivity through create, start and resume, so it has a window and content.
   */
  val mainActivity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  /** The activity on top: MainActivity, or the screen that a module started. */
  var current: Activity = mainActivity
  /**
   * Resumed with MainActivity so that modules find it as their current activity. onHostDestroy
   * removes it, as AppStartTest shows.
   */
  val reactContext = ReactApplicationContext(app).apply { onHostResume(mainActivity) }
  /**
   * getPackages is protected in ReactNativeHost, so it is reached by reflection on the app's host.
   */
  val packages: List<ReactPackage> =
      @Suppress("UNCHECKED_CAST")
      (ReactNativeHost::class.java.getDeclaredMethod("getPackages")
          .apply { isAccessible = true }
          .invoke(app.reactNativeHost) as List<ReactPackage>)
  /** React Native makes a BaseReactPackage's modules and views (its own MainReactPackage's) lazily, by name. */
  private val appPackages = packages.filter { it !is BaseReactPackage }
  /**
   * Modules and managers are made here once, with this Host's context, and module, call and view
   * search them by name.
   */
  val modules: List<NativeModule> = appPackages.flatMap { it.createNativeModules(reactContext) }
  val viewManagers: List<ViewManager<*, *>> = appPackages.flatMap { it.createViewManagers(reactContext) }
  /**
   * Holds the views made by view, one per manager name, kept for later props and shots.
   */
  val views = mutableMapOf<String, View>()

  /**
   * Runs after the properties above, so MainActivity and the modules exist before the servers
   * start.
   */
  init {
    DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(app)
    ConsentServer.startExample()
    PaymentTerminal.start()
    StandInLock.install(app)
  }

  /**
   * Throws NoSuchElementException when no module has that name.
   */
  fun module(name: String) = modules.first { it.name == name }

  /** Calls the @ReactMethod [method] of [moduleName] with JS values; the promise, if any, is returned. */
  fun call(moduleName: String, method: String, vararg args: Any?): HostPromise {
    val module = module(moduleName)
    // Takes the first public method with this name that carries @ReactMethod, so overloads are not
    // told apart.
    val target = module.javaClass.methods.first { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
    val promise = HostPromise("$moduleName.$method")
    // Arguments are matched by parameter position. The Promise slot reads no argument; it gets
    // this call's promise and marks it as used.
    val values = target.parameterTypes.mapIndexed { i, type ->
      when (type) {
        Promise::class.java -> promise.also { it.used = true }
        // JS arrays and objects become bridge values. Numbers parsed from JSON may be Integer or
        // Double, so int and double parameters are converted from Number.
        ReadableArray::class.java -> toArray(args[i] as List<*>)
        ReadableMap::class.java -> toMap(args[i] as Map<*, *>)
        Int::class.java -> (args[i] as Number).toInt()
        Double::class.java -> (args[i] as Number).toDouble()
        else -> args[i]
      }
    }
    target.invoke(module, *values.toTypedArray())
    idle()
    // If the call started an activity for a result, that activity is opened and becomes current.
    Shadows.shadowOf(mainActivity).nextStartedActivityForResult?.let(::open)
    return promise
  }

  /** Creates the view of [managerName] with [props] as React Native would, in a parent of its own. */
  fun view(managerName: String, props: Map<String, Any?>): View {
    @Suppress("UNCHECKED_CAST")
    val manager = viewManagers.first { it.name == managerName } as ViewManager<View, *>
    val themed = ThemedReactContext(reactContext, mainActivity)
    // Kept out of the window: the button's global-layout listener asks for a new layout after every
    // layout pass, which a looper run to idle never leaves.
    val view = views.getOrPut(managerName) {
      // views.size + 1 gives each created view its own tag, starting with 1 for the first view.
      manager.createView(views.size + 1, themed, null, null, null).also {
        // The parent gives the view 600 by 150 layout params, the same size shot lays it out with.
        FrameLayout(mainActivity).addView(it, ViewGroup.LayoutParams(600, 150))
      }
    }
    // Props go through the manager as in a React update, so repeated calls update the same view.
    manager.updateProperties(view, ReactStylesDiffMap(toMap(props)))
    idle()
    return view
  }

  fun idle() = ShadowLooper.idleMainLooper()

  /** The screen a module started for its result, and its request code. */
  private var screen: Pair<ActivityController<out Activity>, Int>? = null

  private fun open(started: ShadowActivity.IntentForResult) {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(started.intent.component!!.className) as Class<Activity>
    // setup starts the screen with the intent it was started with, and the request code is kept
    // for close.
    screen = Robolectric.buildActivity(type, started.intent).setup() to started.requestCode
    current = screen!!.first.get()
  }

  /** Once the started screen finishes (waiting up to [millis]), its result goes to the modules as React Native hands it on. */
  fun close(millis: Long = 5_000) {
    // Nothing is done when no screen is open.
    val (controller, requestCode) = screen ?: return
    val end = System.currentTimeMillis() + millis
    // Polls every 5 ms and runs the looper so the screen can finish. If millis pass without it
    // finishing, close returns and the screen stays current.
    while (!current.isFinishing && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
    if (!current.isFinishing) return
    val finished = Shadows.shadowOf(current)
    screen = null
    current = mainActivity
    // The screen is taken down, and then its result code and intent go to the React context as
    // MainActivity's result, with the request code from open.
    controller.pause().stop().destroy()
    reactContext.onActivityResult(mainActivity, requestCode, finished.resultCode, finished.resultIntent)
  }

  fun find(idName: String): View {
    // Resolves the id name in the current activity's package. A view that is not found fails with
    // its name and the activity.
    val id = current.resources.getIdentifier(idName, "id", current.packageName)
    return current.findViewById(id) ?: error("no view $idName in ${current.javaClass.simpleName}")
  }

  /** A picture of the current activity's window, or of a view made by [managerName], through Robolectric's native graphics. */
  fun shot(file: String, managerName: String? = null) {
    // A manager's view must already have been made by view, or getValue throws.
    val root = managerName?.let { views.getValue(it) } ?: current.window.decorView
    if (managerName != null) {
      // That view sits outside any window, so it is measured and laid out here at the 600 by 150
      // its parent gives.
      root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY))
      root.layout(0, 0, 600, 150)
    }
    // The size is at least 1 by 1, since createBitmap refuses a zero width or height.
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    FileOutputStream(File(file)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("saved $file (${bitmap.width}x${bitmap.height})")
  }

  /** Runs one command line of the README's start (see AppHost). */
  fun run(command: String) {
    // Splits into at most three words, so the last keeps its spaces. For example, call M.m "a",
    // [1] gives call, M.m and "a", [1].
    val words = command.trim().split(Regex("\\s+"), limit = 3)
    when (words[0]) {
      "call" -> {
        // Module and method are split at the dot, and a name without a dot fails the
        // destructuring.
        val (module, method) = words[1].split('.')
        val args = if (words.size > 2) parseArgs(words[2]) else emptyList()
        val promise = call(module, method, *args.toTypedArray())
        // There are three outcomes: a screen opened, a promise to wait for, or a method without a
        // promise, after which the window's soft input mode is printed.
        if (screen != null) println("${words[1]} opened ${current.javaClass.simpleName}")
        else if (promise.used) promise.await()
        else println("${words[1]} returned; window soft input mode: ${current.window.attributes.softInputMode}")
      }
      "prop" -> {
        // Props arrive as one JSON object and are converted to plain maps and lists.
        val props = jsonValue(JSONObject(words[2])) as Map<*, *>
        val view = view(words[1], props.mapKeys { it.key as String })
        println("${words[1]}: ${describe(view)}")
      }
      "type" -> (find(words[1]) as TextView).also { it.text = words.getOrElse(2) { "" }; idle() }
      "click" -> find(words[1]).also { it.performClick(); idle(); close() }
      "back" -> current.onBackPressed().also { idle(); close() }
      "shot" -> shot(words[1], words.getOrNull(2))
      "nfc" -> { // nfc KEY|null: the key set through the bridge, then a lock reader's session
        // setHceKey's promise is waited for only after the reader's session, which prints each
        // reader message.
        val promise = call("SaltoJustInModule", "setHceKey", parseArgs(words[1]).single())
        StandInReader(app).session { println("reader: $it") }
        promise.await()
      }
      else -> error("unknown command ${words[0]}")
    }
  }

  companion object {
    /**
     * Prints a view tree such as FrameLayout[child, child], where each child is again a group or
     * its own toString.
     */
    fun describe(view: View): String =
        if (view is ViewGroup) "${view.javaClass.simpleName}[" +
            (0 until view.childCount).joinToString { describe(view.getChildAt(it)) } + "]"
        else view.toString()

    /** JS arguments written as one JSON array without its brackets, e.g. `"u1", [{"id": "a"}]`. */
    fun parseArgs(text: String): List<Any?> = jsonValue(JSONArray("[$text]")) as List<Any?>

    /**
     * Turns org.json values into Kotlin maps, lists and null, recursively; a map keeps the key
     * order that keys() gives.
     */
    fun jsonValue(value: Any?): Any? = when (value) {
      is JSONObject -> value.keys().asSequence().associateWith { jsonValue(value.get(it)) }
      is JSONArray -> (0 until value.length()).map { jsonValue(value.get(it)) }
      // JSONObject.NULL is matched by equality, since it is a value, not a type.
      JSONObject.NULL -> null
      else -> value
    }

    /**
     * Wrapped so that toArrayList gives back plain values.
     */
    fun toArray(list: List<*>): JavaOnlyArray = BridgeArray(list)

    /**
     * Each value is converted first, and numbers are stored as Double, as JS numbers are.
     */
    fun toMap(map: Map<*, *>): JavaOnlyMap = BridgeMap(map).apply {
      map.forEach { (k, v) ->
        when (val b = toBridge(v)) {
          null -> putNull(k as String)
          is Boolean -> putBoolean(k as String, b)
          is Number -> putDouble(k as String, b.toDouble())
          is String -> putString(k as String, b)
          is JavaOnlyArray -> putArray(k as String, b)
          is JavaOnlyMap -> putMap(k as String, b)
        }
      }
    }

    /** What the native array's toArrayList and the native map's toHashMap give: plain lists and maps, numbers as Double. */
    private fun plain(v: Any?): Any? = when (v) {
      is List<*> -> ArrayList(v.map(::plain))
      is Map<*, *> -> HashMap(v.mapValues { plain(it.value) })
      is Number -> v.toDouble()
      else -> v
    }

    /**
     * Keeps the original list next to the pushed values so that toArrayList can answer from it.
     */
    private class BridgeArray(private val list: List<*>) : JavaOnlyArray() {
      init { list.forEach { pushBridge(toBridge(it)) } }
      private fun pushBridge(b: Any?) = when (b) {
        // A value that is none of the types above must be a JavaOnlyMap, or the cast throws
        // ClassCastException.
        null -> pushNull()
        is Boolean -> pushBoolean(b)
        is Number -> pushDouble(b.toDouble())
        is String -> pushString(b)
        is JavaOnlyArray -> pushArray(b)
        else -> pushMap(b as JavaOnlyMap)
      }
      @Suppress("UNCHECKED_CAST")
      override fun toArrayList() = plain(list) as ArrayList<Any?>
    }

    /**
     * Like BridgeArray, this answers toHashMap from the original map.
     */
    private class BridgeMap(private val map: Map<*, *>) : JavaOnlyMap() {
      @Suppress("UNCHECKED_CAST")
      override fun toHashMap() = plain(map) as HashMap<String, Any?>
    }

    /**
     * Lists and maps become bridge values and Int becomes Double; other values pass through
     * unchanged.
     */
    private fun toBridge(v: Any?): Any? = when (v) {
      is List<*> -> toArray(v)
      is Map<*, *> -> toMap(v)
      is Int -> v.toDouble()
      else -> v
    }
  }
}

/** A JS promise: prints what it is settled with. */
class HostPromise(private val name: String) : Promise {
  /**
   * Set by Host.call when the method takes a Promise, and Host.run waits for the promise only
   * then.
   */
  var used = false
  /**
   * Volatile, so that a value set on another thread is seen by the polling loop in await.
   */
  @Volatile var settled = false
  @Volatile var value: Any? = null
  @Volatile var error: String? = null

  private fun settle(value: Any?, error: String?) {
    // Settling twice throws IllegalStateException, so a module that both resolves and rejects
    // fails the test.
    check(!settled) { "$name settled twice" }
    this.value = value
    this.error = error
    settled = true
    println(if (error == null) "$name resolved: $value" else "$name rejected: $error")
  }

  /** Runs the main looper until the promise is settled, at most [millis]. */
  fun await(millis: Long = 20_000): HostPromise {
    // Runs the looper every 5 ms so that posted work which settles the promise gets done. If
    // millis pass without it settling, check throws.
    val end = System.currentTimeMillis() + millis
    while (!settled && System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper()
      Thread.sleep(5)
    }
    check(settled) { "$name was not settled" }
    return this
  }

  override fun resolve(value: Any?) = settle(value, null)
  /**
   * Rejections put the code first, for example E_NO_ACTIVITY and then the message, which tests
   * match with startsWith.
   */
  override fun reject(code: String?, message: String?) = settle(null, "$code $message")
  override fun reject(code: String?, throwable: Throwable?) = settle(null, "$code $throwable")
  override fun reject(code: String?, message: String?, throwable: Throwable?) = settle(null, "$code $message")
  override fun reject(throwable: Throwable?) = settle(null, "$throwable")
  override fun reject(throwable: Throwable?, userInfo: WritableMap?) = settle(null, "$throwable")
  override fun reject(code: String?, userInfo: WritableMap) = settle(null, "$code")
  override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = settle(null, "$code $throwable")
  override fun reject(code: String?, message: String?, userInfo: WritableMap) = settle(null, "$code $message")
  override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) =
      settle(null, "$code $message")
  @Deprecated("as in Promise") override fun reject(message: String?) = settle(null, message)
}
