package com.quarinor.account.mode;

/**
 * Posted on the event bus when the server ends the session.
 */
public class LogoutEvent {
}
