/*
 * Stand-in for the SDK's remote config client, whose config server can't be had here: it serves
 * the JSON that a run puts in [RemoteConfig.values] under a key, read into the asked class by Gson.
 * A key with nothing put gives null, and the caller's default stands.
 */
package config

import com.google.gson.Gson

object RemoteConfig {
    val values = HashMap<String, String>()

    fun <T> get(key: String, type: Class<T>): T? = values[key]?.let { Gson().fromJson(it, type) }
}
