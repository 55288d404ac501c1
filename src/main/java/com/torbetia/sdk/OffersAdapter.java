/*
 * Feeds the offer rows of the wall's RecyclerView from its own list of OfferAd objects. Binding a
 * row within three of the end asks the listener for the next page, and the activity appends each
 * page with addAll. Taps on a row's action button go from the view holder through a weakly held
 * item listener to this adapter, which marks the offer clicked and passes it to the click
 * listener.
 */
package com.torbetia.sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {
    /**
     * Held in a final field so the holder's weak reference to it stays valid as long as the
     * adapter lives.
     */
    private final OffersAdapter.OfferViewHolder.OnItemClickListener mItemClickListener = new OffersAdapter.OfferViewHolder.OnItemClickListener() {
        @Override
        public void onItemClicked(int aPosition) {
            // No position while the rows are being laid out again, e.g. right after clear().
            if (aPosition == RecyclerView.NO_POSITION) {
                return;
            }
            OfferAd offer = get(aPosition);
            // Marking the offer keeps the clicked style when the row is recycled and bound again.
            offer.setClicked();
            if (mListener != null) {
                mListener.onOfferClicked(offer);
            }
        }
    };
    /**
     * Template for the action button text, carrying {$AMOUNT}; set from the client's currency
     * before each page is added.
     */
    private String mActionString = null;
    private final List<OfferAd> mOffers;
    private final OnOfferClickListener mListener;

    OffersAdapter(OnOfferClickListener aClickListener) {
        mOffers = new LinkedList<>();
        mListener = aClickListener;
    }

    void updateActionString(String aString) {
        mActionString = aString;
    }

    @Override
    public OffersAdapter.OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kiwi_item_offer, parent, false);
        return new OffersAdapter.OfferViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(OffersAdapter.OfferViewHolder holder, int position) {
        OfferAd offerAd = mOffers.get(position);
        holder.bind(offerAd, mActionString);
        // Example: with 20 rows, binding position 17, 18 or 19 asks for the next page; repeats
        // while a page loads are ignored by the client.
        if ((getItemCount() - 3) <= position) {
            if (mListener != null) {
                mListener.loadNextPage();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mOffers.size();
    }

    private OfferAd get(int aIndex) {
        return mOffers.get(aIndex);
    }

    public int add(OfferAd aAdd) {
        if (mOffers.add(aAdd)) {
            // indexOf finds the first offer with an equal id, which is the new one only when no
            // earlier offer shares its id.
            notifyItemInserted(indexOf(aAdd));
        }
        return indexOf(aAdd);
    }

    private int indexOf(OfferAd aAddedAd) {
        return mOffers.indexOf(aAddedAd);
    }

    public void updateItemAt(int aIndex, OfferAd aAdToAdd) {
        // Out-of-range indexes are ignored without any notify.
        if (aIndex >= 0 && aIndex < mOffers.size()) {
            mOffers.remove(aIndex);
            mOffers.add(aIndex, aAdToAdd);
            notifyItemChanged(aIndex);
        }
    }

    void addAll(List<OfferAd> aAdsToAdd) {
        final int startIndex = mOffers.size();
        mOffers.addAll(aAdsToAdd);
        // Example: 20 rows plus a page of 10 notifies an insert of 10 starting at position 20.
        notifyItemRangeInserted(startIndex, aAdsToAdd.size());
    }

    public void addAll(OfferAd[] aOfferArray) {
        final List<OfferAd> ads = Arrays.asList(aOfferArray);
        addAll(ads);
    }

    public boolean remove(OfferAd aAdToRemove) {
        return mOffers.remove(aAdToRemove);
    }

    public OfferAd removeItemAt(int aIndex) {
        OfferAd removed = null;
        // Returns null for an out-of-range index.
        if (aIndex >= 0 && aIndex < mOffers.size()) {
            removed = mOffers.remove(aIndex);
            notifyItemRemoved(aIndex);
        }
        return removed;
    }

    void clear() {
        mOffers.clear();
        // A full refresh, since every row is gone.
        notifyDataSetChanged();
    }

    static class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mLogo;
        private final TextView mTitle;
        private final TextView mDescription;
        private final TextView mCategory;
        private final TextView mAction;
        /**
         * Weak, so the holder does not keep the listener alive on its own.
         */
        private final WeakReference<OnItemClickListener> mListener;

        OfferViewHolder(View itemView, OnItemClickListener aListener) {
            super(itemView);
            mLogo = itemView.findViewById(R.id.kiwi_item_logo);
            mTitle = itemView.findViewById(R.id.kiwi_item_title);
            mDescription = itemView.findViewById(R.id.kiwi_item_description);
            mCategory = itemView.findViewById(R.id.kiwi_item_category);
            mAction = itemView.findViewById(R.id.kiwi_item_action);
            mAction.setOnClickListener(this);
            mListener = new WeakReference<>(aListener);
        }

        void bind(OfferAd aOfferToBind, String aActionString) {
            //Set logo
            final String logoUrl = Utils.replaceString(KiwiOWClientInner.getSiteUrl() + "/img/offers/{$LOGO}", "{$LOGO}", aOfferToBind.getLogo());
            // The logo file name goes under the site's offer image path; the placeholder shows
            // while it loads.
            Picasso.with(mLogo.getContext()).load(logoUrl).placeholder(R.drawable.kiwi_placegolder).into(mLogo);

            //Set title
            setString(mTitle, aOfferToBind.getTitle());

            //Set description
            setString(mDescription, aOfferToBind.getDescription());

            //Set category
            setString(mCategory, aOfferToBind.getCategory());
            setString(mTitle, aOfferToBind.getTitle());

            //Set action
            String actionString = Utils.replaceString(aActionString, "{$AMOUNT}", aOfferToBind.getAmount());
            setString(mAction, actionString);

            //Set clicked state
            if (aOfferToBind.wasClicked()) {
                mAction.setBackgroundResource(R.drawable.kiwi_action_button_clicked);
            } else {
                mAction.setBackgroundResource(R.drawable.kiwi_action_button_default);
            }
        }

        void setString(TextView aView, String aString) {
            // Hides empty or whitespace-only text and shows the view otherwise, since a recycled
            // holder may have been hidden for an earlier offer.
            if (aString == null || aString.trim().length() == 0) {
                aView.setVisibility(View.GONE);
            } else {
                aView.setText(aString);
                aView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The style switches at once, before the adapter marks the offer, so the tap shows
            // without a rebind.
            mAction.setBackgroundResource(R.drawable.kiwi_action_button_clicked);
            if (mListener.get() != null) {
                mListener.get().onItemClicked(getAdapterPosition());
            }
        }

        interface OnItemClickListener {
            void onItemClicked(int adapterPosition);
        }
    }
}
