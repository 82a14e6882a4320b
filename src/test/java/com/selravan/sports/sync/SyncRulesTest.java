/*
 * Checks the sync building blocks one at a time, without the launcher activity. Each test drives
 * one piece directly: joining incoming notification chunks into JSON packets, cutting outgoing
 * bytes into chunks, parsing messages into callbacks, holding sends until the watch opens a
 * session, merging device rows, and storing data batches. RecordingParser turns every parser
 * callback into a short string so a test can compare the whole sequence as one list. parse reuses
 * it to turn JSON built by SyncHarness.sendData into a BTGetdataResult for the saver tests. The
 * shared harness is only used to move scheduled time and is stopped after each test.
 */
package com.selravan.sports.sync;

import static com.selravan.sports.sync.SyncHarness.sendData;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selravan.sports.bluetooth.SessionConnectionManager;
import com.selravan.sports.component.MyApplication;
import com.selravan.sports.db.DaoSession;
import com.selravan.sports.db.Daily;
import com.selravan.sports.db.LocationData;
import com.selravan.sports.db.MyDevice;
import com.selravan.sports.db.MyDeviceDao;
import com.selravan.sports.db.Training;
import com.selravan.sports.network.bluetooth.BtResponseParser;
import com.selravan.sports.network.bluetooth.ChunkReader;
import com.selravan.sports.network.bluetooth.PacketAssembler;
import com.selravan.sports.network.request.BTSession;
import com.selravan.sports.network.response.BTData;
import com.selravan.sports.network.response.BTEPOReply;
import com.selravan.sports.network.response.BTGetEPO;
import com.selravan.sports.network.response.BTGetdataResult;
import com.selravan.sports.network.response.BTGetimage;
import com.selravan.sports.network.response.BTGetparamResult;
import com.selravan.sports.network.response.BTGettime;
import com.selravan.sports.network.response.BTSendLog;
import com.selravan.sports.network.response.BTSessionResult;
import com.selravan.sports.network.response.BTUpdateResult;
import com.selravan.sports.sync.SyncHarness.Watch;
import com.selravan.sports.util.DeviceSaver;
import com.selravan.sports.util.SyncDataSaver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the watch sync rests on. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    /**
     * BLE address of the simulated watch, passed as the address to every send, parse and save
     * here.
     */
    private static final String LE = "C0:11:22:33:44:55";

    /**
     * JUnit builds a new test instance for each test, so each test gets its own harness; it is
     * never started here, only advanced and then stopped in tearDown.
     */
    private final SyncHarness phone = new SyncHarness();

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /**
     * UTF-8 bytes of a message, the form the assembler and parser receive from the watch.
     */
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The assembler counts braces across chunks and hands back a packet only when the count
     * returns to zero on a chunk that ends with '}'.
     */
    @Test
    public void packetAssemblerJoinsSplitJsonDropsStraysAndResetsAfterFiveSeconds() {
        PacketAssembler assembler = new PacketAssembler();
        assertNull(assembler.feed(bytes("{\"cmd\":\"a\",\"o\":{")));
        assertNull(assembler.feed(bytes("\"x\":1}")));
        // The open-brace depth goes 2, 1, 0 over the three chunks, so only the third feed returns
        // the joined bytes.
        assertEquals("{\"cmd\":\"a\",\"o\":{\"x\":1}}", new String(assembler.feed(bytes("}"))));

        // A chunk that starts no packet is dropped; a balanced packet must end with '}'.
        assertNull(assembler.feed(bytes("\"x\":1}}")));
        assertNull(assembler.feed(bytes("{\"cmd\":\"b\"} ")));
        // The packet right after a rejected one comes out alone, so the rejected bytes were not
        // kept in the buffer.
        assertEquals("{\"cmd\":\"c\"}", new String(assembler.feed(bytes("{\"cmd\":\"c\"}"))));

        // A packet left unfinished for more than five seconds is dropped when the next one starts.
        assertNull(assembler.feed(bytes("{\"cmd\":\"d\",")));
        // 5001 ms is just past the 5 s limit, so the unfinished "d" fragment is thrown away and
        // "e" comes out alone instead of being appended to it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5001));
        assertEquals("{\"cmd\":\"e\"}", new String(assembler.feed(bytes("{\"cmd\":\"e\"}"))));
    }

    @Test
    public void chunkReaderCutsTwentyByteChunks() {
        // Each byte holds its own index, so every chunk can be compared with an exact slice: 45
        // bytes give 20, 20 and 5, then null.
        byte[] data = new byte[45];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ChunkReader reader = new ChunkReader(data);
        assertArrayEquals(Arrays.copyOfRange(data, 0, 20), reader.nextChunk());
        assertArrayEquals(Arrays.copyOfRange(data, 20, 40), reader.nextChunk());
        assertArrayEquals(Arrays.copyOfRange(data, 40, 45), reader.nextChunk());
        assertNull(reader.nextChunk());
        // Empty input yields null on the first call, not an empty chunk.
        assertNull(new ChunkReader(new byte[0]).nextChunk());
    }

    @Test
    public void parserStopsAtAMalformedMessage() {
        final List<String> seen = new ArrayList<>();
        BtResponseParser parser = new RecordingParser(seen);
        // Three messages share one buffer; the getepo carries no datetime, and nothing from it
        // onward is recorded, so the second gettime is lost too.
        parser.parseData(new BTData(LE, bytes("{\"cmd\":\"gettime\",\"datetime\":\"1\"}"
                + "{\"cmd\":\"getepo\"}{\"cmd\":\"gettime\",\"datetime\":\"2\"}")));
        // A buffer that is not JSON at all records nothing and does not throw.
        parser.parseData(new BTData(LE, bytes("not json")));
        assertEquals(Arrays.asList("gettime 1"), seen);
    }

    /** Sends wait for the watch to accept the session, the request is retried, and the session closes when idle. */
    @Test
    public void sessionQueuesRetriesAndClosesWhenIdle() {
        SessionConnectionManager manager = new SessionConnectionManager();
        Watch watch = Watch.ble(LE);
        manager.connectDevice(watch.device);
        watch.linkUp();

        manager.sendData(LE, bytes("{\"cmd\":\"a\"}"));
        manager.sendData(LE, bytes("{\"cmd\":\"b\"}"));
        // Each send made while no session is open asks for one, so two sends give two session1
        // requests and neither payload goes out yet.
        assertEquals(Arrays.asList("session1", "session1"), watch.commands());
        phone.advance(3000);
        // 3000 ms with no answer brings one more session1 request.
        assertEquals(Arrays.asList("session1", "session1", "session1"), watch.commands());

        // A reply with status 0 leaves the queue waiting; only the status 1 reply releases a and
        // b, in the order they were queued.
        manager.onSessionResult(result(0), LE);
        manager.onSessionResult(result(1), LE);
        assertEquals(Arrays.asList("session1", "session1", "session1", "a", "b"), watch.commands());
        phone.advance(4000);
        // This send restarts the idle count: 4999 ms after it nothing closes, and one more
        // millisecond reaches 5000 ms and brings session0.
        manager.sendData(LE, bytes("{\"cmd\":\"c\"}"));
        phone.advance(4999);
        assertEquals(Arrays.asList("session1", "session1", "session1", "a", "b", "c"), watch.commands());
        phone.advance(1);
        assertEquals("session0", watch.commands().get(6));

        // After the close, a new send asks for a session again instead of going out.
        manager.sendData(LE, bytes("{\"cmd\":\"d\"}"));
        assertEquals(Arrays.asList("session0", "session1"), watch.commands().subList(6, 8));

        // A session the watch opens is accepted, and data then goes straight out.
        BTSession request = new BTSession();
        // Status 1 is the watch asking to open a session; the phone answers sessionreply1 and then
        // sends e without a request of its own.
        request.status = 1;
        manager.onSessionRequest(request, LE);
        manager.sendData(LE, bytes("{\"cmd\":\"e\"}"));
        assertEquals(Arrays.asList("sessionreply1", "e"), watch.commands().subList(8, 10));
        manager.close();
    }

    /**
     * Builds a session reply from the watch with the given status.
     */
    private static BTSessionResult result(int status) {
        BTSessionResult result = new BTSessionResult();
        result.status = status;
        return result;
    }

    @Test
    public void deviceSaverKeepsOneRowPerWatch() {
        MyDeviceDao dao = MyApplication.getInstance().getDaoSession().getMyDeviceDao();
        MyDevice overLe = new MyDevice(null, null, LE, "SW01", null, null);
        // The params report both addresses, and the device matches them by its BLE address, so it
        // is stored and gets an id.
        assertTrue(DeviceSaver.mergeDevice(dao, params("A0:11:22:33:44:55", LE), overLe));

        // The same watch found over classic Bluetooth later reuses its row and keeps its name.
        MyDevice overClassic = new MyDevice(null, "A0:11:22:33:44:55", null, null, null, null);
        assertTrue(DeviceSaver.mergeDevice(dao, params("A0:11:22:33:44:55", LE), overClassic));
        // The classic address leads to the row saved above; the new object comes back with that
        // row's id and name, so no second row is made.
        assertEquals(overLe.getId(), overClassic.getId());
        assertEquals("SW01", overClassic.getName());

        MyDevice unknown = new MyDevice(null, null, "C0:99:99:99:99:99", null, null, null);
        // Params with empty addresses match nothing: the merge returns false and writes no row,
        // leaving one in the table.
        assertFalse(DeviceSaver.mergeDevice(dao, params("", ""), unknown));
        assertEquals(1, dao.loadAll().size());
    }

    /**
     * A getparam reply that carries only the two addresses; the other config fields keep their
     * defaults.
     */
    private static BTGetparamResult params(String classic, String le) {
        BTGetparamResult result = new BTGetparamResult();
        result.config = new BTGetparamResult.Config();
        result.config.bt_address = classic;
        result.config.bt_le_address = le;
        return result;
    }

    /** A second batch of the same day replaces the totals and adds only new points; a training's moves its end. */
    @Test
    public void secondBatchOfTheSameDayAndTraining() {
        // Daily batches use an empty group id; the second batch repeats point 2 at 081000 and adds
        // point 3.
        DaoSession db = MyApplication.getInstance().getDaoSession();
        SyncDataSaver.saveDailyData(db.getDailyDao(), db.getLocationDataDao(),
                parse(sendData("", 1000, "1,240301080000,1", "2,240301081000,1")), LE);
        // saveDailyData returns the batch's yyMMdd day, here 240301; the walk step becomes 1800
        // from the second batch, not 2800 summed.
        assertEquals("240301", SyncDataSaver.saveDailyData(db.getDailyDao(), db.getLocationDataDao(),
                parse(sendData("", 1800, "2,240301081000,1", "3,240301082000,2")), LE));
        List<Daily> days = db.getDailyDao().loadAll();
        assertEquals(1, days.size());
        assertEquals(Integer.valueOf(1800), days.get(0).getWalkStep());

        // Both training batches share group 9, so they land in one Training row: the begin time
        // stays at the first point's 190000 and the end moves to the second batch's 193000.
        SyncDataSaver.saveTrainingData(db.getTrainingDao(), db.getLocationDataDao(),
                parse(sendData("9", 100, "4,240301190000,2")), LE);
        SyncDataSaver.saveTrainingData(db.getTrainingDao(), db.getLocationDataDao(),
                parse(sendData("9", 400, "5,240301193000,2")), LE);
        List<Training> trainings = db.getTrainingDao().loadAll();
        assertEquals(1, trainings.size());
        assertEquals("240301190000", trainings.get(0).getBeginTime());
        assertEquals("240301193000", trainings.get(0).getEndTime());
        assertEquals(Integer.valueOf(920), trainings.get(0).getStep());

        List<String> times = new ArrayList<>();
        List<LocationData> points = db.getLocationDataDao().loadAll();
        for (LocationData point : points) {
            times.add(point.getDatetime());
        }
        // Five points, not six: the 081000 point sent in both daily batches was stored once.
        assertEquals(Arrays.asList("240301080000", "240301081000", "240301082000", "240301190000",
                "240301193000"), times);
    }

    /**
     * Runs the JSON through a RecordingParser whose onGetData keeps the result; the one-element
     * array lets the anonymous class hand it back, and it stays null if no data message was
     * dispatched.
     */
    private static BTGetdataResult parse(String json) {
        final BTGetdataResult[] result = new BTGetdataResult[1];
        new RecordingParser(new ArrayList<String>()) {
            @Override
            public void onGetData(BTGetdataResult data, String address) {
                result[0] = data;
            }
        }.parseData(new BTData(LE, bytes(json)));
        return result[0];
    }

    /** Notes each message it is handed as "cmd detail". */
    private static class RecordingParser extends BtResponseParser {
        /**
         * The caller's own list, read after parsing to see which callbacks fired and in what
         * order.
         */
        private final List<String> seen;

        RecordingParser(List<String> seen) {
            this.seen = seen;
        }

        @Override
        public void onSession(BTSession result, String address) {
            seen.add("session " + result.status);
        }

        @Override
        public void onSessionResult(BTSessionResult result, String address) {
            seen.add("sessionreply " + result.status);
        }

        @Override
        public void onGetData(BTGetdataResult result, String address) {
            // Data batches are noted by their id.
            seen.add("senddata " + result.id);
        }

        @Override
        public void onGetImage(BTGetimage result, String address) {
            seen.add("getimage");
        }

        @Override
        public void onGetParam(BTGetparamResult result, String address) {
            seen.add("sendparam");
        }

        @Override
        public void onGetTime(BTGettime result, String address) {
            seen.add("gettime " + result.datetime);
        }

        @Override
        public void onUpdateResult(BTUpdateResult result, String address) {
            seen.add("updatereply");
        }

        @Override
        public void onGetEpo(BTGetEPO result, String address) {
            seen.add("getepo");
        }

        @Override
        public void onEpoReply(BTEPOReply result, String address) {
            seen.add("eporeply");
        }

        @Override
        public void onSendLog(BTSendLog log, String address) {
            // Notes the number of log lines in detail, not their text.
            seen.add("sendlog " + log.detail.length);
        }
    }
}
