package recipients

/** The "Everyone" row at the top of the chat recipients list. */
class EveryoneItem
