package model;

/**
 * Posted on the EventBus when the shared devices, their names or their statuses change.
 */
public class DevicesChangedEvent {
}
