/*
 * Runs a lock-screen quick-settings panel. It binds checkboxes, buttons and a brightness slider to
 * Wi-Fi, Bluetooth, rotation, torch, ringer mode and screen brightness, and runs a memory booster
 * whose result fades in and out. init must run before setTheme and before any listener fires,
 * because it stores the context and creates the TogglesHandler that the shared change listener,
 * setRingMode and initRingMode all use. The static helpers read an "appfilter" XML from the app's
 * own resources or assets. They turn matching component entries into launch intents or component
 * names for calculator, clock and calendar apps, keeping only installed, exported activities that
 * need no permission.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.beta.booster.BoosterViewLock;
import com.welrovan.smart.android.beta.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.beta.search.utils.CameraHandler;
import com.welrovan.smart.android.beta.search.utils.TogglesHandler;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.widget.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ControlPanelHandler {

    /**
     * Set by init; the listeners and the ring-mode code read it, so they are only valid after
     * init.
     */
    private Context mContext;
    private ImageButton ibtnBoost;

    /**
     * Name looked up first as a compiled xml resource of this package, then as the asset file
     * "appfilter.xml" (see getXml).
     */
    public static final String APPFILTER = "appfilter";
    /**
     * Its top compound drawable shows the current ringer mode; the box's checked state itself is
     * ignored.
     */
    private CheckBox mCheckRing;

    /**
     * Container of the boost result text; showResult fades it in and out and leaves it GONE
     * afterwards.
     */
    private View boosterResultLayout;

    private BoosterViewLock mBoosterView;
    /**
     * Camera message shown for 5000 ms when the torch cannot be switched on.
     */
    private TextView permission;

    private TogglesHandler mToggleHandler;
    /**
     * On API 29 and above the clock button is shown and the flash button is hidden; below that the
     * flash button toggles the torch.
     */
    private ImageButton mCheckFlash, mCheckClock;

    /**
     * One listener is shared by the Wi-Fi, Bluetooth, torch, auto-brightness and rotate boxes, and
     * it dispatches on the view id, so a new box needs a new id branch here.
     */
    private final CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final int id = buttonView.getId();
            if (id == R.id.check_control_wifi) {
                mToggleHandler.setWifiState(isChecked);
            }
            else if (id == R.id.check_control_bluetooth) {
                mToggleHandler.setBluetoothState(isChecked);
            }
            else if (id == R.id.check_control_torch) {
                // Torch availability is asked of the CameraHandler singleton on each change, not
                // cached.
                boolean available = CameraHandler.getCameraHandler().isTorchAvailable(mContext);

                if (available) {
                    // The torch is only switched when the box and CameraHandler's current state
                    // differ, so re-checking a box that already matches does nothing.
                    if (isChecked != CameraHandler.getCameraHandler().getTorchState())
                        CameraHandler.getCameraHandler().setTorchState(mContext, isChecked);
                }
                else if (isChecked) {
                    // Unchecking re-enters this listener with isChecked false; with the torch
                    // unavailable and isChecked false, neither torch branch runs, so there is no
                    // loop.
                    buttonView.setChecked(false);
                    // If the camera permission is held, unavailability is reported as a not-found
                    // message; otherwise the permission description is shown.
                    if (PermissionUtils.hasPermission(mContext, Manifest.permission.CAMERA))
                        permission.setText(com.welrovan.smart.android.beta.snakegame.R.string.activity_not_found);
                    else
                        permission.setText(com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_camera_lock);
                    permission.setVisibility(View.VISIBLE);
                    // The message hides itself again after 5000 ms.
                    permission.postDelayed(() -> permission.setVisibility(View.GONE), 5000);
                }
            } else if (id == R.id.check_control_auto_bright) {
                // The manual slider is disabled whenever automatic brightness is on, matching the
                // state init sets up.
                mSeekBarBrightness.setEnabled(!isChecked);
                setAutoBrightness(mContext, isChecked);
            } else if (id == R.id.check_control_rotate) {
                mToggleHandler.setAutorotationState(isChecked);
            }
        }
    };

    /**
     * Range 0 to 255, set in init; setTheme looks the view up again from the panel it is given.
     */
    private SeekBar mSeekBarBrightness;

    // Cycles silent -> vibrate -> normal -> silent
    private void setRingMode(final int button) {
        // The switch maps the current mode to the next mode plus its icon and tint. For example,
        // NORMAL yields SILENT with cp_sound_off, and an unknown mode falls back to NORMAL with
        // cp_sound_on.
        int ringMode, resId;
        int color;
        switch (button) {
            case AudioManager.RINGER_MODE_SILENT:
                resId = R.drawable.cp_vibrate;
                color = StateCheckBox.colorDeselect;
                ringMode = AudioManager.RINGER_MODE_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                color = StateCheckBox.colorSelect;
                resId = R.drawable.cp_sound_on;
                ringMode = AudioManager.RINGER_MODE_NORMAL;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                resId = R.drawable.cp_sound_off;
                color = StateCheckBox.colorDeselect;
                ringMode = AudioManager.RINGER_MODE_SILENT;
                break;
            default:
                resId = R.drawable.cp_sound_on;
                color = StateCheckBox.colorDeselect;
                ringMode = AudioManager.RINGER_MODE_NORMAL;
                break;
        }
        // Any exception from the mode change or the drawing is swallowed, leaving the icon as it
        // was.
        try {
            mToggleHandler.setSoundMode(ringMode);
            Drawable d = ContextCompat.getDrawable(mContext, resId);
            if (d != null)
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // The icon for the requested mode is drawn at once, before the system confirms the
            // change.
            mCheckRing.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            // After 1000 ms the mode is read back and redrawn, so the icon ends up matching what
            // getSoundMode reports even if the requested mode did not take effect.
            mCheckRing.postDelayed(() -> initRingMode(mToggleHandler.getSoundMode()), 1000);
        } catch (Exception ignored) {

        }
    }

    /**
     * Refreshes the booster view; it needs init to have run, since mBoosterView is set there.
     */
    public void reset() {
        mBoosterView.update();
    }

    /**
     * Draws the icon for a given ringer mode. Only NORMAL gets the selected tint. An unrecognised
     * mode disables the ring box but still draws the sound-off icon with the deselected tint.
     */
    private void initRingMode(int mode) {
        int resId = R.drawable.cp_sound_off;
        int color = StateCheckBox.colorDeselect;
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                resId = R.drawable.cp_sound_off;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                resId = R.drawable.cp_sound_on;
                color = StateCheckBox.colorSelect;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                resId = R.drawable.cp_vibrate;
                break;
            default:
                mCheckRing.setEnabled(false);
                break;
        }

        Drawable d = ContextCompat.getDrawable(mContext, resId);
        if (d != null)
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mCheckRing.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }

    /**
     * Looks up every control, reads the current system states into them, then attaches the
     * listeners. The panel is made visible first, and the TogglesHandler is created before
     * anything that reads a toggle state.
     */
    public void init(Context context, View controlPanel, View resultLayout, final ScreenLock mScreenLock){
        mContext = context;
        controlPanel.setVisibility(View.VISIBLE);
        // The result view is taken from resultLayout, not from the control panel.
        boosterResultLayout = resultLayout.findViewById(R.id.booster_result);
        permission = controlPanel.findViewById(R.id.txt_camera_permission);

        mToggleHandler = new TogglesHandler(mContext);
        final CheckBox mCheckWifi = controlPanel.findViewById(R.id.check_control_wifi);
        mCheckFlash = controlPanel.findViewById(R.id.btn_control_torch);
        mCheckClock = controlPanel.findViewById(R.id.btn_control_clock);

        final CheckBox mCheckRotate = controlPanel.findViewById(R.id.check_control_rotate);
        final CheckBox mCheckAutoBrightness = controlPanel.findViewById(R.id.check_control_auto_bright);
        final CheckBox mCheckBluetooth = controlPanel.findViewById(R.id.check_control_bluetooth);
        final CheckBox mCheckTorch = controlPanel.findViewById(R.id.check_control_torch);
        mCheckRing = controlPanel.findViewById(R.id.check_control_ring);

        mSeekBarBrightness = controlPanel.findViewById(R.id.control_seek_brightness);
        // The thumb is tinted with the selected colour; if the seek bar has no thumb, null is set
        // back unchanged.
        Drawable progressDrawable = mSeekBarBrightness.getThumb();

        if (progressDrawable != null)
            progressDrawable.setColorFilter(StateCheckBox.colorSelect, PorterDuff.Mode.SRC_ATOP);
        mSeekBarBrightness.setThumb(progressDrawable);

        ImageView iconBrightness = controlPanel.findViewById(R.id.control_seek_icon);
        iconBrightness.setColorFilter(StateCheckBox.colorSelect,PorterDuff.Mode.SRC_ATOP);

        ibtnBoost = controlPanel.findViewById(R.id.btn_control_cleaner);

        // The booster animation view stays invisible until a boost starts; the boost button is
        // shown in its place.
        mBoosterView = controlPanel.findViewById(R.id.booster_control_cleaner);
        mBoosterView.setTextDisable();
        mBoosterView.setVisibility(View.INVISIBLE);

        // Read once and used both for the checkbox and for whether the slider starts enabled.
        boolean autoBrightness = isAutoBrightness(mContext);
        // Checked before its listener is attached further down, so setting the initial state does
        // not write the brightness mode back to settings.
        mCheckAutoBrightness.setChecked(autoBrightness);

        // On API 30 and above the Bluetooth box is hidden and never gets the listener.
        if (Build.VERSION.SDK_INT >= 30) {
            mCheckBluetooth.setVisibility(View.GONE);
        } else {
            mCheckBluetooth.setOnCheckedChangeListener(mChangeListener);
            // Here the listener is attached before setChecked, so if the read state differs from
            // the box's current state, the listener fires and passes that same state to
            // setBluetoothState.
            mCheckBluetooth.setChecked(mToggleHandler.getBluetoothState());
        }

        // On API 29 and above the torch checkbox and clock button replace the flash button and the
        // Wi-Fi box, and the Wi-Fi spacer is hidden too.
        if (Build.VERSION.SDK_INT >= 29) {
            mCheckTorch.setVisibility(View.VISIBLE);
            mCheckClock.setVisibility(View.VISIBLE);
            mCheckFlash.setVisibility(View.GONE);
            mCheckWifi.setVisibility(View.GONE);
            mCheckTorch.setOnCheckedChangeListener(mChangeListener);
            controlPanel.findViewById(R.id.space_wifi).setVisibility(View.GONE);
        } else {
            mCheckTorch.setVisibility(View.GONE);

            // Wi-Fi is checked before its listener is attached, so the initial state does not
            // trigger setWifiState.
            mCheckWifi.setChecked(mToggleHandler.getWifiState());
            mCheckWifi.setOnCheckedChangeListener(mChangeListener);
        }

        mCheckRotate.setChecked(mToggleHandler.getAutorotationState());
        mCheckFlash.setEnabled(true);

        mCheckRotate.setOnCheckedChangeListener(mChangeListener);
        mCheckAutoBrightness.setOnCheckedChangeListener(mChangeListener);
        // The icon is drawn from the real mode before the listener is set. Each later tap advances
        // from the mode the system currently reports, whatever isChecked says.
        initRingMode(mToggleHandler.getSoundMode());
        mCheckRing.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setRingMode(mToggleHandler.getSoundMode());
        });
        mSeekBarBrightness.setEnabled(!autoBrightness);
        // 255 is the system brightness scale; setBrightness divides by 255f to get a window
        // brightness between 0 and 1.
        mSeekBarBrightness.setMax(255);
        // This programmatic setProgress is ignored by onProgressChanged below because fromUser is
        // false.
        mSeekBarBrightness.setProgress(getBrightness(mContext));

        mSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The system setting is written only once, when the drag ends.
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBrightness(mContext, seekBar.getProgress(), true, mScreenLock);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // During a drag only the lock window's brightness is changed, without writing
                // settings, so the screen follows the finger.
                if (fromUser) {
                    setBrightness(mContext, seekBar.getProgress(), false, mScreenLock);
                }
            }
        });
        // The new torch state is the inverse of CameraHandler's state, not of the button's, and
        // the button's selected state then mirrors it.
        mCheckFlash.setOnClickListener(v -> {
            if (CameraHandler.getCameraHandler().isTorchAvailable(mContext)) {
                boolean torchState = !CameraHandler.getCameraHandler().getTorchState();
                CameraHandler.getCameraHandler().setTorchState(mContext, torchState);
                mCheckFlash.setSelected(torchState);
            } else {
                if (PermissionUtils.hasPermission(mContext, Manifest.permission.CAMERA))
                    permission.setText(com.welrovan.smart.android.beta.snakegame.R.string.activity_not_found);
                else
                    permission.setText(com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_camera_lock);
                permission.setVisibility(View.VISIBLE);
                permission.postDelayed(() -> permission.setVisibility(View.GONE), 5000);
            }
        });

        // boost reports whether a run started. Its callback swaps the views back and shows the
        // freed-memory text.
        ibtnBoost.setOnClickListener(v -> {
            boolean started = mBoosterView.boost(finalRam -> {
                mBoosterView.setVisibility(View.INVISIBLE);
                ibtnBoost.setVisibility(View.VISIBLE);
                showResult(finalRam);
            });
            // The button and the booster view are only swapped when a run actually began.
            if (started) {
                ibtnBoost.setVisibility(View.INVISIBLE);
                mBoosterView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The seekbar drawable is loaded on the IO thread and applied on the main thread; a null
     * result keeps the existing drawable. init must have run first, because the ring icon is
     * redrawn through mToggleHandler at the end.
     */
    public void setTheme(View controlPanel, LockInterface theme) {
        mSeekBarBrightness = controlPanel.findViewById(R.id.control_seek_brightness);
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            Drawable draw = theme.loadDrawable("seekbar");
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (draw != null)
                    mSeekBarBrightness.setProgressDrawable(draw);
            });
        });

        View btnCalc = controlPanel.findViewById(R.id.btn_control_calc);
        btnCalc.setBackground(getShapeDrawable(theme));

        // Uses the same API 29 split as init: the visible one of the clock or torch buttons gets
        // the circle background.
        View btnTorch = controlPanel.findViewById((Build.VERSION.SDK_INT >= 29) ? R.id.btn_control_clock : R.id.btn_control_torch);
        btnTorch.setBackground(getShapeDrawable(theme));

        View btnBoost = controlPanel.findViewById(R.id.fr_control_boost);
        btnBoost .setBackground(getShapeDrawable(theme));

        // The ring icon is redrawn from the current mode after the theme change.
        initRingMode(mToggleHandler.getSoundMode());
    }

    /**
     * Builds a selectable oval background. The theme's normal and press colours are used, with
     * built-in fallbacks when the theme lacks them.
     */
    public static Drawable getShapeDrawable(LockInterface theme) {
        int color = theme.getColor("bg_control_cirle_normal", 0xFF0A45A8);
        int colorPress = theme.getColor("bg_control_cirle_press", 0xB10A45A8);
        ShapeDrawable shapeDrawable = new ShapeDrawable (new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        ShapeDrawable shapeDrawableSelect = new ShapeDrawable (new OvalShape());
        shapeDrawableSelect.getPaint().setColor(colorPress);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{shapeDrawable});
        LayerDrawable playerSelect = new LayerDrawable(new Drawable[]{shapeDrawableSelect});
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first state set that matches, and the empty set matches
        // everything, so the selected state must be added before the default.
        stateListDrawable.addState(new int [] { android.R.attr.state_selected}, playerSelect);
        stateListDrawable.addState(new int [] {},layer);
        return  stateListDrawable;
    }

    /**
     * Resolves the "app_calculator" entry of the appfilter. API 31 and above require a mutability
     * flag, hence FLAG_MUTABLE there. Returns null when no entry resolves to a launchable
     * activity.
     */
    public static PendingIntent getCalcApp(Context context) {
        Intent intent = getIntentByTag(context, "app_calculator");
        if (intent != null)
            return PendingIntent.getActivity(context, 2, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), (Build.VERSION.SDK_INT >= 31 ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT));
        return null;
    }

    /**
     * Same as getCalcApp, but for the "app_clock" entry.
     */
    public static PendingIntent getCock(Context context) {
        Intent intent = getIntentByTag(context, "app_clock");
        if (intent != null)
            return PendingIntent.getActivity(context, 2, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), (Build.VERSION.SDK_INT >= 31 ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT));
        return null;
    }

    /**
     * The text is always replaced. If the layout is already visible, an animation is running, so
     * only the text changes and no second animation starts.
     */
    private void showResult(String ram) {
        TextView tv = boosterResultLayout.findViewById(R.id.boost_result);
        tv.setText(ram);
        if (boosterResultLayout.getVisibility() == View.VISIBLE)
            return;
        boosterResultLayout.setVisibility(View.VISIBLE);
        // Fade in over 1000 ms, hold for 3000 ms through the second animator's start delay, then
        // fade out over 1000 ms: about 5 seconds in all.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 0f, 1f);
        scaleX.setDuration(1000);
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1f, 0f);
        scaleX2.setDuration(1000);
        scaleX2.setStartDelay(3000);
        scaleX2.setInterpolator(new DecelerateInterpolator());

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Setting GONE at the end lets the visibility check above start a new animation on
                // the next result.
                boosterResultLayout.setVisibility(View.GONE);
            }
        });
        animatorSet.playSequentially(scaleX, scaleX2);
        animatorSet.start();
    }

    /**
     * Returns the system brightness on the 0 to 255 scale, or 255 when the setting does not exist.
     */
    public static int getBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 255;
        }
    }

    /**
     * A mode value of 1 is automatic brightness; a missing setting counts as manual.
     */
    public static boolean isAutoBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writing system settings can fail without the write-settings grant; any exception is logged
     * and the mode stays unchanged.
     */
    public static void setAutoBrightness(Context context, boolean autoBrightness) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    autoBrightness ? 1: 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag decides whether the system setting is also written. The lock window's brightness is
     * set whenever the lock is a ScreenLockImpl with layout params. For example, progress 128
     * gives 128 / 255f, about 0.502.
     */
    private void setBrightness(Context context, int brightness, boolean setBrightness, ScreenLock mScreenLock) {
        if (setBrightness) {
            try {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, brightness);
            } catch (Exception ignored) {
            }
        }

        if (mScreenLock instanceof ScreenLockImpl) {
            ScreenLockImpl screenLock = (ScreenLockImpl) mScreenLock;
            WindowManager.LayoutParams param = screenLock.getWindowLayoutParams();
            if (param != null) {
                param.screenBrightness = brightness / 255f;
                screenLock.updateLayoutParam(param);
            }
        }
    }

    /**
     * Collects every calendar entry whose prefix is "system_calendar_" and returns all that
     * resolve, in file order, or an empty list.
     */
    public static List<ComponentName> getCalendarApps(Context context) {
        List<ComponentName> listIntent = new ArrayList<>();
        XmlPullParser parser = getXml(context.getPackageManager(), context.getPackageName(), APPFILTER);

        List<String> picker = new ArrayList<>();

        try {
            // A null parser skips the loop and yields an empty list.
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("calendar"))
                    continue;
                try {
                    String component = parser.getAttributeValue(null, "component");
                    String uriSchemePrefix = parser.getAttributeValue(null, "prefix");

                    if (uriSchemePrefix != null && uriSchemePrefix.equals("system_calendar_")) {
                        if (component != null)
                            picker.add(component);
                    }
                } catch (Exception e) {
                    // An error reading attributes stops the scan but keeps the components already
                    // gathered.
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            // Only resource parsers need closing; the asset parser reads an in-memory byte array.
            if (parser instanceof XmlResourceParser) ((XmlResourceParser) parser).close();
        }
        if (picker.isEmpty())
            return listIntent;

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (String n : picker) {
                // Entries look like "{p.q/p.q.Main}": the text after "{" in the first half gives
                // p.q, and the text before "}" in the second half gives p.q.Main. An entry without
                // "/" or "}" throws here, outside the inner try, so the outer catch ends the whole
                // loop.
                String[] c = n.split("/");
                String packageName = c[0].substring(c[0].indexOf("{") + 1);
                String className   = c[1].substring(0, c[1].indexOf("}"));
                try {
                    try {
                        // Entries whose package is not installed, or whose APK file is gone, are
                        // skipped.
                        String appPath = packageManager.getApplicationInfo(packageName, 0).sourceDir;
                        if (!new File(appPath).exists())
                            continue;
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    ComponentName componentName = new ComponentName(packageName, className);
                    // One intent is reused, and each entry overwrites its component.
                    launchIntent.setComponent(componentName);
                    ResolveInfo resolveInfo = packageManager.resolveActivity(launchIntent, launchIntent.getFlags());
                    // Only activities that resolve, are exported and declare no permission are
                    // kept.
                    if (resolveInfo == null || resolveInfo.activityInfo == null || !resolveInfo.activityInfo.exported
                            || resolveInfo.activityInfo.permission != null && !resolveInfo.activityInfo.permission.isEmpty())
                        continue;
                    listIntent.add(componentName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {
        }
        return listIntent;
    }

    /**
     * Same scan and filtering as getCalendarApps, but returns the shared launch intent for the
     * first acceptable entry, or null.
     */
    public static Intent getCalendarApp(Context context) {
        XmlPullParser parser = getXml(context.getPackageManager(), context.getPackageName(), APPFILTER);

        List<String> picker = new ArrayList<>();

        try {
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("calendar"))
                    continue;
                try {
                    String component = parser.getAttributeValue(null, "component");
                    String uriSchemePrefix = parser.getAttributeValue(null, "prefix");
                    if (uriSchemePrefix != null && uriSchemePrefix.equals("system_calendar_")) {
                        if (component != null)
                            picker.add(component);
                    }
                } catch (Exception e) {
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            if (parser instanceof XmlResourceParser) ((XmlResourceParser) parser).close();
        }
        if (picker.size() == 0)
            return null;

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (String n : picker) {
                String[] c = n.split("/");
                String packageName = c[0].substring(c[0].indexOf("{") + 1);
                String className   = c[1].substring(0, c[1].indexOf("}"));
                try {
                    try {
                        String appPath = packageManager.getApplicationInfo(packageName, 0).sourceDir;
                        if (!new File(appPath).exists())
                            continue;
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    ComponentName componentName = new ComponentName(packageName, className);
                    launchIntent.setComponent(componentName);
                    ResolveInfo resolveInfo = packageManager.resolveActivity(launchIntent, launchIntent.getFlags());
                    if (resolveInfo == null || resolveInfo.activityInfo == null || !resolveInfo.activityInfo.exported
                            || resolveInfo.activityInfo.permission != null && !resolveInfo.activityInfo.permission.isEmpty())
                        continue;
                    return launchIntent;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * With no scheduling URI, the first acceptable entry is returned.
     */
    public static Intent getIntentByTag(Context context, String tag) {
        return getIntentByTag(context, tag, null);
    }

    /**
     * Picks an app from appfilter <item> entries whose drawable attribute equals tag. If sched is
     * a parsable intent URI that some activities handle, an entry that is one of those handlers is
     * preferred.
     */
    public static Intent getIntentByTag(Context context, String tag, String sched) {
        XmlPullParser parser = getXml(context.getPackageManager(), context.getPackageName(), APPFILTER);

        List<String> picker = new ArrayList<>();

        try {
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("item"))
                    continue;
                try {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable  = parser.getAttributeValue(null, "drawable");

                    // The match is exact and case-sensitive; entries missing either attribute are
                    // ignored.
                    if (drawable != null && drawable.equals(tag)) {
                        if (component != null)
                            picker.add(component);
                    }
                } catch (Exception e) {
                    break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            if (parser instanceof XmlResourceParser) ((XmlResourceParser) parser).close();
        }
        if (picker.isEmpty())
            return null;

        List<ResolveInfo> resolveSchedule = new ArrayList<>();
        // A null URI, a parse failure or no matching handler all leave the list empty, which turns
        // the preference off below.
        if (sched != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = Intent.parseUri(sched, 0);
                resolveSchedule = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (Exception ignored) {
            }
        }
        Intent preferIntent = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

            for (String n : picker) {
                String[] c = n.split("/");
                String packageName = c[0].substring(c[0].indexOf("{") + 1);
                String className   = c[1].substring(0, c[1].indexOf("}"));
                try {
                    try {
                        String appPath = packageManager.getApplicationInfo(packageName, 0).sourceDir;
                        if (!new File(appPath).exists())
                            continue;
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    ComponentName componentName = new ComponentName(packageName, className);
                    launchIntent.setComponent(componentName);
                    ResolveInfo resolveInfo = packageManager.resolveActivity(launchIntent, launchIntent.getFlags());
                    if (resolveInfo == null || resolveInfo.activityInfo == null || !resolveInfo.activityInfo.exported
                            || resolveInfo.activityInfo.permission != null && !resolveInfo.activityInfo.permission.isEmpty())
                        continue;
                    // Without handler data, the first installed, exported, unprotected entry wins.
                    if (resolveSchedule.isEmpty())
                        return launchIntent;
                    else {
                        // Copied because launchIntent is mutated on the next pass. If no entry
                        // matches a handler, the last acceptable entry is returned as a fallback.
                        preferIntent = new Intent(launchIntent);
                        if (!wouldLaunchResolverActivity(resolveInfo, resolveSchedule))
                            return launchIntent;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {
            // An unexpected failure outside the per-entry try returns null, discarding any
            // fallback found so far.
            return null;
        }
        return preferIntent;
    }

    /**
     * Returns false when the list holds an activity with the same package and class name as the
     * resolved one, and true otherwise, including for an empty list.
     */
    private static boolean wouldLaunchResolverActivity(ResolveInfo resolved, List<ResolveInfo> intentActivities) {
        for (int i = 0; i < intentActivities.size(); i++) {
            ResolveInfo resolveInfo = intentActivities.get(i);
            if (resolveInfo.activityInfo.name.equals(resolved.activityInfo.name)
                    && resolveInfo.activityInfo.packageName.equals(resolved.activityInfo.packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prefers the compiled xml resource named packName in the given package. If there is none
     * (identifier 0), the asset packName + ".xml" is read fully into memory and parsed as UTF-8. A
     * missing package, a missing asset or a parser setup error returns null, which callers treat
     * as having no entries.
     */
    private static XmlPullParser getXml(PackageManager packageManager, String packPackageName, String packName) {
        try {
            Resources res = packageManager.getResourcesForApplication(packPackageName);
            int identifier = res.getIdentifier(packName, "xml", packPackageName);
            if (identifier != 0) {
                return packageManager.getXml(packPackageName, identifier, null);
            }

            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = res.getAssets().open(packName + ".xml")) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1)
                    out.write(buf, 0, n);
            }
            parser.setInput(new ByteArrayInputStream(out.toByteArray()), Xml.Encoding.UTF_8.toString());
            return parser;
        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            return null;
        }
    }

    /**
     * Package-private, so only classes in this package can create instances.
     */
    ControlPanelHandler() {
    }
}
