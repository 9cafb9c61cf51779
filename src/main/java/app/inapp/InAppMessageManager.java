/*
 * Decides when to show in-app campaigns. It fetches campaign definitions, narrows them by capping
 * lifetime and segment membership, fetches partial campaigns in full, and stores the result;
 * incoming events are then matched against stored triggers. An event that arrives before the
 * manager is ready, or while the app is not in the foreground, goes to an EventQueue, which is
 * flushed once both sdkReady and foregroundCheckPassed hold. The checkingDefinitions flag keeps
 * refresh runs from overlapping and is cleared by markReady, processRefresh or the fetch error
 * handler. Definition and campaign responses are handled on the Android main thread, and event
 * searches run on io threads.
 */
package app.inapp;

import analytics.Event;
import analytics.LifecycleListener;

import app.inapp.api.CampaignApi;
import app.inapp.api.CampaignApiFactory;
import app.inapp.capping.CappingManager;
import app.inapp.display.DisplayController;
import app.inapp.display.DisplayControllerImpl;
import app.inapp.model.Action;
import app.inapp.model.Campaign;
import app.inapp.model.CampaignFilter;
import app.inapp.model.CampaignSet;
import app.inapp.model.Definitions;
import app.inapp.model.EventContext;
import app.inapp.model.ForceSegment;
import app.inapp.model.RenderContext;
import app.inapp.model.Result;
import app.inapp.model.Segment;
import app.inapp.queue.EventQueue;
import app.inapp.queue.EventQueueListener;
import app.inapp.storage.Storage;
import app.inapp.storage.StorageFactory;
import app.inapp.triggers.TriggerEntry;
import core.AppContext;
import logging.ConsoleLog;
import logging.DebugLog;
import utils.RxJavaUtils;

