package com.bellanor.service;

/**
 * The call audio manager that the Bluetooth helpers are handed.
 */
public class MediaManager {
}
