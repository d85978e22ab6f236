package com.oblevex.justinmobile.sdk.common

class UnlockingParams(
    val unlockingMode: UnlockingMode,
    val technologyVersion: TechnologyVersion
) {
    /**
     * Builder class to create UnlockingParams instances
     * @property unlockingMode: set how the locking will be used (default: Standard mode).
     * @property technologyVersion: set the technology version to use (default: V1)
     */
    data class Builder(
        private var unlockingMode: UnlockingMode = UnlockingMode.STANDARD_MODE,
        private var technologyVersion: TechnologyVersion = TechnologyVersion.V1,
    ) {
        /**
         * Each setter returns the same Builder through apply, so calls can be chained before
         * build().
         */
        fun unlockingMode(unlockingMode: UnlockingMode) =
            apply { this.unlockingMode = unlockingMode }

        fun technologyVersion(technologyVersion: TechnologyVersion) =
            apply { this.technologyVersion = technologyVersion }

        /**
         * build() copies the values set so far; later setter calls do not change an
         * UnlockingParams already built.
         */
        fun build() = UnlockingParams(
            unlockingMode = unlockingMode,
            technologyVersion = technologyVersion
        )
    }
}
