/*
 * Answers a lock's NFC reader with the key that SaltoJustInModule holds: each command APDU goes to
 * the current protocol stack, and the bytes it returns are the reply. onCreate builds the first
 * session, and each deactivation finishes the current output before building a fresh
 * OutputInstance and stack, so nothing carries over from one contact to the next.
 */
package otg.thonhotel

import android.os.Bundle
import com.oblevex.justinmobile.obscured.KeyRetriever
import com.oblevex.justinmobile.obscured.OutputInstance
import com.oblevex.justinmobile.obscured.ProtocolStackLayer
import com.oblevex.justinmobile.obscured.ResultCallback
import com.oblevex.justinmobile.obscured.StateCoordinator
import com.oblevex.justinmobile.sdk.hce.JustinHceBase
import com.oblevex.justinmobile.sdk.model.DigitalKey

/**
 * The phone as the key of an NFC lock: Android starts it for the lock's AID (manifest) and hands
 * it each command APDU. The key is the one SaltoJustInModule.setHceKey was given; the lock's
 * result goes back to that call's promise. One session per reader contact.
 */
class JustInHceService : JustinHceBase() {
  /**
   * The key is read from SaltoJustInModule at each retrieval, so a key set after the service
   * started is still used; when no key is set, the retriever gives null.
   */
  override val keyRetrieverObscured: KeyRetriever = KeyRetriever { SaltoJustInModule.hceKey?.let { DigitalKey(it) } }

  override val resultCallbackObscured: ResultCallback = ResultCallback { SaltoJustInModule.onHceResult(it) }

  private lateinit var output: OutputInstance
  private lateinit var stack: ProtocolStackLayer

  override fun onCreate() {
    super.onCreate()
    newSession()
  }

  override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray = stack.process(commandApdu)

  override fun onDeactivated(reason: Int) {
    output.finishSession()
    newSession()
  }

  private fun newSession() {
    output = OutputInstance()
    stack = ProtocolStackLayer(StateCoordinator(), output)
  }
}
