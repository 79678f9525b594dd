package account.event

data class AccountLiveEvent(
        val eventId: Int,
        val any: Any)
