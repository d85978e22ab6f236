/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.oblevex.justinmobile.sdk.hce

interface IJustinHceDigitalKeyRetriever {
}
