/*
 * Receives push payloads, checks that they come from the expected issuer, and dispatches them by
 * content type. Banners start an activity, simple pushes become notifications, silent commands
 * request a location or end the session, and in-app tests force a campaign segment. It also loads
 * a walkthrough campaign into currentMessage and shows it when its hash differs from the stored
 * id, after prefetching image screens first. Session bus events clear currentMessage, and push bus
 * events are forwarded to interactionListener. The three listener fields start as no-op instances
 * and receive both direct calls and calls relayed from local broadcast receivers registered in the
 * constructor.
 */
package app.push2;

import campaign.BannerCampaignIntents;
import listeners.BannerListener;
import campaign.CampaignIntents;
import listeners.InteractionListener;
import listeners.WalkthroughListener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.inapp.InAppController;
import app.inapp.InAppMessageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixlera.sdk.injector.ui.push.BannerActivity;
import com.ixlera.sdk.injector.ui.walkthrough.WalkthroughActivity;

import core.AppContext;
import di.AppComponent;
import app.common.SessionEndReason;
import net.sydalor.ApiError;
import net.sydalor.HttpStatus;
import app.identity.SessionManager;
import logging.ConsoleLog;
import utils.RxJavaUtils;
import screen.CampaignScreen;
import content.ImageContent;
import walkthrough.WalkthroughCampaign;
import banner.BannerCampaign;
import location.LocationProvider;
import stream.DataStream;
import stream.RxDataStream;
import campaigns.CampaignDataSource;
import campaigns.DataSourceProvider;
import storage.PrefsWalkthroughIdStorage;
import storage.WalkthroughIdStorage;
import interaction.InteractionEvent;
import notifications.PushNotifications;
import payload.ContentType;
import payload.MessageType;
import security.EventsService;
import validation.ValidationException;
import io.ForegroundCheckTask;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import eventbus.BusEvent;
import eventbus.BusListener;
import events.PushEvents;
import events.SessionEvents;

import static app.push2.PayloadKey.CONTENT;
import static app.push2.PayloadKey.CONTENT_ENCRYPTION;
import static app.push2.PayloadKey.CONTENT_ENCRYPTION_ENCRYPTED;
import static app.push2.PayloadKey.CONTENT_TYPE;
import static app.push2.PayloadKey.ISSUER;
import static app.push2.PayloadKey.MESSAGE_TYPE;
import static app.push2.PayloadKey.IXLERA_ISSUER;

public class PushHandler implements BusListener {

    public final Gson gson;
    public final Context context;
    public final CampaignDataSource dataSource;
    public final WalkthroughIdStorage storage;
    public final String issuerVersion;
    public final String clientId;
    public final String clientSecret;
    public final String senderId;
    public final LocationProvider locationProvider;

    /**
     * Written by processPushMessage from the foreground check. If the check throws, it keeps its
     * previous value.
     */
    public boolean canDisplay;
    /**
     * Holds the active walkthrough stream. subscribeToMessages disposes it before replacing it.
     */
    public Disposable subscription;
    /**
     * The latest walkthrough delivered by the data source. It is null until one loads, and any
     * session event sets it back to null.
     */
    public WalkthroughCampaign currentMessage;
    public final InAppController inAppController;
    public WalkthroughListener walkthroughListener = WalkthroughListener.NO_OP_LISTENER;
    public BannerListener bannerListener = BannerListener.NO_OP_LISTENER;
    public InteractionListener interactionListener = InteractionListener.NO_OP_LISTENER;
    /**
     * Reassigned from the issuer check on every processPushMessage call.
     */
    public boolean issuerMatches = false;

    public PushHandler(boolean subscribeOnInit,
                       LocationProvider locationProvider,
                       String mobileIssuerVersion,
                       String mobileClientId,
                       String mobileClientSecret,
                       String senderId) {

        this.gson = AppComponent.getInstance().getGson();
        this.context = AppContext.getContext();
        this.dataSource = DataSourceProvider.getDataSource();
        this.storage = PrefsWalkthroughIdStorage.getInstance();
        this.inAppController = InAppMessageManager.getInstance();
        this.locationProvider = locationProvider;

        issuerVersion = mobileIssuerVersion;
        clientId = mobileClientId;
        clientSecret = mobileClientSecret;
        this.senderId = senderId;

        // Refreshes the in-app controller before any bus subscription or receiver is set up.
        inAppController.refresh(true);

        // Both buses deliver to onEvent, which tells the events apart by the event object's class.
        SessionEvents.getInstance().subscribe(this);
        PushEvents.getInstance().subscribe(this);
        registerBannerReceivers();
        registerWalkthroughReceivers();

        // subscribeOnInit decides whether the walkthrough is loaded and shown automatically at
        // construction.
        if (!issuerMatches && subscribeOnInit) {
            subscribeToMessages(true);
        }
    }

