/*
 * Syncs per-user desktop menu entries from a server into the menu preferences and downloads their
 * icons. loadMenus requests the list for a uid, and saveMenus merges it into storage under keys
 * made of uid plus menu id; each value is gzip-compressed JSON. saveMenus then starts
 * downloadMissingIcons, which also runs by itself when there is no uid or the request fails. Icon
 * downloads run on AdManager.executor and AdManager.http, write files under a menu folder of the
 * platform root path, and store the file path back into the menu record. getVisibleMenus reads the
 * same store on the executor and hands displayable menus to a listener, and observers are notified
 * as entries change and icons arrive.
 */
package com.elrotro.mgarden.utils.ads;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.MenuResponse;
import com.elrotro.mgarden.data.MenuResponse.Menu;
import com.elrotro.mgarden.utils.GzipUtils;
import com.elrotro.mgarden.utils.platform.LearningRegistry;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

public class MenuManager extends Observable {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    static final MenuManager instance = new MenuManager();

    private MenuManager() {

    }

    public static MenuManager getInstance() {
        return instance;
    }

    /**
     * With an empty or null uid no request is sent, and only the icons of menus already stored are
     * fetched. A failed request falls back to that same step.
     */
    public void loadMenus(final String uid) {
        if (uid == null || uid.length() == 0) {
            downloadMissingIcons();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            NetClient.request("elrotro_market/userAction_getDestopMenu.do",
                    params, new com.elrotro.mgarden.utils.netutils.NetClient.NetCallback() {
                        @Override
                        public void success(NetResult data) {
                            handleResponse((MenuResponse) data);
                        }

                        public void handleResponse(final MenuResponse data) {
                            saveMenus(data, uid);
                        }

                        @Override
                        public void failed(Throwable e) {
                            downloadMissingIcons();
                        }
                    });
        }
    }

