package app.inapp;

import analytics.Event;

public interface InAppController {

  /**
   * Checks the event against the in-app campaign triggers
   */
  void checkCampaigns(Event event);

  void checkForceSegment(String onEntrySegmentId, String campaignId);
  /**
   * The implementation treats this flag as force. True always refetches definitions.
   */
  void refresh(Boolean cached);

  /**
   * Enable or disable showing of in-app messages
   */
  Boolean isEnabled();
  void setEnabled(Boolean enabled);

}
