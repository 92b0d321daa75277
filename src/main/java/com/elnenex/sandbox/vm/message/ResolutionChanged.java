package com.elnenex.sandbox.vm.message;

/**
 * Posted when the VM's resolution setting changes; its type alone identifies it.
 */
public class ResolutionChanged {
}
