/*
 * Uploads one user's pending class and chapter progress to the server and, once the server accepts
 * it, clears the rows' sync flags. run calls syncClassProgress, which checks the stored login
 * against this task's uid. It then gathers flagged rows of update_class and update_ch through
 * collectPendingData and posts them as JSON. Finally it waits up to 60 seconds on a latch that
 * every request callback releases. The read and the success write-back both hold the Object.class
 * monitor, which StudyLogUploadTask also takes, so the database work of these two tasks never
 * overlaps.
 */
package cn.mirato.algorithm.sync;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.utils.netutils.NetClient;
import com.elrotro.mgarden.utils.netutils.NetResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

public class ClassProgressSyncTask implements SyncJob {

    /**
     * The user whose rows this task reads and whose flags it clears; set once by the constructor
     * and compared exactly with each row's uid column.
     */
    final String uid;

    public ClassProgressSyncTask(String uid) {
        this.uid = uid;
    }

    /**
     * Reads every update_class and update_ch row whose uid equals this task's uid and whose
     * is_need_sync is 1, copying each into a map from column name to text. The result holds the
     * keys "cls" and "ch"; when both lists are empty it is null, which the caller treats as
     * nothing to send.
     */
    public Map<String, ArrayList<Map<String, String>>> collectPendingData() {
        synchronized (Object.class) {
            Map<String, ArrayList<Map<String, String>>> records = new HashMap<String, ArrayList<Map<String, String>>>(2);
            SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
            try {
                ArrayList<Map<String, String>> clsRecords = new ArrayList<Map<String, String>>();
                // The list is registered before it is filled, so the rows the loop appends appear
                // in the returned map.
                records.put("cls", clsRecords);

                // The read-only transaction opened here is ended by the commit in the finally
                // block, whether or not reading throws.
                helper.beginTransaction(SqlJetTransactionMode.READ_ONLY);
                ISqlJetCursor clsTable = helper.getTable("update_class").open();
                Gdx.app.log("调试ClsAndChSyncTask", "cls未进入");
                // An empty table leaves the cursor at eof, and the do-while must not run then
                // because it reads the current row before calling next.
                if (!clsTable.eof()) {

                    do {
                        // Rows of other users and rows whose is_need_sync is not 1 are skipped;
                        // next in the loop condition still moves past them.
                        if (uid.equals(clsTable.getString("uid")) && 1 == clsTable.getInteger("is_need_sync")) {
                            Gdx.app.log("调试ClsAndChSyncTask", "cls");
                            Map<String, String> clsRec = new HashMap<String, String>();
                            clsRecords.add(clsRec);
                            clsRec.put("uid", clsTable.getString("uid"));
                            clsRec.put("u_cls_id", clsTable.getString("u_cls_id"));
                            // Numeric columns become decimal text by concatenation, so a stored 3
                            // becomes "3" and the JSON carries every value as a string.
                            clsRec.put("u_cls_is_comp", "" + clsTable.getInteger("u_cls_is_comp"));
                            clsRec.put("u_cls_total_time", "" + clsTable.getInteger("u_cls_total_time"));
                            clsRec.put("u_cls_total_times", "" + clsTable.getInteger("u_cls_total_times"));
                            clsRec.put("u_cls_current_total_exp", "" + clsTable.getInteger("u_cls_current_total_exp"));
                            clsRec.put("u_cls_unlock_exp", "" + clsTable.getInteger("u_cls_unlock_exp"));
                            clsRec.put("u_cls_medal_exp", "" + clsTable.getInteger("u_cls_medal_exp"));
                            clsRec.put("u_cls_coin_can_get", "" + clsTable.getInteger("u_cls_coin_can_get"));
                            clsRec.put("u_cls_score_avg", "" + clsTable.getInteger("u_cls_score_avg"));
                            // Kept so the success callback can tell whether the row changed after
                            // it was read.
                            clsRec.put("modification_time", "" + clsTable.getInteger("modification_time"));
                        }
                    } while (clsTable.next());
                }
                clsTable.close();

                ArrayList<Map<String, String>> unitRecords = new ArrayList<Map<String, String>>();
                records.put("ch", unitRecords);
                ISqlJetCursor chTable = helper.getTable("update_ch").open();
                if (!chTable.eof()) {
                    do {
                        if (uid.equals(chTable.getString("uid")) && 1 == chTable.getInteger("is_need_sync")) {
                            Gdx.app.log("调试ClsAndChSyncTask", "ch");
                            Map<String, String> clsRec = new HashMap<String, String>();
                            unitRecords.add(clsRec);
                            clsRec.put("uid", chTable.getString("uid"));
                            // Chapter records carry their class id as well, because clearing the
                            // flag later matches uid, u_cls_id and u_ch_id together.
                            clsRec.put("u_cls_id", chTable.getString("u_cls_id"));
                            clsRec.put("u_ch_id", chTable.getString("u_ch_id"));
                            clsRec.put("u_ch_is_comp", "" + chTable.getInteger("u_ch_is_comp"));
                            clsRec.put("u_ch_total_time", "" + chTable.getInteger("u_ch_total_time"));
                            clsRec.put("u_ch_total_times", "" + chTable.getInteger("u_ch_total_times"));
                            clsRec.put("u_ch_coin_can_get", "" + chTable.getInteger("u_ch_coin_can_get"));
                            clsRec.put("u_ch_score_highest", "" + chTable.getInteger("u_ch_score_highest"));
                            clsRec.put("modification_time", "" + chTable.getInteger("modification_time"));
                        }
                    } while (chTable.next());
                }
                chTable.close();
            } catch (SqlJetException e) {
                e.printStackTrace();
            } finally {
                try {
                    helper.commit();
                } catch (SqlJetException e) {
                    e.printStackTrace();
                }
            }

            int chGotSize = records.get("ch").size();
            int clsGotSize = records.get("cls").size();
            // Example: 0 class rows and 0 chapter rows sum to 0, so null is returned; 1 class row
            // and 0 chapter rows return the map with an empty "ch" list.
            if ((clsGotSize + chGotSize) <= 0) {
                Gdx.app.log("iOSSync", "获取空数据");
                records = null;
            }
            return records;
        }
    }

