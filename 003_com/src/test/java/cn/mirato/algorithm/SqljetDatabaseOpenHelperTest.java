package cn.mirato.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.schema.ISqlJetSchema;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/** The garden database: a fresh file and a version-1 file both end at version 2 with the form columns; its notifications. */
public class SqljetDatabaseOpenHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application prevApp = Gdx.app;
    Files prevFiles = Gdx.files;

    @Before
    public void setUp() {
        Files files = Mockito.mock(Files.class);
        Mockito.when(files.getExternalStoragePath()).thenReturn(tmp.getRoot().getPath());
        Gdx.files = files;
        SqljetDatabaseOpenHelper.helper = null;
    }

    @After
    public void tearDown() throws Exception {
        Gdx.app = prevApp;
        Gdx.files = prevFiles;
        if (SqljetDatabaseOpenHelper.helper != null) SqljetDatabaseOpenHelper.helper.close();
        SqljetDatabaseOpenHelper.helper = null;
    }

    @Test
    public void freshDatabaseHasAllTablesAndFormColumns() throws Exception {
        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        assertEquals(2, db.getOptions().getUserVersion());
        ISqlJetSchema schema = db.getSchema();
        assertEquals(9, schema.getTableNames().size());
        for (String t : new String[]{"rec_ch", "rec_class", "rec_wrong", "learn_log"}) {
            assertNotNull(t, schema.getTable(t).getColumn("form"));
        }
    }

    @Test
    public void versionOneDatabaseIsUpgraded() throws Exception {
        SqlJetDb old = SqlJetDb.open(new File(tmp.getRoot(), "garden.db"), true);
        old.beginTransaction(SqlJetTransactionMode.WRITE);
        for (String t : new String[]{"rec_ch", "rec_class", "rec_wrong", "learn_log"}) {
            old.createTable("CREATE TABLE " + t + "(_id INTEGER PRIMARY KEY, uid TEXT NOT NULL)");
        }
        old.getOptions().setUserVersion(1);
        old.commit();
        old.close();

        SqlJetDb db = SqljetDatabaseOpenHelper.getHelper();
        assertEquals(2, db.getOptions().getUserVersion());
        for (String t : new String[]{"rec_ch", "rec_class", "rec_wrong", "learn_log"}) {
            assertNotNull(t, db.getSchema().getTable(t).getColumn("form"));
        }
    }

    @Test
    public void everyNotificationReachesTheObservers() {
        List<Object> got = new ArrayList<>();
        Observer observer = (o, arg) -> got.add(arg);
        SqljetDatabaseOpenHelper.getInstance().addObserver(observer);
        SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_class");
        SqljetDatabaseOpenHelper.getInstance().notifyObservers("update_class");
        SqljetDatabaseOpenHelper.getInstance().deleteObserver(observer);
        assertEquals(List.of("update_class", "update_class"), got);
    }
}
