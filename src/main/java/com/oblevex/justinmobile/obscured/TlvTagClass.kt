package com.oblevex.justinmobile.obscured

internal enum class TlvTagClass(
  /**
   * Gets the value.
   *
   * @return the value
   */
  val value: Byte
) {
  /**
   * Codes run from 0 to 3, in declaration order.
   */
  Universal(0x00),
  Application(0x01),
  ContextSpecific(0x02),
  Private(0x03);
}
