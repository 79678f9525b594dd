/*
 * Builds one ContextNameSource at construction and returns that same instance from every get call,
 * so all callers share it.
 */
package app.context.name

import android.content.Context
import app.name.provider.NameSource
import app.name.provider.NameSourceProvider

class NameSourceHolder(private val context: Context) : NameSourceProvider {
    private val nameSource: NameSource = ContextNameSource(context)

    override fun get(): NameSource {
        return nameSource
    }
}
