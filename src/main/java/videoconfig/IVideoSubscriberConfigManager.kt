package videoconfig

/** The subscriber config manager under the name VideoInManager uses. */
typealias IVideoSubscriberConfigManager = video.config.NotificationFactory
