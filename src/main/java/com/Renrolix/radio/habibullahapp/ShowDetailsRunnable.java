package com.Renrolix.radio.habibullahapp;

/**
 * Shows dialog 2 with only the item's name and URL, with artist, title and album left empty.
 * Dialog 3 is removed first.
 */
final class ShowDetailsRunnable
  implements Runnable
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
  ShowDetailsRunnable(final Shoutcastradio_1589781300_ac0f23f86d activity,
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
  public final void run()
  {
    // Update the variables to display in the details dialog and dismiss
    // the item info message dialog box.
    activity.removeDialog(3);
    activity.updateDetailsHeader();
    activity.updateDetailsContents();
    activity.detailsName = item.name;

    // Blank the item information to force it to be rendered to the
    // user.
    activity.detailsArtist = "";
    activity.detailsTitle = "";
    activity.detailsAlbum = "";

    // Indicate there is no error trying to display the item 
    // information.
    activity.detailsError = "";
    activity.detailsUrl = item.url;
    activity.updateDetailsFooter();
    // Marked ready even though no track info was loaded, so the dialog is shown with blank fields.
    activity.detailsReady = true;

    // Display the dialog containing the item information.
    activity.showDialog(2);
  }
}
