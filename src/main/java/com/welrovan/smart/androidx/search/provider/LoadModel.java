/*
 * Background loaders that build search models: contact phone entries read from the contacts
 * provider, and a fixed list of system settings shortcuts. Each loader is an AsyncTask that holds
 * its Context weakly. doInBackground builds an ArrayList off the main thread, and onPostExecute
 * hands it to the provider registered through setProvider, which stores it and announces the load.
 * Contacts are read in two passes, phone rows and then nickname rows, joined on the lookup key.
 * The per-contact groups are then reduced to the entries to show. The settings list depends only
 * on string resources, device features and one secure setting.
 */
package com.welrovan.smart.androidx.search.provider;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;

import com.android.launcher3.Utilities;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.androidx.search.utils.Permission;
import com.welrovan.smart.androidx.search.utils.PhoneNormalizer;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;
import com.welrovan.smart.androidx.utils.ListUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves only as a namespace for the loader classes as static nested types; it holds no state of
 * its own.
 */
public class LoadModel {

    /**
     * Loads contact phone entries; AsyncTask calls doInBackground for the task result, while
     * doInBackground2 builds the list with its own reduction rules.
     */
    public static class LoadContactsModels extends LoadModels<SearchModels.ContactsModel> {

        /**
         * The Context is kept only through the weak reference held by LoadModels.
         */
        LoadContactsModels(Context context) {
            super(context);
        }

