/*
 * Empty interface whose companion object, named Holder, declares no members.
 */
package app.report.launch

interface LaunchGate {

    companion object Holder {
    }
}
