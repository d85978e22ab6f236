/*
 * Optional installation and unit identifiers, both null by default, for key retrieval.
 */
package com.oblevex.justinmobile.sdk.common

data class DigitalKeyRetrieveParams(val installationId: String? = null, val unitId: String? = null)
