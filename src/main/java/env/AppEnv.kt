package env

import android.content.res.Configuration
import android.content.res.Resources

object AppEnv {
    /** Whether the device runs in desktop (PC) mode, as the system's UI mode type says. */
    fun isPcMode(): Boolean =
        Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_DESK
}
