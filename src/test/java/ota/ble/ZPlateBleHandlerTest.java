/*
 * Checks each method the handler answers, one behaviour per test, against a fake plate built on
 * Robolectric shadows. Every call returns a Reply already flushed by the main looper, and every
 * event the handler emits is appended to events. Each test therefore asserts on the reply's value
 * or code and on the last event. JUnit builds a new instance for each test, so the handler and
 * events start fresh, and a plate exists only after connect.
 */
package ota.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ota.ble.ZPlateExample.ADDRESS;
import static ota.ble.ZPlateExample.idle;
import static ota.ble.ZPlateExample.uuids;

import android.bluetooth.BluetoothAdapter;

import io.flutter.plugin.common.EventChannel;
import kotlin.Lazy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZPlateBleHandlerTest {
    private final ZPlateBleHandler handler = ZPlateBle.create(RuntimeEnvironment.getApplication());
    /**
     * Forcing the lazy provider gives the test the same adapter instance the handler uses, so
     * enabling it in the constructor affects the handler.
     */
    private final BluetoothAdapter adapter = (BluetoothAdapter) ((Lazy) handler.adapterProvider).getValue();
    private final List<Map<?, ?>> events = new ArrayList<>();
    private ZPlateExample.Plate plate;

    public ZPlateBleHandlerTest() {
        shadowOf(adapter).setEnabled(true);
        handler.eventSink = (EventChannel.EventSink) event -> events.add((Map<?, ?>) event);
    }

    private ZPlateExample.Reply call(String method, Object... args) {
        return ZPlateExample.call(handler, method, args);
    }

    private ZPlateExample.Reply connect(Map<String, String> uuids) {
        // A new Plate installs a fresh connection interceptor, so each connect gets its own fake
        // GATT.
        plate = new ZPlateExample.Plate(adapter);
        return call("connect", "deviceId", ADDRESS, "uuids", uuids);
    }

    /**
     * Returns the newest event's entry for key; throws when no event has been emitted.
     */
    private Object last(String key) {
        return events.get(events.size() - 1).get(key);
    }

    @Test
    public void isBluetoothReadyOnlyWhenOn() {
        assertEquals(true, call("isBluetoothReady").value);
        shadowOf(adapter).setEnabled(false);
        assertEquals(false, call("isBluetoothReady").value);
    }

    @Test
    public void scanRepliesEachMatchingDeviceOnceAtTheTimeoutOrFails() {
        // The scan replies only when its 1000 ms timeout runs out: after 999 ms the reply is still
        // empty, and one more millisecond brings it.
        var scan = call("scan", "names", List.of("PLATE"), "timeoutMs", 1000);
        ZPlateExample.advertise(adapter, ADDRESS, "PLATE");
        // The repeat advertisement from the same address and the OTHER device are both left out of
        // the reply and the events.
        ZPlateExample.advertise(adapter, ADDRESS, "PLATE");
        ZPlateExample.advertise(adapter, "C0:FF:EE:00:00:02", "OTHER");
        idle(999);
        assertNull(scan.value);
        idle(1);
        assertEquals(List.of(Map.of("id", ADDRESS, "name", "PLATE", "rssi", -60)), scan.value);
        assertEquals(List.of("scan_result", "scan_done"), events.stream().map(e -> e.get("kind")).toList());
        // A scan with no names accepts any name. Failing its first callback with error 2 ends it
        // with SCAN_FAIL.
        var failed = call("scan");
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next().onScanFailed(2);
        assertEquals("SCAN_FAIL", failed.code);
        // With the adapter off and BLE scanning not always available, the scan is refused with the
        // code BT.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        assertEquals("BT", call("scan").code);
    }

    @Test
    public void stopScanStopsTheScan() {
        call("scan");
        assertEquals(true, call("stopScan").value);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertEquals("scan_done", last("kind"));
    }

    @Test
    public void connectSubscribesThenRepliesOrFails() {
        // connect without uuids is rejected with ARG.
        assertEquals("ARG", call("connect", "deviceId", ADDRESS).code);
        Map<String, String> uuids = uuids();
        // Pointing service at the OTA service's UUID resolves a service with no data
        // characteristic, so connect fails with CONNECT_FAIL.
        uuids.put("service", uuids.get("otaService"));
        assertEquals("CONNECT_FAIL", connect(uuids).code);
        assertEquals(true, connect(uuids()).value);
        assertEquals("connected", last("kind"));
        // The last write is the notification enable value on the data descriptor, so subscribing
        // finished before connect replied.
        assertArrayEquals(new byte[] {1, 0}, plate.written());
    }

    @Test
    public void linkStateFollowsConnectionUpdates() {
        // Before any link, the state reports -1 for every parameter and not ready. After a
        // connection update of (12, 0, 500), it reports those numbers and ready.
        assertEquals(Map.of("itvl", -1, "latency", -1, "timeout", -1, "ready", false), call("getLinkState").value);
        connect(uuids());
        plate.updateConnection(12, 0, 500);
        assertEquals(Map.of("itvl", 12, "latency", 0, "timeout", 500, "ready", true), call("getLinkState").value);
    }

    @Test
    public void sendCmdWritesTheLowByteOnlyWithAReadyLink() {
        // sendCmd fails with LINK_NOT_READY before connecting, and also after connecting until the
        // first connection update.
        assertEquals("LINK_NOT_READY", call("sendCmd", "cmd", 1).code);
        connect(uuids());
        assertEquals("LINK_NOT_READY", call("sendCmd", "cmd", 1).code);
        plate.updateConnection(12, 0, 500);
        // Only the low byte of cmd is written: 300 is 0x12C, so the plate gets 0x2C, which is 44.
        assertEquals(true, call("sendCmd", "cmd", 300).value);
        assertArrayEquals(new byte[] {44}, plate.written());
    }

    @Test
    public void sendCmdForcedRepliesTrueEvenWithoutALink() {
        // sendCmdForced replies true with no connection at all, so its reply does not show whether
        // anything was written.
        assertEquals(true, call("sendCmdForced", "cmd", 1).value);
    }

    @Test
    public void readBatteryEmitsTheLevel() {
        connect(uuids());
        assertEquals(true, call("readBattery").value);
        // The level 200 arrives as a battery event, while the reply itself is only true.
        assertEquals(200, last("value"));
    }

    @Test
    public void readFwVersionRepliesTheVersionOrNull() {
        // Without a connection the read still gets a reply, with no version in it.
        assertTrue(call("readFwVersion").done);
        connect(uuids());
        assertEquals("1.4.2", call("readFwVersion").value);
    }

    @Test
    public void otaWriteCtrlWritesTheText() {
        assertEquals("ARG", call("otaWriteCtrl").code);
        // With a text but no connection, the write fails with OTA_CTRL_FAIL. Once connected, the
        // text arrives as its ASCII bytes.
        assertEquals("OTA_CTRL_FAIL", call("otaWriteCtrl", "text", "GO").code);
        connect(uuids());
        assertEquals(true, call("otaWriteCtrl", "text", "GO").value);
        assertArrayEquals(new byte[] {'G', 'O'}, plate.written());
    }

    @Test
    public void otaWriteDataWritesTheChunk() {
        assertEquals("ARG", call("otaWriteData").code);
        // Without a connection, the chunk write fails with OTA_DATA_FAIL.
        assertEquals("OTA_DATA_FAIL", call("otaWriteData", "chunk", new byte[] {1}).code);
        connect(uuids());
        assertEquals(true, call("otaWriteData", "chunk", new byte[] {1, 2}).value);
        assertArrayEquals(new byte[] {1, 2}, plate.written());
    }

    @Test
    public void disconnectDropsAndClosesTheLink() {
        connect(uuids());
        assertEquals(true, call("disconnect").value);
        // disconnect also closes the plate's GATT, not only the link.
        assertTrue(shadowOf(plate.gatt).isClosed());
    }

    @Test
    public void plateNotificationsReachTheSink() {
        connect(uuids());
        plate.notify(plate.data, new byte[] {5});
        assertEquals("data", last("kind"));
        // Data notifications reach the sink as the raw bytes, unconverted.
        assertArrayEquals(new byte[] {5}, (byte[]) last("value"));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // Any unknown method name gives notImplemented, which Reply records as the code "not
        // implemented".
        assertEquals("not implemented", call("reboot").code);
    }
}
