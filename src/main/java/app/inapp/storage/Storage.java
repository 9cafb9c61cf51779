/*
 * Keeps campaigns as JSON rows and their trigger names as separate rows, each keyed by campaign id
 * and the session's default id. Saving deletes a campaign's old rows, then inserts all new rows in
 * two batches. Lookups go from an event name to trigger entries, then from campaign ids back to
 * Campaign objects. Capping reads the display rows that saveDisplay writes: lifetime counts them,
 * and interval checks their times.
 */
package app.inapp.storage;

import android.content.Context;

import app.definition.Definition;
import app.definition.DefinitionDao;
import app.identity.SessionManager;
import app.inapp.model.Campaign;
import app.inapp.triggers.TriggerEntry;
import app.payload.Payload;

import com.google.gson.Gson;
import com.ixlera.sdk.injector.inapp.persistence.storage.definitions.InAppDefinitionDatabase;
import com.ixlera.sdk.injector.inapp.persistence.storage.display.InAppDisplay;
import com.ixlera.sdk.injector.inapp.persistence.storage.display.InAppDisplayDatabase;
import com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger.InAppTrigger;
import com.ixlera.sdk.injector.inapp.persistence.storage.eventTrigger.InAppTriggerDatabase;
import com.ixlera.sdk.injector.inapp.persistence.storage.variant.VariantDatabase;

import core.AppContext;
import di.AppComponent;
import displaydao.DisplayDao;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import triggerdao.TriggerDao;

/**
 * The client's campaigns, their triggers and displays, over the in-app Room databases. Each call
 * blocks until done; the database work runs on the io scheduler, as Room refuses the main thread.
 */
public class Storage {

    /**
     * The SDK's shared Gson writes campaigns into payloads and reads them back, so both directions
     * use one configuration.
     */
    public final Gson gson = AppComponent.getInstance().getGson();
    public final DefinitionDao definitions;
    public final TriggerDao triggers;
    public final DisplayDao displays;

    public Storage() {
        Context context = AppContext.getContext();
        definitions = InAppDefinitionDatabase.getInstance(context).getDefinitionDao();
        triggers = InAppTriggerDatabase.getInstance(context).triggerDao();
        displays = InAppDisplayDatabase.getInstance(context).displayDao();
    }

    public String client() {
        // Every query and insert is scoped by this id, so a different id after a session change
        // sees none of the earlier rows.
        return SessionManager.getInstance().getDefaultId();
    }

    /** Drops the expired campaigns, triggers and variants. */
    public void cleanUp() {
        long now = System.currentTimeMillis();
        run(definitions.deleteExpired(now));
        run(triggers.deleteExpired(now));
        run(VariantDatabase.getInstance(AppContext.getContext()).variantDao().deleteExpired(now));
    }

    /** Saves each campaign and its triggers in place of any stored copy. */
    public void saveDefinitions(List<Campaign> campaigns) {
        String client = client();
        List<Definition> rows = new ArrayList<>();
        List<InAppTrigger> triggerRows = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            // A campaign without an expiration is stored as expiring at Long.MAX_VALUE, so
            // deleteExpired never removes it; its triggers share that date.
            Date expiration = new Date(campaign.getExpiration() == null ? Long.MAX_VALUE : campaign.getExpiration());
            // The deletes run at once, campaign by campaign, so a campaign whose trigger list
            // shrank leaves no stale trigger rows; the inserts wait for the batches below.
            deleteCampaign(campaign.getId());
            rows.add(new Definition(campaign.getId(), client, expiration,
                    new Payload(gson.toJsonTree(campaign).getAsJsonObject())));
            // A campaign with null triggers is still saved, but no event will find it.
            if (campaign.getTriggers() != null) {
                for (String name : campaign.getTriggers()) {
                    triggerRows.add(new InAppTrigger(campaign.getId(), client, name, expiration));
                }
            }
        }
        run(definitions.insertDefinitions(rows));
        run(triggers.insertTriggers(triggerRows));
    }

    public void deleteCampaign(String campaignId) {
        run(definitions.deleteByHashAndClient(campaignId, client()));
        run(triggers.deleteByHashAndClient(campaignId, client()));
    }

    public List<TriggerEntry> getTriggers(String eventName) {
        List<TriggerEntry> entries = new ArrayList<>();
        // The campaignHash column holds the campaign id that saveDefinitions wrote, which
        // getCampaigns later looks up.
        for (InAppTrigger trigger : get(triggers.getTriggersByName(eventName, client()))) {
            entries.add(new TriggerEntry(trigger.campaignHash, trigger.triggerName));
        }
        return entries;
    }

    public List<Campaign> getCampaigns(List<String> campaignIds) {
        List<Campaign> campaigns = new ArrayList<>();
        // Ids with no stored row under this client are skipped, so the result may be shorter than
        // the input.
        for (Definition definition : get(definitions.getDefinitionsByHashes(campaignIds, client()))) {
            campaigns.add(gson.fromJson(definition.getDefinition().getContent(), Campaign.class));
        }
        return campaigns;
    }

    /** Keeps the campaigns that have not used up their lifetime displays. */
    public List<Campaign> filterByCappingLifetime(List<Campaign> campaigns) {
        List<Campaign> kept = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            if (isEligible(campaign)) {
                kept.add(campaign);
            }
        }
        return kept;
    }

    /** Shown fewer times than its lifetime capping allows. */
    public boolean isEligible(Campaign campaign) {
        Campaign.Capping capping = campaign.getCapping();
        // Example: lifetime 3 with 3 stored displays gives 3 < 3, which is false, so the campaign
        // is dropped; with 2 it stays.
        return capping == null || capping.lifetime == null
                || getDisplays(campaign.getId()).size() < capping.lifetime;
    }

    /** Not shown within its capping interval. */
    public boolean isAllowed(Campaign campaign) {
        Campaign.Capping capping = campaign.getCapping();
        if (capping == null || capping.interval == null) {
            return true;
        }
        // interval is in seconds. Example: interval 600 at now = 1,000,000 ms gives since =
        // 400,000; a display at 500,000 is later, so the campaign is held back.
        long since = System.currentTimeMillis() - capping.interval * 1000;
        for (InAppDisplay display : getDisplays(campaign.getId())) {
            if (display.displayTime.getTime() > since) {
                return false;
            }
        }
        return true;
    }

    public void saveDisplay(String campaignId) {
        // The display time is the current moment, which isAllowed later measures the interval
        // against.
        run(displays.insertDisplay(new InAppDisplay(0, campaignId, client(), new Date())));
    }

    public List<InAppDisplay> getDisplays(String campaignId) {
        return get(displays.getDisplays(campaignId, client()));
    }

    /**
     * blockingGet waits on the calling thread while the query runs on io, and hands a failed
     * query's error to the caller.
     */
    private static <T> T get(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    private static void run(Completable completable) {
        completable.subscribeOn(Schedulers.io()).blockingAwait();
    }
}
