/*
 * Carries an integer value and an untyped event id as one value-compared event.
 */
package account.event

data class AccountLiveEvent(
        val any: Int,
        val eventId: Any)
