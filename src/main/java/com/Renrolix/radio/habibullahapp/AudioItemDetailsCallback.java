package com.Renrolix.radio.habibullahapp;

/**
 * Callback for getting details about an audio item and
 * showing the play controls with them.
 */
final class AudioItemDetailsCallback implements DetailsCallback  {

    final Shoutcastradio_1589791856_9358162f89 owner;

    /** Item whose details were requested. */
    final AudioItem item;

    AudioItemDetailsCallback(final Shoutcastradio_1589791856_9358162f89 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

	@Override
	public final void onDetails(TrackInfo trackInfo) {
        // 3 is the track info dialog
        owner.removeDialog(3);

        owner.dismissProgress();
        owner.trackTitle = item.title;

        // Without track info, artist, album and description are cleared, so values from a previous
        // item are not shown.
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackDescription = trackInfo.description;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackDescription = "";
        }
        owner.trackNotes = "";
        owner.trackUrl = item.url;
        // All track fields are set before the display is updated.
        owner.updateTrackDisplay();
        owner.showingPlayControls = true;

        // The controls are refreshed only after showingPlayControls is set.
        owner.refreshPlayControls();
        // 2 is the play controls dialog
        owner.showDialog(2);
	}
}
