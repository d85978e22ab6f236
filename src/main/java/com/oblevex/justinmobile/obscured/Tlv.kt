/*
 * Holds one tag-length-value item: a tag number, its class, its encoding form and the raw value
 * bytes. The length is not stored but taken from the value size, so it always matches.
 */
package com.oblevex.justinmobile.obscured

internal class Tlv {
  val tag: Long

  val tlvClass: TlvTagClass

  val contentType: EncodingForm

  /** @return Returns the value.  */
  val value: ByteArray

  /**
   * Defaults the class to Private and the form to Primitive.
   */
  constructor(tag: Long, value: ByteArray) {
    this.tlvClass = TlvTagClass.Private
    this.contentType = EncodingForm.Primitive
    this.tag = tag
    this.value = value
  }

  constructor(tlvClass: TlvTagClass, contentType: EncodingForm, tag: Long, value: ByteArray) {
    this.tlvClass = tlvClass
    this.contentType = contentType
    this.tag = tag
    this.value = value
  }

  /**
   * Gets the value length.
   *
   * @return the length
   */
  fun getLength(): Int {
    return value.size
  }
}
