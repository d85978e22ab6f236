/*
 * The technology versions the SDK names; V1 is the only one declared.
 */
package com.oblevex.justinmobile.sdk.common

enum class TechnologyVersion {
    V1
}
