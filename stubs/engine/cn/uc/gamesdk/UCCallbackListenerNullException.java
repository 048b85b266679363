package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's exception for a call made without its listener. */
public class UCCallbackListenerNullException extends Exception {
}
