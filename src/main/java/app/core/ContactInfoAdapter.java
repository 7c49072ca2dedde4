package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetec.elist.viewscreen.ViewActivity;

import java.util.ArrayList;

/**
 * The rows of one listing on the view screen. Each row is a code kind | index: the kind (high
 * byte) picks the holder and layout, the index (low byte) the phone slot or media item. Holders
 * get bind(adapter, listing, kind, index).
 */
public final class ContactInfoAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /** Address text, or the notice of an unregistered listing. */
    static final int ROW_ADDRESS = 256;
    static final int ROW_PHONE = 512;
    static final int ROW_EMAIL = 768;
    static final int ROW_WEBSITE = 1024;
    /** A related listing tinted as a similar business (media entry state 1). */
    static final int ROW_SIMILAR_LINK = 1280;
    static final int ROW_LINK = 1536;
    static final int ROW_MAP = 1792;
    static final int ROW_CATEGORIES = 2048;

    public final ViewActivity activity;
    public final Context context;
    /** Scales the rows' text and images, and sends the row events. */
    public final ContactInfoFragment fragment;
    public final boolean fromYellowPages;
    /** Pref DialingOn (default on): picks the call button's icon. */
    public final boolean dialingEnabled;
    private final ContactHolder contact;
    private final ArrayList<Integer> rows = new ArrayList<>();

    public ContactInfoAdapter(ContactInfoFragment fragment, ContactHolder contact, boolean fromYellowPages) {
        this.fragment = fragment;
        this.activity = (ViewActivity) fragment.getActivity();
        this.context = this.activity;
        this.contact = contact;
        this.fromYellowPages = fromYellowPages;
        this.dialingEnabled = context.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE).getBoolean("DialingOn", true);
        if (contact == null || contact.isEmpty()) {
            return;
        }
        for (int slot = 0; slot < contact.phoneNumbers.length; slot++) {
            if (contact.phoneNumbers[slot] > 0) {
                rows.add(ROW_PHONE | slot);
            }
        }
        if (contact.email.computeLength() > 0) {
            rows.add(ROW_EMAIL);
        }
        if (contact.website.computeLength() > 0) {
            rows.add(ROW_WEBSITE);
        }
        if (contact.address.computeLength() > 0 || contact.flags == 14) {
            rows.add(ROW_ADDRESS);
        }
        if (MapViewHolder.getMapType(this, contact) >= 0) {
            rows.add(ROW_MAP);
        }
        if (CategoriesViewHolder.hasCategories(contact)) {
            rows.add(ROW_CATEGORIES);
        }
        for (int i = 0; contact.mediaItems != null && i < contact.mediaItems.length; i++) {
            ChunkIndex.IndexRef ref = contact.mediaItems[i];
            if (ref != null && ref.entry != null && ref.index >= 0) {
                rows.add((ref.entry.state == 1 ? ROW_SIMILAR_LINK : ROW_LINK) | i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) & 0xFF00;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ROW_PHONE:
                return new ContactRowHolder(inflater.inflate(R.layout.listing_detail_item, parent, false));
            case ROW_EMAIL:
            case ROW_WEBSITE:
                return new ListingItemHolder(inflater.inflate(R.layout.listing_detail_item, parent, false));
            case ROW_SIMILAR_LINK:
            case ROW_LINK:
                return new LinkViewHolder(inflater.inflate(R.layout.listing_detail_item, parent, false));
            case ROW_CATEGORIES:
                return new CategoriesViewHolder(inflater.inflate(R.layout.listing_detail_item, parent, false));
            case ROW_MAP:
                return new MapViewHolder(inflater.inflate(R.layout.listing_detail_map, parent, false));
            case ROW_ADDRESS:
                return new UnregisteredViewHolder(inflater.inflate(R.layout.listing_detail_text, parent, false));
            default:
                return new ClickableViewHolder(this, new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int row = rows.get(position);
        holder.bind(this, contact, row & 0xFF00, row & 0xFF);
    }
}
