/*
 * Uploads coin records from the ch_coin table and removes them locally once the server accepts
 * them. run calls syncMarketWheat, which needs a stored uid and token. It gathers rows with a
 * positive u_ch_coin through collectCoinRecords, which also deletes rows without coins, and posts
 * them as JSON under cls_coin. It then waits on a latch for up to 60 seconds; on success the
 * uploaded rows are deleted by matching u_time. Both table passes lock Object.class, so scanning
 * and cleanup in this class never overlap.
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
import org.tmatesoft.sqljet.core.table.SqlJetDb;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;

/**
 * 同步麦币log信息。
 */
public class MarketWheatSyncTask implements SyncJob {

    /**
     * 统计麦币log信息。
     * @return 清理后的麦币log信息。
     */
    public Map<String, ArrayList<Map<String, String>>> collectCoinRecords() {
        // Object.class is one lock for the whole JVM; the success callback takes the same lock, so
        // deleting uploaded rows cannot interleave with a new scan.
        synchronized (Object.class) {
            // The map stays empty when the table has no rows, and syncMarketWheat reads that as
            // nothing to send.
            Map<String, ArrayList<Map<String, String>>> data = new HashMap<String, ArrayList<Map<String, String>>>(1);
            ArrayList<Map<String, String>> coins = new ArrayList<Map<String, String>>();
            final SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
            try {
                // Rows without coins are deleted here, so this is a write transaction.
                helper.beginTransaction(SqlJetTransactionMode.WRITE);
                final ISqlJetCursor cursor = helper.getTable("ch_coin").open();

                if (!cursor.eof()) {
                    // cls_coin is added only when the table has rows; if every row has zero coins,
                    // the list is empty but the map is not, so the upload still runs.
                    data.put("cls_coin", coins);
                    // After a delete the cursor already sits on the next row, so the loop tests
                    // eof only; after a kept row it calls next, which returns false at the end.
                    boolean deleted;
                    do {
                        deleted = false;
                        Map<String, String> item;
                        // Rows with zero or fewer coins are removed, e.g. coins 3, 0, 2 keep the
                        // first and third rows and delete the second.
                        if (cursor.getInteger("u_ch_coin") > 0) {
                            item = new HashMap<String, String>();
                            coins.add(item);
                            item.put("uid", cursor.getString("uid"));
                            item.put("u_cls_id", cursor.getString("u_cls_id"));
                            item.put("u_ch_id", cursor.getString("u_ch_id"));
                            item.put("u_time", cursor.getString("u_time"));
                            item.put("u_ch_coin", cursor.getString("u_ch_coin"));
                        } else {
                            // delete() leaves the cursor on the following row
                            cursor.delete();
                            deleted = true;
                        }
                    } while (deleted ? !cursor.eof() : cursor.next());
                }
                cursor.close();
            } catch (SqlJetException libError) {
                libError.printStackTrace();
            } finally {
                try {
                    // commit sits in finally, so the write transaction is ended even after a
                    // cursor error.
                    helper.commit();
                } catch (SqlJetException libError) {
                    libError.printStackTrace();
                }
            }
            return data;
        }
    }

    /**
     * 同步麦币log信息。
     */
    public void syncMarketWheat() {
        // A missing uid or token reads as the default and fails the length check, so nothing is
        // collected, deleted or posted.
        String userUid = Gdx.app.getPreferences("user").getString("uid", "");
        String userToken = Gdx.app.getPreferences("user").getString("token", "");
        if (!(userUid.length() > 0 && userToken.length() > 0)) {
            Gdx.app.log("MT", "没有需要同步的麦币信息！");
            return;
        }
        Map<String, ArrayList<Map<String, String>>> data = collectCoinRecords();
        if (data == null || data.isEmpty()) {
            return;
        }
        System.out.println(data + " " + data.isEmpty());

        // The latch holds run until a callback counts it down or 60 seconds pass, which keeps the
        // caller's thread busy for the length of the request.
        final CountDownLatch latch = new CountDownLatch(1);
        Map<String, String> params = new HashMap<String, String>(6);
        params.put("uid", userUid);
        params.put("client_type", "2");
        params.put("token", userToken);
        // fastjson turns the map into an object holding the list, e.g.
        // {"cls_coin":[{"uid":...,"u_time":...}]}.
        params.put("data", JSONObject.toJSONString(data));
        // The anonymous callback can only read a final local, so the collected map is copied into
        // one.
        final Map<String, ArrayList<Map<String, String>>> finalData = data;
        NetClient.post("myt_wheat/wheatAction_uploadMarketWheat.do", params, new NetClient.NetCallback<NetResult> (){
            @Override
            public void success(NetResult result) {
                Gdx.app.log("MT", "同步成功！");
                synchronized (Object.class) {
                    final SqlJetDb helper = SqljetDatabaseOpenHelper.getHelper();
                    ISqlJetCursor cursor = null;
                    try {
                        helper.beginTransaction(SqlJetTransactionMode.WRITE);
                        List<Map<String, String>> coins = finalData.get("cls_coin");
                        // With an empty upload list the table is not opened and nothing is
                        // deleted.
                        if (coins.size() > 0) {
                            cursor = helper.getTable("ch_coin").open();

                            if (!cursor.eof()) {
                                boolean deleted;
                                do {
                                    deleted = false;
                                    for (Map<String, String> coin : coins) {
                                        // Rows are matched only by u_time against every uploaded
                                        // record: each row whose u_time equals one of them is
                                        // deleted.
                                        if (cursor.getString("u_time").equals(coin.get("u_time"))) {
                                            // delete() leaves the cursor on the following row
                                            cursor.delete();
                                            deleted = true;
                                            break;
                                        }
                                    }
                                } while (deleted ? !cursor.eof() : cursor.next());
                            }
                            cursor.close();
                        }
                    } catch (SqlJetException libError) {
                        libError.printStackTrace();
                    } finally {
                        if (cursor != null){
                            try {
                                cursor.close();
                            } catch (SqlJetException libError) {
                                libError.printStackTrace();
                            }
                        }
                        try {
                            helper.commit();
                        } catch (SqlJetException libError) {
                            libError.printStackTrace();
                        }
                        // countDown is in finally, so the waiting caller is released even when the
                        // cleanup fails.
                        latch.countDown();
                    }
                }
            }

            @Override
            public void error(NetResult result) {
                // Non-success callbacks only release the latch, so the collected rows stay in the
                // table and are sent again on the next run.
                latch.countDown();
                Gdx.app.log("MT", "同步失败error:" + result.getDescription());
            }

            @Override
            public void failed(Throwable t) {
                super.failed(t);
                latch.countDown();
                Gdx.app.log("MT", "同步失败failed t:" + t.getMessage());
            }

            @Override
            public void cancelled() {
                latch.countDown();
            }

            @Override
            public void fail(NetResult result) {
                latch.countDown();
                Gdx.app.log("MT", "同步失败failed result:" + result.getDescription());
            }
        });
        try {
            // The return value of await is not checked, so a timeout continues just like a
            // finished call.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        syncMarketWheat();
    }

}
