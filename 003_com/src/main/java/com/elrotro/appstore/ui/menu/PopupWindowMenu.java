/*
 * Shows an edit-mode toolbar as two full-width popup windows, each 50dp high. One is pinned to the
 * top with the selection count and check-all, and one to the bottom with delete. Taps become bus
 * events rather than being acted on here, and the top label updates from selection-count events on
 * the bus. show() registers with the bus, and dismissal of the bottom popup unregisters and
 * announces leaving edit mode, so show and dismiss calls must be paired.
 */
package com.elrotro.appstore.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrotro.appstore.R;
import com.elrotro.appstore.StoreApplication;
import com.elrotro.appstore.bus.Bus;
import com.elrotro.appstore.bus.CheckAllEvent;
import com.elrotro.appstore.bus.DeleteAppEvent;
import com.elrotro.appstore.bus.LeaveEditModelEvent;
import com.elrotro.appstore.bus.PostSelectNumberEvent;
import com.elrotro.appstore.utils.ScreenUtils;
import com.squareup.otto.Subscribe;

public class PopupWindowMenu implements View.OnClickListener, PopupWindow.OnDismissListener {

    TextView back;
    PopupWindow topMenu;
    PopupWindow bottomMenu;

    Context context;

    public PopupWindowMenu(@Nullable Context context) {
        this.context = context;
        // Both popups are built on the application context and sized to the screen width once, at
        // construction time; nothing here resizes them later.
        topMenu = new PopupWindow(StoreApplication.getApplication());
        topMenu.setHeight(ScreenUtils.dpToPxInt(StoreApplication.getApplication(), 50));
        topMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        topMenu.setAnimationStyle(android.R.style.Animation_Toast);
        View top = View.inflate(StoreApplication.getApplication(), R.layout.layout_menu_top, (ViewGroup) null);
        topMenu.setContentView(top);
        topMenu.setWidth(StoreApplication.getApplication().getResources().getDisplayMetrics().widthPixels);
        back = (TextView)top.findViewById(R.id.back);
        back.setOnClickListener(this);
        top.findViewById(R.id.check_all).setOnClickListener(this);

        bottomMenu = new PopupWindow(StoreApplication.getApplication());
        bottomMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomMenu.setHeight(ScreenUtils.dpToPxInt(StoreApplication.getApplication(), 50));
        View bottom = View.inflate(StoreApplication.getApplication(), R.layout.layout_menu, (ViewGroup) null);
        bottom.findViewById(R.id.bottom_delete).setOnClickListener(this);
        bottomMenu.setContentView(bottom);
        bottomMenu.setAnimationStyle(android.R.style.Animation_InputMethod);
        bottomMenu.setWidth(StoreApplication.getApplication().getResources().getDisplayMetrics().widthPixels);
        // Only the bottom popup carries the dismiss listener, so leaving edit mode is signalled
        // when that bar closes, whether through the back button or dismiss().
        bottomMenu.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_delete:
                Bus.post(new DeleteAppEvent());
                break;
            case R.id.back:
                topMenu.dismiss();
                bottomMenu.dismiss();
                break;
            case R.id.check_all:
                Bus.post(new CheckAllEvent());
                break;
        }
    }

    public boolean isShowing() {
        // Returns true only while both bars are up; if one was closed on its own, this returns
        // false.
        return topMenu.isShowing() && bottomMenu.isShowing();
    }

    public void show(@Nullable View parent) {
        // Subscribes to PostSelectNumberEvent while the bars are visible; onDismiss undoes this.
        Bus.register(this);
        topMenu.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        bottomMenu.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        topMenu.dismiss();
        bottomMenu.dismiss();
    }

    @Override
    public void onDismiss() {
        Bus.post(new LeaveEditModelEvent());
        Bus.unregister(this);
    }

    @Subscribe
    public void postSelectNumberEvent(PostSelectNumberEvent event) {
        // For example, a count of 3 shows the selected-items text containing 3, while zero or a
        // negative count shows the none-selected text instead.
        back.setText(event.number > 0 ? "已经选择了" + event.number + "项" : "未选择");
    }
}
