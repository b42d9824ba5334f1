/*
 * Runs the lock-screen settings screen. It loads options from LockSetting and AppSettings into
 * checkboxes and rows, saves each user change back, and shows the passcode or pattern section that
 * matches lock mode 1 or 2. Any mode change or disable that needs the current credential opens
 * PasscodeActivity or PatternActivity with a request code, and onActivityResult finishes the
 * change when the result comes back. Enabling the lock is held back until PermissionUtils reports
 * each permission; the two permission callbacks step through overlay, write and notification
 * prompts before enabling. A profile avatar is picked, passed to a subclass-supplied activity, and
 * read from _avatar.png in the app files directory.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.screenlock.ScreenRecieverService;
import com.welrovan.smart.android.beta.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.utils.PermissionUtils;

import java.io.File;

/**
 * The fragment is its own click and checked-change listener, so both handlers tell views apart by
 * id. Checkboxes get the checked-change listener only through setCheck.
 */
public abstract class BaseLockSettingFragment extends BaseSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PermissionUtils.IOnPermissionActivity {

    private ImageView imgAvatar;
    private TextView tvSecureType;
    private TextView tvPasscodeLength;
    /**
     * Kept as a field because the enable row toggles it directly and requestEnableLock unchecks it
     * when permission is missing.
     */
    private CheckBox cbLockEnable;

    /**
     * onActivityResult tells flows apart only by requestCode, so every request code in this class
     * must stay distinct from the others.
     */
    private static final int REQUEST_PICK_IMAGE = 21;
    private static final int REQUEST_CROP_IMAGE = 22;
    private static final int REQUEST_VERIFY_LOCK = 7;
    private static final int REQUEST_OPEN_NOTIFICATIONSETTINGS = 8;

    /**
     * Codes 2 and 3 are also reused as the menu item ids of the avatar popup in onProfileClick.
     */
    private static final int REQUEST_CHANGE_PASSCODE = 2;
    private static final int REQUEST_CREATE_PASSCODE = 3;
    private static final int REQUEST_CHANGE_PATTERN = 4;
    private static final int REQUEST_CREATE_PATTERN = 5;

    /**
     * Each value is 16 plus a lock mode index (0, 1, 2), which lets onLockType call openVerify(16
     * + which). For example, choosing index 2 gives 18, which is REQUEST_VERIFY_PATT, so changing
     * these values breaks that arithmetic.
     */
    private static final int REQUEST_VERIFY_NONE = 16;
    private static final int REQUEST_VERIFY_PASS = 17;
    private static final int REQUEST_VERIFY_PATT = 18;


