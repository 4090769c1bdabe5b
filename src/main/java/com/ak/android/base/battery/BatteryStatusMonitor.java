/*
 * Caches the latest battery readings from ACTION_BATTERY_CHANGED broadcasts. Building the single
 * instance subscribes it to NetworkObservable under that action's tag and registers the action so
 * the broadcast is delivered. Each update call overwrites every field from the intent's extras.
 * Until the first broadcast arrives, the fields keep their starting values of -1, false and an
 * empty string.
 */
package com.ak.android.base.battery;

import android.content.Intent;
import android.os.BatteryManager;

import com.ak.android.base.network.NetworkObservable;
import com.ak.android.base.observer.Event;
import com.ak.android.base.observer.Observer;
import com.ak.android.base.observer.TaggedObservable;

public final class BatteryStatusMonitor implements Observer {

    /**
     * Created on the first getInstance call and reused after that, so the observer is registered
     * only once.
     */
    private static BatteryStatusMonitor instance = null;

    private int status;
    private int health;
    private boolean present;
    private int level;
    private int scale;
    private int iconSmall;
    private int plugged;
    private int voltage;
    private int temperature;
    private String technology;

    private BatteryStatusMonitor() {
        // -1 means no broadcast has been seen yet; it differs from the 0 that update stores when
        // an extra is missing.
        status = -1;
        health = -1;
        present = false;
        level = -1;
        scale = -1;
        iconSmall = -1;
        plugged = -1;
        voltage = -1;
        temperature = -1;
        technology = "";

        // Subscribes this instance to events tagged with the battery-changed action, then hands
        // that action to registerActions so such broadcasts reach NetworkObservable.
        NetworkObservable.getInstance().addObserverWithTags(this, Intent.ACTION_BATTERY_CHANGED);
        //注册广播
        NetworkObservable.getInstance();
        NetworkObservable.registerActions(Intent.ACTION_BATTERY_CHANGED);
    }

    private static BatteryStatusMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryStatusMonitor();
        }

        return instance;
    }

    private int getStatus() {
        return status;
    }

    private int getHealth() {
        return health;
    }

    private boolean isPresent() {
        return present;
    }

    private int getLevel() {
        return level;
    }

    private int getScale() {
        return scale;
    }

    private int getIconSmall() {
        return iconSmall;
    }

    private int getPlugged() {
        return plugged;
    }

    private int getVoltage() {
        return voltage;
    }

    private int getTemperature() {
        return temperature;
    }

    private String getTechnology() {
        return technology;
    }

    @Override
    public void update(TaggedObservable o, Event arg) {
        // The event payload is expected to be an Intent; any other payload type throws
        // ClassCastException here.
        Intent intent = (Intent) arg.payload;
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            // Missing extras fall back to 0 or false, not -1, so after the first update the -1
            // markers are gone.
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // level is measured against scale; for example level 45 with scale 100 means 45
            // percent.
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // Following BatteryManager, voltage is in millivolts and temperature is in tenths of a
            // degree Celsius, so 315 means 31.5 °C.
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // getStringExtra returns null when the extra is absent, so technology can become null
            // after an update even though it starts as "".
            technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        }
    }
}
