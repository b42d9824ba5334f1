// Stand-in for Launcher3's PopupContainerWithArrow (com.android.launcher3.popup): the icon's shortcut menu.
package com.android.launcher3.popup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.PopupMenu;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.model.data.ItemInfo;

public class PopupContainerWithArrow {

    public static PopupMenu showForIcon(BubbleTextView icon) {
        if (!(icon.getTag() instanceof ItemInfo)) return null;
        ItemInfo info = (ItemInfo) icon.getTag();
        if (info.getTargetComponent() == null) return null;
        Context context = icon.getContext();
        String pkg = info.getTargetComponent().getPackageName();
        // A plain platform PopupMenu with only app-info and uninstall items, whereas the real
        // class opens its own floating container with an arrow, listing the app's shortcuts.
        PopupMenu menu = new PopupMenu(context, icon);
        menu.getMenu().add(R.string.app_info_drop_target_label).setOnMenuItemClickListener(item -> {
            startSafely(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", pkg, null)));
            return true;
        });
        menu.getMenu().add(R.string.uninstall_drop_target_label).setOnMenuItemClickListener(item -> {
            startSafely(context, new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkg, null)));
            return true;
        });
        menu.show();
        return menu;
    }

    public static PopupMenu showForIconFromSearch(BubbleTextView icon) {
        return showForIcon(icon);
    }

    private static void startSafely(Context context, Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
