package rtc.media

/** What the meeting shares as its screen-share video (app.media.projection.MediaProjectionData). */
interface ActiveShare
