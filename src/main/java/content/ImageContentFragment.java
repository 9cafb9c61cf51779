/*
 * Draws an ImageContent as an ImageView and turns taps into the content's action. newInstance
 * stores the content in the arguments Bundle, so it comes back when the fragment is recreated.
 * onCreateView reads it back and loads the URL with Picasso. A tap is dispatched on the action
 * type to the hosting BaseCampaignActivity.
 */
package content;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import action.CampaignAction;
import base.BaseCampaignActivity;

/**
 * Shows an ImageContent; a tap runs the content's action on the campaign activity.
 */
public class ImageContentFragment extends Fragment {

    public static final String ARG_CONTENT = "content";

    public static ImageContentFragment newInstance(ImageContent content) {
        ImageContentFragment fragment = new ImageContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments throws if the fragment was built without newInstance or setArguments.
     */
    public ImageContent getContent() {
        return (ImageContent) requireArguments().getSerializable(ARG_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageContent content = getContent();
        ImageView view = new ImageView(inflater.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A null image or an empty URL leaves the view blank, and the tap handler is still
        // attached.
        if (content.getImage() != null && !TextUtils.isEmpty(content.getImage().getUrl())) {
            Picasso.get().load(content.getImage().getUrl()).into(view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CampaignAction action = content.getAction();
                // With no action or no type, the tap does nothing, and a type with no case below
                // is ignored the same way.
                if (action == null || action.getType() == null) return;
                // The host must be a BaseCampaignActivity, or the cast throws ClassCastException
                // on tap.
                BaseCampaignActivity activity = (BaseCampaignActivity) requireActivity();
                switch (action.getType()) {
                    case URL:
                        activity.onUrlAction(action.getValue());
                        break;
                    case DEEP_LINK:
                        activity.onDeepLinkAction(action.getValue());
                        break;
                    case CLOSE:
                        activity.onCloseAction();
                        break;
                }
            }
        });
        return view;
    }
}
