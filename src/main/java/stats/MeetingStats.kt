package stats

/** The meeting notes' init payload (key-value data) as the meeting state hands it on; Java callers name firebase.FirebaseInfo itself. */
typealias MeetingStats = firebase.FirebaseInfo