    public void syncClassProgress() {
        Gdx.app.log("iOSSync", "开始同步");
        // Both values come from the libGDX preferences named "user", the stored login this task
        // checks before uploading.
        String uid = Gdx.app.getPreferences("user").getString("uid");
        String token = Gdx.app.getPreferences("user").getString("token");
        // Nothing is read or sent unless the stored uid matches this task's uid, ignoring case,
        // and a non-empty token is stored.
        if (uid.equalsIgnoreCase(this.uid) && token != null && token.length() > 0) {
            final Map<String, ArrayList<Map<String, String>>> data = collectPendingData();
            if (data == null || data.isEmpty()) {
                return;
            }
            // One count: whichever callback the request ends in releases it once, and the wait
            // below ends at that point.
            final CountDownLatch latch = new CountDownLatch(1);

            Map<String, String> paramMap = new HashMap<String, String>(6);
            paramMap.put("uid", uid);
            paramMap.put("token", token);
            paramMap.put("client_type", "2");
            // The payload is one JSON object with the arrays "cls" and "ch"; each element is a map
            // of column names to string values as built by collectPendingData.
            paramMap.put("data", JSONObject.toJSONString(data));
            Gdx.app.log("iOSSync", "jsonStrng:" + JSONObject.toJSONString(data));
            String url = "myt_das/gradeMarketAction_updateClassProgress.do";
            NetClient.request(url, paramMap, new NetClient.NetCallback<NetResult>() {
                @Override
                public void success(NetResult netResult) {
                    Gdx.app.log("MT", "同步成功！");
                    // Taking the same monitor as collectPendingData keeps this write-back from
                    // overlapping a read of the same tables.
                    synchronized (Object.class) {
                        SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
                        ISqlJetCursor clsTableCursor = null;
                        try {
                            // The flag changes for both tables happen in this one write
                            // transaction, which the finally block commits.
                            helper.beginTransaction(SqlJetTransactionMode.WRITE);
                            List<Map<String, String>> clsRecords = data.get("cls");
                            clsTableCursor = helper.getTable("update_class").open();
                            // clear the sync flag on every row the server accepted
                            Map<String, Object> modifications = new HashMap<String, Object>(1);
                            // updateByFieldNames changes only the named column, so the row keeps
                            // its progress values and just stops being flagged.
                            modifications.put("is_need_sync", 0);
                            if (!clsTableCursor.eof()) {
                                do {
                                    // Every uploaded record is compared with every table row, so a
                                    // row that matches several records is updated once per match. A
                                    // row changed since the upload keeps its flag for the next run.
                                    for (Map<String, String> clsRec : clsRecords) {
                                        if (clsTableCursor.getString("uid").equals(clsRec.get("uid"))
                                                && clsTableCursor.getString("u_cls_id").equals(clsRec.get("u_cls_id"))
                                                && clsTableCursor.getInteger("modification_time") <= Long.parseLong(clsRec.get("modification_time"))) {
                                            // Example: the record was read with modification_time
                                            // 1500. A row still at 1500 passes 1500 <= 1500 and is
                                            // cleared. A row since updated to 1600 fails the test
                                            // and stays flagged for the next sync.
                                            clsTableCursor.updateByFieldNames(modifications);
                                        }
                                    }
                                } while (clsTableCursor.next());
                            }
                            clsTableCursor.close();
                            // The same cursor variable is reused for update_ch, so the finally
                            // block closes whichever table was opened last.
                            clsTableCursor = helper.getTable("update_ch").open();
                            List<Map<String, String>> chRecords = data.get("ch");
                            if (!clsTableCursor.eof()) {

                                do {
                                    for (Map<String, String> chRec : chRecords) {
                                        // A chapter row must match on uid, u_ch_id and u_cls_id
                                        // together, and be no newer than the upload.
                                        if (clsTableCursor.getString("uid").equals(chRec.get("uid"))
                                                && clsTableCursor.getString("u_ch_id").equals(chRec.get("u_ch_id"))
                                                && clsTableCursor.getString("u_cls_id").equals(chRec.get("u_cls_id"))
                                                && clsTableCursor.getInteger("modification_time") <= Long.parseLong(chRec.get("modification_time"))) {
                                            clsTableCursor.updateByFieldNames(modifications);
                                        }
                                    }
                                } while (clsTableCursor.next());
                            }
                            clsTableCursor.close();

                        } catch (SqlJetException e) {
                            e.printStackTrace();
                        } finally {
                            // Released in finally, ahead of the cursor close and the commit, so
                            // even a database exception lets the waiting sync thread continue.
                            latch.countDown();
                            if (clsTableCursor != null) {
                                try {
                                    clsTableCursor.close();
                                } catch (SqlJetException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                // The commit also runs after an exception, so flags already
                                // cleared before the failure stay cleared.
                                helper.commit();
                            } catch (SqlJetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void error(NetResult netResult) {
                    // Each failure callback only releases the latch and logs; the rows keep
                    // is_need_sync 1 and are sent again on the next run.
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + netResult.getDescription());
                }

                @Override
                public void fail(NetResult netResult) {
                    super.fail(netResult);
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + netResult.getDescription());

                }

                @Override
                public void cancelled() {
                    super.cancelled();
                    latch.countDown();
                }

                @Override
                public void failed(Throwable t) {
                    super.failed(t);
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + t.getMessage());
                }
            });
            // block until the request callback has finished or the wait times out
            try {
                // After the timeout this returns even if the request is still pending. A late
                // success still clears the flags of the rows not changed since, because the
                // callback kept its own reference to data.
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and is only logged; the method then returns.
                e.printStackTrace();
            }
        } else {
            // Reached when the stored login belongs to another user or has no token.
            Gdx.app.log("MT", "无需要同步的课程关卡记录！");
        }
    }


    @Override
    public void run() {
        // The whole sync runs on the calling thread, which can therefore block for up to 60
        // seconds.
        syncClassProgress();
    }

}
