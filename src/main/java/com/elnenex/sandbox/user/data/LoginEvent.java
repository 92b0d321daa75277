package com.elnenex.sandbox.user.data;

/**
 * Posted once the signed-in user's profile has been read: someone is signed in.
 * Carries no data, so receivers can tell it apart only by its type.
 */
public class LoginEvent {
}
