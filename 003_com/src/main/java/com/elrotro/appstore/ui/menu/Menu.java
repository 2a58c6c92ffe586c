/*
 * A bottom-aligned dialog for one app whose single delete entry closes it and asks for
 * confirmation before passing the app's package name to SystemUtils.deleteApp.
 */
package com.elrotro.appstore.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elrotro.appstore.R;
import com.elrotro.appstore.network.bean.ApkBean;
import com.elrotro.appstore.utils.SystemUtils;

public class Menu extends Dialog implements View.OnClickListener {

    private ApkBean bean;

    public Menu(@NonNull Context context, @NonNull ApkBean bean) {
        super(context, R.style.menu_dialog);
        this.bean = bean;
        setContentView(R.layout.layout_menu);
        findViewById(R.id.bottom_delete).setOnClickListener(this);
    }

    @Override
    public void show() {
        // The attributes are changed before super.show() so that full screen width and bottom
        // gravity apply when the window first appears.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        lp.buttonBrightness = 1;
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Only the delete view has this listener, so every click lands here. The menu closes
        // first, then an AlertDialog names the app. Only its positive button calls deleteApp,
        // while the negative button just closes.
        dismiss();
        new AlertDialog.Builder(getContext()).setMessage("是否要删除\"" + bean.getApk_name() + "\"").setPositiveButton("删除", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SystemUtils.deleteApp(bean.getPkg_name());
            }
        }).setNegativeButton("取消", null).show();
    }
}