        /**
         * Unlike doInBackground, this requests the contact permission when it is missing, drops
         * rows with no number or no name, and collapses each contact to a single entry where a
         * messaging-account or primary number exists.
         */
        protected ArrayList<SearchModels.ContactsModel> doInBackground2(Void... voids) {
            long start = System.nanoTime();
            ArrayList<SearchModels.ContactsModel> contacts = new ArrayList<>();
            Context context = this.context.get();
            // If the Context has already been collected, an empty list is returned instead of
            // querying.
            if (context == null) return contacts;
            // Without the permission it asks for it and returns an empty list for this run;
            // nothing is queried.
            if (!Permission.checkContactPermission(context)) {
                Permission.askContactPermission();
                return contacts;
            }

            // Groups rows by lookup key, since one contact can have many phone rows (one per
            // number and account); the HashSet drops models that are equal by
            // ContactsModel.equals.
            Map<String, Set<SearchModels.ContactsModel>> map = new HashMap<>();

            // Queries phone data rows, most contacted first. Try-with-resources closes the cursor.
            // Any exception ends the row pass but keeps the groups built so far.
            try (Cursor phones = this.context.get().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.TIMES_CONTACTED,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            }, null, null, "times_contacted DESC")) {


                // A null cursor or an empty result skips straight to the nickname pass with an
                // empty map.
                if (phones != null && phones.moveToFirst()) {
                    // Column indices are resolved once before the loop rather than on every row.
                    int keyIdx = phones.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                    int favorIdx = phones.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
                    int nameIdx = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int phoneIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int starredIdx = phones.getColumnIndex(ContactsContract.Contacts.STARRED);
                    int primaryIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY);
                    int idxPhoto = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
                    int acTypeIdx = phones.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE);
                    int rawPhoneIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);


                    do {
                        String lookupKey = phones.getString(keyIdx);
                        int favor = phones.getInt(favorIdx);// most contacted people come first

                        String name = phones.getString(nameIdx);
                        String phone = phones.getString(phoneIdx);
                        boolean wp = false;

                        // Rows of the messaging account type checked here are flagged so the
                        // reduction step prefers them. Their number comes from the normalized
                        // column, falling back to the plain number when that is null or empty.
                        String acType = phones.getString(acTypeIdx);
                        if (acType != null) {
                            wp = acType.equals("com.whatsapp");
                            if (wp) {
                                // WhatsApp entries prefer the normalized number
                                phone = phones.getString(rawPhoneIdx);
                                if (phone == null || phone.isEmpty()) {
                                    phone = phones.getString(phoneIdx);
                                }
                            }
                        }
                        // Rows with no usable number are skipped, so a contact whose numbers are
                        // all empty never reaches the map.
                        if (phone == null || phone.isEmpty()) continue;

                        StringNormalizer.Result simplifiedID = PhoneNormalizer.simplifyPhoneNumber(phone);
                        boolean starred = phones.getInt(starredIdx) != 0;
                        boolean primary = phones.getInt(primaryIdx) != 0;

                        Uri contactImage = null;
                        String photoIdString = phones.getString(idxPhoto);
                        // The photo id string is parsed and appended to the Data URI. A
                        // non-numeric value throws NumberFormatException, which the outer catch
                        // turns into the end of the row pass.
                        if (photoIdString != null) {
                            long photoId = Long.parseLong(photoIdString);
                            contactImage = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
                        }

                        SearchModels.ContactsModel contact = new SearchModels.ContactsModel(lookupKey, phone,
                                simplifiedID, contactImage,
                                primary, favor, starred, wp);
                        contact.setName(name);

                        // Rows whose name is still null after setName are dropped before grouping.
                        if (contact.getName() == null) continue;
                        final String getKey = contact.lookupKey;
                        if (map.containsKey(getKey)) {
                            map.get(getKey).add(contact);
                        } else {
                            Set<SearchModels.ContactsModel> contacts1 = new HashSet<>();
                            contacts1.add(contact);
                            map.put(getKey, contacts1);
                        }
                    } while (phones.moveToNext());
                }

            } catch (Exception ignored) {

            }

            // include nicknames, especially for WhatsApp
            Cursor nicknameCursor = this.context.get().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.DATA1, ContactsContract.Data.LOOKUP_KEY},
                    ContactsContract.Data.MIMETYPE + "= ?",
                    new String[]{ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE},
                    null);
            // Each nickname is set on every model that shares its lookup key. Nicknames for keys
            // with no kept phone row are ignored. This query sits outside any try, so an exception
            // from it propagates out of the method.
            if (nicknameCursor != null) {
                if (nicknameCursor.getCount() > 0) {
                    int keyIdx = nicknameCursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY);
                    int nickNameIdx = nicknameCursor.getColumnIndex(ContactsContract.Data.DATA1);
                    // A fresh cursor starts before the first row, so moveToNext visits every row,
                    // starting with the first.
                    while (nicknameCursor.moveToNext()) {
                        String lookupKey = nicknameCursor.getString(keyIdx);
                        String nickname = nicknameCursor.getString(nickNameIdx);
                        if (nickname != null && lookupKey != null) {
                            Set<SearchModels.ContactsModel> ctList = map.get(lookupKey);
                            if (ctList != null) {
                                for (SearchModels.ContactsModel con : ctList) {
                                    con.setNickname(nickname);
                                }
                            }
                        }
                    }
                }
                // The cursor is closed only on this path; a null cursor needs no close.
                nicknameCursor.close();
            }

            // WhatsApp contacts are kept in separate entries, with one number each.
            // Keep the WhatsApp number or the first primary number, then just consolidate the rest.
            Set<SearchModels.ContactsModel> bindTempContacts = new LinkedHashSet<>();
            // For each contact, the scan keeps the first messaging-account entry, in HashSet
            // iteration order, or failing that the first primary number, and only that entry
            // is kept. The LinkedHashSet keeps insertion order and ignores repeated models.
            for (Set<SearchModels.ContactsModel> cts : map.values()) {
                boolean whatsappFound = false, primaryFound = false;
                SearchModels.ContactsModel primaryContact = null;
                for (SearchModels.ContactsModel cts1 : cts) {
                    if (cts1.hasWhatsApp) {
                        bindTempContacts.add(cts1);
                        whatsappFound = true;
                        break;
                    }
                    if (cts1.primary && primaryContact == null) {
                        primaryContact = cts1;
                        primaryFound = true;
                    }
                }
                if (!whatsappFound && primaryFound) {
                    bindTempContacts.add(primaryContact);
                }
                // we have a whatsapp contact here... Ignore the rest
                // if we have a primary number, we can drop the dups and just return that.
                // otherwise keep one entry per distinct phone number
                if (!(whatsappFound || primaryFound)) {
                    // Example: rows A (555-1), B (555-1) and C (555-2), none primary or messaging.
                    // Whichever of A and B is iterated first is kept, the other is skipped as its
                    // phone string is already seen, and C is kept, giving two entries. Matching is
                    // on the exact string, so "555 1" and "5551" both stay.
                    HashSet<String> duplicates = new HashSet<>(cts.size());
                    for (SearchModels.ContactsModel cts1 : cts) {
                        if (!(duplicates.contains(cts1.phone))) {
                            duplicates.add(cts1.phone);
                            bindTempContacts.add(cts1);
                        }
                    }
                }
            }

            // Nanoseconds divided by 1,000,000 give milliseconds, e.g. 45,000,000 ns logs as 45.
            long took = (System.nanoTime() - start) / 1000000;
            Log.d("time", took + " milliseconds to list contacts");
            return new ArrayList<>(bindTempContacts);
        }


        /**
         * The method AsyncTask runs. It does not request the permission, it keeps rows even with a
         * null number or name, and it leaves the ordering within each contact to
         * ListUtils.sortContacts.
         */
        protected ArrayList<SearchModels.ContactsModel> doInBackground(Void... voids) {
            long start = System.nanoTime();
            ArrayList<SearchModels.ContactsModel> contacts = new ArrayList<>();
            Context context = this.context.get();
            if (context == null) return contacts;
            // Provider.initialize already checks hasPermission before running this task, so this
            // only covers a permission lost in between; the result is an empty list with no
            // request.
            if (!Permission.checkContactPermission(context))
                return contacts;

            // Lists rather than sets keep every row per lookup key in cursor order, so equal
            // models are not merged at this stage.
            Map<String, List<SearchModels.ContactsModel>> map = new HashMap<>();

            // Same projection and sort as doInBackground2, but column indices are looked up again
            // on every row.
            try (Cursor phones = this.context.get().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.Contacts.LOOKUP_KEY,
                            ContactsContract.Contacts.TIMES_CONTACTED,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.Contacts.STARRED,
                            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                            ContactsContract.RawContacts.ACCOUNT_TYPE,
                            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    }, null, null, "times_contacted DESC")) {

                if (phones != null && phones.moveToFirst()) {
                    do {
                        String lookupKey = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        int favor = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));// most contacted people come first

                        String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));

                        String acType = phones.getString(phones.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                        // Comparing from the constant side makes a null account type give false
                        // instead of throwing.
                        boolean wp = "com.whatsapp".equals(acType);

                        boolean starred = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.STARRED)) != 0;
                        boolean primary = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) != 0;

                        Uri contactImage = null;
                        String photoIdString = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                        if (photoIdString != null) {
                            long photoId = Long.parseLong(photoIdString);
                            contactImage = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
                        }

                        StringNormalizer.Result result = PhoneNormalizer.simplifyPhoneNumber(phone);
                        SearchModels.ContactsModel contact = new SearchModels.ContactsModel(lookupKey, phone,
                                result, contactImage,
                                primary, favor, starred, wp);
                        contact.setName(name);

                        // Map.computeIfAbsent is used only from Android N onward; the else branch
                        // does the same get-or-create by hand, so both paths build identical
                        // groups.
                        if (Utilities.ATLEAST_N) {
                            map.computeIfAbsent(lookupKey, k -> new ArrayList<>()).add(contact);
                        } else {
                            List<SearchModels.ContactsModel> contacts1 = map.get(lookupKey);
                            if (contacts1 == null) {
                                contacts1 = new ArrayList<>();
                                map.put(lookupKey, contacts1);
                            }
                            contacts1.add(contact);
                        }
                    } while (phones.moveToNext());
                }
            } catch (Exception ignored) {

            }

            // This try covers the nickname pass and the merge. Any exception here discards every
            // contact and returns an empty list.
            try {
                // include nicknames, especially for WhatsApp
                Cursor nicknameCursor = this.context.get().getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI,
                                new String[]{ContactsContract.Data.DATA1, ContactsContract.Data.LOOKUP_KEY},
                                ContactsContract.Data.MIMETYPE + "= ?",
                                new String[]{ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE},
                                null);
                if (nicknameCursor != null) {
                    if (nicknameCursor.getCount() > 0) {
                        int keyIdx = nicknameCursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY);
                        int nickNameIdx = nicknameCursor.getColumnIndex(ContactsContract.Data.DATA1);
                        while (nicknameCursor.moveToNext()) {
                            String lookupKey = nicknameCursor.getString(keyIdx);
                            String nickname = nicknameCursor.getString(nickNameIdx);
                            if (nickname != null && lookupKey != null) {
                                List<SearchModels.ContactsModel> ctList = map.get(lookupKey);
                                if (ctList != null) {
                                    for (SearchModels.ContactsModel con : ctList) {
                                        con.setNickname(nickname);
                                    }
                                }
                            }
                        }
                    }
                    nicknameCursor.close();
                }

                // Each group is ordered by ListUtils.sortContacts. A single entry is added
                // directly. For larger groups, each entry is added unless contains, using
                // ContactsModel.equals, finds it already in the result; that check scans the whole
                // result list each time.
                ArrayList<SearchModels.ContactsModel> bindTempContacts = new ArrayList<>();
                for (List<SearchModels.ContactsModel> cts : map.values()) {
                    List<SearchModels.ContactsModel> tmpNList = ListUtils.INSTANCE.sortContacts(cts);
                    if (tmpNList.size() == 1) {
                        bindTempContacts.add(tmpNList.get(0));
                    } else if (tmpNList.size() > 1) {
                        for (SearchModels.ContactsModel con : tmpNList) {
                            if (!bindTempContacts.contains(con)) {
                                bindTempContacts.add(con);
                            }
                        }
                    }
                }
                long took = (System.nanoTime() - start) / 1000000;
                Log.i("time", took + " milliseconds to list contacts");
                return bindTempContacts;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }


    }

    /**
     * Builds a fixed list of settings shortcuts; no permission or query is involved, only string
     * resources, the device feature list and one secure setting.
     */
    public static class LoadSettingsModels extends LoadModels<SearchModels.SettingsModel> {

        public LoadSettingsModels(Context context) {
            super(context);
        }

        protected ArrayList<SearchModels.SettingsModel> doInBackground(Void... voids) {
            ArrayList<SearchModels.SettingsModel> list = new ArrayList<>();
            Context context = this.context.get();
            // With the Context collected, an empty list is delivered.
            if (context == null) return list;

            PackageManager pm = context.getPackageManager();

            // Each entry pairs a localized label with a settings intent action and an icon
            // resource; several entries share the same icon.
            list.add(createModel(context.getString(R.string.settings_airplane),
                    android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                    com.welrovan.smart.android.beta.widget.R.drawable.setting_airplane)
            );
            list.add(createModel(context.getString(R.string.settings_device_info),
                    android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS,
                    com.welrovan.smart.android.beta.widget.R.drawable.setting_info)
            );
            list.add(createModel(context.getString(R.string.settings_applications),
                    android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS,
                    com.welrovan.smart.android.beta.widget.R.drawable.setting_apps)
            );
            list.add(createModel(
                    context.getString(R.string.settings_connectivity),
                    android.provider.Settings.ACTION_WIRELESS_SETTINGS,
                    com.welrovan.smart.android.beta.widget.R.drawable.toggle_wifi)
            );
            list.add(createModel(context.getString(R.string.settings_storage),
                    Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
                    com.welrovan.smart.android.beta.widget.R.drawable.setting_storage)
            );
            list.add(createModel(context.getString(R.string.settings_accessibility),
                    android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS,
                    com.welrovan.smart.android.beta.widget.R.drawable.setting_accessibility)
            );
            list.add(createModel(context.getString(R.string.settings_battery),
                    Intent.ACTION_POWER_USAGE_SUMMARY,
                    com.welrovan.smart.android.beta.widget.R.drawable.setting_battery)
            );
            // Uses the four-argument overload. The package name comes second, and the fully
            // qualified activity class string third, which createModel passes to the model
            // constructor in its action position.
            list.add(createModel(context.getString(R.string.settings_tethering), "com.android.settings",
                    "com.android.settings.TetherSettings",
                    com.welrovan.smart.android.beta.widget.R.drawable.setting_tethering)
            );
            list.add(createModel(context.getString(R.string.settings_sound),
                    Settings.ACTION_SOUND_SETTINGS,
                    com.welrovan.smart.android.beta.widget.R.drawable.setting_dev)
            );
            list.add(createModel(context.getString(R.string.settings_display),
                    Settings.ACTION_DISPLAY_SETTINGS,
                    com.welrovan.smart.android.beta.widget.R.drawable.setting_dev)
            );
            // The NFC entry appears only on devices that report the NFC system feature.
            if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                list.add(createModel(
                        context.getString(R.string.settings_nfc),
                        Settings.ACTION_NFC_SETTINGS,
                        com.welrovan.smart.android.beta.widget.R.drawable.setting_nfc)
                );
            }
            if (context != null) {
                // Reads the development-settings flag with a default of 0 when it is absent; only
                // a non-zero value adds the developer options entry.
                final int enabled = Settings.Secure.getInt(context.getContentResolver(),
                        android.provider.Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0);
                if (enabled != 0) {
                    list.add(createModel(
                            context.getString(R.string.settings_dev),
                            Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                            com.welrovan.smart.android.beta.widget.R.drawable.setting_dev)
                    );
                }
            }
            return list;

        }

        /**
         * Builds a model aimed at an explicit package and component string rather than a bare
         * action.
         */
        private SearchModels.SettingsModel createModel(String name, String pckName, String action, int icon) {
            SearchModels.SettingsModel m = new SearchModels.SettingsModel(action, pckName, icon);
            assignName(m, name);
            return m;
        }

        /**
         * Builds a model launched by intent action alone.
         */
        private SearchModels.SettingsModel createModel(String name, String action, int icon) {
            SearchModels.SettingsModel m = new SearchModels.SettingsModel(action, icon);
            assignName(m, name);
            return m;
        }

        /**
         * Both overloads name their models through this single call with the flag set to true.
         */
        private void assignName(SearchModels.SettingsModel model, String name) {
            model.setName(name, true);
        }
    }

    /**
     * Base AsyncTask for the loaders: no parameters, no progress, and an ArrayList of models as
     * the result. Context and provider are held weakly so a pending task keeps neither alive. If
     * the Context is gone the task returns empty; if the provider is gone nothing is delivered.
     */
    public static abstract class LoadModels<T extends SearchModels.BaseModel> extends AsyncTask<Void, Void, ArrayList<T>> {
        private WeakReference<Providers.Provider<T>> provider;
        final WeakReference<Context> context;

        LoadModels(Context context) {
            this.context = new WeakReference<>(context);
        }

        /**
         * Must be called before execute so onPostExecute has a target; Provider.initialize does
         * this.
         */
        public void setProvider(Providers.Provider<T> provider) {
            this.provider = new WeakReference<>(provider);
        }

        /**
         * Runs on the main thread after doInBackground. AsyncTask skips it for a cancelled task,
         * so a cancelled load never reaches loadOver.
         */
        protected void onPostExecute(ArrayList<T> list) {
            super.onPostExecute(list);
            if (this.provider != null && this.provider.get() != null) {
                this.provider.get().loadOver(list);
            }
        }
    }

}
