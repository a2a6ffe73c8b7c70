package com.Renrolix.radio.habibullahapp;

/**
 * Fills the activity's detail fields from loaded track info. It removes dialog 3 first and shows
 * dialog 2 last.
 */
final class DetailsLoadCallback
  implements DetailsCallback
{

  /**
   * The activity the details will be available for.
   */
  final Shoutcastradio_1589781300_ac0f23f86d activity;

  /**
   * The item for which details are loading.
   */
  final AudioItem item;

  /**
   * Ctor.
   * 
   * @param activity
   *          The activity the details will be available for.
   * @param item
   *          The item for which details are loading.
   */
  DetailsLoadCallback(final Shoutcastradio_1589781300_ac0f23f86d activity,
    final AudioItem item)
  {
    super();
    this.activity = activity;
    this.item = item;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onDetailsLoaded(final TrackInfo details)
  {
    // Update the variables to display in the details dialog and dismiss
    // the item info message dialog box.
    activity.removeDialog(3);
    activity.updateDetailsHeader();
    activity.detailsName = item.name;

    // Initialize the item information.
    if (details != null)
    {
      // A null result blanks the three fields below, so values from an earlier item never carry
      // over.
      activity.detailsArtist = details.artist;
      activity.detailsTitle = details.title;
      activity.detailsAlbum = details.album;
    }
    else
    {
      activity.detailsArtist = "";
      activity.detailsTitle = "";
      activity.detailsAlbum = "";
    }

    // Indicate there is no error trying to display the item information.
    activity.detailsError = "";
    // Name and URL always come from the item, whether or not details loaded.
    activity.detailsUrl = item.url;
    activity.updateDetailsFooter();
    // Set before the contents are populated and the dialog shown, which rely on the fields above.
    activity.detailsReady = true;

    // Populate the item information into the dialog fields.
    activity.updateDetailsContents();

    // Display the dialog containing the item information.
    activity.showDialog(2);
  }
}
