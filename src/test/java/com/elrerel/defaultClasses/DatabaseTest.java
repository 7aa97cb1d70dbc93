/*
 * Tests the app's SQLite layer on a fresh database: the tables it creates, queued and forced
 * writes, loading and deleting through handlers, dropping rows the server no longer lists, queued
 * writes from many threads, and upgrades from older schema versions. Before each test,
 * BaseModel.init opens the database. The helpers read columns with plain SQL, so the checks do not
 * rely on the model classes' own loading. The upgrade helper rewrites tables, stores an older
 * version and closes the shared database, so a new Database instance runs its upgrade steps when
 * it opens.
 */
package com.elrerel.defaultClasses;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.joepsfotos.AppTestBase;
import com.elrerel.joepsfotos.dataClasses.Bestelling;
import com.elrerel.joepsfotos.dataClasses.Vertalingen;
import com.elrerel.joepsfotos.handlers.BestellingHandler;
import com.elrerel.joepsfotos.handlers.VertalingenHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class DatabaseTest extends AppTestBase {

    @Before
    public void open() {
        BaseModel.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Collects column col of every result row as strings, in cursor order. The loop reads the row
     * the cursor is on before each moveToNext, and a query with no rows gives an empty list.
     */
    private static ArrayList<String> column(String sql, int col) {
        ArrayList<String> out = new ArrayList<>();
        Cursor c = BaseModel.getDatabase().query(sql, null);
        for (boolean ok = c.getCount() > 0; ok; ok = c.moveToNext()) out.add(c.getString(col));
        c.close();
        return out;
    }

    /**
     * Gives null while no row has that ID yet. The queued-write test polls on this null.
     */
    private static String status(int id) {
        ArrayList<String> s = column("SELECT status FROM Bestelling WHERE bestellingID = " + id, 0);
        return s.isEmpty() ? null : s.get(0);
    }

    /**
     * Builds an unsaved photo order with the given ID and status.
     */
    private static Bestelling bestelling(int id, String status) {
        Bestelling b = new Bestelling();
        b.setBestellingID(id);
        b.setStatus(status);
        b.setSoort("SOORT_BESTELLING_FOTOS");
        return b;
    }

    @Test
    public void freshDatabaseHasEveryTable() {
        // Each expected name is asserted on its own, with the name as the message, so a failure
        // names the table that is absent.
        ArrayList<String> tables = column("SELECT name FROM sqlite_master WHERE type = 'table'", 0);
        for (String t : ("epochs Teksten Formaat Verzendkosten Land Bestelling GekozenFoto GekozenFormaat Bank Envelop"
                + " AnsichtKaart AnsichtKaartFoto AnsichtKaartAfleveradres Reclame Vestiging Vertalingen Staffel Ontwerp"
                + " OntwerpFotoVlak WanddecoratieAfwerking WanddecoratieFormaat WanddecoratieMateriaal"
                + " WanddecoratieOphangsysteem WanddecoratieOptie WanddecoratieProduct WanddecoratieProductAfbeelding"
                + " WanddecoratieProductInformatie WanddecoratieUitvoering WanddecoratieRegel WanddecoratieRegelFotoPositie").split(" "))
            assertTrue(t, tables.contains(t));
    }

    @Test
    public void queuedAndForcedWritesLoadAndDelete() throws Exception {
        Bestelling b = bestelling(7, "STATUS_NIEUW");
        // A queued save is not stored at once, so the test polls for up to 5 seconds before
        // checking.
        b.saveDataToDatabase();
        long end = System.currentTimeMillis() + 5000;
        while (status(7) == null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals("STATUS_NIEUW", status(7));

        b.setStatus("STATUS_BETAALD");
        // Forced saves are checked straight after the call with no waiting, so they must be stored
        // before they return.
        b.saveDataToDatabaseForced();
        bestelling(8, "STATUS_GEUPLOAD").saveDataToDatabaseForced();
        assertEquals("STATUS_BETAALD", status(7));
        assertEquals("STATUS_GEUPLOAD", status(8));

        // Loading through the handler must give back both the changed status and the untouched
        // kind.
        Bestelling geladen = (Bestelling) new BestellingHandler().getObjectByID(7);
        assertEquals("STATUS_BETAALD", geladen.getStatus());
        assertEquals("SOORT_BESTELLING_FOTOS", geladen.getSoort());

        // After the removal only order 8 remains.
        geladen.removeFromDatabase();
        assertEquals(Arrays.asList("8"), column("SELECT bestellingID FROM Bestelling", 0));
    }

    @Test
    public void staleRowsAreDeletedAndTheirIndexesReturned() throws Exception {
        // IDs 1 to 3 are stored at once and kept in items in that order, so ID n sits at index n -
        // 1.
        ArrayList<Object> items = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            Vertalingen v = new Vertalingen();
            v.setID(id);
            v.saveDataToDatabaseForced();
            items.add(v);
        }
        // The answer lists IDs 1 and 3, so ID 2 is stale. Its row is deleted and its index in
        // items, 1, is returned.
        ArrayList<Integer> weg = Database.getIndexesToRemoveAndDeleteEntriesInDatabase(
                new JSONArray().put(1).put(3), items, "ID", Vertalingen.class);
        assertEquals(Arrays.asList(1), weg);
        assertEquals(Arrays.asList("1", "3"), column("SELECT ID FROM Vertalingen ORDER BY ID", 0));

        // an answer of [] drops every row the handler held
        startBackend(catalogue());
        VertalingenHandler handler = new VertalingenHandler();
        // The handler starts with the two rows left by the step above.
        assertEquals(2, handler.getNumberOfObject());
        Object[] antwoord = {null};
        // The one-element array lets the lambda hand the response back to the test.
        handler.setBaseListener(response -> antwoord[0] = response);
        handler.haalVertalingenOp();
        // The request is sent once the CallCollector starts its calls. The catalogue's empty
        // vertalingen list is the server's answer here.
        CallCollector.startCallAction(true);
        waitFor(() -> antwoord[0] != null);
        // Success reaches the listener as Boolean.TRUE, and both the handler's list and the table
        // must end up empty.
        assertEquals(Boolean.TRUE, antwoord[0]);
        assertEquals(0, handler.getNumberOfObject());
        assertTrue(column("SELECT ID FROM Vertalingen", 0).isEmpty());
    }

    @Test
    public void writesQueuedFromManyThreadsAreAllStored() throws Exception {
        // Eight threads each queue 300 orders with separate IDs: thread t covers t*300+1 to
        // t*300+300, which makes 2400 in all.
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            int eerste = t * 300;
            threads[t] = new Thread(() -> {
                for (int id = eerste + 1; id <= eerste + 300; id++) bestelling(id, "STATUS_NIEUW").saveDataToDatabase();
            });
            threads[t].start();
        }
        for (Thread t : threads) t.join();
        // Queued rows land later, so the count is polled first. A lost or doubled write keeps the
        // count away from 2400, and the wait fails after 20 seconds.
        waitFor(() -> column("SELECT COUNT(*) FROM Bestelling", 0).get(0).equals("2400"));
        assertEquals("2400", column("SELECT COUNT(*) FROM Bestelling", 0).get(0));
    }

    private static ArrayList<String> upgrade(int versie, String tabel, String... sql) {
        Database oud = BaseModel.getDatabase();
        SQLiteDatabase db = oud.getWritableDatabase();
        for (String s : sql) db.execSQL(s);
        // The stored version, being older than the current one, is what makes the next open run
        // the upgrade.
        db.setVersion(versie);
        // Closing releases the shared connection, so the new instance opens the file afresh.
        oud.close();
        Cursor c = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("PRAGMA table_info(" + tabel + ")", null);
        ArrayList<String> cols = new ArrayList<>();
        while (c.moveToNext()) cols.add(c.getString(1));
        c.close();
        return cols;
    }

    @Test
    public void upgradeFrom20AddsContactColumn() {
        // Bestelling is rebuilt without contactOpnemenToegestaan, as at version 20. The upgrade
        // has to add that column.
        ArrayList<String> cols = upgrade(20, "Bestelling", "DROP TABLE Bestelling", "CREATE TABLE Bestelling(bestellingID INT(10), status TEXT)");
        assertTrue(cols.toString(), cols.contains("contactOpnemenToegestaan"));
    }

    @Test
    public void upgradeFrom2MakesThePostcardTablesOnce() {
        ArrayList<String> sql = new ArrayList<>();
        // Drops the postcard, wall decoration and other listed tables. Bestelling, GekozenFormaat
        // and epochs are then rebuilt in a minimal form, so the upgrade from 2 has to create the
        // postcard tables itself and finish with both uitsnede and scale on AnsichtKaartFoto.
        for (String t : column("SELECT name FROM sqlite_master WHERE type = 'table' AND (name LIKE 'Ansicht%' OR name LIKE 'Wanddecoratie%'"
                + " OR name IN ('Vestiging', 'Vertalingen', 'Staffel', 'Ontwerp', 'OntwerpFotoVlak', 'Bestelling', 'GekozenFormaat', 'epochs'))", 0))
            sql.add("DROP TABLE " + t);
        sql.addAll(Arrays.asList("CREATE TABLE Bestelling(bestellingID INT(10), status TEXT)",
                "CREATE TABLE GekozenFormaat(appformaatid INT(10))", "CREATE TABLE epochs(EPOCH_HAAL_TEKSTEN INT(10))"));
        ArrayList<String> cols = upgrade(2, "AnsichtKaartFoto", sql.toArray(new String[0]));
        assertTrue(cols.toString(), cols.contains("uitsnede") && cols.contains("scale"));
    }
}
