package com.oblevex.justinmobile.sdk.model

import com.oblevex.justinmobile.obscured.KeyTagStore

/**
 * A digital key, built from its key data: the hex text of its TLV key tags. Key data that is not
 * hex or lacks a required tag throws JustinException 402.
 */
class DigitalKey(hexData: String) : KeyTagStore(hexData)
