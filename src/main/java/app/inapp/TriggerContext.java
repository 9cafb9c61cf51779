/*
 * Plain mutable holder for what a config provider receives: two strings, an attribute map and a
 * force-segment flag, all stored as passed.
 */
package app.inapp;

import java.util.HashMap;

public class TriggerContext {
  public TriggerContext(String eventName, String eventValue, HashMap<String, Object> attributes, Boolean forceSegment) {
    this.eventName = eventName;
    this.eventValue = eventValue;
    this.attributes = attributes;
    this.forceSegment = forceSegment;
  }
  /**
   * Filled with the event name for event checks, or with the campaign id for force-segment checks.
   */
  public String eventName;
  /**
   * Holds the campaign id for event checks, or the variant id, possibly null, for force-segment
   * checks.
   */
  public String eventValue;
  public HashMap<String, Object> attributes;
  public Boolean forceSegment;
}
