package com.Renrolix.radio.habibullahapp;

/**
 * A track info listener for an audio item.
 */
final class Shoutcastradio_1589781300_923ab34300$15 implements CacheStatusTask.TrackInfoListener {
	/**
	 * This method is called when track info is obtained.
	 * 
	 * @param info A <code>TrackInfo2</code> object representing the track information.
	 */
	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		// The item is passed along so the owner can match the info to the item it was requested
		// for.
		owner.handleTrackInfo(item, info);
	}
	
	/**
	 * This method is called when an error occurs while obtaining track info.
	 * 
	 * @param message The message associated with the error.
	 * @param code An <code>int</code> error code indicating the nature of the problem.
	 */
	@Override
	public final void onTrackInfoError(String message, int code) {
		// Only codes -3 and -1 are stored on the owner. Every other error code is ignored and
		// leaves trackInfoError unchanged.
		if (code == -3 || code == -1) {
			owner.trackInfoError = message;
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param owner The <code>Shoutcastradio_1589781300_923ab34300</code> object that owns this instance.
	 * @param item The <code>AudioItem</code> object whose track info is requested.
	 */
	Shoutcastradio_1589781300_923ab34300$15(Shoutcastradio_1589781300_923ab34300 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	/**
	 * A reference to the <code>Shoutcastradio_1589781300_923ab34300</code> object that owns this instance.
	 */
	private final Shoutcastradio_1589781300_923ab34300 owner;
	
	/**
	 * The <code>AudioItem</code> object whose track info is requested.
	 */
	private final AudioItem item;
}
