package event

/**
 * Mouse code of a draw event: 2 starts, 3 continues and 1 ends a stroke.
 */
typealias MouseEvent = Int
