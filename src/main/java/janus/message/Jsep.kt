package janus.message

/**
 * A session description as Janus carries it next to a request or event: "offer"/"answer" and the
 * SDP text. One class serves the message classes and the peer connections: JSEP.
 */
typealias Jsep = net.evvotec.anymeeting.janus.data.model.janus.message.JSEP
