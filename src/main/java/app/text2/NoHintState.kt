package app.text2

/**
 * The driving-mode hint while it is hidden: a text that resolves to nothing.
 */
class NoHintState : PlainText("")
