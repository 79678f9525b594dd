package app.player

/** A player that a player view can be bound to (PlayerView.bindController). */
interface PlaybackItem
