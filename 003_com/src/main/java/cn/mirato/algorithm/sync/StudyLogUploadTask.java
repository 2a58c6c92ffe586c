/*
 * Sends a user's class, chapter and wrong-answer study logs to the server and deletes the local
 * copies once the server accepts them. uploadStudyLogs checks the stored login, builds the payload
 * from collectStudyLogs, issues the request and waits up to 60 seconds on a one-count latch.
 * markRecordsSynced releases that latch after its deletes commit, and every other callback
 * releases it directly. Reading and deleting both hold the Object.class monitor, which
 * ClassProgressSyncTask also takes, so the database work of the two tasks never overlaps.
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

/**
 * Uploads the rows of rec_class, rec_ch and rec_wrong that belong to this task's uid, then hands
 * the uploaded rows to markRecordsSynced once the server accepts them.
 */
public class StudyLogUploadTask implements SyncJob {

    /**
     * Owner of the rows to upload: compared exactly with each row's uid column during collection,
     * and against the stored login ignoring case.
     */
    String uid;

    public StudyLogUploadTask(String uid) {
        this.uid = uid;
        // Prints the uid to standard output each time a task is built.
        System.out.println("uid:" + uid);
    }

    /**
     * Like the progress task, only rows of this task's uid are taken; unlike it, there is no sync
     * flag. Returns null when all three lists are empty. On a read exception the partly filled
     * lists are returned.
     */
    public Map<String, ArrayList<Map<String, String>>> collectStudyLogs() {
        synchronized (Object.class) {
            // All three keys are present even when their lists stay empty, which markRecordsSynced
            // relies on when it reads each list's size.
            Map<String, ArrayList<Map<String, String>>> records = new HashMap<String, ArrayList<Map<String, String>>>(3);
            ArrayList<Map<String, String>> clsRecords = new ArrayList<Map<String, String>>();
            ArrayList<Map<String, String>> chRecords = new ArrayList<Map<String, String>>();
            ArrayList<Map<String, String>> wrongsRecords = new ArrayList<Map<String, String>>();
            records.put("cls", clsRecords);
            records.put("ch", chRecords);
            records.put("errs", wrongsRecords);

            SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
            try {
                // One read-only transaction covers all three tables and is ended by the commit in
                // finally, even after an exception.
                helper.beginTransaction(SqlJetTransactionMode.READ_ONLY);
                ISqlJetCursor clsTable = helper.getTable("rec_class").open();
                if (!clsTable.eof()) {
                    do {
                        // Inside a do-while, continue jumps to the loop condition, so next() still
                        // runs and a skipped row does not stall the cursor.
                        if (!this.uid.equals(clsTable.getString("uid"))) continue;
                        Map<String, String> clsRec = new HashMap<String, String>(6);
                        clsRecords.add(clsRec);
                        // The uid is taken from this task rather than the row; the two are equal
                        // because of the check above.
                        clsRec.put("uid", this.uid);
                        clsRec.put("u_cls_id", clsTable.getString("u_cls_id"));
                        // The class time column is read as an integer and written as decimal text,
                        // for example 42 becomes "42", while the chapter and wrong-answer time
                        // values are read as strings.
                        clsRec.put("time", "" + clsTable.getInteger("time"));
                        clsRec.put("u_be_start_time", clsTable.getString("u_be_start_time"));
                        clsRec.put("u_be_end_time", clsTable.getString("u_be_end_time"));
                        clsRec.put("u_cls_study_time", clsTable.getString("u_cls_study_time"));
                    } while (clsTable.next());
                }
                clsTable.close();
                ISqlJetCursor chTable = helper.getTable("rec_ch").open();
                if (!chTable.eof()) {
                    do {
                        if (!this.uid.equals(chTable.getString("uid"))) continue;
                        Map<String, String> chRec = new HashMap<String, String>(12);
                        chRecords.add(chRec);
                        chRec.put("uid", this.uid);
                        chRec.put("u_cls_id", chTable.getString("u_cls_id"));
                        chRec.put("u_ch_id", chTable.getString("u_ch_id"));
                        chRec.put("u_be_start_time", chTable.getString("u_be_start_time"));
                        chRec.put("u_be_end_time", chTable.getString("u_be_end_time"));
                        chRec.put("u_be_ch_is_exist", chTable.getString("u_be_ch_is_exist"));
                        chRec.put("u_ch_score", chTable.getString("u_ch_score"));
                        chRec.put("u_ch_coin", chTable.getString("u_ch_coin"));
                        chRec.put("u_ch_wrong_times", chTable.getString("u_ch_wrong_times"));
                        chRec.put("u_ch_wrong_time", chTable.getString("u_ch_wrong_time"));
                        // Deletion later matches chapter rows on uid and u_be_start_time only;
                        // play_id is sent but not used for that match.
                        chRec.put("play_id", chTable.getString("play_id"));
                        chRec.put("time", chTable.getString("time"));
                    } while (chTable.next());
                }
                chTable.close();

                ISqlJetCursor wrongsTable = helper.getTable("rec_wrong").open();
                if (!wrongsTable.eof()) {
                    do {
                        if (!this.uid.equals(wrongsTable.getString("uid"))) continue;
                        Map<String, String> wrong = new HashMap<String, String>(7);
                        wrongsRecords.add(wrong);
                        wrong.put("uid", this.uid);
                        // Concatenating with "" makes a null time column arrive as the text "null"
                        // rather than as a null value.
                        wrong.put("time", "" + wrongsTable.getString("time"));
                        wrong.put("u_cls_id", wrongsTable.getString("u_cls_id"));
                        wrong.put("u_ch_id", wrongsTable.getString("u_ch_id"));
                        wrong.put("play_id", wrongsTable.getString("play_id"));
                        // The column u_study_wrong_times is sent under the key u_ch_wrong_times,
                        // the same key the chapter records use.
                        wrong.put("u_ch_wrong_times", wrongsTable.getString("u_study_wrong_times"));
                        wrong.put("study_id", wrongsTable.getString("study_id"));
                    } while (wrongsTable.next());
                }
                wrongsTable.close();
            } catch (SqlJetException e) {
                e.printStackTrace();
            } finally {
                try {
                    helper.commit();
                } catch (SqlJetException e) {
                    e.printStackTrace();
                }
            }

            // A map is returned when any one list has rows; for example 0 class, 2 chapter and 0
            // wrong-answer rows still send an empty "cls" array.
            if ((clsRecords.size() + chRecords.size() + wrongsRecords.size()) <= 0) {
                records = null;
            }
            return records;
        }
    }

