/*
 * Names the status values a remote-device networking response can carry, each identified by its
 * constant name.
 */
package ch.garmevio.battery.core.remote_devices.networking.response;

public enum ResponseStatus {
    OK, NOT_FOUND, ALREADY_CONNECTED, PIN_DELETED_MEANWHILE, DATABASE_ERROR, BAD_PARAMETERS, SAME_UUID, BAD_PIN, OTHER_ERROR, ASYNC_MISMATCH, SERVER_ERROR, NO_INTERNET, CONNECTION_DELETED_MEANWHILE
}
