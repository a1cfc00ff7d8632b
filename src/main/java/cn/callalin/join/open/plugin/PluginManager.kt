package cn.callalin.join.open.plugin

/**
 * 插件管理器：holds each plug-in by name, made the first time it is asked for.
 */
object PluginManager {
    private val plugins = HashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(name: String, create: () -> T): T = plugins.getOrPut(name, create) as T
}