    public void uploadStudyLogs() {
        // The "" defaults make a missing login yield empty strings rather than null, so the checks
        // below cannot throw.
        String uid = Gdx.app.getPreferences("user").getString("uid", "");
        String token = Gdx.app.getPreferences("user").getString("token", "");
        // Nothing is collected or sent unless the stored uid matches this task's uid, ignoring
        // case, and a token is stored.
        if (uid.equalsIgnoreCase(this.uid) && token.length() > 0) {
            final Map<String, ArrayList<Map<String, String>>> data = collectStudyLogs();
            if (data == null || data.isEmpty()) {
                return;
            }
            // One count, released once by whichever callback the request ends in.
            final CountDownLatch latch = new CountDownLatch(1);

            Map<String, String> paramMap = new HashMap<String, String>(6);
            paramMap.put("uid", uid);
            paramMap.put("client_type", "2");
            paramMap.put("token", token);
            // The payload is a JSON object with the arrays "cls", "ch" and "errs", each made of
            // string maps.
            paramMap.put("data", JSONObject.toJSONString(data));
            String url = "myt_das/gradeMarketAction_uploadClassStudyLog.do";
            NetClient.request(url, paramMap, new NetClient.NetCallback<NetResult>() {
                @Override
                public void success(NetResult netResult) {
                    Gdx.app.log("MT", "同步成功！");


                    // The latch is passed along so it is released only after the deletes commit,
                    // not when the response first arrives.
                    markRecordsSynced(data, latch);
                }

                @Override
                public void error(NetResult netResult) {
                    // Failure paths release the latch without touching the database, so the rows
                    // stay and are uploaded again on the next run.
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + netResult.getDescription());
                }

                @Override
                public void failed(Throwable t) {
                    super.failed(t);
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + t.getMessage());
                }

                @Override
                public void cancelled() {
                    latch.countDown();
                }

                @Override
                public void fail(NetResult netResult) {
                    latch.countDown();
                    Gdx.app.log("MT", "同步失败:" + netResult.getDescription());
                }
            });
            // block until the request callback has finished or the wait times out
            try {
                // On timeout the method returns while the request may still be pending; a later
                // success still deletes rows, since the callback holds its own data and latch.
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; it is logged and the method returns.
                e.printStackTrace();
            }
        } else {
            // Reached when the stored login is for another uid or no token is stored.
            Gdx.app.log("MT", "没有需要同步的学习日志！");
        }
    }

    // deletes the uploaded log rows, then releases the waiting upload thread
    static void markRecordsSynced(Map<String, ArrayList<Map<String, String>>> data, CountDownLatch latch) {
        // Runs from the success callback and takes the same monitor as collectStudyLogs, so a
        // collection cannot read these tables in the middle of a delete.
        synchronized (Object.class) {
            SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
            ISqlJetCursor clsTableCursor = null;
            try {
                // Deletes in all three tables share this write transaction; the commit in finally
                // keeps whatever was deleted before an exception.
                helper.beginTransaction(SqlJetTransactionMode.WRITE);
                List<Map<String, String>> clsRecords = data.get("cls");
                // An empty list skips its table entirely, so no cursor is opened for it.
                if (clsRecords.size() > 0) {
                    clsTableCursor = helper.getTable("rec_class").open();
                    if (!clsTableCursor.eof()) {
                        boolean deleted;
                        do {
                            // Reset for each row so the loop condition knows whether this row was
                            // removed.
                            deleted = false;
                            for (Map<String, String> clsRec : clsRecords) {
                                // Class rows match on uid and u_be_start_time. Any row of that uid
                                // that shares a start time with an uploaded record is treated as
                                // uploaded too, including a row written after collection.
                                if (clsTableCursor.getString("u_be_start_time").equals(clsRec.get("u_be_start_time"))
                                        && clsTableCursor.getString("uid").equals(clsRec.get("uid"))) {
                                    // delete() leaves the cursor on the following row
                                    clsTableCursor.delete();
                                    // The flag tells the loop condition that delete already
                                    // advanced the cursor. With rows A, B and C where only A
                                    // matches, A is deleted and the cursor sits on B. The
                                    // condition then tests eof instead of calling next, so B is
                                    // checked rather than skipped.
                                    deleted = true;
                                    // After a delete the cursor is on a different row, so the
                                    // remaining records are not compared here; that row is
                                    // compared against all records from the first one on the next
                                    // pass.
                                    break;
                                }
                            }

                        }
                        while (deleted ? !clsTableCursor.eof() : clsTableCursor.next());
                    }
                    // Closed before the next table reuses the same variable.
                    clsTableCursor.close();
                }

                List<Map<String, String>> chRecords = data.get("ch");
                if (chRecords.size() > 0) {
                    // The variable now holds the rec_ch cursor, so the finally block closes
                    // whichever cursor was opened last.
                    clsTableCursor = helper.getTable("rec_ch").open();
                    if (!clsTableCursor.eof()) {
                        boolean deleted;
                        do {
                            deleted = false;
                            for (Map<String, String> chRec : chRecords) {
                                // Chapter rows are matched the same way, by uid and start time.
                                if (clsTableCursor.getString("u_be_start_time").equals(chRec.get("u_be_start_time"))
                                        && clsTableCursor.getString("uid").equals(chRec.get("uid"))) {
                                    // Same delete-then-recheck pattern as the class table; the
                                    // deleted flag keeps the row that follows from being skipped.
                                    clsTableCursor.delete();
                                    deleted = true;
                                    break;
                                }
                            }
                        }
                        while (deleted ? !clsTableCursor.eof() : clsTableCursor.next());
                    }
                    clsTableCursor.close();
                }

                List<Map<String, String>> wrongRecords = data.get("errs");
                if (wrongRecords.size() > 0) {
                    // rec_wrong is walked the same way, with the same flag and break.
                    clsTableCursor = helper.getTable("rec_wrong").open();
                    if (!clsTableCursor.eof()) {
                        boolean deleted;
                        do {
                            deleted = false;
                            for (Map<String, String> clsRec : wrongRecords) {
                                // Wrong-answer rows match on uid and play_id.
                                if (clsTableCursor.getString("play_id").equals(clsRec.get("play_id"))
                                        && clsTableCursor.getString("uid").equals(clsRec.get("uid"))) {
                                    clsTableCursor.delete();
                                    deleted = true;
                                    break;
                                }
                            }
                        }
                        while (deleted ? !clsTableCursor.eof() : clsTableCursor.next());
                    }
                    clsTableCursor.close();
                }
            } catch (SqlJetException e) {
                e.printStackTrace();
            } finally {
                // Closes the last opened cursor when an exception left it open before its own
                // close.
                if (clsTableCursor != null) {
                    try {
                        clsTableCursor.close();
                    } catch (SqlJetException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    helper.commit();
                } catch (SqlJetException e) {
                    e.printStackTrace();
                }
                // Released only after the commit attempt, so uploadStudyLogs stops waiting once
                // the deletes are written or have failed.
                latch.countDown();
            }
        }
    }


    @Override
    public void run() {
        // The upload runs on the calling thread, which may block for up to 60 seconds.
        uploadStudyLogs();
    }
}
