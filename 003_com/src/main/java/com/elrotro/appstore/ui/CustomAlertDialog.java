/*
 * Dialog with the CustomAlertDialog style and custom layout that sets its window's key backlight
 * brightness to 0.2 of full.
 */
package com.elrotro.appstore.ui;

import android.app.Dialog;
import android.content.Context;

import com.elrotro.appstore.R;

/**
 * 自定义Dialog
 * 降低按键背光亮度
 */
public class CustomAlertDialog extends Dialog
{
    public CustomAlertDialog( Context context )
    {
        super( context , R.style.CustomAlertDialog );
        setContentView( R.layout.layout_custom_dialog );
        getWindow().getAttributes().buttonBrightness = 0.2f;
    }
}
