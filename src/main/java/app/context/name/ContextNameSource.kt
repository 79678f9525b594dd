/*
 * Supplies a name from Eva.getChannel2 for the given context, or an empty string when that call
 * returns null.
 */
package app.context.name

import android.content.Context
import app.eva.channel.Eva
import app.name.provider.NameSource

class ContextNameSource(private val context: Context) : NameSource {
    override fun getName(): String {
        return Eva.getChannel2(context) ?: ""
    }
}