    /**
     * When uid is empty the listener gets null at once, on the calling thread. Otherwise it is
     * called from the executor thread, and only if at least one menu qualifies; when nothing is
     * stored or nothing is visible it is not called at all.
     */
    public final void getVisibleMenus(final MenuListener listener, final String uid) {
        if (uid == null || uid.length() == 0) {
            listener.onMenusLoaded(null);
        } else
            AdManager.executor.execute(new Runnable() {
                @Override
                public void run() {
                    Array<Menu> list = new Array<>();

                    Preferences menuPrefs = PreferenceManager.getMenuPrefs();
                    Map<String, ?> entries = menuPrefs.get();
                    if (entries != null && !entries.isEmpty()) {
                        for (String menuId : entries.keySet()) {
                            Menu menu = null;
                            try {
                                // Entries that fail to decompress or parse are skipped silently,
                                // so one bad record does not hide the others.
                                menu = JSONObject.parseObject(GzipUtils.decompress("" + entries.get(menuId)), Menu.class);
                                String iconSavePath = menu.getIconSavePath();
                                // A menu is listed only if isShow is 1, its icon file exists on
                                // disk, and its key is this uid followed by the menu id.
                                if (1 == menu.getIsShow() && iconSavePath != null && iconSavePath.length() != 0) {
                                    // Every uid's menus share one preferences store, so the key
                                    // check drops menus saved for other users.
                                    if (new File(iconSavePath).exists() && menuId.equals(uid + menu.getId())) {
                                        list.add(menu);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (list.size != 0 && listener != null) {
                            listener.onMenusLoaded(list);
                        }
                    }
                }
            });
    }

    /**
     * clearChanged runs first so that the notifyObservers call at the end reaches observers only
     * if this call added or updated an entry. A null response skips storage and notification. An
     * empty list skips storage but still notifies. Icons are checked in every case.
     */
    void saveMenus(final MenuResponse data, String uid) {

        clearChanged();
        if (data != null) {
            List<Menu> list = data.getList();
            if (list != null && list.size() != 0) {
                Preferences menuPrefs = PreferenceManager.getMenuPrefs();
                for (Menu menu : list) {
                    Menu savedMenu = null;
                    // For a menu id that is new to this uid, the server copy is stored as it is
                    // and the loop moves on. The changed flag is set before compression, so it
                    // stays set even if compression fails.
                    if (!menuPrefs.contains(uid + menu.getId())) {
                        try {
                            setChanged();
                            menuPrefs.putString(uid + menu.getId(), GzipUtils.compress(JSONObject.toJSONString(menu)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    try {
                        savedMenu = JSONObject.parseObject(GzipUtils.decompress(menuPrefs.getString(uid + menu.getId())), Menu.class);
                        // When equals reports no difference, the stored record, including its
                        // iconSavePath, is kept as it is.
                        if (!savedMenu.equals(menu)) {
                            // Every field that differs is copied.
                            if (menu.getIsShow() != savedMenu.getIsShow()) {
                                savedMenu.setIsShow(menu.getIsShow());
                            }
                            // A changed icon URL clears the saved path, which makes
                            // downloadMissingIcons fetch the new image while the menu is shown.
                            if (!menu.getIconUrl().equalsIgnoreCase(savedMenu.getIconUrl())) {
                                savedMenu.setIconUrl(menu.getIconUrl());
                                savedMenu.setIconSavePath(null);
                            }
                            if (!menu.getClickUrl().equalsIgnoreCase(savedMenu.getClickUrl())) {
                                savedMenu.setClickUrl(menu.getClickUrl());
                            }
                            if (menu.getPositionX() != savedMenu.getPositionX()) {
                                savedMenu.setPositionX(menu.getPositionX());
                            }
                            if (menu.getPositionY() != savedMenu.getPositionY()) {
                                savedMenu.setPositionY(menu.getPositionY());
                            }
                            if (menu.getPositionType() != savedMenu.getPositionType()) {
                                savedMenu.setPositionType(menu.getPositionType());
                            }
                            // The merged stored record is written back, not the server copy, so
                            // stored fields not compared above keep their stored values.
                            menuPrefs.putString(uid + menu.getId(), GzipUtils.compress(JSONObject.toJSONString(savedMenu)));
                            setChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A single flush after the loop persists every put made in it.
                menuPrefs.flush();
            }
            notifyObservers();
        }
        downloadMissingIcons();
    }

    public void downloadMissingIcons() {
        // notifyObservers(null) at the end of the task reaches observers only if something sets
        // the changed flag after this clear.
        clearChanged();
        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Preferences menuPrefs = PreferenceManager.getMenuPrefs();
                Map<String, ?> entries = menuPrefs.get();
                if (entries != null && !entries.isEmpty()) {
                    for (String menuId : entries.keySet()) {
                        try {
                            final Menu menu = JSONObject.parseObject(GzipUtils.decompress("" + entries.get(menuId)), Menu.class);
                            final String iconSavePath = menu.getIconSavePath();
                            // && binds tighter than ||, so a download starts in two cases: a shown
                            // menu with no saved path, or any menu, shown or hidden, whose saved
                            // path points to a missing file.
                            if (1 == menu.getIsShow() && (iconSavePath == null || iconSavePath.length() == 0)
                                    || iconSavePath != null && !new File(iconSavePath).exists()) {
                                final String mid = menuId;
                                Net.HttpRequest getRequest = new Net.HttpRequest("GET");
                                getRequest.setUrl(menu.getIconUrl());
                                getRequest.setFollowRedirects(true);
                                // Each icon request gives up after 60 seconds.
                                getRequest.setTimeOut(60 * 1000);
                                AdManager.http.sendHttpRequest(getRequest, new Net.HttpResponseListener() {
                                    @Override
                                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                        // Responses other than 200 are dropped with no retry, and
                                        // the entry keeps no path, so a shown menu is tried again
                                        // on the next call.
                                        if (httpResponse.getStatus().getStatusCode() == 200) {
                                            InputStream inputStream = null;
                                            FileOutputStream fileOutputStream = null;

                                            try {
                                                inputStream = httpResponse.getResultAsStream();
                                                // Every download gets a fresh random file name, so
                                                // concurrent downloads never write to the same file.
                                                File dest = new File(LearningRegistry.getInstance().getService().getRootPath() + "menu" + File.separator + UUID.randomUUID());
                                                if (!dest.getParentFile().exists()) {
                                                    dest.getParentFile().mkdirs();
                                                }
                                                fileOutputStream = new FileOutputStream(dest);
                                                byte[] b = new byte[2048];
                                                int j;
                                                while ((j = inputStream.read(b)) != -1) {
                                                    fileOutputStream.write(b, 0, j);
                                                }
                                                fileOutputStream.flush();
                                                menu.setIconSavePath(dest.getAbsolutePath());
                                                // The record is written back under its original key,
                                                // mid, so it is updated in place rather than added
                                                // as a new entry.
                                                menuPrefs.putString(mid, GzipUtils.compress(JSONObject.toJSONString(menu)));
                                                menuPrefs.flush();

                                                // Observers hear of each icon once it is saved.
                                                setChanged();
                                                notifyObservers(menu);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                try {
                                                    if (inputStream != null)
                                                        inputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    if (fileOutputStream != null)
                                                        fileOutputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void failed(Throwable t) {

                                    }

                                    @Override
                                    public void cancelled() {

                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                notifyObservers(null);
            }
        });
    }

    /**
     * Receives the visible menus from getVisibleMenus; null means no uid was given.
     */
    public interface MenuListener {
        public void onMenusLoaded(Array<Menu> list);
    }
}
