/*
 * Shows contacts as search rows, each with a photo, a name and a line with the nickname and phone,
 * and turns taps into intents. ContactSearchAlgo filters the given list, and the rows are read
 * from the inherited filteredList. A row tap, the call button and the message button each build an
 * intent and hand it to start. start is the one place that adds the new-task flag and starts the
 * activity.
 */
package com.welrovan.smart.androidx.search.section;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.androidx.search.algorithm.BaseAlgorithm;
import com.welrovan.smart.androidx.search.algorithm.ContactSearchAlgo;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.List;

/**
 * Contacts matching the query: a tap opens the contact, the two buttons dial the number or write
 * a message to it (through WhatsApp for a WhatsApp number).
 */
public class ContactsSearchSection<T extends Context & ActivityContext> extends BaseSearchSection<SearchModels.ContactsModel, T> {
    private static final String WHATSAPP = "com.whatsapp";

    /**
     * Gives the section a header and a footer layout as well as the contact item layout.
     */
    public ContactsSearchSection(T launcher, String title, List<SearchModels.ContactsModel> dataList, ClickListener clickListener) {
        super(launcher, title, dataList, SectionParameters.builder()
                .itemResourceId(R.layout.adapter_search_item_contact)
                .headerResourceId(R.layout.adapter_search_item_header)
                .footerResourceId(R.layout.adapter_search_item_footer)
                .build(), clickListener);
    }

    @Override
    protected BaseAlgorithm<SearchModels.ContactsModel> getAlgorithm(List<SearchModels.ContactsModel> dataList) {
        return new ContactSearchAlgo(dataList);
    }

    @Override
    protected boolean canHaveFooter() {
        return true;
    }

    @Override
    protected void launch(SearchModels.ContactsModel item, View view) {
        // The lookup key is appended to the contacts lookup URI, so the contact is opened by its
        // lookup key rather than by a row id.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, item.lookupKey);
        start(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void call(SearchModels.ContactsModel item) {
        // ACTION_DIAL only puts the number in the dialer; the user still has to place the call.
        start(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.phone, null)));
    }

    private void message(SearchModels.ContactsModel item) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", item.phone, null));
        // For a WhatsApp number the intent is limited to the WhatsApp package; otherwise any app
        // that handles smsto may receive it.
        if (item.hasWhatsApp) {
            intent.setPackage(WHATSAPP);
        }
        start(intent);
    }

    private void start(Intent intent) {
        // The new-task flag lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app handles the intent, the exception is swallowed and the tap does nothing.
            mLauncher.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new Holder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder viewHolder = (Holder) holder;
        SearchModels.ContactsModel item = filteredList.get(position);
        displayHighlighted(item.normalizedName, item.getName(), viewHolder.name);
        String nickname = item.getNickname();
        // TextUtils.isEmpty covers both a null and an empty nickname; for example, nickname "Work"
        // and phone "555" show as "Work · 555", and no nickname shows just "555".
        viewHolder.phone.setText(TextUtils.isEmpty(nickname) ? item.phone : nickname + " · " + item.phone);
        item.setAsyncDrawable(viewHolder.photo);
        // Listeners are set again on every bind because holders are recycled across positions and
        // must act on the current item.
        viewHolder.itemView.setOnClickListener(v -> launch(item, v));
        viewHolder.call.setOnClickListener(v -> call(item));
        viewHolder.message.setOnClickListener(v -> message(item));
    }

    /**
     * Looks up the row's views once for each inflated layout; every id must exist in the contact
     * item layout, or the field is null.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView phone;
        final View call;
        final View message;

        Holder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.im_search_item_icon);
            name = itemView.findViewById(R.id.tv_search_item_title);
            phone = itemView.findViewById(R.id.tv_search_item_subtitle);
            call = itemView.findViewById(R.id.btn_search_item_call);
            message = itemView.findViewById(R.id.btn_search_item_message);
        }
    }
}
