package com.elnenex.sandbox.vm.event;

/**
 * Posted when the VM needs a permission that the user has not granted yet.
 */
public class LocationPermissionRequestEvent {}
