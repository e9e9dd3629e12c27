/*
 * Collects key events from keyboard-source input devices and hands them to JavaScript as per-frame
 * pressed, held and released sets, both merged over all devices and per device. handleKey records
 * accepted key codes into pending lists. Each tick call moves pending entries into the this-tick
 * lists, adds presses to the held keys, removes releases from them, then clears pending. Both
 * methods synchronize on this instance, so key events and JavaScript polls never interleave on the
 * shared arrays. Device records are created or refreshed only inside tick, so events from a device
 * tick has not yet listed reach only the merged lists.
 */
package com.norriren.gunupgradedemohtml;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Arrays;

class GamepadBridge {

    /**
     * Capacity of every key set, with -1 marking a free slot; once all ten slots are filled,
     * further keys are dropped silently.
     */
    private static final int SLOT_COUNT = 10;

    /**
     * Per-device copy of the five key sets, matched by Android input device id; connected is
     * cleared and set again on each tick.
     */
    private class DeviceState {

        final int[] downThisTick = freeSlots();
        final int[] pendingDown = freeSlots();
        final int[] heldKeys = freeSlots();
        final int[] upThisTick = freeSlots();
        final int[] pendingUp = freeSlots();

        String deviceName;
        int deviceId;
        boolean connected = true;

    }

    /**
     * Only grows: records of devices that are no longer listed stay in place and are reused for
     * newly listed devices.
     */
    private final ArrayList<DeviceState> devices = new ArrayList<>();

    /**
     * Sets merged over all devices: pressed and released are rebuilt on each tick from the pending
     * lists, while held carries over between ticks.
     */
    private final int[] pressedKeys = freeSlots();
    private final int[] pendingDownKeys = freeSlots();
    private final int[] heldKeys = freeSlots();
    private final int[] releasedKeys = freeSlots();
    private final int[] pendingUpKeys = freeSlots();

    private static int[] freeSlots() {
        int[] list = new int[SLOT_COUNT];
        Arrays.fill(list, -1);
        return list;
    }

    //////////////////
    // Input stuff. //
    //////////////////////////////////////////////////////////////

    private void putInFreeSlot(int[] list, int value) {

        // Fills the highest free index first; if no slot holds -1 the value is lost, and
        // duplicates are not checked here.
        for (int idx = list.length - 1; 0 <= idx; idx--) {
            if (list[idx] == -1) {
                list[idx] = value;
                break;
            }
        }

    }

    /**
     * Copies each non-free key of right into a free slot of left unless left already holds it, so
     * left behaves as a set; keys that find no free slot are dropped, and right is not modified.
     */
    private void mergeInto(int[] left, int[] right) {

        for (int idx = right.length - 1; 0 <= idx; idx--) {

            int key = right[idx];

            if (key == -1) {
                continue;
            }

            if (containsKey(left, key)) {
                continue;
            }

            for (int leftIdx = left.length - 1; 0 <= leftIdx; leftIdx--) {

                if (left[leftIdx] == -1) {
                    left[leftIdx] = key;
                    break;
                }

            }

        }

    }

    /**
     * Frees every target slot whose key appears in excludedKeys, e.g. target {5,7} with excluded
     * {7} becomes {5,-1}.
     */
    private void removeKeysIn(int[] keysInTarget, int[] excludedKeys) {

        for (int idx = keysInTarget.length - 1; 0 <= idx; idx--) {

            if (containsKey(excludedKeys, keysInTarget[idx])) {
                keysInTarget[idx] = -1;
            }

        }

    }

    private boolean containsKey(int[] queue, int key) {

        for (int idx = queue.length - 1; 0 <= idx; idx--) {
            if (queue[idx] == key) {
                return true;
            }
        }

        return false;

    }

