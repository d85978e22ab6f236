// Stand-in for the payment terminal (stubs/): a JDK HttpServer on 127.0.0.1 (a free port) that
// answers PaymentApi's card post as a terminal would, from what it is sent, and keeps each post.
// - card data it can't take (check digit, expiry, security code length, amount): 200 with a URL
//   whose ?error= says why;
// - a card of an issuer that asks for 3-D Secure (numbers from 4000): 200 with the issuer's page,
//   a form that posts itself to /terminal/acs, which authenticates the payer and redirects (302)
//   to the redirect URL;
// - else 302 to the redirect URL with responseCode=OK, or Declined above the cards' limit (5000.00).
package otg.thonhotel.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.YearMonth
import java.util.concurrent.CopyOnWriteArrayList

object PaymentTerminal {
  val limit = BigDecimal("5000.00")
  /** The card posts received, as their form fields. */
  val posts = CopyOnWriteArrayList<Map<String, String>>()

  private val server: HttpServer by lazy {
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
      createContext("/terminal/card") { answer(it, card(form(it))) }
      createContext("/terminal/acs") { answer(it, authenticate(form(it))) }
      start()
    }
  }
  val url get() = "http://127.0.0.1:${server.address.port}/"

  /** Starts the terminal (once) and points the app's setting pia.baseUrl at it. */
  fun start() {
    System.setProperty("pia.baseUrl", url)
  }

  private class Answer(val code: Int, val body: String = "", val location: String? = null)

  private fun card(form: Map<String, String>): Answer {
    posts += form
    val number = form["cardNumber"].orEmpty()
    val amount = form["amount"]?.toBigDecimalOrNull()
    val expiry = runCatching { YearMonth.of(2000 + form["expiryYear"]!!.toInt(), form["expiryMonth"]!!.toInt()) }.getOrNull()
    val cvcLength = if (number.startsWith("34") || number.startsWith("37")) 4 else 3
    val refusal = when {
      number.length !in 12..19 || !checkDigitHolds(number) -> "Invalid card number"
      expiry == null || expiry < YearMonth.now() -> "Card expired"
      form["securityCode"].orEmpty().let { it.length != cvcLength || !it.all(Char::isDigit) } -> "Invalid security code"
      amount == null || amount.signum() <= 0 -> "Invalid amount"
      else -> null
    }
    return when {
      refusal != null -> Answer(200, "${url}terminal/card?error=" + URLEncoder.encode(refusal, "UTF-8"))
      number.startsWith("4000") -> Answer(200, issuerPage(form))
      else -> redirect(form)
    }
  }

  /** The issuer's 3-D Secure page: in a browser it posts itself on to the issuer's check. */
  private fun issuerPage(form: Map<String, String>): String {
    val fields = listOf("transactionId", "amount", "redirectUrl", "cancelUrl").joinToString("") {
      "<input type=\"hidden\" name=\"$it\" value=\"${form[it].orEmpty()}\"/>"
    }
    return "<html><body onload=\"document.forms[0].submit()\"><p>Verifying your card with your bank</p>" +
        "<form method=\"post\" action=\"${url}terminal/acs\">$fields<button type=\"submit\">Continue</button></form>" +
        "<a href=\"${form["cancelUrl"].orEmpty()}?transactionId=${form["transactionId"].orEmpty()}\">Cancel</a></body></html>"
  }

  private fun authenticate(form: Map<String, String>) = redirect(form)

  private fun redirect(form: Map<String, String>): Answer {
    val approved = form["amount"]!!.toBigDecimal() <= limit
    return Answer(302, location = "${form["redirectUrl"].orEmpty()}?transactionId=${form["transactionId"].orEmpty()}" +
        "&responseCode=" + if (approved) "OK" else "Declined")
  }

  private fun checkDigitHolds(number: String) = number.all(Char::isDigit) &&
      number.reversed().mapIndexed { i, c -> (c - '0').let { if (i % 2 == 1) (it * 2).let { d -> d / 10 + d % 10 } else it } }.sum() % 10 == 0

  private fun form(exchange: HttpExchange): Map<String, String> =
      exchange.requestBody.readBytes().toString(Charsets.UTF_8).split('&').filter { '=' in it }.associate {
        val (k, v) = it.split('=', limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
      }

  private fun answer(exchange: HttpExchange, answer: Answer) {
    println("payment terminal: ${exchange.requestURI.path} -> ${answer.code} ${answer.location ?: answer.body.take(70)}")
    answer.location?.let { exchange.responseHeaders.add("Location", it) }
    val body = answer.body.toByteArray()
    exchange.responseHeaders.add("Content-Type", if (answer.body.startsWith("<html")) "text/html" else "text/plain")
    exchange.sendResponseHeaders(answer.code, if (body.isEmpty()) -1 else body.size.toLong())
    exchange.responseBody.use { it.write(body) }
  }
}
