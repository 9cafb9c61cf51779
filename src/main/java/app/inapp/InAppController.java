package app.inapp;

import analytics.Event;

public interface InAppController {

  /**
   * Checks the event against the in-app campaign triggers
   */
  void checkCampaigns(Event event);

  void checkForceSegment(String campaignId, String variantId);
  /**
   * True always refetches definitions.
   */
  void refresh(Boolean force);

  /**
   * True while a banner is on screen; in-app messages are held back until it is false again.
   */
  Boolean isEnabled();
  void setEnabled(Boolean enabled);

}