    @Override
    public void onEvent(BusEvent event, HashMap<String, Object> data) {
        // Uses an exact class comparison, so a subclass of SessionEvents would not match.
        if (event.getClass() == SessionEvents.class) {
            currentMessage = null;
        }

        if (event.getClass() == PushEvents.class) {
            // Any exception is swallowed here, so a malformed event is ignored. Examples are a
            // ClassCastException from a value of the wrong type, or a NullPointerException when
            // EVENT_NAME is absent and assertions are off.
            try {
                String eventName = (String) data.get(PushEvents.EVENT_NAME);
                assert eventName != null;
                String variantId = (String) data.get(PushEvents.VARIANT_ID);
                String campaignHash = (String) data.get(PushEvents.CAMPAIGN_HASH);
                HashMap campaignData = (HashMap) data.get(PushEvents.CAMPAIGN_DATA);

                InteractionEvent interactEvent = new InteractionEvent(campaignHash, variantId, campaignData);

                // The names are checked independently. An unrecognised name still builds the
                // InteractionEvent but notifies nothing.
                if (eventName.equals("push.view")) {
                    interactionListener.onPushViewed(interactEvent);
                }

                if (eventName.equals("push.dismiss")) {
                    interactionListener.onPushDismissed(interactEvent);
                }

                if (eventName.equals("push.click")) {
                    interactionListener.onPushClicked(interactEvent);
                }

                if (eventName.equals("push.button.click")) {
                    // BUTTON_ID is read only for button clicks, and it is passed on as null if the
                    // key is absent.
                    String buttonId = (String) data.get(PushEvents.BUTTON_ID);
                    interactionListener.onPushButtonClicked(interactEvent, buttonId);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public DataStream<List<Object>> observeEvents() {
        // Events are fetched on the IO scheduler and delivered on the Android main thread.
        Observable<List<Object>> observable = dataSource.getEvents().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return new RxDataStream<>(observable);
    }

    /**
     * Parses the JSON into a string-keyed map with a fresh Gson instance rather than the injected
     * one. Any failure yields null, including input that parses to null and a campaignHash value
     * that is not a string, because either makes a line below throw.
     */
    public final HashMap<String, Object> parseCampaignData(String content) {
        try {
            TypeToken typeToken = new TypeToken<HashMap<String, Object>>() {
            };
            Type type = typeToken.getType();
            Gson gson = new Gson();
            HashMap<String, Object> map = gson.fromJson(content, type);
            String campaignHash = (String) map.get("campaignHash");
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works on a copy, so the caller's list is unchanged. Only screens whose content is
     * ImageContent are kept, in their original order. For example, [image, text, image] yields the
     * two image screens. Null content fails instanceof and is removed.
     */
    public final List<CampaignScreen> filterSupported(List<CampaignScreen> showScreens) {
        List<CampaignScreen> pages = new ArrayList<>(showScreens);
        Iterator<CampaignScreen> it = pages.iterator();
        while (it.hasNext()) {
            CampaignScreen page = it.next();
            if (!(page.getContent() instanceof ImageContent)) {
                it.remove();
            }
        }
        return pages;
    }

    public final void trackVariant(HashMap<String, Object> data) {
        if (data == null) return;

        // Both keys must be present. The values are cast to String, so a non-string value throws
        // ClassCastException to the caller.
        if (data.containsKey("campaignHash") && data.containsKey("variantId")) {
            String campaignHash = (String) data.get("campaignHash");
            String variantId = (String) data.get("variantId");
            inAppController.checkForceSegment(campaignHash, variantId);
        }
    }

    /**
     * Downloads the image into Picasso's cache without displaying it. The callback reports success
     * or failure asynchronously.
     */
    public final void requestPreview(ImageContent toAsset, Callback callback) {
        Picasso.get()
                .load(toAsset.getImage().getUrl())
                .fetch(callback);
    }

    /**
     * Only the method name is used; the class name and parameters are ignored. Names other than
     * the two cases fall through and do nothing.
     */
    public final void handleSilentCommand(RemoteCommand command) {
        if (command != null) {
            switch (command.getMethodName()) {
                case "GET_LOCATION":
                    locationProvider.requestLocation();
                    break;
                case "SIGN_OUT":
                    SessionManager.getInstance().endSession(SessionEndReason.SECURITY_EXCEPTION);
                    break;
            }
        }
    }

    public void subscribeToMessages(boolean showWalkthrough) {
        // Disposing the earlier subscription first leaves a single walkthrough stream writing to
        // currentMessage.
        RxJavaUtils.dispose(subscription);
        subscription = dataSource.getWalkthrough()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WalkthroughCampaign>() {
                    @Override
                    public void accept(WalkthroughCampaign walkthrough) throws Exception {
                        // currentMessage is assigned before the change check, so isMessageChanged
                        // compares this walkthrough's hash against the stored id.
                        currentMessage = walkthrough;
                        walkthroughListener.onLoaded(walkthrough);
                        if (showWalkthrough) {
                            if (isMessageChanged()) {
                                showWalkthrough();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ApiError error = new ApiError(throwable);
                        walkthroughListener.onLoadingError(error);
                        ConsoleLog.error(throwable.getMessage());
                        // A 404 clears the stored id. The next walkthrough with a non-null hash
                        // then counts as changed.
                        if (error.getStatus() == HttpStatus.NOT_FOUND) {
                            storage.setWalkthroughId(null);
                        }
                    }
                });
    }

    public final RemoteCommand parseCommand(String content) throws ValidationException {
        // Uses the injected Gson. If parsing yields null, null is returned without validation.
        // JSON syntax errors surface as Gson's unchecked exception, not as ValidationException.
        RemoteCommand command = gson.fromJson(content, RemoteCommand.class);
        if (command != null) {
            command.validate();
        }
        return command;
    }

    /**
     * Compares the stored page hash with the hash of the currently downloaded message.
     *
     * @return {@code true} if hashes are different.
     */
    public boolean isMessageChanged() {
        // Cases, as current hash versus stored id: null/null gives false; null/"a" gives true;
        // "a"/null gives true; "a"/"a" gives false; "a"/"b" gives true. With no loaded message the
        // result is false.
        if (hasCurrentMessage()) {
            String currentHash = currentMessage.getHash();
            String storedHash = storage.getWalkthroughId();

            if (currentHash == null) {
                return storedHash != null;
            }

            return (storedHash == null || !storedHash.equals(currentHash));
        }
        return false;
    }

    /**
     * Process push message.
     *
     * @param data Push message payload.
     * @return a boolean representing if remote message is designed for this platform.
     */
    public boolean processPushMessage(Map<String, String> data) {

        // Written to the shared field before any other check, so it reflects the latest payload
        // even when that payload is not processed.
        issuerMatches = IXLERA_ISSUER.getValue().equals(data.get(ISSUER.getValue()));

        final boolean issuerMatch = IXLERA_ISSUER.getValue().equals(data.get(ISSUER.getValue()));
        final ContentType contentType = ContentType.fromValue(data.get(CONTENT_TYPE.getValue()));
        final MessageType messageType = MessageType.fromValue(data.get(MESSAGE_TYPE.getValue()));
        // Only the exact flag string counts as encrypted. A missing or different value leaves the
        // content as received.
        final boolean encrypted = CONTENT_ENCRYPTION_ENCRYPTED.getValue().equals(data.get(CONTENT_ENCRYPTION.getValue()));

        String content = data.get(CONTENT.getValue());
        if (encrypted) {
            // The null check in canProcess below applies to the decrypted content.
            content = EventsService.getInstance().decrypt(content);
        }

        final boolean canProcess = issuerMatch
                && contentType != ContentType.UNKNOWN
                && messageType != MessageType.UNKNOWN
                && content != null;

        // Unprocessable payloads still return the issuer result, so the caller learns whether the
        // push belonged here even when nothing is shown.
        if (!canProcess) return issuerMatch;

        try {
            // AsyncTask.get blocks the calling thread until the foreground check finishes.
            AsyncTask<Context, Void, Boolean> asyncTask = new ForegroundCheckTask().execute(AppContext.getContext());
            canDisplay = asyncTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Banners require the app to be in the foreground. The other branches depend on the
        // injector and SDK settings instead. A banner received in the background, or any unlisted
        // content type, passes through with no action.
        if (contentType == ContentType.TEMPLATE_BANNER && canDisplay) {
            BannerCampaign banner = BannerCampaign.fromJson(content, gson);
            if (banner == null) return issuerMatch;
            // Only banners without a trigger are started here. A banner with a trigger gets no
            // further action in this method.
            if (TextUtils.isEmpty(banner.getTrigger())) {
                Intent intent = BannerActivity.createIntent(context, banner);
                // resolveActivity returning null means no activity handles the intent, so
                // startActivity is skipped.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    if (bannerListener.shouldPresent(banner)) {
                        // The in-app controller is enabled before the activity starts, so a
                        // banner that arrives while it is enabled is not started.
                        if (!inAppController.isEnabled()) {
                            inAppController.setEnabled(true);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        } else if (contentType == ContentType.SIMPLE_PUSH && AppContext.settings.injector.enabled && AppContext.settings.sdk.isEnabled()) {
            PushNotifications.show(content, data, gson, context, issuerVersion, clientId, clientSecret, senderId);
        } else if (contentType == ContentType.SILENT_SDK_COMMAND && AppContext.settings.injector.enabled && AppContext.settings.sdk.isEnabled()) {
            try {
                // A ValidationException is logged and the command is skipped. Other exceptions
                // from parsing are not caught here.
                RemoteCommand command = parseCommand(content);
                handleSilentCommand(command);
            } catch (ValidationException parseError) {
                parseError.printStackTrace();
            }
        } else if (contentType == ContentType.IN_APP_TEST && AppContext.settings.injector.enabled && AppContext.settings.sdk.isEnabled()) {
            try {
                // parseCampaignData returns null on bad input and trackVariant ignores null, so
                // this catch sees only failures from trackVariant itself, such as a non-string id.
                HashMap<String, Object> payload = parseCampaignData(content);
                trackVariant(payload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return issuerMatch;
    }

    /**
     * The relay reads bannerListener each time a callback fires, so assigning a new listener later
     * still takes effect. One receiver instance is registered for both the shown and closed
     * actions.
     */
    public final void registerBannerReceivers() {
        BannerCampaignIntents bannerReceiver = new BannerCampaignIntents();
        bannerReceiver.setListener(new BannerListener() {
            @Override
            public void onPresented() {
                bannerListener.onPresented();
            }

            @Override
            public void onClosed() {
                bannerListener.onClosed();
            }

            @Override
            public boolean shouldPresent(BannerCampaign message) {
                return bannerListener.shouldPresent(message);
            }
        });

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(bannerReceiver, new IntentFilter(BannerCampaignIntents.ACTION_SHOWN));
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(bannerReceiver, new IntentFilter(BannerCampaignIntents.ACTION_CLOSED));
    }

    /**
     * Uses the same relay pattern for walkthrough callbacks, reading walkthroughListener when each
     * callback fires. One receiver handles both actions.
     */
    public final void registerWalkthroughReceivers() {
        CampaignIntents walkthroughReceiver = new CampaignIntents();
        walkthroughReceiver.setListener(new WalkthroughListener() {
            @Override
            public void onLoadingStarted() {
                walkthroughListener.onLoadingStarted();
            }

            @Override
            public void onLoaded(WalkthroughCampaign message) {
                walkthroughListener.onLoaded(message);
            }

            @Override
            public void onLoadingError(ApiError error) {
                walkthroughListener.onLoadingError(error);
            }

            @Override
            public void onPresented() {
                walkthroughListener.onPresented();
            }
        });

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(walkthroughReceiver, new IntentFilter(CampaignIntents.ACTION_SHOWN));
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(walkthroughReceiver, new IntentFilter(CampaignIntents.ACTION_CLOSED));
    }

    /**
     * Show Walkthrough with previously subscribed message.
     *
     * @return {@code true} if there is message available.
     */
    public boolean showWalkthrough() {
        if (hasCurrentMessage()) {
            // Returns true as soon as the start begins, even though image prefetching may still be
            // pending.
            startWalkthrough();
            return true;
        } else {
            ConsoleLog.info("There is no Walkthrough available.");
            return false;
        }
    }

    /**
     * Requires currentMessage to be non-null. With no image screens, the hash is stored and the
     * activity starts at once. With any image screens, the launch waits for every preview. Storing
     * the hash makes isMessageChanged return false for the same message later.
     */
    public final void startWalkthrough() {
        List<CampaignScreen> pageList = filterSupported(currentMessage.getScreens());
        if (!pageList.isEmpty()) {
            showWalkthroughPages(pageList);
        } else {
            storage.setWalkthroughId(currentMessage.getHash());
            context.startActivity(WalkthroughActivity.createIntent(context, currentMessage));
        }
    }

    public final void showWalkthroughPages(List<CampaignScreen> pageList) {
        // The counter starts at the number of pages. For 3 pages it goes 2, 1, 0, and the launch
        // happens on the third success. A failed preview never decrements it, so that walkthrough
        // does not launch.
        final AtomicInteger remaining = new AtomicInteger(pageList.size());

        for (int i = 0; i < pageList.size(); i++) {
            // The cast holds because filterSupported kept only ImageContent screens.
            ImageContent pageAsset = (ImageContent) pageList.get(i).getContent();
            requestPreview(pageAsset, new Callback() {
                @Override
                public void onSuccess() {
                    // currentMessage is read when the last preview finishes, so a message replaced
                    // or cleared in the meantime changes what launches, or prevents the launch.
                    if (remaining.decrementAndGet() == 0 && hasCurrentMessage()) {
                        storage.setWalkthroughId(currentMessage.getHash());
                        context.startActivity(WalkthroughActivity.createIntent(context, currentMessage));
                    }
                }

                @Override
                public void onError(Exception exception) {
                }
            });
        }
    }

    public boolean hasCurrentMessage() {
        return currentMessage != null;
    }
}
