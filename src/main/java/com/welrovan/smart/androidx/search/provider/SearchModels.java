/*
 * Defines the result models that search sections list: a base with a display name, its normalized
 * form and a relevance score, and subclasses for settings entries, apps, phone numbers, contacts
 * and web queries. Setting a name through setName keeps name and normalizedName in step, and the
 * section code reads normalizedName to bold matched characters. ContactsModel also loads its photo
 * into an ImageView, using the view's tag to track what is attached: either an AsyncSetImage still
 * loading or the ContactsModel whose picture is shown. Contact equality uses the normalized phone
 * and lookup key only, and the tag checks rely on that.
 */
package com.welrovan.smart.androidx.search.provider;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.UserHandle;
import android.widget.ImageView;

import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class SearchModels {
    
    public abstract static class BaseModel {
        /**
         * Stays null until a non-null name is set with normalization; setName(name, false) sets it
         * back to null.
         */
        public StringNormalizer.Result normalizedName = null;
        public int relevance = 0;
        
        public String name = "";
        
        protected BaseModel() {
        }
        
        public String getName() {
            return name;
        }
        
        /**
         * Stores the name and its normalized form together so the two cannot disagree; a null name
         * clears both.
         */
        public void setName(String name) {
            if (name != null) {
                this.name = name;
                this.normalizedName = StringNormalizer.normalizeWithResult(name, false);
            } else {
                this.name = null;
                this.normalizedName = null;
            }
        }
        
        /**
         * Set name with optional normalization
         * @param name the name to set
         * @param normalize true to normalize the name, false to keep as-is
         */
        public void setName(String name, boolean normalize) {
            if (normalize) {
                setName(name);
            } else {
                this.name = name;
                this.normalizedName = null;
            }
        }
    }
    
    public static class SettingsModel extends BaseModel {
        public final String settingName, packageName;
        public final int icon;
        
        /**
         * Leaves packageName as an empty string rather than null.
         */
        public SettingsModel(String settingName, int icon) {
            this.settingName = settingName;
            this.packageName = "";
            this.icon = icon;
        }
        
        public SettingsModel(String settingName, String packageName, int icon) {
            this.settingName = settingName;
            this.packageName = packageName;
            this.icon = icon;
        }
    }

    public static class AppBaseModel extends BaseModel {
        /**
         * Wrapped launcher entry; the model takes its display name from this entry's title.
         */
        public final AppInfo info;
        /**
         * Stored flag only; isExcluded(Context) neither reads nor updates it.
         */
        private boolean excluded;
        
        /**
         * Key combines package, class and user, so the same component under two users gives two
         * different strings.
         */
        public static String getComponentName(String pkg, String name, UserHandle handle) {
            return new ComponentKey(new ComponentName(pkg, name), handle).toString();
        }
        
        public static String getComponentName(ComponentName componentName, UserHandle handle) {
            return new ComponentKey(componentName, handle).toString();
        }
        
        /**
         * Private, so models are built only through fromAppInfo.
         */
        private AppBaseModel(AppInfo appInfo, boolean hidden) {
            this.info = appInfo;
            this.excluded = hidden;
        }
        
        /**
         * Every model built here starts as not excluded and takes its name from the app title.
         */
        public static AppBaseModel fromAppInfo(AppInfo appInfo) {
            AppBaseModel appModel = new AppBaseModel(appInfo, false);
            appModel.assignName();
            return appModel;
        }
        
        /**
         * With no info or no title the name keeps its default empty string, which
         * AppsSearchSection.updateApps checks through getName().isEmpty().
         */
        public void assignName() {
            if (info!=null&&info.title!=null) {
                setName(info.title.toString());
            }
        }
        
        public boolean isExcluded() {
            return excluded;
        }
        
        /**
         * Asks CMMAppFilter each call, keyed by the app's component and user, instead of using the
         * stored flag.
         */
        public boolean isExcluded(Context launcher) {
            return CMMAppFilter.isExcludedSearch(launcher, new ComponentKey(info.componentName, info.user));
        }
        
        public void setExcluded(boolean value) {
            excluded = value;
        }
    }
    
    public static class AdModel extends BaseModel {
    }
    
    public static class PhoneModel extends BaseModel {
        public final String phone;
        
        public PhoneModel(String phone) {
            this.phone = phone;
        }
    }
    
    /**
     * Equal contacts can be different instances; the drawable cache and tag checks below treat
     * them as the same contact.
     */
    public static class ContactsModel extends BaseModel {
        public final String lookupKey, phone;
        public final StringNormalizer.Result normalizedPhone;
        public final Uri icon;
        public final Boolean primary;
        public final int timesContacted;
        public final Boolean starred;
        public final Boolean hasWhatsApp;
        public StringNormalizer.Result normalizedNickname = null;
        
        private String nickname = "";
        
        /**
         * Read and written from the main thread and from AsyncSetImage's background thread;
         * getDrawable guards it with the model's own lock.
         */
        private Drawable cachedDrawable = null;
        
        public ContactsModel(String lookupKey, String phone, StringNormalizer.Result normalizedPhone, Uri icon, Boolean primary, int timesContacted, Boolean starred, Boolean hasWhatsApp) {
            this.lookupKey = lookupKey;
            this.phone = phone;
            this.normalizedPhone = normalizedPhone;
            this.icon = icon;
            this.primary = primary;
            this.timesContacted = timesContacted;
            this.starred = starred;
            this.hasWhatsApp = hasWhatsApp;
        }
        
        public String getNickname() {
            return nickname;
        }
        
        /**
         * Keeps nickname and normalizedNickname paired the same way setName does for the name;
         * null clears both.
         */
        public void setNickname(String nickname) {
            if (nickname != null) {
                this.nickname = nickname;
                this.normalizedNickname = StringNormalizer.normalizeWithResult(nickname, false);
            } else {
                this.nickname = null;
                this.normalizedNickname = null;
            }
        }
        
        /**
         * Copies the view's current drawable into this model's cache only if the view's tag is a
         * ContactsModel equal to this one; a loading task in the tag leaves the cache unchanged.
         */
        public void invalidateCacheDrawable(ImageView img) {
            if (img.getTag() instanceof ContactsModel && equals(img.getTag())) {
                cachedDrawable = img.getDrawable();
            }
        }
        
        /**
         * Three tag states drive this: a loading task, a shown ContactsModel, or anything else. A
         * cached drawable is set at once; otherwise a background load starts.
         */
        public void setAsyncDrawable(ImageView img) {
            if (img.getTag() instanceof AsyncSetImage) {
                AsyncSetImage asyncSetImage = (AsyncSetImage) img.getTag();
                // A task already loading an equal contact is left to finish.
                if (equals(asyncSetImage.contactModelWeakReference.get()))
                    return;//No changes found
                // The old task loads a different contact; cancelling it means AsyncTask calls
                // onCancelled instead of onPostExecute, so it cannot put the wrong photo on this
                // view.
                asyncSetImage.cancel(true);
                img.setTag(null);//detach first
            } else if (equals(img.getTag())) {
                ((ContactsModel) img.getTag()).setDrawableCache(img.getDrawable());
                return;//No changes found
            }
            if (isDrawableCached()) {
                img.setImageDrawable(getDrawable(img.getContext()));
                img.setTag(this);
            } else {
                // The AsyncSetImage constructor already puts the task in the tag, and execute()
                // returns that same task, so the tag ends up holding it.
                img.setTag(createAsyncSetImage(img).execute());
            }
        }
        
        private AsyncSetImage createAsyncSetImage(ImageView img) {
            return new AsyncSetImage(img, this);
        }
        
        private boolean isDrawableCached() {
            return cachedDrawable != null;
        }
        
        private void setDrawableCache(Drawable value) {
            cachedDrawable = value;
        }
        
        /**
         * Locking on the model means the main thread and a background load never decode at the
         * same time; whoever comes second finds the cache filled. A missing or undecodable photo
         * falls back to the default contact icon, which is cached too, so it is not retried.
         */
        public Drawable getDrawable(Context context) {
            synchronized (this) {
                if (isDrawableCached()) {
                    return cachedDrawable;
                }
                if (icon != null) {
                    InputStream input = null;
                    try {
                        input = context.getContentResolver().openInputStream(icon);
                        // createFromStream returns null for data it cannot decode, which sends
                        // control on to the fallback icon.
                        setDrawableCache(Drawable.createFromStream(input, null));
                        if (isDrawableCached()) {
                            return cachedDrawable;
                        }
                    } catch (FileNotFoundException e) {
                    } finally {
                        // Runs on every path, including the early return with a decoded photo.
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                setDrawableCache(context.getResources().getDrawable(R.drawable.ic_sr_contact));
                return cachedDrawable;
            }
        }
        
        /**
         * Weak references let a recycled view, a dropped model or a closed activity be garbage
         * collected while the load is still pending.
         */
        private static class AsyncSetImage extends AsyncTask<Void, Void, Drawable> {
            final WeakReference<ImageView> imageViewWeakReference;
            final WeakReference<ContactsModel> contactModelWeakReference;
            final WeakReference<Context> context;

            AsyncSetImage(ImageView img, ContactsModel contactsModel) {
                // The tag is set before the task runs so a rebind during loading sees the task;
                // the image is blanked to transparent until the photo arrives.
                img.setTag(this);//Attached first!
                img.setImageResource(android.R.color.transparent);
                this.imageViewWeakReference = new WeakReference<>(img);
                this.contactModelWeakReference = new WeakReference<>(contactsModel);
                this.context = new WeakReference<>(img.getContext());
            }

            @Override
            protected Drawable doInBackground(Void... args) {
                // Runs off the main thread, so the content resolver read inside getDrawable does
                // not block the UI.
                final ImageView img = imageViewWeakReference.get();
                if (isCancelled() || img == null) {
                    //weak reference got cleared
                    imageViewWeakReference.clear();
                    return null;
                }
                ContactsModel model = contactModelWeakReference.get();
                if (model == null || context.get() == null) {
                    return null;
                }
                return model.getDrawable(context.get());
            }

            @Override
            protected void onPostExecute(Drawable results) {
                final ImageView img = imageViewWeakReference.get();
                if (isCancelled() || img == null || results == null) {
                    //weak reference got cleared
                    imageViewWeakReference.clear();
                    return;
                }
                img.setImageDrawable(results);
                // Replaces the task in the tag with the model, so the next setAsyncDrawable for an
                // equal contact takes the already-shown branch; this can be null if the model was
                // collected.
                img.setTag(contactModelWeakReference.get());
            }
        }
        
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            
            if (o == null || getClass() != o.getClass()) return false;
            
            ContactsModel that = (ContactsModel) o;
            return Objects.equals(normalizedPhone, that.normalizedPhone) && Objects.equals(lookupKey, that.lookupKey);
        }
    
        @Override
        public String toString() {
            return "ContactsModel{" +
                    "normalizedPhone=" + normalizedPhone +
                    ", primary=" + primary +
                    ", hasWhatsApp=" + hasWhatsApp +
                    '}';
        }
    
        @Override
        public int hashCode() {
            return Objects.hash(normalizedPhone, lookupKey);
        }
    }
    
    /**
     * The type tells whether url is run as a full search query (SEARCH_QUERY) or opened directly
     * (URL_QUERY).
     */
    public static class SearchModel extends BaseModel {
        public String url;
        public int type;
        public int icon;
        public static final int SEARCH_QUERY = 0;//full query action
        public static final int URL_QUERY = 1;//just go to the url
        
        /**
         * Always a SEARCH_QUERY; the name is stored without normalization, so normalizedName stays
         * null.
         */
        public SearchModel(String name, int icon, int relevance, String url) {
            this(url, SEARCH_QUERY);
            this.icon = icon;
            setName(name, false);
            this.relevance = relevance;
        }
        
        /**
         * Any type other than the two constants is rejected with IllegalArgumentException.
         */
        public SearchModel(String url, int type) {
            if (!(type == SEARCH_QUERY || type == URL_QUERY))
                throw new IllegalArgumentException("Wrong type!");
            this.url = url;
            this.type = type;
        }
    }
}
