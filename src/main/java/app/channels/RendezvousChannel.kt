package app.channels

import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException

/**
 * バッファが満杯にならないチャンネルです。
 */
internal class RendezvousChannel<E>(onUndeliveredElement: ((E) -> Unit)?) :
        AbstractChannel<E>(onUndeliveredElement) {

    // バッファが満杯になることはありません。
    protected override val isBufferAlwaysFull: Boolean get() = false
    /**
     * With no buffer, an element can only pass straight to a receiver.
     */
    protected override val isBufferFull: Boolean get() = false

    // バッファは常に空として扱われます。
    protected override val isBufferEmpty: Boolean get() = true
    protected override val isBufferAlwaysEmpty: Boolean get() = true
    
    // 結果は OFFER_SUCCESS、OFFER_FAILED、または Closed です。
    override fun offerInternal(element: E): Any {
        // This loops until the offer succeeds, no receiver is waiting, or the channel turns out to be closed.
        while (true) {
            val result = super.offerInternal(element)
            when {
                result === OFFER_SUCCESS -> return OFFER_SUCCESS // 成功
                result === OFFER_FAILED -> { /* receiveを探してみましょう */ }
                result is Closed<*> -> return result // 失敗
                else -> error("Invalid offerInternal result $result")
            }
            // A null result ends the loop with OFFER_FAILED, and a Closed is returned to the
            // caller. Any other result makes the loop try the offer again.
            val receive = takeFirstReceiveOrPeekClosed(element) ?: return OFFER_FAILED // 受信者なし
            if (receive is Closed<*>) return receive
        }
    }

    // 保留中の送信をクローズで再開し、バッファ済みの要素は onUndeliveredElement に渡します。
    // 発生した例外は最後にまとめて投げます。
    @Suppress("UNCHECKED_CAST")
    override fun completeResumeSend(element: Any?, closed: Closed<*>) {
        var undeliveredElementException: UndeliveredElementException? = null
        if (element != null) {
            when(element) {
                is ArrayList<*> ->
                    for (i in element.size - 1 downTo 0) {
                        val send = element[i] as Send
                        if (send is AbstractSendChannel.SendBuffered<*>) {
                            // The exception so far is passed into each call, so one failing
                            // handler doesn't stop the loop. Later failures are gathered into that
                            // single exception.
                            undeliveredElementException = onUndeliveredElement
                                    ?.callUndeliveredElementCatchingException(send.element as E, undeliveredElementException)
                        } else {
                            send.resumeSendClosed(closed)
                        }
                    }
                else -> {
                    val send = element as Send
                    if (send is AbstractSendChannel.SendBuffered<*>) {
                        undeliveredElementException = onUndeliveredElement
                                ?.callUndeliveredElementCatchingException(send.element as E, null)
                    } else {
                        send.resumeSendClosed(closed)
                    }
                }
            }
        }
        // This is thrown only after every pending send has been handled.
        undeliveredElementException?.let { throw it }
    }
}
