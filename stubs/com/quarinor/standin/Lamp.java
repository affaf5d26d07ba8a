// Stand-in for the baby lamp: a Bluetooth LE device living behind Robolectric's Bluetooth shadows.
package com.quarinor.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * While powered on it advertises every {@link #ADVERTISE_INTERVAL} ms on the main looper (to
 * every LE scan callback registered on the default adapter, while nobody is connected) and
 * accepts GATT connections made with {@code BluetoothDevice.connectGatt}. Writes reach it through
 * its characteristics' setValue, reads through their getValue; notifications go to the links'
 * callbacks when their client configuration descriptor is 01 00.
 *
 * <p>The shadows are reached by reflection: stubs/ compiles with the app, without Robolectric.
 */
public class Lamp {

    public static final int ADVERTISE_INTERVAL = 500;

    private static final String BASE = "-1212-efde-1523-785feabcd123";
    private static final String SCENE_BASE = "-1214-efde-1523-785feabcd123";
    private static final String SIG_BASE = "-0000-1000-8000-00805f9b34fb";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902" + SIG_BASE);
    private static final int STANDBY = 0x90;
    private static final int FACTORY_RESET = 0xC8;
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final String mac;
    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGatt> links = new ArrayList<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Attribute brightnessNotify;
    private final Attribute batteryLevel;