    public synchronized boolean handleKey(int keyCode, KeyEvent event) {

        // Events without the keyboard source bit return false, so they are left unconsumed.
        if (((event.getSource() & InputDevice.SOURCE_KEYBOARD) != InputDevice.SOURCE_KEYBOARD)) {
            return false;
        }

        boolean ok = false;

        ok = ok || ((KeyEvent.KEYCODE_A <= keyCode) && (keyCode <= KeyEvent.KEYCODE_Z)); // A-Z
        ok = ok || ((KeyEvent.KEYCODE_DPAD_UP <= keyCode) && (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)); // Arrows
        ok = ok || ((KeyEvent.KEYCODE_DPAD_UP_LEFT <= keyCode) && (keyCode <= KeyEvent.KEYCODE_DPAD_DOWN_RIGHT)); // Diagonal arrows
        ok = ok || (keyCode == KeyEvent.KEYCODE_BACK); // Back
        ok = ok || (keyCode == KeyEvent.KEYCODE_SPACE); // Space
        ok = ok || (keyCode == KeyEvent.KEYCODE_MENU); // Menu
        ok = ok || (keyCode == KeyEvent.KEYCODE_ESCAPE); // Esc
        ok = ok || (keyCode == KeyEvent.KEYCODE_DEL); // Delete (Backspace)
        ok = ok || (keyCode == KeyEvent.KEYCODE_ENTER); // Enter
        ok = ok || ((KeyEvent.KEYCODE_NUMPAD_0 <= keyCode) && (keyCode <= KeyEvent.KEYCODE_NUMPAD_ENTER));
        ok = ok || ((KeyEvent.KEYCODE_0 <= keyCode) && (keyCode <= KeyEvent.KEYCODE_9));
        ok = ok || (keyCode == KeyEvent.KEYCODE_EQUALS);
        ok = ok || (keyCode == KeyEvent.KEYCODE_TAB);
        ok = ok || (keyCode == KeyEvent.KEYCODE_BREAK);
        ok = ok || ((KeyEvent.KEYCODE_SHIFT_LEFT <= keyCode) && (keyCode <= KeyEvent.KEYCODE_SHIFT_RIGHT));
        ok = ok || ((KeyEvent.KEYCODE_CTRL_LEFT <= keyCode) && (keyCode <= KeyEvent.KEYCODE_CTRL_RIGHT));
        ok = ok || ((KeyEvent.KEYCODE_ALT_LEFT <= keyCode) && (keyCode <= KeyEvent.KEYCODE_ALT_RIGHT));
        ok = ok || (keyCode == KeyEvent.KEYCODE_PAGE_UP);
        ok = ok || (keyCode == KeyEvent.KEYCODE_PAGE_DOWN);

        if (!ok) {
            return false;
        }

        int action = event.getAction();

        // A key-down with a repeat count above zero falls through to the final return, so it is
        // consumed without being recorded and a held key registers only one press.
        if ((action == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            int deviceId = event.getDeviceId();

            for (DeviceState device : devices) {

                if (device.deviceId != deviceId) {
                    continue;
                }

                // The remap happens only when a matching device record exists, so the merged list
                // gets KEYCODE_ENTER only then and otherwise keeps the numpad code.
                if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    keyCode = KeyEvent.KEYCODE_ENTER;
                }

                putInFreeSlot(device.pendingDown, keyCode);
                break;

            }

            // The merged pending list is kept duplicate-free because two devices may press the
            // same key before the next tick.
            if (!containsKey(pendingDownKeys, keyCode)) {
                putInFreeSlot(pendingDownKeys, keyCode);
            }

            return true;
        }

        // Releases follow the same path as presses, into pendingUp lists.
        if (action == KeyEvent.ACTION_UP) {
            int deviceId = event.getDeviceId();

            for (DeviceState device : devices) {

                if (device.deviceId != deviceId) {
                    continue;
                }

                if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    keyCode = KeyEvent.KEYCODE_ENTER;
                }

                putInFreeSlot(device.pendingUp, keyCode);
                break;

            }

            if (!containsKey(pendingUpKeys, keyCode)) {
                putInFreeSlot(pendingUpKeys, keyCode);
            }

            return true;
        }