import io.ForegroundCheckTask;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class InAppMessageManager implements InAppController {

  /**
   * Set by the first getInstance call and reused after that; the constructor itself never assigns
   * it.
   */
  public static InAppController instance;

  /**
   * Each new definitions or campaigns request disposes the previous one held here, so an older
   * response no longer reaches its handler.
   */
  public Disposable definitionsDisposable;
  public Disposable campaignsDisposable;
  public final CampaignApi campaignApi = CampaignApiFactory.create();
  public final Storage storage = StorageFactory.create();
  public final DisplayController displayController = DisplayControllerImpl.getInstance();
  /**
   * Its evaluateContext result is merged into every render request; the default adds nothing.
   */
  public DefaultConfigProvider contextProvider = DefaultConfigProvider.DEFAULT;
  public Boolean sdkReady;
  /**
   * The chained assignment starts both flags at FALSE. They are boxed, so they must stay non-null
   * for the unboxing in the readiness checks.
   */
  public Boolean checkingDefinitions = sdkReady = Boolean.FALSE;
  /**
   * Replaced in the constructor by a live foreground check, then kept current by the display
   * lifecycle callbacks.
   */
  public boolean foregroundCheckPassed = false;
  public final CappingManager cappingManager;
  public final EventQueue eventQueue;

  /**
   * Returns the shared instance, creating it on first use.
   */
  public static InAppController getInstance() {
    if (instance == null) {
      instance = new InAppMessageManager();
    }
    return instance;
  }

  public InAppMessageManager() {
    // Coming to the foreground lets queued events flush and starts a non-forced refresh. Going to
    // the background makes new events wait in the queue.
    displayController.setListener(new LifecycleListener() {
      @Override public void onStart() {
        foregroundCheckPassed = true;
        refresh(false);
      }

      @Override public void onStop() {
        foregroundCheckPassed = false;
      }
    });

    this.cappingManager = new CappingManager();
    this.eventQueue = new EventQueue();
    this.eventQueue.setListener(new EventQueueListener() {
      @Override public void onReady() {
        // The queue is drained only when definitions are processed and the app is visible;
        // otherwise events wait for markReady or processRefresh.
        if(sdkReady && foregroundCheckPassed == true) {
          eventQueue.flush();
        }
      }
    });

    // Blocks the constructing thread until ForegroundCheckTask answers; any failure counts as
    // background.
    foregroundCheckPassed = isAppInForeground();
  }

  /**
   * Precondition: force is not null, because comparing it with true unboxes it. Both branches
   * clean up storage first. The forced branch always refetches. The other refetches only when the
   * capping manager asks; otherwise it marks the manager ready without a network call.
   */
  public void processRefresh(Boolean force) {
    if (force == true) {
      storage.cleanUp();
      fetchDefinitions();
    } else {
      storage.cleanUp();

      if (cappingManager.needsRefresh()) {
        fetchDefinitions();
      } else {
        if (foregroundCheckPassed)
          eventQueue.flush();

        // Set directly here rather than through markReady, so the capping manager is not reset on
        // this path.
        sdkReady = true;
        checkingDefinitions = false;
      }
    }
  }

  public void fetchDefinitions() {
    RxJavaUtils.dispose(definitionsDisposable);

    // The request runs on an io thread, and its outcome is handled on the Android main thread.
    definitionsDisposable = campaignApi.getDefinitions()
                                       .subscribeOn(Schedulers.io())
                                       .observeOn(AndroidSchedulers.mainThread())
                                       .subscribe(new Consumer<Definitions>() {
                                         @Override public void accept(Definitions definitions)
                                             throws Exception {
                                           processDefinitions(definitions);
                                         }
                                       }, new Consumer<Throwable>() {
                                         @Override public void accept(Throwable e)
                                             throws Exception {
                                           ConsoleLog.error("Error while processing definitions: "
                                               + e.getMessage());
                                           // On failure the manager still becomes ready, so events
                                           // are checked against whatever campaigns storage
                                           // already holds. Clearing checkingDefinitions lets the
                                           // next refresh start.
                                           sdkReady = Boolean.TRUE;
                                           checkingDefinitions = Boolean.FALSE;
                                           cappingManager.reset();
                                         }
                                       });
  }

  /**
   * Saves every received campaign before filtering. The survivors are then split into segment
   * campaigns to verify and partial campaigns to fetch in full. For example, three campaigns where
   * one has a segment id and another has no priority give one id in each list and one campaigns
   * request.
   */
  public final void processDefinitions(Definitions definitions) {
    storage.saveDefinitions(definitions.getCampaigns());

    List<Campaign> campaigns = storage.filterByCappingLifetime(definitions.getCampaigns());

    ConsoleLog.debug("Definitions after filtering for capping lifetime: " + campaigns.size());

    List<String> segmentCampaignIds = new ArrayList<>();
    List<String> toFetch = new ArrayList<>();

    for(Campaign campaign : campaigns) {
      // A campaign for a segment stays only if the backend finds the user in it.
      if (campaign.getSegmentId() != null) {
        segmentCampaignIds.add(campaign.getId());
      }
      // A campaign the definitions name only by its id is asked for in full.
      if (campaign.getPriority() == null) {
        toFetch.add(campaign.getId());
      }
    }

    // With nothing to verify or fetch, the manager is ready now; refreshCampaigns below then
    // returns without sending a request.
    if(toFetch.isEmpty() && segmentCampaignIds.isEmpty()) {
      markReady();
    }

    refreshCampaigns(campaigns, toFetch, segmentCampaignIds);
  }

  /**
   * Checks the event against the in-app campaign triggers
   */
  @Override
  public void checkCampaigns(Event event) {
    try {
      ConsoleLog.debug("CheckMatchingCampaigns: for event: " + event.getName());

      // If the manager is ready and the app is visible, the event is matched now; otherwise it
      // waits in the queue for a flush.
      if (sdkReady && foregroundCheckPassed) {
        checkTriggers(event);
      } else {
        eventQueue.add(event);
      }

    } catch (Exception e) {
      // Errors while matching are logged and swallowed, so the caller never sees them.
      ConsoleLog.error("Error CheckMatchingCampaigns: " + e.getMessage());
    }
  }

  @Override
  public void checkForceSegment(String campaignId, String variantId) {
    // Built with the force flag on, unlike the per-event checks in searchInApps.
    ForceSegment forceSegment = new ForceSegment(campaignId, variantId, true);

    // The provider gets the campaign id as eventName, the variant id as eventValue and an empty
    // attribute map. A null answer becomes an empty map.
    HashMap<String, Object> eventMap = contextProvider.evaluateContext(new TriggerContext(campaignId, variantId, new HashMap<String, Object>(), true));
    if (eventMap == null) {
      eventMap = new HashMap<>();
    }

    EventContext context = new EventContext(eventMap);
    RenderContext renderContext = new RenderContext(context, forceSegment);

    try {
      // blockingGet holds the calling thread until the render request, started on an io thread,
      // answers or fails.
      Action action = campaignApi.render(true, renderContext).subscribeOn(Schedulers.io()).blockingGet();
      action.execute();
      DebugLog.log(this, "Force segment shown: " + action.getCampaignId() + " variant " + action.getVariantId());
    } catch (Exception e) {
      DebugLog.log(this, "Failed to render jinja or check force segment: " + e.getMessage());
      ConsoleLog.error("Rendering Jinja or Force check segment failed due to connection error");
    }
  }

  @Override
  public void refresh(Boolean force) {
    // Runs only with an active session and no refresh in progress. checkingDefinitions is raised
    // before processRefresh and lowered by whichever path finishes it, so overlapping calls are
    // ignored.
    if(AppContext.instance.session.isActive() && checkingDefinitions == false) {
      checkingDefinitions = true;
      processRefresh(force);
    }
  }

  /**
   * Deletes from storage each id in campaignIds whose segment the response does not mark matched.
   * For example, ids [a, b] with only a matched deletes b. A null set matches nothing, so every
   * listed id is deleted.
   */
  public final void removeCampaignsNotInSegments(CampaignSet set, List<String> campaignIds) {
    List<Segment> segments = new ArrayList<>();

    if(set != null) {
      segments = set.getItems();
    }
    List<String> userMatchedCampaigns = new ArrayList<>();
    for(Segment segment : segments) {
      if(segment.isMatched()) {
        userMatchedCampaigns.add(segment.getCampaignId());
      }
    }

    for(String campaignId : campaignIds) {
      if(!userMatchedCampaigns.contains(campaignId)) {
        ConsoleLog.debug("Delete campaign because user is not in a segment: " + campaignId);
        storage.deleteCampaign(campaignId);
      }
    }
  }

  /**
   * Looks up stored triggers by event name; an event with no triggers does no further work.
   */
  public void checkTriggers(Event event) {
    ConsoleLog.debug("Checking if event matches triggers. Event: " + event.getName());
    List<TriggerEntry> triggers = storage.getTriggers(event.getName());
    if(triggers.size() > 0) {
      List<String> campaignIds = extractIds(triggers);
      List<Campaign> campaigns = storage.getCampaigns(campaignIds);

      ConsoleLog.debug("InApps matching trigger: " + campaigns.size());
      List<Campaign> filteredCampaigns = filterByExpressions(event, campaigns);

      ConsoleLog.debug("InApps matching trigger after expressions check: " + filteredCampaigns.size());

      searchInApps(filteredCampaigns, event);
    }
  }

  /**
   * Values are compared as strings, so an Integer param 5 matches the expected text "5". A missing
   * param or a null value fails the campaign, and a campaign with null expressions always passes.
   */
  public final List<Campaign> filterByExpressions(Event event, List<Campaign> campaigns) {
    List<Campaign> filtered = new ArrayList<Campaign>();

    // A campaign is kept when the event carries every param its expressions name, with that value.
    for(Campaign campaign : campaigns) {
      boolean matches = true;
      if (campaign.getExpressions() != null) {
        for (java.util.Map.Entry<String, String> expression : campaign.getExpressions().entrySet()) {
          Object value = event.getParams().get(expression.getKey());
          if (value == null || !String.valueOf(value).equals(expression.getValue())) {
            matches = false;
          }
        }
      }
      if (matches) {
        filtered.add(campaign);
      }
    }

    return filtered;
  }

  /**
   * Keeps trigger order and any duplicate campaign ids.
   */
  public final List<String> extractIds(List<TriggerEntry> triggers) {
    List<String> ids = new ArrayList<>();

    for(TriggerEntry triggerEntry : triggers) {
      ids.add(triggerEntry.getCampaignId());
    }

    return ids;
  }

  /**
   * The result depends only on the display controller: it passes while the controller is not
   * enabled, meaning no banner is on screen.
   */
  private boolean shouldShow(Campaign campaign) throws Throwable {
    return displayController.isEnabled() == false;
  }

  /**
   * Used by takeUntil in searchInApps to end the search at the first result that is not
   * suppressed.
   */
  public static boolean isNotSuppressed(Result result) throws Throwable {
    return !result.isSuppressed();
  }

  /**
   * Checks campaigns in ascending priority value. It drops those blocked by the display state or
   * by storage eligibility and allowance rules, then asks the backend to check each remaining one.
   * The stream stops at the first result that is not suppressed; that result is still emitted, and
   * later checks are disposed. sortByPriority reorders the caller's list in place.
   */
  public final void searchInApps(List<Campaign> campaigns, Event event) {
    if(!campaigns.isEmpty()) {
      Observable.fromIterable(sortByPriority(campaigns))
          .filter(campaign -> shouldShow(campaign))
          .filter(storage::isEligible)
          .filter(storage::isAllowed)
          .flatMap(new Function<Campaign, ObservableSource<Result>>() {
            @Override public ObservableSource<Result> apply(Campaign campaign)
                throws Exception {
              // Renders the campaign with the event's params and what the provider adds.
              HashMap<String, Object> eventMap = new HashMap<>(event.getParams());
              // Provider values are merged after the copy of the params, so they replace event
              // params with the same key. Here eventName is the event name and eventValue is the
              // campaign id.
              HashMap<String, Object> provided = contextProvider.evaluateContext(
                  new TriggerContext(event.getName(), campaign.getId(), event.getParams(), false));
              if (provided != null) {
                eventMap.putAll(provided);
              }
              RenderContext renderContext = new RenderContext(new EventContext(eventMap),
                  new ForceSegment(campaign.getId(), null, false));
              // The check request is sent with the force flag off and no variant id.
              return campaignApi.check(false, renderContext).toObservable();
            }
          })
          .flatMap(new Function<Result, ObservableSource<Result>>() {
            @Override public ObservableSource<Result> apply(Result result)
                throws Exception {
              Action action = result.getAction();

              // Executing shows the message and records the display, so a result that is both
              // rendered and tracked executes it once.
              if (result.shouldRender() && action != null) {
                action.execute();
              } else if (result.shouldTrack() && action != null) {
                action.execute();
              }

              return Observable.just(result);
            }
          })
          .takeUntil((Result result) -> isNotSuppressed(result))
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .subscribe(new Consumer<Result>() {
            // Results need no handling here, because their actions already ran in the flatMap
            // above.
            @Override public void accept(Result result) throws Exception {
            }
          }, new Consumer<Throwable>() {
            // An error ends the search and is only logged.
            @Override public void accept(Throwable e) throws Exception {
              DebugLog.log(this, "Error while searching for inapp: " + e.getMessage());
              e.printStackTrace();
            }
          });

    }
  }

  public final boolean isAppInForeground() {
    try {
      // get() blocks until the task finishes; any exception, including interruption, counts as not
      // being in the foreground.
      return new ForegroundCheckTask().execute(AppContext.getContext()).get();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /***
   * Sets the initialization state to true so that queued and new events are processed
   */
  public final void markReady() {
    // Only the first transition to ready flushes the queue, and only if the app is visible; the
    // flush runs before sdkReady turns true. Every call clears checkingDefinitions and resets the
    // capping manager.
    if(sdkReady == false) {
      if (foregroundCheckPassed)
        eventQueue.flush();
      sdkReady = true;
    }
    checkingDefinitions = false;
    cappingManager.reset();
  }

  /**
   * Sorts the given list in place, in ascending order of priority value, and returns the same
   * list. Every campaign needs a non-null priority and value, or compare throws.
   */
  public final List<Campaign> sortByPriority(List<Campaign> campaigns) {
    Collections.sort(campaigns, new Comparator<Campaign>() {
      @Override
      public int compare(Campaign o1, Campaign o2) {
        return o1.getPriority().getValue()
                   .compareTo(o2.getPriority().getValue());
      }
    });
    return campaigns;
  }

  @Override public Boolean isEnabled() {
    return displayController.isEnabled();
  }

  @Override public void setEnabled(Boolean enabled) {
    displayController.setEnabled(enabled);
  }

  /**
   * set must be non-null. Only campaigns in the response whose ids appear in toSave and whose
   * segment is not unmatched are saved. For example, toSave ids [a, b, c] with b unmatched and a
   * response holding a, b and d saves only a.
   */
  public final void updateCampaigns(CampaignSet set, List<Campaign> toSave) {
    // Saves the full form of the campaigns that were asked for, unless the user is outside their
    // segment (those were deleted just before).
    List<String> outside = new ArrayList<>();
    for (Segment segment : set.getItems()) {
      if (!segment.isMatched()) {
        outside.add(segment.getCampaignId());
      }
    }
    List<String> kept = extractCampaignIds(toSave);
    List<Campaign> updated = new ArrayList<>();
    for (Campaign campaign : set.getCampaigns()) {
      if (kept.contains(campaign.getId()) && !outside.contains(campaign.getId())) {
        updated.add(campaign);
      }
    }
    storage.saveDefinitions(updated);
  }

  private static List<String> extractCampaignIds(List<Campaign> campaigns) {
    List<String> ids = new ArrayList<>();
    for (Campaign campaign : campaigns) {
      ids.add(campaign.getId());
    }
    return ids;
  }

  /**
   * Sends one campaigns request naming both the ids to fetch in full and the segment ids to
   * verify. When both lists are empty, nothing happens here and readiness is left to the caller.
   */
  public final void refreshCampaigns(final List<Campaign> saved, final List<String> campaignIds,
      final List<String> segmentCampaignIds) {
    if(!campaignIds.isEmpty() || !segmentCampaignIds.isEmpty()) {
      CampaignFilter filter = new CampaignFilter(segmentCampaignIds, campaignIds);

      RxJavaUtils.dispose(campaignsDisposable);

      campaignsDisposable = campaignApi.getCampaigns(filter)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(new Function<CampaignSet, CampaignSet>() {
                                  @Override public CampaignSet apply(CampaignSet campaignSet)
                                      throws Exception {
                                    return campaignSet;
                                  }
                                })
                                .subscribe(new Consumer<CampaignSet>() {
                                  @Override public void accept(CampaignSet campaignSet)
                                      throws Exception {
                                    // Deletion runs before saving, and updateCampaigns skips
                                    // unmatched ids, so a campaign outside its segment is not
                                    // written back.
                                    removeCampaignsNotInSegments(campaignSet,
                                        segmentCampaignIds);
                                    updateCampaigns(campaignSet, saved);
                                    // Only after storage is updated does the manager become ready
                                    // and flush queued events.
                                    markReady();
                                  }
                                }, new Consumer<Throwable>() {
                                  @Override public void accept(Throwable e) throws Exception {
                                    ConsoleLog.error(e.getMessage());

                                    // On failure, every segment campaign is still deleted and the
                                    // manager still becomes ready.
                                    removeCampaignsNotInSegments(null,
                                        segmentCampaignIds);

                                    markReady();
                                  }
                                });

    }
  }
}
