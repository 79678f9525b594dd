package app.settings

class AgreementState {

    var isAgreed = false

    companion object {
        /**
         * Every caller shares the one instance from InstanceHolder, and isAgreed is kept only in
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