        // An accepted key with any other action is still reported as consumed.
        return true;

    }

    // Returns "pressed:held:released:" followed by one line per keyboard device.
    @SuppressWarnings("UnusedDeclaration")
    @JavascriptInterface
    public synchronized String tick() {

        int[] deviceIds = InputDevice.getDeviceIds();

        // Every record starts this tick as disconnected; only records found again among
        // keyboard-source ids below are marked connected.
        for (DeviceState device : devices) {
            device.connected = false;
        }

        for (int idx = 0, size = deviceIds.length; idx < size; ++idx) {

            int id = deviceIds[idx];
            InputDevice inputDevice = InputDevice.getDevice(id);

            if ((inputDevice.getSources() & InputDevice.SOURCE_KEYBOARD) != InputDevice.SOURCE_KEYBOARD) {
                continue;
            }

            boolean found = false;

            for (DeviceState walkingDevice : devices) {

                if (walkingDevice.deviceId != id) {
                    continue;
                }

                found = true;

                walkingDevice.connected = true;

                // Order matters: presses join held before releases are removed, so a key pressed
                // and released within one tick shows in downThisTick and upThisTick but not in
                // heldKeys.
                Arrays.fill(walkingDevice.downThisTick, -1);
                mergeInto(walkingDevice.downThisTick, walkingDevice.pendingDown);
                Arrays.fill(walkingDevice.pendingDown, -1);

                mergeInto(walkingDevice.heldKeys, walkingDevice.downThisTick);

                Arrays.fill(walkingDevice.upThisTick, -1);
                mergeInto(walkingDevice.upThisTick, walkingDevice.pendingUp);
                Arrays.fill(walkingDevice.pendingUp, -1);

                removeKeysIn(walkingDevice.heldKeys, walkingDevice.upThisTick);

                break;
            }

            if (!found) {
                // Reuse the slot of a device that is no longer listed.
                for (DeviceState walkingDevice : devices) {

                    // Any record not yet matched this tick still has connected false, so the id
                    // check stops a record whose device appears later in deviceIds from being
                    // taken over.
                    if (walkingDevice.connected || containsKey(deviceIds, walkingDevice.deviceId)) {
                        continue;
                    }

                    found = true;
                    // Every set is cleared so the reused record inherits no keys from the device
                    // that held it before.
                    Arrays.fill(walkingDevice.heldKeys, -1);

                    Arrays.fill(walkingDevice.downThisTick, -1);
                    Arrays.fill(walkingDevice.upThisTick, -1);
                    Arrays.fill(walkingDevice.pendingDown, -1);
                    Arrays.fill(walkingDevice.pendingUp, -1);

                    walkingDevice.connected = true;
                    walkingDevice.deviceName = inputDevice.getName();
                    walkingDevice.deviceId = inputDevice.getId();

                    break;
                }
            }

            // A new record starts connected with empty sets, and its pending lists fill only
            // through handleKey, so its keys first show on the next tick.
            if (!found) {
                DeviceState newDevice = new DeviceState();
                newDevice.deviceName = inputDevice.getName();
                newDevice.deviceId = inputDevice.getId();
                devices.add(newDevice);
            }

        }

        // The merged sets go through the same steps, with presses added to held before releases
        // are removed.
        Arrays.fill(pressedKeys, -1);
        mergeInto(pressedKeys, pendingDownKeys);
        Arrays.fill(pendingDownKeys, -1);

        mergeInto(heldKeys, pressedKeys);

        Arrays.fill(releasedKeys, -1);
        mergeInto(releasedKeys, pendingUpKeys);
        Arrays.fill(pendingUpKeys, -1);

        removeKeysIn(heldKeys, releasedKeys);

        // The merged fields skip free slots, so with nothing pressed, held or released the prefix
        // is just ":::".
        StringBuilder str = new StringBuilder();

        boolean isFirstKey = true;

        for (int key : pressedKeys) {

            if (key == -1) {
                continue;
            }

            if (!isFirstKey) {
                str.append(',');
            }

            isFirstKey = false;

            str.append(key);
        }

        str.append(':');

        isFirstKey = true;

        for (int key : heldKeys) {

            if (key == -1) {
                continue;
            }

            if (!isFirstKey) {
                str.append(',');
            }

            isFirstKey = false;

            str.append(key);
        }

        str.append(':');

        isFirstKey = true;

        for (int key : releasedKeys) {

            if (key == -1) {
                continue;
            }

            if (!isFirstKey) {
                str.append(',');
            }

            isFirstKey = false;

            str.append(key);
        }

        str.append(':');

        for (DeviceState device : devices) {

            // Each device line has the form connected:id:down:held:up:name. Unlike the merged
            // fields, these lists print every slot including -1, so each key field always has ten
            // comma-separated values.
            str.append('\n');

            str.append(device.connected);
            str.append(':');

            str.append(device.deviceId);
            str.append(':');

            isFirstKey = true;

            for (int key : device.downThisTick) {

                if (!isFirstKey) {
                    str.append(',');
                }

                isFirstKey = false;

                str.append(key);
            }

            str.append(':');

            isFirstKey = true;

            for (int key : device.heldKeys) {

                if (!isFirstKey) {
                    str.append(',');
                }

                isFirstKey = false;

                str.append(key);
            }

            str.append(':');

            isFirstKey = true;

            for (int key : device.upThisTick) {

                if (!isFirstKey) {
                    str.append(',');
                }

                isFirstKey = false;

                str.append(key);
            }

            str.append(':');

            // Newlines in the name become spaces so each device stays on one line; the name comes
            // last, so a colon inside it cannot shift the earlier fields.
            str.append(device.deviceName.replace('\n', ' '));

        }

        return str.toString();

    }

    /////////////////////
    // Input stuff end //
    //////////////////////////////////////////////////////////////

}