    /**
     * Shows _avatar.png from the app files directory if it exists, otherwise the default drawable.
     * imgAvatar is bound in onViewCreated, so this must not run before it.
     */
    private void initUserImage() {
        File tmp = new File(getActivity().getFilesDir(), "_avatar.png");
        if (tmp.exists()) {
            // Glide's memory and disk caches are skipped because the file path stays the same
            // after a new crop or a removal. A cached bitmap under that path would keep showing
            // the previous picture.
            Glide.with(getActivity())
                    .asBitmap()
                    .load(tmp)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imgAvatar);

        } else {
            imgAvatar.setImageResource(R.drawable.lock_profile_avatar);
        }
    }


    /**
     * When an avatar file exists, a popup offers change or remove. When none exists, the image
     * picker opens directly.
     */
    public void onProfileClick(View v) {
        final Context context = v.getContext();
        final File tmp = new File(context.getFilesDir(), "_avatar.png");
        PopupMenu mnu = new PopupMenu(getActivity(), v);
        if (tmp.exists()) {
            mnu.getMenu().add(0, REQUEST_CHANGE_PASSCODE, 2, R.string.lock_change_photo);
            mnu.getMenu().add(0, REQUEST_CREATE_PASSCODE, 3, R.string.lock_remove_photo);
            mnu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // These ids are the menu ids added above, which reuse the passcode
                    // request-code constants. Here they only mean "change photo" and "remove
                    // photo".
                    if (item.getItemId() == REQUEST_CHANGE_PASSCODE) {
                        pickImage();
                    } else if (item.getItemId() == REQUEST_CREATE_PASSCODE) {
                        // Delete failures are ignored. initUserImage checks again whether the file
                        // exists, so if deletion fails the old picture stays shown.
                        try {
                            if (tmp.exists()) {
                                tmp.delete();
                            }
                        } catch (Exception e) {
                        }
                        initUserImage();
                    }
                    return false;
                }
            });
            mnu.show();
        } else {
            pickImage();
        }
    }

    /**
     * The chosen content arrives in onActivityResult under REQUEST_PICK_IMAGE, and its URI is
     * forwarded to the crop activity.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.welrovan.smart.android.beta.widget.R.layout.fragment_screenlock, container, false);
    }

    /**
     * Sets the activity title only when the fragment becomes visible. The null check covers the
     * hint being set while no activity is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            getActivity().setTitle(R.string.setting_title_locker);
        }
    }


    @Override
    public int getTitleRes() {
        return R.string.setting_title_locker;
    }

    /**
     * Only a change to disabled is acted on; true is ignored, so enabling goes through the
     * checkbox path and its permission check. setCheck updates the box without triggering
     * onCheckedChanged.
     */
    public void onNotificationSettingChanged(final boolean isEnabled) {
        if (getActivity() == null) {
            return;
        }
        if (!isEnabled) {
            LockSetting.get().setNotificationEnabled(false);
            setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_notification, false);
        }
    }

    /**
     * Every initial checkbox state is set through setCheck, which also attaches this fragment as
     * the checked-change listener. A checkbox not set here therefore reacts to no toggles.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvSecureType = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.tvsub_lock_security_type);
        tvPasscodeLength = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.tvsub_lock_passcode_length);
        imgAvatar = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.im_avatar);
        cbLockEnable = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.cb__lock_enable);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_enable).setOnClickListener(this);


        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_avatar).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_vibration).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_security_type).setOnClickListener(this);
        // The notification row is forced visible, whatever visibility the layout gives it.
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_notification).setVisibility(View.VISIBLE);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_notification).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode_random).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode_length).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode_change).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern_change).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern_hide).setOnClickListener(this);

        setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_enable, LockSetting.get().isLockScreenEnable());
        setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_vibration, LockSetting.get().isVibrationEnabled());
        setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_passcode_random, LockSetting.get().isRandomKeyboardEnabled(false));
        setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_pattern_hide, LockSetting.get().isPatternHidden(false));
        setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_notification, LockSetting.get().isNotificationEnabled());

        // mode indexes both the section visibility and the lock_type array. Mode 1 shows the
        // passcode section, mode 2 the pattern section, and mode 0 hides both plus the avatar row.
        // arr[mode] expects mode to lie within the array bounds.
        final int mode = LockSetting.get().getLockMode(false);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode).setVisibility((mode == 1) ? View.VISIBLE : View.GONE);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern).setVisibility((mode == 2) ? View.VISIBLE : View.GONE);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_set_avatar).setVisibility((mode == 0) ? View.GONE : View.VISIBLE);

        final String[] arr = getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.lock_type);
        tvSecureType.setText(arr[mode]);

        initUserImage();

        // onInit runs last, so subclasses see bound fields, checkbox states and section visibility
        // already set.
        onInit(view);
    }

    /**
     * Avatar results are handled first, then each verification code returns on its own. Remaining
     * OK results from passcode or pattern screens select a mode. A non-OK result for any code
     * other than REQUEST_VERIFY_LOCK and REQUEST_OPEN_NOTIFICATIONSETTINGS changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // The picked URI goes to the subclass activity from getProfileClass. This branch does
            // not return. Code 21 matches none of the later checks, so with an OK result it ends
            // at the final else that returns.
            startActivityForResult(new Intent(getActivity(), getProfileClass()).setData(data.getData()), REQUEST_CROP_IMAGE);
        } else if (requestCode == REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            initUserImage();
            return;
        }


        // The current credential was verified for a switch to mode 0, so the mode is cleared, all
        // lock sections are hidden, and the label shows entry 0.
        if (REQUEST_VERIFY_NONE == requestCode && resultCode == Activity.RESULT_OK) {
            LockSetting.get().setLockMode(0, false);
            (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode)).setVisibility(View.GONE);
            (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern)).setVisibility(View.GONE);
            (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_set_avatar)).setVisibility(View.GONE);
            tvSecureType.setText(getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.lock_type)[0]);
            return;
        } else if (REQUEST_VERIFY_PASS == requestCode && resultCode == Activity.RESULT_OK) {
            // After the old credential is verified, switching to passcode needs a stored recovery
            // passcode. If it is empty, the creation screen opens and mode 1 is only set when
            // REQUEST_CREATE_PASSCODE returns OK.
            if ((AppSettings.get().getRecoveryPasscode(false)).isEmpty()) {
                startActivityForResult(PasscodeActivity.getIntent(getActivity(), false), REQUEST_CREATE_PASSCODE);
            } else {
                LockSetting.get().setLockMode(1, false);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode)).setVisibility(View.VISIBLE);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern)).setVisibility(View.GONE);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_set_avatar)).setVisibility(View.VISIBLE);
                tvSecureType.setText(getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.lock_type)[1]);
            }
            return;
        } else if (REQUEST_VERIFY_PATT == requestCode && resultCode == Activity.RESULT_OK) {
            // Same rule for pattern. With no stored recovery pattern, mode 2 is set later by the
            // REQUEST_CREATE_PATTERN result.
            if ((AppSettings.get().getRecoveryPattern(false)).isEmpty()) {
                startActivityForResult(PatternActivity.getIntent(getActivity(), false), REQUEST_CREATE_PATTERN);
            } else {
                LockSetting.get().setLockMode(2, false);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode)).setVisibility(View.GONE);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern)).setVisibility(View.VISIBLE);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_set_avatar)).setVisibility(View.VISIBLE);
                tvSecureType.setText(getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.lock_type)[2]);
            }
            return;
        } else if (REQUEST_VERIFY_LOCK == requestCode) {
            // a successful verification disables the lock, a cancelled one keeps it enabled
            setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_enable, (resultCode != Activity.RESULT_OK));
            // Passes the same flag the checkbox just received, so the stored setting, the service
            // and the broadcast match the checkbox.
            handleLockPostVerify((resultCode != Activity.RESULT_OK));
            return;
        } else if (requestCode == REQUEST_OPEN_NOTIFICATIONSETTINGS) {
            // resultCode is not checked here. The actual notification access is read back and
            // stored whether the user granted it or not.
            boolean hasNotification = PermissionUtils.hasNotification(getActivity());
            LockSetting.get().setNotificationEnabled(hasNotification);
            setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_notification, hasNotification);
            return;
        } else if (resultCode == Activity.RESULT_OK) {
            // Only OK results reach this chain. Change and create passcode fall through to the
            // passcode tail below, while both pattern codes set mode 2 and return inside.
            if (requestCode == REQUEST_CHANGE_PASSCODE) {
                // nothing extra, switches to passcode mode below
            } else if (requestCode == REQUEST_CREATE_PASSCODE) {
                // Nothing is stored unless the screen returns a "length" extra, so the default of
                // 4 is never used. Example: an extra of 6 sets the label to "6 " plus the digit
                // text and stores 6 as the recovery passcode digit count.
                if (data != null && data.hasExtra("length")) {
                    int length = data.getIntExtra("length", 4);
                    tvPasscodeLength.setText(length + " " + getResources().getString(R.string.lock_title_digit));
                    AppSettings.get().setRecoveryPasscodeDigit(false, length);
                }
            } else if (requestCode == REQUEST_CHANGE_PATTERN || requestCode == REQUEST_CREATE_PATTERN) {
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode)).setVisibility(View.GONE);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern)).setVisibility(View.VISIBLE);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_set_avatar)).setVisibility(View.VISIBLE);
                LockSetting.get().setLockMode(2, false);
                tvSecureType.setText(getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.lock_type)[2]);
                return;
            } else {
                // Any other OK result, such as the forwarded pick-image code, ends here without
                // changing anything.
                return;
            }

            // Shared tail for changed or newly created passcodes: it switches to mode 1 and shows
            // the passcode section and avatar row.
            LockSetting.get().setLockMode(1, false);
            (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode)).setVisibility(View.VISIBLE);
            (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern)).setVisibility(View.GONE);
            (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_set_avatar)).setVisibility(View.VISIBLE);
            tvSecureType.setText(getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.lock_type)[1]);
            return;
        }
    }

    /**
     * Stores the enabled flag and sends ENABLE or DISABLE as a broadcast limited to this app's
     * package. ScreenRecieverService is started before the broadcast, and only when enabling.
     * Without an attached activity nothing changes.
     */
    protected void handleLockPostVerify(final boolean isEnabled) {
        if (getActivity() == null) {
            return;
        }
        final Context context = getActivity().getApplicationContext();
        LockSetting.get().setLockScreenEnable(isEnabled);
        if (isEnabled) {
            ScreenRecieverService.startService(getActivity().getApplicationContext());
        }
        context.sendBroadcast(new Intent((isEnabled ? "com.welrovan.smart.android.beta.ScreenRecieverService.ENABLE" : "com.welrovan.smart.android.beta.ScreenRecieverService.DISABLE")).setPackage(getActivity().getPackageName()));
    }

    /**
     * Shows the dialog only when notification access is missing, and it cannot be cancelled, so
     * one of the two buttons always runs. "Later" syncs the stored flag and checkbox to the actual
     * access. "Allow" leaves that sync to the REQUEST_OPEN_NOTIFICATIONSETTINGS result.
     */
    private void handlerNotificationAlert() {

        if (!PermissionUtils.hasNotification(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_notification_enable)
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.dialog_message_notification_enable, getString(R.string.launcher_name)))
                    .setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = null;
                            try {
                                // If building or starting the settings intent throws, the catch
                                // syncs the stored flag and checkbox to the current access right
                                // away.
                                intent = PermissionUtils.getIntentForNotificationAccess(getContext());
                                startActivityForResult(intent, REQUEST_OPEN_NOTIFICATIONSETTINGS);
                            } catch (Exception e) {
                                boolean hasNotification = PermissionUtils.hasNotification(getActivity());
                                LockSetting.get().setNotificationEnabled(hasNotification);
                                setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_notification, hasNotification);
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            boolean hasNotification = PermissionUtils.hasNotification(getActivity());
                            LockSetting.get().setNotificationEnabled(hasNotification);
                            setCheck(com.welrovan.smart.android.beta.widget.R.id.cb__lock_notification, hasNotification);
                        }
                    }).create().show();
        }
    }

    /**
     * Verifies with the screen for the current mode: passcode for mode 1, pattern for anything
     * else. Callers only reach it when the mode is above 0.
     */
    private void openVerify(int action) {
        if (LockSetting.get().getLockMode(false) == 1) {
            startActivityForResult(PasscodeActivity.getIntent(getActivity(), false), action);
        } else {
            startActivityForResult(PatternActivity.getIntent(getActivity(), false), action);
        }
    }

    /**
     * Disables at once, without verification, when the lock is already off or the mode is 0 or
     * below. Otherwise the current credential is verified first, and the outcome is handled by the
     * REQUEST_VERIFY_LOCK branch of onActivityResult.
     */
    protected void requestDisableLock() {
        if (!LockSetting.get().isLockScreenEnable() || (LockSetting.get().getLockMode(false) <= 0)) {
            if (getActivity() == null) {
                return;
            }
            final Context context = getActivity().getApplicationContext();
            LockSetting.get().setLockScreenEnable(false);
            context.sendBroadcast(new Intent("com.welrovan.smart.android.beta.ScreenRecieverService.DISABLE").setPackage(getActivity().getPackageName()));
        } else {
            openVerify(REQUEST_VERIFY_LOCK);
        }
    }

    /**
     * Enables only when PermissionUtils.canDrawLock passes. Otherwise the permission prompt starts
     * a chain that ends in enableLock, which checks the box again and re-enters this method.
     */
    protected void requestEnableLock() {
        if (!hasPermissions()) {
            // The listener is still attached, so this uncheck fires onCheckedChanged with false
            // and so runs requestDisableLock.
            cbLockEnable.setChecked(false);
            requestPermission();
        } else {
            if (getActivity() == null) {
                return;
            }
            final Context context = getActivity().getApplicationContext();
            LockSetting.get().setLockScreenEnable(true);
            context.sendBroadcast(new Intent("com.welrovan.smart.android.beta.ScreenRecieverService.ENABLE").setPackage(getActivity().getPackageName()));
        }
    }

    /**
     * Handles user toggles and any programmatic setChecked not done through setCheck. Vibration,
     * random keyboard and hidden pattern are saved at once, while enable and notification go
     * through their own request paths.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();

        if (id == com.welrovan.smart.android.beta.widget.R.id.cb__lock_enable) {
            if (isChecked) {
                requestEnableLock();
            } else {
                requestDisableLock();
            }
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.cb__lock_vibration) {
            LockSetting.get().setVibrationEnabled(isChecked);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.cb__lock_passcode_random) {
            LockSetting.get().setRandomKeyboardEnabled(isChecked, false);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.cb__lock_pattern_hide) {
            LockSetting.get().setPatternHidden(isChecked, false);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.cb__lock_notification) {
            // Turning notifications on without access shows the alert and saves nothing yet. The
            // alert's buttons or the settings result store the final state.
            if (!PermissionUtils.hasNotification(getActivity()) && isChecked) {
                handlerNotificationAlert();
            } else {
                LockSetting.get().setNotificationEnabled(isChecked);
            }
        }
    }

    /**
     * A LinearLayout row with exactly two children, whose second child is a CheckBox, toggles that
     * box, and the toggle fires onCheckedChanged. Only other views reach the id dispatch below.
     */
    @Override
    public void onClick(View v) {
        if ((v instanceof LinearLayout)) {
            LinearLayout layout = (LinearLayout) v;
            if (layout.getChildCount() == 2) {
                View child = layout.getChildAt(1);
                if ((child instanceof CheckBox)) {
                    ((CheckBox) child).toggle();
                    return;
                }
            }
        }
        final int id = v.getId();
        if (id == com.welrovan.smart.android.beta.widget.R.id.lin_lock_enable) {
            cbLockEnable.toggle();
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.lin_lock_security_type) {
            onLockType(v);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.lin_avatar) {
            onProfileClick(v);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode_change) {
            // Both change screens get the verify_n_create extra. On OK, a passcode change sets
            // mode 1 and a pattern change sets mode 2 in onActivityResult.
            startActivityForResult(PasscodeActivity.getIntent(getActivity(), false).putExtra("verify_n_create", true), REQUEST_CHANGE_PASSCODE);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode_length) {
            onPasswordLength(v);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern_change) {
            startActivityForResult(PatternActivity.getIntent(getActivity(), false).putExtra("verify_n_create", true), REQUEST_CHANGE_PATTERN);
        }
    }

    /**
     * Sets a checkbox without firing onCheckedChanged by detaching the listener during the change,
     * then attaches this fragment as listener. getView must be non-null and id must name a
     * CheckBox, or this throws.
     */
    public void setCheck(int id, boolean value) {
        CheckBox cb = (CheckBox) (getView().findViewById(id));
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(value);
        cb.setOnCheckedChangeListener(this);
    }

    /**
     * Stored digit counts 4 to 6 map to list indexes 0 to 2. For example, a stored 5 preselects
     * index 1.
     */
    private void onPasswordLength(View v) {
        int selected = AppSettings.get().getRecoveryPasscodeDigit(false) - 4;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(R.string.lock_title_passcode_digit);
        // The positive button is labelled cancel and has no listener, so it only closes the
        // dialog.
        mBuilder.setPositiveButton(R.string.btn_cancel, null);
        String digitStr = getResources().getString(R.string.lock_title_digit);
        mBuilder.setSingleChoiceItems(new String[]{"4 " + digitStr, "5 " + digitStr, "6 " + digitStr}, selected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: tapping the third item gives which 2, so sel 6. If no passcode is
                // stored for 6 digits, creation opens with length 6, and the count is saved when
                // REQUEST_CREATE_PASSCODE returns it. Otherwise 6 is saved and shown right away.
                int sel = which + 4;
                if ((AppSettings.get().getRecoveryPasscode(sel, false)).isEmpty()) {
                    startActivityForResult(PasscodeActivity.getIntent(getActivity(), false).putExtra("length", sel), REQUEST_CREATE_PASSCODE);
                } else {
                    AppSettings.get().setRecoveryPasscodeDigit(false, sel);
                    tvPasscodeLength.setText(sel + " " + digitStr);
                }
                dialog.dismiss();
            }
        });
        mBuilder.create().show();
    }

    /**
     * Offers lock types with the current mode preselected. While a lock mode is active, any switch
     * first verifies the current credential, and onActivityResult applies the new mode.
     */
    private void onLockType(View v) {
        final int mode = LockSetting.get().getLockMode(false);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(R.string.lock_title_select_style);
        mBuilder.setPositiveButton(R.string.btn_cancel, null);
        final String[] lockType = getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.lock_type);
        mBuilder.setSingleChoiceItems(lockType, mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is read again at click time rather than reusing the value used for
                // preselection.
                final int m = LockSetting.get().getLockMode(false);
                if (m > 0) {
                    dialog.dismiss();
                    if (m == which)
                        return;

                    // Example: current mode 1 and a tap on index 2 give 18 (REQUEST_VERIFY_PATT).
                    // The passcode screen verifies, then the result either creates a pattern or
                    // sets mode 2. Tapping the current mode only closes the dialog.
                    openVerify((16 + which));
                    return;
                }

                // From mode 0 no verification is needed, but a type with no stored recovery
                // credential opens its creation screen, and its result sets the mode.
                if (which == 1) {
                    if ((AppSettings.get().getRecoveryPasscode(false)).isEmpty()) {
                        startActivityForResult(PasscodeActivity.getIntent(getActivity(), false), REQUEST_CREATE_PASSCODE);
                        dialog.dismiss();
                        return;
                    }
                } else if (which == 2) {
                    if ((AppSettings.get().getRecoveryPattern(false)).isEmpty()) {
                        startActivityForResult(PatternActivity.getIntent(getActivity(), false), REQUEST_CREATE_PATTERN);
                        dialog.dismiss();
                        return;
                    }
                }
                // The credential for the chosen type already exists, so the mode, section
                // visibility and label are applied at once.
                LockSetting.get().setLockMode(which, false);

                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_passcode)).setVisibility((which == 1) ? View.VISIBLE : View.GONE);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_lock_pattern)).setVisibility((which == 2) ? View.VISIBLE : View.GONE);
                (getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_set_avatar)).setVisibility((which == 0) ? View.GONE : View.VISIBLE);
                tvSecureType.setText(getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.lock_type)[which]);
                dialog.dismiss();
            }
        });
        mBuilder.create().show();
    }

    public void requestPermission() {
        PermissionUtils.showAlertForLockScreen(getActivity());
    }

    /**
     * The lock is treated as allowed only when PermissionUtils.canDrawLock passes. The same check
     * gates requestEnableLock and the permission chain.
     */
    public boolean hasPermissions() {
        return PermissionUtils.canDrawLock(getActivity());
    }


    /**
     * Continues the chain after the runtime lock permission result. The first missing step among
     * overlay, write and notification view shows its prompt, and when all are present enableLock
     * runs. The method returns false in every case.
     */
    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS_LOCK) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }

            if (PermissionUtils.hasLockerPermission(activity)) {
                if (!PermissionUtils.canDraw(activity))
                    PermissionUtils.showAlertForLockScreenOverlay(activity);
                else if (!PermissionUtils.canWrite(activity))
                    PermissionUtils.showAlertForLockScreenWrite(activity);
                else if (!NotificationViewController.isEnabled(activity))
                    PermissionUtils.showNotificationDialog(activity);
                else {
                    if (!hasPermissions()) {
                        PermissionUtils.showAlertForLockScreenOther(activity);
                    } else {
                        enableLock();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the box with the listener attached, so onCheckedChanged runs requestEnableLock, which
     * now passes the permission check and stores and broadcasts enabling. Exceptions are
     * swallowed, for example when the view no longer exists.
     */
    private void enableLock() {
        try {
            ((CheckBox) getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.cb__lock_enable)).setChecked(true);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true for the four settings-screen request codes to report the result as handled, and
     * false for all others or with no activity.
     */
    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null) {
            return false;
        }
        if (requestCode == REQUEST_CODE_PERMISSIONS_OVERLAY
                || requestCode == REQUEST_CODE_PERMISSIONS_WRITE
                || requestCode == REQUEST_CODE_PERMISSIONS_APPSETTING
                || requestCode == REQUEST_CODE_PERMISSIONS_NOTIFICATION) {

            if (PermissionUtils.hasLockerPermission(getActivity())) {
                // The later conditions rely on the numeric order of the request codes. A step's
                // prompt is shown only when the returning code is lower than that step's own code.
                // So coming back from the write, notification or app-settings screen without
                // granting access does not show that same prompt again.
                if (!PermissionUtils.canDraw(getActivity()))
                    PermissionUtils.showAlertForLockScreenOverlay(getActivity());
                else if (!PermissionUtils.canWrite(getActivity()) && requestCode < REQUEST_CODE_PERMISSIONS_WRITE)
                    PermissionUtils.showAlertForLockScreenWrite(getActivity());
                else if (!PermissionUtils.hasNotification(getActivity()) && requestCode < REQUEST_CODE_PERMISSIONS_NOTIFICATION)
                    PermissionUtils.showNotificationDialog(getActivity());
                else if (hasPermissions() || (!hasPermissions() && requestCode < REQUEST_CODE_PERMISSIONS_APPSETTING)) {
                    // When returning from the app-settings code while permission is still missing,
                    // the condition above fails and no prompt is shown. Otherwise this branch
                    // either prompts once more or enables the lock.
                    if (!hasPermissions()) {
                        PermissionUtils.showAlertForLockScreenOther(getActivity());
                    } else {
                        enableLock();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Subclass hook called at the end of onViewCreated, after all shared rows are bound and
     * initialised.
     */
    protected abstract void onInit(View view);

    /**
     * Activity started with the picked image URI as its data. On RESULT_OK the avatar is reloaded
     * from _avatar.png.
     */
    protected abstract Class<? extends Activity> getProfileClass();
}
