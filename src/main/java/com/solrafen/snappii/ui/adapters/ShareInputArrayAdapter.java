/*
 * Shows the values queued for sharing as a RecyclerView list in which each row is a themed card
 * with a remove button. Each value's runtime class picks a view type, and from it a holder
 * subclass: 1 for images, 2 for videos, 3 for audio, and 0 (text) for anything else. Every holder
 * starts from the common card layout, and the subclass inflates its own content into the card's
 * container. Removing a row deletes the value from the list this adapter was given, so the caller
 * sees the change through getItems().
 */
package com.solrafen.snappii.ui.adapters;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.themes.ControlTheme;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.SnappiiResources;
import com.solrafen.snappii.ui.view.SAudioPLayerView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.values.SAudioValue;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SVideoValue;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ShareInputArrayAdapter extends RecyclerView.Adapter<ShareInputArrayAdapter.ShareItemViewHolder> {

    /**
     * Raw list of SValue elements, cast on every read; the same list object is returned by
     * getItems() and shrinks as rows are removed.
     */
    private List shareItemsList;

    public ShareInputArrayAdapter(List shareItemsList) {
        this.shareItemsList = shareItemsList;
    }

    @Override
    public int getItemCount() {
        return shareItemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The codes returned here must match the cases in onCreateViewHolder; the checks run in
        // this order and the first match wins.
        SValue value = (SValue)shareItemsList.get(position);
        if (value instanceof SImageValue) {
            return 1;
        } else if (value instanceof SVideoValue) {
            return 2;
        } else if (value instanceof SAudioValue) {
            return 3;
        } else {
            return 0;
        }
    }

    public List getItems() {
        return shareItemsList;
    }

    public boolean isEmpty(){
        // A null list counts as empty here.
        return shareItemsList == null || shareItemsList.isEmpty();
    }

    @NonNull
    @Override
    public ShareItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_item_layout, viewGroup, false);
        ShareItemViewHolder itemViewHolder;
        switch (viewType) {
            case 1:
                itemViewHolder = new ImageItemViewHolder(view);
                break;
            case 2:
                itemViewHolder = new VideoItemViewHolder(view);
                break;
            case 3:
                itemViewHolder = new AudioItemViewHolder(view);
                break;
            case 0:
            default:
                itemViewHolder = new TextItemViewHolder(view);
        }
        // Removes by the position the holder reports at click time, then notifies only that
        // removal, so later rows shift up without a full rebind; removing position 2 of 5 leaves 4
        // items, and the old rows 3 and 4 become 2 and 3.
        itemViewHolder.setOnItemRemoveListener(new ShareItemViewHolder.onItemRemoveListener() {
            @Override
            public void onItemRemove(int position) {
                shareItemsList.remove(position);
                notifyItemRemoved(position);
            }
        });
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShareItemViewHolder shareItemViewHolder, int position) {
        SValue value = (SValue)shareItemsList.get(position);
        shareItemViewHolder.bind(value);
    }

    static class TextItemViewHolder extends ShareItemViewHolder {

        private TextView shareItemValue;

        public TextItemViewHolder(View itemView) {
            super(itemView);
            // inflateView adds the text layout into the base holder's container, which the base
            // constructor must have looked up first.
            shareItemValue = (TextView) inflateView(R.layout.share_text_item);

            Config config = SnappiiApplication.getConfig();
            final float textSize = config.getInitTextSize();
            Typeface typeface = StylingUtils.getAppTypeFace();

            SnappiiResources resources = ((SnappiiContext) itemView.getContext()).getSnappiiResources();

            // The configured initial text size is scaled through the context's resources and
            // applied in pixels.
            shareItemValue.setTextSize(COMPLEX_UNIT_PX, resources.getFontSize(textSize));
            shareItemValue.setTextColor(SnappiiApplication.getAppTheme().getListHeaderColor());
            shareItemValue.setTypeface(typeface);

        }

        @Override
        public void bind(SValue value) {
            super.bind(value);
            // The row text is the value's toString().
            shareItemValue.setText(value.toString());
        }
    }

    static class ImageItemViewHolder extends ShareItemViewHolder {

        protected ImageView shareItemPhoto;

        public ImageItemViewHolder(View itemView) {
            super(itemView);
            shareItemPhoto = (ImageView) inflateView(R.layout.share_image_item).findViewById(R.id.share_item_photo);
        }

        @Override
        public void bind(SValue value) {
            super.bind(value);
            final String path = getImagePath((SFileValue) value);
            // Both the disk and memory caches are skipped, so each bind loads the file at the path
            // again rather than an earlier cached image.
            GlideApp.with(itemView).load(path).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(shareItemPhoto);
        }

        /**
         * Hook for the image path; the video holder overrides it to show the thumbnail instead of
         * the file.
         */
        protected String getImagePath(SFileValue value) {
            return value.getPath();
        }
    }

    static class VideoItemViewHolder extends ImageItemViewHolder {

        private ImageButton playButton;

        public VideoItemViewHolder(View itemView) {
            super(itemView);
            // A second inflateView call, so the container holds the image layout added by the
            // superclass followed by the video layout with the play button.
            playButton = inflateView(R.layout.share_video_item).findViewById(R.id.play_button);
        }

        @Override
        protected String getImagePath(SFileValue value) {
            return ((SVideoValue) value).getThumbnail();
        }

        @Override
        public void bind(SValue value) {
            super.bind(value);
            final SVideoValue videoValue = (SVideoValue) value;
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = itemView.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri outUri = Uri.parse(videoValue.getPath());
                    // A path without a scheme is treated as a plain file path and turned into a
                    // content URI through the file-provider helper, with read permission granted
                    // to the viewer; a path that has a scheme is used unchanged.
                    if (StringUtils.isEmpty(outUri.getScheme())) {
                        outUri = FileUtils.convertUriForFileProvider(context, new File(videoValue.getPath()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.setDataAndType(outUri, "video/*");
                    // Starts the viewer only if some activity can handle the intent; otherwise it
                    // logs the error and shows it in a toast.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        String error = "No applications to share a message found on device";
                        Timber.e(error);
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    static class AudioItemViewHolder extends ShareItemViewHolder {

        private SAudioPLayerView playerView;

        public AudioItemViewHolder(View itemView) {
            super(itemView);
            // Relies on the config holding an AudioPlayer control with the id "audio-player". If
            // that control has no color theme, it gets the app's button theme, made translucent
            // with the list header text color, and stores it on the control so later holders reuse
            // it.
            AudioPlayer controlItem = (AudioPlayer) SnappiiApplication.getConfig().getControlById("audio-player");
            if (controlItem.getColorTheme() == null) {
                ControlTheme controlTheme = SnappiiApplication.getAppTheme().getButtonTheme();
                controlTheme.setTranslucent(true);
                controlTheme.setTextColor(SnappiiApplication.getAppTheme().getListHeaderColor());
                controlItem.setColorTheme(controlTheme);
            }

            playerView = SAudioPLayerView.createView(itemView.getContext(), controlItem);
            // The player view is built in code, so it gets full width and wrap-content height
            // before it is added to the container.
            playerView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

            getContainer().addView(playerView);
        }

        @Override
        public void bind(SValue value) {
            super.bind(value);

            // Tags the player with the adapter position at bind time.
            playerView.setTag((Integer)getAdapterPosition());
            playerView.setValue((SAudioValue) value);
        }
    }

    /**
     * Base holder for every row. Its constructor looks up the card, the content container and the
     * remove button from the common layout, which subclasses rely on before they inflate their own
     * content.
     */
    static abstract class ShareItemViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageButton removeItemButton;
        private ViewGroup container;
        private onItemRemoveListener onItemRemoveListener;

        public ShareItemViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.root_card_view);
            container = itemView.findViewById(R.id.item_container);
            removeItemButton = itemView.findViewById(R.id.remove_button);

            // SRC_IN keeps the icon's shape but replaces its color with the list header color; the
            // button background, if any, is tinted the same way.
            removeItemButton.setColorFilter(SnappiiApplication.getAppTheme().getListHeaderColor(), PorterDuff.Mode.SRC_IN);
            Drawable background = removeItemButton.getBackground();
            if (background != null) {
                background.setColorFilter(SnappiiApplication.getAppTheme().getListHeaderColor(), PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * Each bind installs a fresh remove handler that reads the position only when clicked, so
         * the index is still correct after earlier rows were removed; NO_POSITION, for example
         * during a removal animation, is ignored.
         */
        public void bind(SValue value) {
            View.OnClickListener onRemoveButtonClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (null != onItemRemoveListener && position != RecyclerView.NO_POSITION) onItemRemoveListener.onItemRemove(position);
                }
            };

            int listBackgroundColor = SnappiiApplication.getAppTheme().getListBackgroundColor();
            cardView.setCardBackgroundColor(listBackgroundColor);
            removeItemButton.setOnClickListener(onRemoveButtonClick);
        }

        protected ViewGroup getContainer() {
            return container;
        }

        /**
         * itemView is passed as parent only to get layout params, with attachToRoot false; the
         * view is then added to the container, and the cast needs the row layout's root to be a
         * ViewGroup.
         */
        protected View inflateView(@LayoutRes int layoutRes) {
            View inflatedView = LayoutInflater.from(itemView.getContext()).inflate(layoutRes, (ViewGroup) itemView, false);
            container.addView(inflatedView);
            return inflatedView;
        }

        public void setOnItemRemoveListener(onItemRemoveListener onItemRemoveListener) {
            this.onItemRemoveListener = onItemRemoveListener;
        }

        /**
         * Implemented by the adapter in onCreateViewHolder to drop the item and notify the list.
         */
        interface onItemRemoveListener {
            void onItemRemove(int position);
        }
    }
}
