// Stand-in for the app framework's module base class, its definition DSL and the host's side of
// it (the module host is a host program, not rebuilt): only what ArcoreDepthModule.kt and the
// example use.
package expo.modules.kotlin.modules

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import kotlin.reflect.KClass

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}

@Suppress("FunctionName", "UNCHECKED_CAST")
open class FunctionsDefinition {
  val functions = mutableMapOf<String, (List<Any?>, Promise) -> Unit>()

  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    // This runs the body at once on the caller's thread, whereas the framework runs async
    // functions on its module queue.
    functions[name] = { _, promise -> body(promise) }
  }

  fun <A> AsyncFunction(name: String, body: (A, Promise) -> Unit) {
    // The cast to the type argument is unchecked, so a wrong argument fails only where the body
    // uses it, unlike the framework, which converts and checks each argument first.
    functions[name] = { args, promise -> body(args[0] as A, promise) }
  }

  fun <A, B> AsyncFunction(name: String, body: (A, B, Promise) -> Unit) {
    functions[name] = { args, promise -> body(args[0] as A, args[1] as B, promise) }
  }
}

@Suppress("FunctionName")
class ViewDefinition(val type: KClass<out View>) : FunctionsDefinition() {
  val events = mutableListOf<String>()

  fun Events(vararg names: String) {
    events += names
  }
}

@Suppress("FunctionName")
class ModuleDefinitionData : FunctionsDefinition() {
  var name = ""
  var onForeground: () -> Unit = {}
  var onBackground: () -> Unit = {}
  var view: ViewDefinition? = null

  fun Name(name: String) {
    this.name = name
  }

  fun OnActivityEntersForeground(body: () -> Unit) {
    onForeground = body
  }

  fun OnActivityEntersBackground(body: () -> Unit) {
    onBackground = body
  }

  fun View(type: KClass<out View>, block: ViewDefinition.() -> Unit) {
    view = ViewDefinition(type).apply(block)
  }
}

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(block)

/** The host's side, for the example and tests: what a promise was settled with. */
class SettledPromise : Promise {
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  override fun resolve(value: Any?) {
    this.value = value
  }

  override fun reject(code: String, message: String?, cause: Throwable?) {
    this.code = code
    this.message = message
  }

  override fun toString() = if (code != null) "rejected $code: $message" else "resolved $value"
}

/** The host's side: loads a module, calls its functions, sends lifecycle events, makes its view. */
class ModuleHost(module: Module, private val appContext: AppContext) {
  val definition = module.also { it.appContext = appContext }.definition()

  fun call(name: String, vararg args: Any?) =
    SettledPromise().also { definition.functions.getValue(name)(args.toList(), it) }

  fun callView(view: View, name: String, vararg args: Any?) =
    SettledPromise().also { definition.view!!.functions.getValue(name)(listOf(view, *args), it) }

  fun enterForeground() = definition.onForeground()

  fun enterBackground() = definition.onBackground()

  fun createView(context: Context): View = definition.view!!.type.java
    .getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)
}
