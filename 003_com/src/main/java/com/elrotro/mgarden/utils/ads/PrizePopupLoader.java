/*
 * Polls a server for a prize popup and passes each result to registered Observers as a PrizeBean.
 * refreshIfDue calls fetchPopup once the current time reaches nextFetchTime. A successful response
 * either notifies observers straight away or first downloads the prize image through
 * downloadPrizeImage. The image is cached under rootPath/prize, and observers are notified with
 * the saved path. Notifications come from whichever thread runs the network callbacks.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.elrotro.mgarden.data.PrizeBean;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

public class PrizePopupLoader extends Observable {

    static PrizePopupLoader instance = new PrizePopupLoader();

    private PrizePopupLoader() {
    }

    public static PrizePopupLoader getInstance() {
        return instance;
    }

    /**
     * Set when the class loads, so the first refreshIfDue fetches at once. Only a successful
     * response moves it forward, so after a failed request every call fetches again.
     */
    public static long nextFetchTime = System.currentTimeMillis();

    void fetchPopup() {
        // Credentials come from the "user" preferences file, the same name
        // PreferenceManager.getUserPrefs uses. Missing values are sent as empty strings, and
        // actionId is always "4".
        Preferences prize = Gdx.app.getPreferences("user");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", prize.getString("uid", ""));
        params.put("token", prize.getString("token", ""));
        params.put("actionId", "4");

        NetClient.post("myt_file/gameAction_getPopupWindow.do", params, new NetClient.NetCallback() {
            @Override
            public void success(NetResult result) {
                handlePrize((PrizeBean) result);
            }

            @Override
            public void fail(NetResult result) {
            }

            public void handlePrize(PrizeBean prize) {
                // Copies the uid sent with the request onto the bean before any observer sees it.
                prize.setUid(params.get("uid"));
                if (prize.getActivityId() == null || prize.getActivityId().length() == 0)//没有活动ID
                {
                    downloadPrizeImage(prize);
                } else {
                    // Only a prize with an activity id and open mode 2 is passed to observers at
                    // once without an image. Every other case, including a missing or empty
                    // activity id, downloads the image first.
                    if (2 == prize.getOpenMode()) {
                        setChanged();
                        notifyObservers(prize);
                    } else {
                        downloadPrizeImage(prize);
                    }
                }

                // Schedules the next poll 600000 ms (10 × 60 × 1000) from now, whichever branch
                // ran. Any image download runs separately on the executor.
                nextFetchTime = System.currentTimeMillis() + 10 * 60 * 1000;
            }

        });
    }

    public void refreshIfDue() {
        if (System.currentTimeMillis() >= nextFetchTime) {
            fetchPopup();
        }
    }

    void downloadPrizeImage(final PrizeBean prize) {
        // A null prize is ignored. Otherwise the request is queued on AdManager.executor and sent
        // through AdManager.http with a 60-second timeout.
        if (null == prize) return;

        AdManager.executor.execute(new Runnable() {
            public void run() {
                Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.GET);
                req.setUrl(prize.getImgUrl());
                req.setFollowRedirects(true);
                req.setTimeOut(60 * 1000);
                AdManager.http.sendHttpRequest(req, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        // Only status 200 is handled. Other statuses, failures and cancellations
                        // notify no one.
                        if (httpResponse.getStatus().getStatusCode() == 200) {
                            InputStream input = null;
                            FileOutputStream fileInput = null;
                            try {
                                input = httpResponse.getResultAsStream();
                                // The name is a name-based UUID of the URL bytes with the dashes
                                // removed. The same URL therefore always maps to the same
                                // 32-character name, so a later fetch finds the cached file.
                                String imgName = (UUID.nameUUIDFromBytes(prize.getImgUrl().getBytes()) + "").replaceAll("-", "") ;
                                File imgFile = new File(com.elrotro.mgarden.utils.platform.LearningRegistry.getInstance().getService().getRootPath() + "prize" + File.separator + imgName);

                                if (imgFile.exists()) {//存在图片不需要再下载
                                    prize.setSaveImgPath(imgFile.getAbsolutePath());//保存图片绝对路径
                                    setChanged();
                                    notifyObservers(prize);
                                } else {//不存在图片，下载到临时文件
                                    // Writing to a "_temp" sibling and renaming it afterwards
                                    // means imgFile appears only once it is fully written. If the
                                    // rename fails, observers are not notified.
                                    File tempFile = new File(com.elrotro.mgarden.utils.platform.LearningRegistry.getInstance().getService().getRootPath() + "prize" + File.separator + imgName + "_temp");
                                    if (!tempFile.getParentFile().exists()) {
                                        tempFile.getParentFile().mkdirs();
                                    }
                                    fileInput = new FileOutputStream(tempFile);

                                    byte[] buf = new byte[1024 * 2];
                                    int readLen;
                                    while (-1 != (readLen = input.read(buf))) {
                                        fileInput.write(buf, 0, readLen);
                                    }
                                    // The stream is closed before the rename so the file is
                                    // complete. Closing it again in the finally block has no
                                    // further effect on a FileOutputStream.
                                    fileInput.flush();
                                    fileInput.close();
                                    if (tempFile.renameTo(imgFile)) {
                                        prize.setSaveImgPath(imgFile.getAbsolutePath());//临时文件改名为本地文件成功
                                        setChanged();
                                        notifyObservers(prize);
                                    }
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (IOException ee) {
                                        ee.printStackTrace();
                                    }
                                }
                                if (fileInput != null) {
                                    try {
                                        fileInput.close();
                                    } catch (IOException ee) {
                                        ee.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void failed(Throwable throwable) {
                    }

                    @Override
                    public void cancelled() {
                    }
                });
            }
        });
    }
}
