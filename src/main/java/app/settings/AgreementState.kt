package app.settings

class AgreementState {

    var agreed = false

    companion object {
        /**
         * Every caller shares the one instance from InstanceHolder, and agreed is kept only in
         * memory.
         */
        private val instance = InstanceHolder.getInstance()

        fun getInstance(): AgreementState {
            return instance
        }
    }

    // 单例持有者
    object InstanceHolder {
        private val instance = AgreementState()

        fun getInstance(): AgreementState {
            return instance
        }
    }
}
