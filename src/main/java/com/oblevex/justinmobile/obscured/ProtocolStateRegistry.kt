/*
 * A global lookup of whether a Feature is enabled. The backing map is created lazily on the first
 * query under double-checked locking, and any feature without an entry counts as enabled.
 */
package com.oblevex.justinmobile.obscured

import java.util.EnumMap

internal class ProtocolStateRegistry private constructor() {
    companion object {
        @Volatile
        private var instance: ProtocolStateRegistry? = null
        private lateinit var mStateMap: MutableMap<Feature, Boolean>
        private fun ensureInitialized() {
            if (instance == null) {
                synchronized(ProtocolStateRegistry::class.java) {
                    // The second check inside the lock keeps two threads from each creating the
                    // map, and the volatile instance makes the write visible to other threads.
                    if (instance == null) {
                        mStateMap = EnumMap(Feature::class.java)
                        instance = ProtocolStateRegistry()
                    }
                }
            }
        }

        fun isEnabled(feature: Feature): Boolean {
            ensureInitialized()
            return if (mStateMap.containsKey(feature)) {
                mStateMap[feature]!!
            } else {
                true
            }
        }
    }
}
