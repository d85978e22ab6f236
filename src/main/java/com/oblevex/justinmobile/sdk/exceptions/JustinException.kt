/*
 * Every SDK error carries a code: either a code whose text ErrorMapper supplies, or protocol text
 * filed under PROTOCOL_ERROR.
 */
package com.oblevex.justinmobile.sdk.exceptions

import com.oblevex.justinmobile.obscured.ErrorMapper

/**
 * An SDK error. [errorCode] is one of the codes listed in ErrorMapper; a protocol error given by
 * its text alone gets ErrorMapper.PROTOCOL_ERROR.
 */
class JustinException private constructor(val errorCode: Int, message: String) : Exception(message) {
    constructor(errorCode: Int) : this(errorCode, ErrorMapper.describe(errorCode))

    constructor(message: String) : this(ErrorMapper.PROTOCOL_ERROR, message)
}