    private boolean powered;
    private BluetoothDevice device;
    private int brightness;
    private boolean standby;
    private byte[] scene = new byte[0];
    private int battery = 5;
    private String firmwareVersion = "1.0";
    private ByteArrayOutputStream upload;
    private int uploadSize;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (connectedLinks().isEmpty()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                Iterable<?> callbacks = (Iterable<?>) call(shadow(adapter), "getLeScanCallbacks");
                for (Object callback : copy(callbacks)) {
                    ((BluetoothAdapter.LeScanCallback) callback).onLeScan(device, -50, scanRecord());
                }
            }
            handler.postDelayed(this, ADVERTISE_INTERVAL);
        }
    };

    public Lamp(String mac, String name) {
        this.mac = mac;
        this.name = name;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int readNotify = BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        brightnessNotify = new Attribute("00006546" + BASE, readNotify);
        batteryLevel = new Attribute("00002a19" + SIG_BASE, readNotify);
        service("00006543" + BASE, new Attribute("00006544" + BASE, write), brightnessNotify);
        service("0000180f" + SIG_BASE, batteryLevel);
        service("00006543" + SCENE_BASE, new Attribute("00006544" + SCENE_BASE, write));
        service("0000180a" + SIG_BASE,
                new Attribute("00002a26" + SIG_BASE, BluetoothGattCharacteristic.PROPERTY_READ));
        service("00006547" + BASE, new Attribute("00006548" + BASE, write),
                new Attribute("00006549" + BASE, write));
    }

    /**
     * Starts advertising and accepting connections.
     */
    public void powerOn() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Object shadowDevice = shadow(device);
        call(shadowDevice, "setName", name);
        call(shadowDevice, "setGattConnectionInterceptor", interceptor());
        powered = true;
        handler.removeCallbacks(advertise);
        handler.post(advertise);
    }

    /**
     * Drops every link and goes silent.
     */
    public void powerOff() {
        powered = false;
        handler.removeCallbacks(advertise);
        dropLinks();
    }

    /**
     * Battery level 0 (empty) to 5 (full); sent to subscribers.
     */
    public void setBatteryLevel(int level) {
        battery = level;
        notifySubscribers(batteryLevel);
    }

    public void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    public int getBrightness() {
        return brightness;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * The last two-byte scene command, empty when none since power-on or reset.
     */
    public byte[] getScene() {
        return scene.clone();
    }

    /**
     * Flags (LE general discoverable), complete local name, manufacturer data "PHILAM".
     */
    private byte[] scanRecord() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        byte[] nameBytes = name.getBytes(ASCII);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        byte[] maker = "PHILAM".getBytes(ASCII);
        record.write(maker.length + 1);
        record.write(0xFF);
        record.write(maker, 0, maker.length);
        return record.toByteArray();
    }

    private byte[] read(UUID uuid) {
        String id = uuid.toString().substring(0, 8);
        if (id.equals("00006546")) {
            return new byte[]{(byte) brightness};
        } else if (id.equals("00002a19")) {
            return new byte[]{(byte) battery};
        } else if (id.equals("00002a26")) {
            return firmwareVersion.getBytes(ASCII);
        }
        return new byte[0];
    }

    private void written(UUID service, UUID uuid, byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        String id = uuid.toString().substring(0, 8);
        boolean sceneService = service.toString().endsWith(SCENE_BASE);
        int command = value[0] & 0xFF;
        if (id.equals("00006544") && sceneService) {
            if (value.length == 2) {
                scene = value.clone();
            }
        } else if (id.equals("00006544")) {
            if (command <= 100) {
                // not notified back: the app mirrors its own writes; the notify tells of the lamp's own changes (a reset)
                brightness = command;
                standby = false;
            } else if (command == STANDBY) {
                standby = true;
            } else if (command == FACTORY_RESET) {
                brightness = 0;
                standby = false;
                scene = new byte[0];
                notifySubscribers(brightnessNotify);
            }
        } else if (id.equals("00006548")) {
            uploadControl(value);
        } else if (id.equals("00006549") && upload != null) {
            upload.write(value, 0, value.length);
        }
    }

    /**
     * 01 + size (4 bytes, little-endian) starts an upload; 02 ends it. A complete image is
     * installed: its version is its text up to the first line break. The lamp then restarts,
     * dropping its links.
     */
    private void uploadControl(byte[] value) {
        if (value[0] == 0x01 && value.length == 5) {
            upload = new ByteArrayOutputStream();
            uploadSize = (value[1] & 0xFF) | (value[2] & 0xFF) << 8 | (value[3] & 0xFF) << 16
                    | (value[4] & 0xFF) << 24;
        } else if (value[0] == 0x02 && upload != null) {
            byte[] image = upload.toByteArray();
            upload = null;
            if (image.length == uploadSize) {
                String text = new String(image, ASCII);
                int end = text.indexOf('\n');
                firmwareVersion = (end < 0 ? text : text.substring(0, end)).trim();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dropLinks();
                    }
                }, 200);
            }
        }
    }

    private void accept(final BluetoothGatt gatt) {
        if (!powered) {
            return; // out of reach: the client's connect times out
        }
        final Object shadowGatt = shadow(gatt);
        for (BluetoothGattService service : services) {
            call(shadowGatt, "addDiscoverableService", service);
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                BluetoothGattDescriptor config = ch.getDescriptor(CLIENT_CONFIG);
                if (config != null) {
                    config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    call(shadowGatt, "allowCharacteristicNotification", ch);
                }
            }
        }
        links.add(gatt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                call(shadowGatt, "notifyConnection", mac);
            }
        });
    }

    private void notifySubscribers(final BluetoothGattCharacteristic ch) {
        if (!Arrays.equals(ch.getDescriptor(CLIENT_CONFIG).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        final byte[] value = ch.getValue();
        for (final BluetoothGatt gatt : connectedLinks()) {
            final BluetoothGattCallback callback =
                    (BluetoothGattCallback) call(shadow(gatt), "getGattCallback");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCharacteristicChanged(gatt, ch, value);
                }
            });
        }
    }

    private void dropLinks() {
        for (BluetoothGatt gatt : connectedLinks()) {
            call(shadow(gatt), "notifyDisconnection", mac);
        }
        links.clear();
    }

    private List<BluetoothGatt> connectedLinks() {
        List<BluetoothGatt> connected = new ArrayList<>();
        for (BluetoothGatt gatt : links) {
            if ((Boolean) call(shadow(gatt), "isConnected")) {
                connected.add(gatt);
            }
        }
        return connected;
    }

    private void service(String uuid, Attribute... characteristics) {
        BluetoothGattService service =
                new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (Attribute ch : characteristics) {
            service.addCharacteristic(ch);
        }
        services.add(service);
    }

    private Object interceptor() {
        try {
            Class<?> type = Class.forName(
                    "org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor",
                    false, Lamp.class.getClassLoader());
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args)
                                throws ReflectiveOperationException {
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            accept((BluetoothGatt) args[0]); // onNewGattConnection
                            return null;
                        }
                    });
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the lamp needs Robolectric", e);
        }
    }

    private static Object shadow(Object real) {
        try {
            Class<?> shadowApi = Class.forName("org.robolectric.shadow.api.Shadow", false,
                    Lamp.class.getClassLoader());
            return shadowApi.getMethod("extract", Object.class).invoke(null, real);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the lamp needs Robolectric", e);
        }
    }

    /**
     * Calls the public method of that name and argument count.
     */
    private static Object call(Object target, String method, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(method, e);
                }
            }
        }
        throw new IllegalStateException("no " + method + " on " + target.getClass());
    }

    private static List<Object> copy(Iterable<?> items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * A characteristic answering from the lamp's state.
     */
    private class Attribute extends BluetoothGattCharacteristic {

        Attribute(String uuid, int properties) {
            super(UUID.fromString(uuid), properties, 0);
            if ((properties & PROPERTY_NOTIFY) != 0) {
                addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
        }

        /**
         * Unlike Android's BluetoothGattCharacteristic, which returns the last value set, this
         * answers from the lamp's current state through read, so a write never reads back: any
         * characteristic other than brightness, battery or firmware version, such as the
         * write-only ones, gives an empty array.
         */
        @Override
        public byte[] getValue() {
            return read(getUuid());
        }

        /**
         * Unlike Android's BluetoothGattCharacteristic, which stores the bytes for a later
         * getValue, this stores nothing and passes them, with the owning service's UUID, to
         * written. It returns true even when written ignores them, for example for an empty or
         * null value.
         */
        @Override
        public boolean setValue(byte[] value) {
            written(getService().getUuid(), getUuid(), value);
            return true;
        }
    }
}
