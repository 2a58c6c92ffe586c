package cn.mirato.debug;

import android.app.AlertDialog;
import android.content.Context;

import cn.mirato.utils.BaseEvent;
import cn.mirato.utils.BaseGame;

/**
 * The debug panel of a lesson started outside market and product mode: a dialog with the
 * session the lesson runs with (class, mode, user, paths, version).
 */
public class Debug {
    private static Debug instance;

    private final Context context;
    private AlertDialog dialog;

    private Debug(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new Debug(context);
    }

    public static Debug get() {
        return instance;
    }

    /**
     * Opens the panel unless it is open; true when it was opened.
     */
    public boolean show() {
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        BaseEvent e = BaseGame.EVENT;
        String text = "classId: " + e.getClassId() + " (" + e.getClassType() + ")"
                + "\nuid: " + e.getUid()
                + "\nmarket: " + e.isMarket() + ", product: " + e.isProduct() + ", MTOS: " + e.isMTOS()
                + "\nteacher: " + e.isTeacher() + ", super user: " + e.isSuperUser()
                + "\npyLevel: " + e.getPyLevel()
                + "\npath: " + e.getAbsPath()
                + "\nsize: " + (int) e.getWidth() + "x" + (int) e.getHeight()
                + "\nversion: " + e.getVersion();
        dialog = new AlertDialog.Builder(context).setTitle("Debug").setMessage(text).setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
        return true;
    }
}
