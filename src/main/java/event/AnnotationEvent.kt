package event

/**
 * An annotation drawn or coloured on a shared screen, as the meeting screens send and show it.
 */
interface AnnotationEvent
